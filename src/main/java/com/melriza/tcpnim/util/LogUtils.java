package com.melriza.tcpnim.util;

import com.melriza.tcpnim.BaseApp;

public class LogUtils {

    /**
     * Read when the instance is built, so BaseApp.getInstance() must already be available on the
     * first getInstance() call.
     */
    private final String TAG = BaseApp.getInstance().getPackageName();


    /**
     * 字串打印的最大长度
     */
    private static int LOG_MAXLENGTH = 2000;

    private static LogUtils mLog;

    /**
     * 获得 Log 的实例
     */
    public static LogUtils getInstance() {
        if (mLog == null) {
            synchronized (LogUtils.class) {
                // Checked again inside the lock so that a thread which waited on the lock does not
                // build a second instance.
                if (mLog == null) {
                mLog = new LogUtils();
                }
            }
        }
        return mLog;
    }

    /**
     * debug 日志
     * @param msg
     */
    public void d(String msg) {
    }

    /**
     * 报错误的 error 日志
     * @param msg
     */
    public void e(String msg) {
    }

    /**
     * 带附加内容的错误日志
     * @param msg
     * @param detail
     */
    public void e(String msg, String detail) {
    }

    /**
     * 信息 info log
     * @param msg
     */
    public void i(String msg) {
    }



    /**
     * 打印 verbose
     *
     * @param msgString
     */
    public void v(String msgString) {

    }

    /**
     * 打印 warn 日志
     * @param msg
     */
    public void w(String msg) {
    }
}

/*
 * Fetches chat login credentials from a server, then logs into the NIM SDK and opens a one-to-one
 * support chat. onCreate reads the caller's extras and calls getTokenLogin. getTokenLogin builds
 * form parameters with getZdyRequestParams, using either encrypted user info or a stored
 * visitorToken, and posts them through getLoginParams on a background thread. The parsed reply
 * lands in loginJsonobject, and the handler, on the main thread, copies its data fields into
 * instance fields, saves any visitorToken and shows or hides the entry rows. A row click calls
 * NmcLogin, which reads those fields and mParams, so it depends on the handler having run first.
 */
package com.netease.nim.uikitKf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.common.ToastHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.yd.util.EncryptUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterActivity extends Activity {

    /**
     * Fields 42 to 45 come from the launching intent; any of them may be null when the extra is
     * absent.
     */
    private String userName;
    private String mUserId;
    private String centerId;
    private String userTel;
    /**
     * The user object from getTokenLogin; it is serialised and encrypted only in user mode.
     */
    private com.alibaba.fastjson.JSONObject jsonObject = null;
    /**
     * Three clickable entry rows inside the container layout; the handler decides which of them
     * are visible.
     */
    private LinearLayout ll_wzhh, ll_yyhh, ll_sphh, layout;
    /**
     * The private "nimkit" preferences, which keep visitorToken between launches so a visitor can
     * be recognised again.
     */
    public SharedPreferences spn_gjj;
    public SharedPreferences.Editor editor_gjj;
    /**
     * Built by getZdyRequestParams and sent to the server, then reused: NmcLogin adds session
     * fields to the same map and hands it to NimUIKit.
     */
    private Map<String, Object> mParams;
    /**
     * Written by the worker thread and read by the handler; null means the request did not return
     * HTTP 200 or could not be parsed.
     */
    public JSONObject loginJsonobject = null;
    private TextView tv_title;
    /**
     * Fields 53 to 59 are filled from the reply's "data" object; each stays null if its key is
     * missing.
     */
    private String imAccId;
    private String imToken;
    private String nickName;
    private String userId;
    private String sex;
    private String nmcId;
    private String enableVideo;
    //游客相关字段
    private String visitorToken;  //拿到visitorToken进行token鉴权


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter);

        ll_wzhh = findViewById(R.id.ll_wzhh);
        ll_yyhh = findViewById(R.id.ll_yyhh);
        ll_sphh = findViewById(R.id.ll_sphh);
        layout = findViewById(R.id.layout);
        // Each row passes its own p2ptype to NmcLogin: "0" for the text row, "1" for voice and "2"
        // for video.
        ll_wzhh.setOnClickListener(v -> NmcLogin("0"));
        ll_yyhh.setOnClickListener(v -> NmcLogin("1"));
        ll_sphh.setOnClickListener(v -> NmcLogin("2"));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_title = findViewById(R.id.title);
        tv_title.setText("选择坐席");

        spn_gjj = getSharedPreferences("nimkit", Context.MODE_PRIVATE);
        editor_gjj = spn_gjj.edit();

        //传值给客服
        userName = getIntent().getStringExtra("userName");
        mUserId = getIntent().getStringExtra("userId");
        centerId = getIntent().getStringExtra("centerId");
        userTel = getIntent().getStringExtra("userTel");

        // The request starts on every create. The layout changes visibility only once the handler
        // receives the result.
        getTokenLogin(userName, mUserId, centerId, userTel);

    }

    /**
     * 根据用户或游客参数获取IM相关参数token等。
     */
    public void getTokenLogin(final String userName,
                              final String mUserId,
                              final String centerId,
                              final String userTel) {

        // The user's name is sent both as userName and nickName, and mUserId as both userId and
        // idcard.
        jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("userName", userName);
        jsonObject.put("nickName", userName);
        jsonObject.put("userId", mUserId);
        jsonObject.put("idcard", mUserId);
        jsonObject.put("centerId", centerId);
        jsonObject.put("userTel", userTel);

        // User mode needs both values non-empty. A missing extra is null and, like "", takes the
        // visitor branch.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(mUserId)) {//根据申请人信息
            mParams = getZdyRequestParams(jsonObject.toString());
        } else {//游客id

            // An empty string is the signal that makes getZdyRequestParams take its visitor
            // branch.
            mParams = getZdyRequestParams("");

        }

        // The request runs off the main thread because Android forbids network I/O there. Only
        // message 0 is posted, and the handler, created on the main thread, does the UI work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loginJsonobject = getLoginParams(mParams, NimUIKit.getLoginUrl());
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Builds the form fields for the login request; the empty string selects visitor mode, and
     * every other value is treated as user JSON to encrypt.
     */
    public Map<String, Object> getZdyRequestParams(String json) {
        //请求服务端接口的参数列表，其中userInfo，可以根据是否传本人姓名和身份证，分为游客访问和用户访问。

        Map<String, Object> params = new HashMap<>();
        if (!"".equals(json)) {
            try {//进行非对称加密得到userInfo
                // The encryption result map supplies "text" and "key", which become the userInfo
                // and key fields. If an encryption exception occurs, only the trace is printed and
                // the map goes out without them.
                encrypted = EncryptUtil.encryptByPublicKey(json, NimUIKit.getPublicKey());
                params.put("userInfo", encrypted.get("text"));
                params.put("key", encrypted.get("key"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        } else {//只需要传visitorToken，visitorToken 是登录成功后返回并保存在本地的。
            // On a first visit nothing is stored yet, so an empty visitorToken is sent.
            params.put("visitorToken", spn_gjj.getString("visitorToken", ""));
        }

        // platform and appId are added in both modes.
        params.put("platform", "androidnew");
        params.put("appId", NimUIKit.getAppId());

        return params;
    }

    /**
     * Holds the latest encryption result; it is only read inside getZdyRequestParams.
     */
    Map<String, String> encrypted;

    /**
     * Posts params as a URL-encoded form and returns the reply body parsed as JSON. It returns
     * null for any status other than 200 and for any exception, including a body that is not valid
     * JSON.
     */
    private JSONObject getLoginParams(Map<String, Object> params, String httpUrl) {
        HttpURLConnection httpurlconnection = null;
        OutputStream outputstream = null;
        InputStream inputstream = null;

        try {
            StringBuilder stringBuilder = new StringBuilder();
            if (params != null && !params.isEmpty()) {
                //遍历请求参数，拼成表单格式
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Keys are appended as they are, and values go through String.valueOf and
                    // UTF-8 URL encoding. For example, {platform=androidnew, appId=a b} gives
                    // "platform=androidnew&appId=a+b", though HashMap order is not fixed.
                    stringBuilder.append(entry.getKey()).append("=")
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8")).append('&');
                }
                //去除最后一个 & 符号
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            //发起请求的数据
            byte[] mData = stringBuilder.toString().getBytes();
            httpurlconnection = (HttpURLConnection) (new URL(httpUrl)).openConnection();
            // Timeouts are in milliseconds: ten minutes to connect and two minutes for each read.
            httpurlconnection.setConnectTimeout(600000);
            httpurlconnection.setReadTimeout(120000);
            httpurlconnection.setRequestMethod("POST");
            httpurlconnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=utf-8");
            // Content-Length is the byte count of the encoded body.
            httpurlconnection.setRequestProperty("Content-Length", String.valueOf(mData.length));
            httpurlconnection.setDoOutput(true);

            outputstream = httpurlconnection.getOutputStream();

            outputstream.write(mData);
            outputstream.flush();
            StringBuffer stringbuffer;

            // Only a 200 response is read; any other code falls through to the final return null.
            if (httpurlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputstream = httpurlconnection.getInputStream();
                stringbuffer = new StringBuffer();
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "utf-8"));
                String s;
                while ((s = bufferedreader.readLine()) != null) {
                    // Lines are rejoined with "\n" so the JSON parser sees the body's line
                    // structure.
                    stringbuffer.append(s).append("\n");
                }
                bufferedreader.close();
                return new JSONObject(stringbuffer.toString());
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // The finally block closes both streams and disconnects on every path, including the
            // early return of the parsed object.
            try {
                if (outputstream != null) {
                    outputstream.close();
                }
                if (inputstream != null) {
                    inputstream.close();
                }
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
            if (httpurlconnection != null) {
                httpurlconnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Runs on the main thread, so it may touch views; it handles only what == 0 from
     * getTokenLogin.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                try {
                    if (loginJsonobject != null) {
                        // 响应中含有登录token，不写入日志
                        Log.i("TAG", "loginJsonobject received");
                        // Both values default to "" so a reply without "code" counts as a failure,
                        // and its toast shows an empty message.
                        String code = "";
                        String message = "";
                        if (loginJsonobject.has("code")) {
                            // org.json's getString turns a numeric 200 into "200", so the
                            // comparison below works for a number or a string.
                            code = loginJsonobject.getString("code");
                        }
                        if (loginJsonobject.has("msg")) {
                            message = loginJsonobject.getString("msg");
                        }
                        if ("200".equals(code)) {
                            // With code 200 but no "data", the layout keeps its current visibility.
                            if (loginJsonobject.has("data")) {
                                // If "data" is not an object, getJSONObject throws, the catch
                                // below prints the trace and the layout stays as it was.
                                JSONObject dataJsonObject = loginJsonobject.getJSONObject("data");
                                if (dataJsonObject.has("imAccId")) {
                                    imAccId = dataJsonObject.getString("imAccId");//imAccId云信id
                                }
                                if (dataJsonObject.has("imToken")) {
                                    imToken = dataJsonObject.getString("imToken");//imToken云信登录token
                                }
                                if (dataJsonObject.has("nickName")) {
                                    nickName = dataJsonObject.getString("nickName");//昵称
                                }
                                if (dataJsonObject.has("userId")) {
                                    userId = dataJsonObject.getString("userId");
                                }
                                if (dataJsonObject.has("sex")) {
                                    sex = dataJsonObject.getString("sex");
                                }
                                if (dataJsonObject.has("nmcId")) {
                                    nmcId = dataJsonObject.getString("nmcId");
                                }
                                if (dataJsonObject.has("visitorToken")) {//游客token
                                    visitorToken = dataJsonObject.getString("visitorToken");
                                    // org.json's getString returns the text "null" for a JSON
                                    // null, so that value is not saved.
                                    if (!"null".equals(visitorToken)) {
                                        editor_gjj.putString("visitorToken", visitorToken);
                                        editor_gjj.commit();
                                    }
                                }
                                if (dataJsonObject.has("enableVideo")) {
                                    enableVideo = dataJsonObject.getString("enableVideo");
                                }
                                // The text row is never hidden here; only the voice and video rows
                                // depend on the mode.
                                layout.setVisibility(View.VISIBLE);
                                //enableVideo是否是视频
                                if (!TextUtils.isEmpty(userName)) {//业务办理时，
                                    if ("true".equals(enableVideo)) {
                                        ll_yyhh.setVisibility(View.VISIBLE);
                                        ll_sphh.setVisibility(View.VISIBLE);
                                    } else {
                                        ll_yyhh.setVisibility(View.GONE);
                                        ll_sphh.setVisibility(View.GONE);
                                    }
                                } else {//在线咨询时，不显示语音和视频
                                    ll_yyhh.setVisibility(View.GONE);
                                    ll_sphh.setVisibility(View.GONE);
                                }

                            }
                        } else { //返回码不为200
                            // For any code other than 200, the rows are hidden and the server's
                            // msg is shown as a toast.
                            layout.setVisibility(View.GONE);
                            ToastHelper.showToast(EnterActivity.this, message);
                        }
                    } else {//返回数据为null
                        layout.setVisibility(View.GONE);
                        ToastHelper.showToast(EnterActivity.this, "返回数据为空");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 云信登录，成功后，设置好相关参数，再进入客服聊天界面。
     */

    private void NmcLogin(final String p2ptype) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Logs in with the imAccId and imToken stored by the handler; the chat opens only
                // from the success callback.
                NIMClient.getService(AuthService.class).login(new LoginInfo(imAccId, imToken))
                        .setCallback(new RequestCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                // These entries go into the same map that was posted to the
                                // server, so it still holds platform, appId and either
                                // userInfo/key or visitorToken; from is set equal to userId.
                                mParams.put("userId", userId);
                                mParams.put("nmcId", nmcId);
                                mParams.put("from", userId);//from和userId相同
                                mParams.put("p2ptype", p2ptype);
                                mParams.put("imToken", imToken);

                                // sex and the map are stored in NimUIKit before the session
                                // starts, so the chat screen can read them.
                                NimUIKit.setSex(sex);
                                NimUIKit.setPubMap(mParams);
                                // 参数中含有密钥和token，只记录键名
                                Log.i("TAG", "mParams===" + mParams.keySet().toString());
                                NimUIKit.startP2PSession(userId, mParams, EnterActivity.this, nickName);

                            }

                            @Override
                            public void onFailed(int i) {
                                // Failures and exceptions are only logged; the user gets no
                                // feedback and can tap a row again.
                                Log.i("ABCDE", "qqq==" + i);
                            }

                            @Override
                            public void onException(Throwable throwable) {
                                Log.i("ABCDE", "qqq==" + throwable.toString());
                            }
                        });
            }
        }).start();
    }
}

/*
 * Declares the calls a chat component uses to open the host app's pages; each call gets a Context
 * for starting the page, plus the customer or history chat id where one is needed.
 */
package com.melriza.mypublic;

import android.content.Context;

/**
 * 模块间跳转服务：聊天组件通过它打开应用的页面
 */
public interface AppService {

    void toKnowledge(Context context, String customerId);

    void toMainActivity(Context context);

    void toSearchActivity(Context context, String hisChatId);
}

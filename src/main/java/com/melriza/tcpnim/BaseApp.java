/*
 * Starts the app: it reads server paths and keys from the settings asset and hands them to the
 * chat kit, the IM service and the RSA helpers. It also restores a saved login and initialises the
 * kit and its local message and history DAOs. A lifecycle callback keeps a list of live activities
 * so finishAllActivity can close them all. The getters and URL fields are valid only after
 * onCreate has run, because onCreate sets the instance and calls applySettings.
 */
package com.melriza.tcpnim;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.melriza.tcpnim.encryption.RSAEncrypt;
import com.melriza.tcpnim.encryption.RSASignature;
import com.melriza.tcpnim.util.StoreUtils;
import com.netease.nim.uikitKf.NimDemo;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.imSdk.IMService;
import com.netease.nim.uikitKf.roomdao.HisChatDao;
import com.netease.nim.uikitKf.roomdao.IMessageDao;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 应用入口：初始化存储、服务器地址、登录信息、长连接与本地数据库，并记录打开的 Activity
 */
public class BaseApp extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application object is created.
     */
    private static BaseApp instance;

    /** 图片地址前缀 */
    public static String http_img;

    /**
     * Full request URLs, each built by applySettings as server plus a path read from
     * settings.properties.
     */
    public String confirmChat;
    public String nowChatQuery;
    public String transferQuery;
    public String transfer;
    public String statusModify;
    public String logout;
    public String changePwd;
    public String getApplication;
    public String getKnowledgeLabel;
    public String queryEssayList;
    public String knowledgeId;
    public String knowledgePlugin;
    public String queryEssayDetail;

    /**
     * Copied from NimDemo after its init, so these stay null until onCreate finishes.
     */
    public IMessageDao iMessageDao;
    public HisChatDao hisChatDao;

    /**
     * Holds every created and not yet destroyed Activity, kept up to date by the lifecycle
     * callbacks registered in onCreate.
     */
    private final List<Activity> activityList = new ArrayList<>();

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Added at creation and removed at destruction, so the list tracks live activities
                // only.
                activityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }
        });
        // Runs before any of the StoreUtils reads below.
        StoreUtils.savePublic(this);

        //服务器地址
        Properties p = new Properties();
        // try-with-resources closes the asset stream, and a missing or unreadable file stops
        // start-up with IllegalStateException.
        try (InputStream in = getAssets().open("settings.properties")) {
            // Properties.load on a raw stream reads ISO-8859-1, so the UTF-8 reader is what lets
            // non-ASCII values load correctly.
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("settings.properties", e);
        }
        applySettings(p);

        //重启后恢复登录信息
        if (StoreUtils.getFalseData("loginState")) {
            NimUIKit.setAccount(StoreUtils.getStringData("imAccid"));
            NimUIKit.setFromUserId(StoreUtils.getStringData("userId"));
            NimUIKit.setNmcId(StoreUtils.getStringData("nmcId"));
            NimUIKit.setToken(StoreUtils.getStringData("token"));
            NimUIKit.setImToken(StoreUtils.getStringData("imToken"));
            NimUIKit.setCustomerNickName(StoreUtils.getStringData("nickName"));
        }
        // The kit gets the screen size in dp: a 1080 px wide screen at density 3.0 gives 1080 /
        // 3.0 = 360.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        NimUIKit.setWidth((int) (dm.widthPixels / dm.density));
        NimUIKit.setHeight((int) (dm.heightPixels / dm.density));

        // init runs only after every setter above, so the kit starts with the URLs, keys, account
        // and screen size already set.
        NimUIKit.init(this);
        // Uses the appkey that applySettings passed to the kit.
        NimDemo.getNimDemo().init(this, NimUIKit.getAppkey());
        iMessageDao = NimDemo.getNimDemo().iMessageDao;
        hisChatDao = NimDemo.getNimDemo().hisChatDao;
    }

    /**
     * 设置所有服务器地址与密钥：每个地址为 server + 路径
     */
    public void applySettings(Properties p) {
        // A missing key yields null, and string concatenation turns it into the text null; with
        // server "S" and confirmChat "/c" the result is "S/c".
        String server = p.getProperty("server");
        confirmChat = server + p.getProperty("confirmChat");
        nowChatQuery = server + p.getProperty("nowChatQuery");
        transferQuery = server + p.getProperty("transferQuery");
        transfer = server + p.getProperty("transfer");
        statusModify = server + p.getProperty("statusModify");
        logout = server + p.getProperty("logout");
        changePwd = server + p.getProperty("changePwd");
        getApplication = server + p.getProperty("getApplication");
        getKnowledgeLabel = server + p.getProperty("getKnowledgeLabel");
        queryEssayList = server + p.getProperty("queryEssayList");
        knowledgeId = server + p.getProperty("knowledgeId");
        knowledgePlugin = server + p.getProperty("knowledgePlugin");
        queryEssayDetail = server + p.getProperty("queryEssayDetail");
        http_img = server + p.getProperty("http_img");

        // These kit URLs are built the same way but are kept only in the kit, not in fields here.
        NimUIKit.setLoginUrl(server + p.getProperty("loginUrl"));
        NimUIKit.setNowChatQuery(nowChatQuery);
        NimUIKit.setNetVedioToken(server + p.getProperty("netVedioToken"));
        NimUIKit.setToTextUrl(server + p.getProperty("toTextUrl"));
        NimUIKit.setTransferQuery(transferQuery);
        NimUIKit.setTransfer(transfer);
        NimUIKit.setHisPic(server + p.getProperty("hisPic"));
        NimUIKit.setHistoryUrl(server + p.getProperty("historyUrl"));
        NimUIKit.setUploadFileUrl(server + p.getProperty("uploadFileUrl"));
        NimUIKit.setSendUrl(server + p.getProperty("sendUrl"));
        NimUIKit.setSendScoreUrl(server + p.getProperty("sendScoreUrl"));
        NimUIKit.setStopUrl(server + p.getProperty("stopUrl"));
        // The IM address is used as written, without the server prefix, both here and for
        // IMService below.
        NimUIKit.setWebSocketUrl(p.getProperty("im"));
        // The same server public key goes to the kit and to RSAEncrypt.
        NimUIKit.setPublicKey(p.getProperty("serverPublicKey"));
        NimUIKit.setAppId(p.getProperty("appId"));
        NimUIKit.setAppkey(p.getProperty("appkey"));
        NimUIKit.setPlatform(p.getProperty("platform"));
        IMService.getInstance().setHost(p.getProperty("im"));

        // Both helpers parse their key here; a malformed key throws IllegalArgumentException,
        // which fails onCreate as well.
        RSAEncrypt.setPublicKey(p.getProperty("serverPublicKey"));
        RSASignature.setPrivateKey(p.getProperty("appPrivateKey"));
    }

    /**
     * 关闭所有打开的 Activity
     */
    public void finishAllActivity() {
        // Iterates over a copy so the list can change, for example through the destroy callback,
        // without disturbing the loop.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once; later onActivityDestroyed calls then remove entries that are already
        // gone, which has no effect.
        activityList.clear();
    }

    /**
     * 是否已忽略电池优化
     */
    public boolean isIgnoringBatteryOptimizations() {
        // Battery optimisation was introduced in API 23, so older systems always count as ignoring
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A missing PowerManager counts as not ignoring.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
    }

    /**
     * 请求忽略电池优化，保持长连接
     */
    public void requestIgnoreBatteryOptimizations() {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        // NEW_TASK is needed because the Application context, not an Activity, starts the settings
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}

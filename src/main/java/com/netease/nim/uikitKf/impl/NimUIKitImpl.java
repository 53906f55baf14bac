/*
 * Static registry behind NimUIKit. init stores the application context, the options and a user
 * info provider and builds the image loader; later calls read these back through getters. login
 * signs in through the NIM AuthService and records the account on success, and logout clears it.
 * startP2PSession sets up the visitor side: it stores the session identities on NimUIKit,
 * registers visitorObserver with IMService, starts the connection and opens MyImActivity. Every
 * field is static, so one process holds one configuration, and each getter returns null until its
 * init or setter has run.
 */
package com.netease.nim.uikitKf.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.api.UIKitOptions;
import com.netease.nim.uikitKf.api.model.contact.ContactChangedObservable;
import com.netease.nim.uikitKf.api.model.contact.ContactEventListener;
import com.netease.nim.uikitKf.api.model.contact.ContactProvider;
import com.netease.nim.uikitKf.api.model.location.LocationProvider;
import com.netease.nim.uikitKf.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikitKf.api.model.main.OnlineStateChangeObservable;
import com.netease.nim.uikitKf.api.model.main.OnlineStateContentProvider;
import com.netease.nim.uikitKf.api.model.recent.RecentCustomization;
import com.netease.nim.uikitKf.api.model.robot.RobotInfoProvider;
import com.netease.nim.uikitKf.api.model.session.SessionCustomization;
import com.netease.nim.uikitKf.api.model.session.SessionEventListener;
import com.netease.nim.uikitKf.api.model.user.IUserInfoProvider;
import com.netease.nim.uikitKf.api.model.user.UserInfoObservable;
import com.netease.nim.uikitKf.business.preference.UserPreferences;
import com.netease.nim.uikitKf.business.session.module.MsgForwardFilter;
import com.netease.nim.uikitKf.business.session.module.MsgRevokeFilter;
import com.netease.nim.uikitKf.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikitKf.imSdk.IMService;
import com.netease.nim.uikitKf.imSdk.PeerMessageObserver;
import com.netease.nim.uikitKf.impl.provider.DefaultUserInfoProvider;
import com.netease.nim.uikitKf.instantMessage.MyImActivity;
import com.netease.nim.uikitKf.support.glide.ImageLoaderKit;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.util.HashMap;
import java.util.Map;

/**
 * NimUIKit 的实现：保存上下文、配置、当前帐号以及交给它的各个提供者和监听器。
 */
public final class NimUIKitImpl {

    /**
     * Application context set by init. VisitorMessageForwarder reads it, so init must run before
     * any peer message arrives.
     */
    private static Context context;
    private static String account;
    /**
     * Starts as default options, so getOptions is non-null even before init. init replaces it and
     * falls back to defaults again when given null.
     */
    private static UIKitOptions options = new UIKitOptions();
    /**
     * Set only at the end of init, after every field init fills.
     */
    private static boolean initComplete;

    private static IUserInfoProvider userInfoProvider;
    private static ContactProvider contactProvider;
    private static LocationProvider locationProvider;
    private static RobotInfoProvider robotInfoProvider;
    private static SessionEventListener sessionListener;
    private static ContactEventListener contactEventListener;
    private static MsgForwardFilter msgForwardFilter;
    private static MsgRevokeFilter msgRevokeFilter;
    private static CustomPushContentProvider customPushContentProvider;
    private static OnlineStateContentProvider onlineStateContentProvider;
    private static SessionCustomization commonP2PSessionCustomization;
    private static SessionCustomization commonTeamSessionCustomization;
    private static RecentCustomization recentCustomization;
    private static ImageLoaderKit imageLoaderKit;

    /**
     * These observables are final and created at class load, so they exist before init and are
     * shared by every caller.
     */
    private static final UserInfoObservable userInfoObservable = new UserInfoObservable();
    private static final ContactChangedObservable contactChangedObservable = new ContactChangedObservable();
    private static final OnlineStateChangeObservable onlineStateChangeObservable = new OnlineStateChangeObservable();

    /**
     * Keyed by the exact attachment class, with no lookup through superclasses.
     */
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> msgItemViewHolders = new HashMap<>();
    private static Class<? extends MsgViewHolderBase> tipMsgViewHolder;

    public static void init(Context context) {
        init(context, new UIKitOptions(), null, null);
    }

    public static void init(Context context, IUserInfoProvider infoProvider, ContactProvider contactProvider) {
        init(context, new UIKitOptions(), infoProvider, contactProvider);
    }

    public static void init(Context context, UIKitOptions options) {
        init(context, options, null, null);
    }

    /**
     * All the shorter overloads end here. The application context is stored rather than the
     * caller's context, so the static field does not hold an Activity. A null infoProvider is
     * replaced by DefaultUserInfoProvider, while a null contactProvider stays null. Calling init
     * again replaces everything it sets, including the ImageLoaderKit.
     */
    public static void init(Context context, UIKitOptions options, IUserInfoProvider infoProvider, ContactProvider contactProvider) {
        NimUIKitImpl.context = context.getApplicationContext();
        NimUIKitImpl.options = options != null ? options : new UIKitOptions();
        userInfoProvider = infoProvider != null ? infoProvider : new DefaultUserInfoProvider();
        NimUIKitImpl.contactProvider = contactProvider;
        imageLoaderKit = new ImageLoaderKit(NimUIKitImpl.context);
        initComplete = true;
    }

    public static UIKitOptions getOptions() {
        return options;
    }

    public static boolean isInitComplete() {
        return initComplete;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimUIKitImpl.account = account;
    }

    /**
     * 登录云信，成功后记下帐号，再把结果交给调用方的回调。
     */
    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        // The account is recorded before the caller's onSuccess runs, so getAccount already
        // returns it inside that callback. Failure and exception only pass through and leave any
        // earlier account in place. callback may be null, and the future is returned so the caller
        // can abort the login.
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                loginSuccess(param.getAccount());
                if (callback != null) {
                    callback.onSuccess(param);
                }
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        });
        return future;
    }

    public static void loginSuccess(String account) {
        setAccount(account);
    }

    public static void logout() {
        // The local account is cleared right after AuthService is asked to log out, without
        // waiting for any result.
        NIMClient.getService(AuthService.class).logout();
        account = null;
    }

    /**
     * 访客打开客服聊天界面：account 是访客自己的 userId（会话即访客本人），extras 是访客登录的参数
     * （from、nmcId、imToken、p2ptype）。用 imToken 连上长连接，收到的消息转给聊天界面；
     * 聊天界面按 p2ptype（0 文字、1 语音、2 视频）发起会话。
     */
    public static void startP2PSession(String account, Map<String, Object> extras, Context context, String nickName) {
        // extras must be non-null, and its four values must be Strings or null, because each one
        // is cast. The identities are stored on NimUIKit before the connection starts, because
        // VisitorMessageForwarder reads getFromUserId as messages arrive.
        NimUIKit.setFromUserId((String) extras.get("from"));
        NimUIKit.setNmcId((String) extras.get("nmcId"));
        NimUIKit.setSessionId(account);
        NimUIKit.setSessionNickname(nickName);
        // visitorObserver is one shared object, so removing it before adding it again keeps a
        // repeated call from registering it twice.
        IMService.getInstance().removePeerObserver(visitorObserver);
        IMService.getInstance().addPeerObserver(visitorObserver);
        // The token is set before start, so the connection that start opens uses this visitor's
        // imToken.
        IMService.getInstance().setToken((String) extras.get("imToken"));
        IMService.getInstance().start();
        Intent intent = new Intent(context, MyImActivity.class);
        intent.putExtra("chatType", "");
        // p2ptype is forwarded as the String found in extras and is not parsed here.
        intent.putExtra("p2ptype", (String) extras.get("p2ptype"));
        // Starting an activity from a non-Activity context, such as the application context,
        // requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static final PeerMessageObserver visitorObserver = new VisitorMessageForwarder();

    /**
     * 访客端收到的长连接消息转给聊天界面（坐席端由当前会话列表转发）；访客的 id 至少 18 位。
     */
    private static class VisitorMessageForwarder implements PeerMessageObserver {
        /**
         * Only the message content goes into the broadcast, under the action
         * peerMessageObserver.newchatFragment, and setPackage limits delivery to receivers in this
         * app. A message is dropped when the from user id is null or has, for example, only 17
         * characters.
         */
        @Override
        public void onPeerMessage(com.netease.nim.uikitKf.imSdk.IMMessage msg) {
            String me = NimUIKit.getFromUserId();
            if (me != null && me.length() >= 18) {
                Intent intent = new Intent("peerMessageObserver.newchatFragment");
                intent.setPackage(context.getPackageName());
                intent.putExtra("message", msg.content);
                context.sendBroadcast(intent);
            }
        }

        /**
         * On the visitor side, acknowledgements, failures and secret messages are ignored.
         */
        @Override
        public void onPeerMessageACK(com.netease.nim.uikitKf.imSdk.IMMessage msg, int code) {
        }

        @Override
        public void onPeerMessageFailure(com.netease.nim.uikitKf.imSdk.IMMessage msg) {
        }

        @Override
        public void onPeerSecretMessage(com.netease.nim.uikitKf.imSdk.IMMessage msg) {
        }
    }

    public static IUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static ContactProvider getContactProvider() {
        return contactProvider;
    }

    public static ContactChangedObservable getContactChangedObservable() {
        return contactChangedObservable;
    }

    public static UserInfoObservable getUserInfoObservable() {
        return userInfoObservable;
    }

    public static OnlineStateChangeObservable getOnlineStateChangeObservable() {
        return onlineStateChangeObservable;
    }

    public static ImageLoaderKit getImageLoaderKit() {
        return imageLoaderKit;
    }

    public static void setLocationProvider(LocationProvider locationProvider) {
        NimUIKitImpl.locationProvider = locationProvider;
    }

    public static void setSessionListener(SessionEventListener sessionListener) {
        NimUIKitImpl.sessionListener = sessionListener;
    }

    public static void setContactEventListener(ContactEventListener contactEventListener) {
        NimUIKitImpl.contactEventListener = contactEventListener;
    }

    public static void setMsgForwardFilter(MsgForwardFilter msgForwardFilter) {
        NimUIKitImpl.msgForwardFilter = msgForwardFilter;
    }

    public static void setMsgRevokeFilter(MsgRevokeFilter msgRevokeFilter) {
        NimUIKitImpl.msgRevokeFilter = msgRevokeFilter;
    }

    public static MsgRevokeFilter getMsgRevokeFilter() {
        return msgRevokeFilter;
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider customPushContentProvider) {
        NimUIKitImpl.customPushContentProvider = customPushContentProvider;
    }

    public static CustomPushContentProvider getCustomPushContentProvider() {
        return customPushContentProvider;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        commonP2PSessionCustomization = customization;
    }

    public static void setCommonTeamSessionCustomization(SessionCustomization customization) {
        commonTeamSessionCustomization = customization;
    }

    public static void setOnlineStateContentProvider(OnlineStateContentProvider onlineStateContentProvider) {
        NimUIKitImpl.onlineStateContentProvider = onlineStateContentProvider;
    }

    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return onlineStateContentProvider;
    }

    /**
     * 设置了在线状态内容提供者才启用多端在线状态。
     */
    public static boolean enableOnlineState() {
        return onlineStateContentProvider != null;
    }

    public static void setRecentCustomization(RecentCustomization customization) {
        recentCustomization = customization;
    }

    public static void setRobotInfoProvider(RobotInfoProvider robotInfoProvider) {
        NimUIKitImpl.robotInfoProvider = robotInfoProvider;
    }

    public static RobotInfoProvider getRobotInfoProvider() {
        return robotInfoProvider;
    }

    /**
     * 自定义附件的消息由注册的 viewholder 显示（MsgAdapter 查询）。
     */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        // A second registration for the same attachment class replaces the first.
        msgItemViewHolders.put(attach, viewHolder);
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        // Only one tip view holder is kept, and the last call wins.
        tipMsgViewHolder = viewHolder;
    }

    public static Class<? extends MsgViewHolderBase> getMsgItemViewHolder(Class<?> attach) {
        // Looks up the exact class. An attachment subclass of a registered class gets null unless
        // it is registered itself.
        return msgItemViewHolders.get(attach);
    }

    public static Class<? extends MsgViewHolderBase> getTipMsgViewHolder() {
        return tipMsgViewHolder;
    }

    public static void setEarPhoneModeEnable(boolean enable) {
        // The setting lives in UserPreferences, not in this class.
        UserPreferences.setEarPhoneModeEnable(enable);
    }

    public static boolean getEarPhoneModeEnable() {
        return UserPreferences.isEarPhoneModeEnable();
    }
}

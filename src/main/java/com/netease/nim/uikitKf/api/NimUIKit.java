/*
 * Keeps the customer-service chat's process-wide state in static fields and gives a static entry
 * point to the kit's services. The first part is getter/setter pairs over static fields: tokens,
 * ids, endpoint URLs, keys, a shared parameter map, screen size and call/robot flags. Most fields
 * are also public, so a direct assignment and a setter change the same value, and any code in the
 * process sees the change. The second part forwards each call unchanged to NimUIKitImpl:
 * initialization, provider and listener registration, login and logout, opening a chat, and
 * observable lookup. No access is synchronized.
 */
package com.netease.nim.uikitKf.api;

import android.content.Context;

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
import com.netease.nim.uikitKf.business.session.module.MsgForwardFilter;
import com.netease.nim.uikitKf.business.session.module.MsgRevokeFilter;
import com.netease.nim.uikitKf.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikitKf.impl.NimUIKitImpl;
import com.netease.nim.uikitKf.support.glide.ImageLoaderKit;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Everything here is static and nothing creates an instance; all callers share one copy of the
 * state.
 */
public class NimUIKit {

    /**
     * The accessor pairs below only read or write their field, with no checks or conversion. A
     * getter returns the field's default (null, false or 0) until its setter or a direct write has
     * run.
     */
    public static String getToken() {
        return token;
    }
    /**
     * Assigns the public field, so writing NimUIKit.token directly does the same thing.
     */
    public static void setToken(String token) {
        NimUIKit.token = token;
    }

    public static String getNmcId() {
        return nmcId;
    }
    public static void setNmcId(String nmcId) {
        NimUIKit.nmcId = nmcId;
    }

    public static String getFromUserId() {
        return fromUserId;
    }
    /**
     * The parameter is named userId, not fromUserId, so the plain assignment needs no class
     * qualifier.
     */
    public static void setFromUserId(String userId) {
        fromUserId = userId;
    }

    public static String getImToken() { return imToken; }
    public static void setImToken(String imToken) {
        NimUIKit.imToken = imToken;
    }

    public static String getCustomerNickName() { return customerNickName; }
    public static void setCustomerNickName(String customerNickName) {
        NimUIKit.customerNickName = customerNickName;
    }

    public static String getSessionId() { return sessionId; }
    public static void setSessionId(String sessionId) {
        NimUIKit.sessionId = sessionId;
    }

    public static String getSessionNickname() { return sessionNickname; }
    public static void setSessionNickname(String sessionNickname) {
        NimUIKit.sessionNickname = sessionNickname;
    }

    public static String getSessionChannel() { return sessionChannel; }
    public static void setSessionChannel(String sessionChannel) {
        NimUIKit.sessionChannel = sessionChannel;
    }

    public static String getKbsCustomerId() { return kbsCustomerId; }
    public static void setKbsCustomerId(String kbsCustomerId) {
        NimUIKit.kbsCustomerId = kbsCustomerId;
    }

    /**
     * The boolean getters use a get prefix rather than is, so callers must use getIsNimkit,
     * getIsFirst, getIsCalling and getIsRobot.
     */
    public static boolean getIsNimkit() { return isNimkit; }
    public static void setIsNimkit(boolean isNimkit) {
        NimUIKit.isNimkit = isNimkit;
    }

    public static boolean getIsFirst() { return isFirst; }
    public static void setIsFirst(boolean isFirst) {
        NimUIKit.isFirst = isFirst;
    }

    public static String getWebSocketUrl() { return webSocketUrl; }
    public static void setWebSocketUrl(String webSocketUrl) {
        NimUIKit.webSocketUrl = webSocketUrl;
    }

    public static String getNowChatQuery() { return nowChatQuery; }
    public static void setNowChatQuery(String nowChatQuery) {
        NimUIKit.nowChatQuery = nowChatQuery;
    }

    public static String getNetVedioToken() { return netVedioToken; }
    public static void setNetVedioToken(String netVedioToken) {
        NimUIKit.netVedioToken = netVedioToken;
    }

    public static String getToTextUrl() { return toTextUrl; }
    public static void setToTextUrl(String toTextUrl) {
        NimUIKit.toTextUrl = toTextUrl;
    }

    public static String getTransferQuery() { return transferQuery; }
    public static void setTransferQuery(String transferQuery) {
        NimUIKit.transferQuery = transferQuery;
    }

    public static String getTransfer() { return transfer; }
    public static void setTransfer(String transfer) {
        NimUIKit.transfer = transfer;
    }

    public static String getHisPic() { return hisPic; }
    public static void setHisPic(String hisPic) {
        NimUIKit.hisPic = hisPic;
    }

    public static String getAppId() { return appId; }
    public static void setAppId(String appId) {
        NimUIKit.appId = appId;
    }

    public static String getAppkey() { return appkey; }
    public static void setAppkey(String appkey) {
        NimUIKit.appkey = appkey;
    }

    public static String getPlatform() { return platform; }
    public static void setPlatform(String platform) {
        NimUIKit.platform = platform;
    }

    public static String getPublicKey() { return publicKey; }
    public static void setPublicKey(String publicKey) {
        NimUIKit.publicKey = publicKey;
    }

    /**
     * Returns the stored map itself, not a copy, so a caller that adds or removes entries changes
     * what every other caller sees. If setPubMap is given null, later getPubMap calls return null.
     */
    public static Map<String,Object> getPubMap() { return pubMap; }
    /**
     * Replaces the reference. Anyone still holding the old map keeps the old one and sees none of
     * the later changes.
     */
    public static void setPubMap(Map<String,Object> pubMap) {
        NimUIKit.pubMap = pubMap;
    }

    public static String getHistoryUrl() { return historyUrl; }
    public static void setHistoryUrl(String historyUrl) {
        NimUIKit.historyUrl = historyUrl;
    }

    public static String getUploadFileUrl() { return uploadFileUrl; }
    public static void setUploadFileUrl(String uploadFileUrl) {
        NimUIKit.uploadFileUrl = uploadFileUrl;
    }

    /**
     * Stays 0 until set, so a reader must treat 0 as the unset value.
     */
    public static long getLastExitTime() { return lastExitTime; }
    public static void setLastExitTime(long lastExitTime) {
        NimUIKit.lastExitTime = lastExitTime;
    }

    public static String getLoginUrl() { return loginUrl; }
    public static void setLoginUrl(String loginUrl) {
        NimUIKit.loginUrl = loginUrl;
    }

    public static String getSendUrl() { return sendUrl; }
    public static void setSendUrl(String sendUrl) {
        NimUIKit.sendUrl = sendUrl;
    }

    public static String getSendScoreUrl() { return sendScoreUrl; }
    public static void setSendScoreUrl(String sendScoreUrl) {
        NimUIKit.sendScoreUrl = sendScoreUrl;
    }

    public static String getStopUrl() { return stopUrl; }
    public static void setStopUrl(String stopUrl) {
        NimUIKit.stopUrl = stopUrl;
    }

    public static String getSex() { return sex; }
    public static void setSex(String sex) {
        NimUIKit.sex = sex;
    }

    /**
     * Width and height stay 0 until set. Code that divides by them or scales with them must handle
     * that case.
     */
    public static int getWidth() { return width; }
    public static void setWidth(int width) {
        NimUIKit.width = width;
    }

    public static int getHeight() { return height; }
    public static void setHeight(int height) {
        NimUIKit.height = height;
    }

    /**
     * isCalling and isRobot are private, unlike most fields, so these accessors are the only way
     * to reach them from outside.
     */
    public static boolean getIsCalling() { return isCalling; }
    public static void setIsCalling(boolean isCalling) {
        NimUIKit.isCalling = isCalling;
    }

    public static boolean getIsRobot() { return isRobot; }
    public static void setIsRobot(boolean isRobot) {
        NimUIKit.isRobot = isRobot;
    }

    /**
     * chatId starts as an empty string rather than null, so getChatId returns a non-null value
     * until setChatId(null) is called.
     */
    public static String getChatId() { return chatId; }
    public static void setChatId(String chatId) {
        NimUIKit.chatId = chatId;
    }


    /**
     * Shared mutable map with no accessor pair: callers read and write it directly. It is a plain
     * HashMap, so writes from more than one thread need outside coordination.
     */
    public static Map<String,String> textMap = new HashMap<>();
    // token
    public static String token;
    // nmcId
    public static String nmcId;
    // fromuserId
    public static String fromUserId;
    /**
     * Kept apart from token; the two values are stored and set separately.
     */
    public static String imToken;
    //customerNickName
    public static String customerNickName;
    // sessionId
    public static String sessionId;
    // sessionNickname
    public static String sessionNickname;
    // sessionChannel
    public static String sessionChannel;
    // kbsCustomerId
    public static String kbsCustomerId;
    // kit types
    public static boolean isNimkit;
    /**
     * From here down, unless noted otherwise, fields have no initializer and hold the Java
     * defaults until their setters run.
     */
    public static boolean isFirst;
    public static String webSocketUrl;
    public static String nowChatQuery;
    public static String netVedioToken;
    public static String toTextUrl;
    public static String transferQuery;
    public static String transfer;
    public static String hisPic;
    public static String appId;
    public static String appkey;
    public static String platform;
    public static String publicKey;
    /**
     * Starts empty, like textMap; the visitor login (NimDemo) replaces it through setPubMap.
     */
    public static Map<String, Object> pubMap = new HashMap<>();
    public static String historyUrl;
    public static String uploadFileUrl;
    public static long lastExitTime;
    public static String loginUrl;
    public static String sendUrl;
    public static String sendScoreUrl;
    public static String stopUrl;
    public static String sex;
    public static int width;
    public static int height;
    /**
     * Private: outside code reaches it only through getIsCalling and setIsCalling.
     */
    private static boolean isCalling;
    private static boolean isRobot;

    /**
     * Private, with an explicit empty-string start value unlike the other String fields.
     */
    private static String chatId = "";

    /**
     * 初始化云信SDK
     *
     * @param context
     */
    public static void init(Context context) {
        // Each init overload passes its arguments unchanged to the NimUIKitImpl overload with the
        // same parameters. Any state set up there is held by NimUIKitImpl, not by this class's
        // fields.
        NimUIKitImpl.init(context);
    }

    /**
     * 这是云信IMkit的第二种初始化方法，传入两个自定义的provider<br>
     * 如果你已经调用了{@link #init(Context, UIKitOptions)}，请避免再调用
     *
     * @param context
     * @param infoProvider    用户信息提供者
     * @param contactProvider 通讯录列表信息提供者
     */
    public static void init(Context context, IUserInfoProvider infoProvider, ContactProvider contactProvider) {
        NimUIKitImpl.init(context, infoProvider, contactProvider);
    }

    /**
     * 这是云信IMkit的第三种初始化方法，传入三个自定义的provider<br>
     * 如果你已经调用了{@link #init(Context, UIKitOptions)}或者{@link #init(Context, IUserInfoProvider, ContactProvider)}，请避免再调用
     *
     * @param context
     * @param options
     * @param infoProvider    用户信息提供者
     * @param contactProvider 通讯录列表信息提供者
     */
    public static void init(Context context, UIKitOptions options, IUserInfoProvider infoProvider, ContactProvider contactProvider) {
        NimUIKitImpl.init(context, options, infoProvider, contactProvider);
    }

    /**
     * 这是云信IMkit的第四种初始化方法，传入自定义的UIKitOptions<br>
     * 如果你已经调用了{@link #init(Context, IUserInfoProvider, ContactProvider)}或{@link #init(Context, UIKitOptions, IUserInfoProvider, ContactProvider)}，请不要再调用
     *
     * @param context
     * @param options
     */
    public static void init(Context context, UIKitOptions options) {
        NimUIKitImpl.init(context, options);
    }

    /**
     * 获取UIKITOptions
     *
     * @return
     */
    public static UIKitOptions getOptions() {
        // Returns whatever options NimUIKitImpl holds, which depends on the init overload that was
        // used.
        return NimUIKitImpl.getOptions();
    }

    /**
     * 需要地理位置消息时需要调用此函数设置 LocationProvider
     *
     * @param locationProvider 位置信息提供者
     */
    public static void setLocationProvider(LocationProvider locationProvider) {
        NimUIKitImpl.setLocationProvider(locationProvider);
    }

    /**
     * 会话窗口消息收发事件监听
     * 用于监听消息的发送和接收，定制扩展某些消息对应的操作
     *
     * @param listener
     */
    public static void setSessionListener(SessionEventListener listener) {
        // Stores the listener in NimUIKitImpl and nowhere here.
        NimUIKitImpl.setSessionListener(listener);
    }

    /**
     * 消息转发过滤器
     *
     * @param filter
     */
    public static void setMsgForwardFilter(MsgForwardFilter filter) {
        NimUIKitImpl.setMsgForwardFilter(filter);
    }

    /**
     * 消息撤回过滤器 --
     *
     * @param filter
     */
    public static void setMsgRevokeFilter(MsgRevokeFilter filter) {
        NimUIKitImpl.setMsgRevokeFilter(filter);
    }

    /**
     * 自定义推送内容
     */
    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        NimUIKitImpl.setCustomPushContentProvider(provider);
    }

    /**
     * 通讯录相关操作监听事件
     * 用于通讯录列表相关点击事件定制扩展
     * 如discussion、advanced_team、群通知、黑名单、群组、点击联系人的反馈
     *
     * @param listener
     */
    public static void setContactEventListener(ContactEventListener listener) {
        NimUIKitImpl.setContactEventListener(listener);
    }

    /**
     * 个人 sdk没有的功能需要独自处理
     */
    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        NimUIKitImpl.setCommonP2PSessionCustomization(customization);
    }

    /**
     * 个人 sdk没有的功能需要独自处理
     */
    public static void setCommonTeamSessionCustomization(SessionCustomization customization) {
        NimUIKitImpl.setCommonTeamSessionCustomization(customization);
    }

    /**
     * 如果选择使用多端在线状态同步，需要设置此定制化
     */
    public static void setOnlineStateContentProvider(OnlineStateContentProvider onlineStateContentProvider) {
        NimUIKitImpl.setOnlineStateContentProvider(onlineStateContentProvider);
    }

    /**
     * Returns the provider last stored through setOnlineStateContentProvider, as NimUIKitImpl
     * keeps it.
     */
    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return NimUIKitImpl.getOnlineStateContentProvider();
    }

    public static boolean enableOnlineState() {
        // The result is decided entirely by NimUIKitImpl; this method adds no condition.
        return NimUIKitImpl.enableOnlineState();
    }
    /**
     * 通知多端在线状态变化
     */
    @Deprecated
    public static void notifyOnlineStateChange(Set<String> accounts) {
        // Goes through getOnlineStateChangeObservable on each call, so it reaches the same
        // observers as code that uses that observable directly.
        getOnlineStateChangeObservable().notifyOnlineStateChange(accounts);
    }

    /**
     * 多端登录状态改变被观察者
     */
    public static OnlineStateChangeObservable getOnlineStateChangeObservable() {
        return NimUIKitImpl.getOnlineStateChangeObservable();
    }

    /**
     * 最近联系人列表定制扩展
     */
    public static void setRecentCustomization(RecentCustomization customization) {
        NimUIKitImpl.setRecentCustomization(customization);
    }

    /**
     * 用户信息、群信息、离线消息的变更被观察者
     */
    public static UserInfoObservable getUserInfoObservable() {
        return NimUIKitImpl.getUserInfoObservable();
    }

    /**
     * 注册自定义消息解析器
     * 需要解析自定义消息时需要开发者设置，设置后采用开发者的解析方式，否则采用示例代码（仅为示例）
     */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        // Maps an attachment class to the view-holder class that shows it. Both are passed as
        // Class objects, and NimUIKitImpl does the registration.
        NimUIKitImpl.registerMsgItemViewHolder(attach, viewHolder);
    }

    /**
     * 注册多类型通知消息解析器
     * 需要解析自定义多类型通知消息时需要开发者设置，设置后采用开发者的解析方式，否则采用示例代码（仅为示例）
     */
    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        NimUIKitImpl.registerTipMsgViewHolder(viewHolder);
    }

    /**
     * 本地登录
     * 需要再次登录时调用，登录成功调用loginSuccess
     */
    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        // Returns the future from NimUIKitImpl so the caller can abort the login. The result also
        // reaches the given callback.
        return NimUIKitImpl.login(loginInfo, callback);
    }

    /**
     * 登录成功后需要调用
     *
     * @param account  用户帐号
     */
    public static void loginSuccess(String account) {
        // Only passes the account on. Whether login state is set up depends on the caller invoking
        // this after a successful login.
        NimUIKitImpl.loginSuccess(account);
    }

    /**
     * 注销，清空数据
     */
    public static void logout() {
        // Does not reset any static field here. Tokens, URLs, ids and the maps keep their values
        // after logout unless the caller clears them.
        NimUIKitImpl.logout();
    }

    /**
     * 获取当前登录用户的帐号
     */
    public static String getAccount() {
        return NimUIKitImpl.getAccount();
    }

    /**
     * 获取Context
     *
     * @return
     */
    public static Context getContext() {
        return NimUIKitImpl.getContext();
    }

    /**
     * 设置当前登录帐号
     *
     * @param account 帐号
     */
    public static void setAccount(String account) {
        // Sets the account held by NimUIKitImpl, which getAccount then returns. It is a separate
        // value from fromUserId and chatId here.
        NimUIKitImpl.setAccount(account);
    }

    /**
     * 启动聊天界面
     *
     * @param account        对方帐号
     * @param extras 定制化扩展数据
     * @param context
     */
    public static void startP2PSession(String account, Map<String,Object> extras, Context context, String nickName) {
        // The argument order is account, extras, context, nickName. The nickName argument is
        // passed on to NimUIKitImpl with the others.
        NimUIKitImpl.startP2PSession(account, extras, context, nickName);
    }

    /**
     * 获取用户信息提供者
     */
    public static IUserInfoProvider getUserInfoProvider() {
        return NimUIKitImpl.getUserInfoProvider();
    }

    public static ImageLoaderKit getImageLoaderKit() {
        // Gives the image loader held by NimUIKitImpl, so every caller shares one instance.
        return NimUIKitImpl.getImageLoaderKit();
    }

    /**
     * 获取通讯录信息提供者
     */
    public static ContactProvider getContactProvider() {
        return NimUIKitImpl.getContactProvider();
    }

    /**
     * 通讯录变更被观察者
     */
    public static ContactChangedObservable getContactChangedObservable() {
        return NimUIKitImpl.getContactChangedObservable();
    }

    /**
     * 初始化是否完成（包括异步）
     */
    public static boolean isInitComplete() {
        // Reports NimUIKitImpl's own completion flag. The existing comment says this covers
        // asynchronous work, so it can be false just after init returns.
        return NimUIKitImpl.isInitComplete();
    }

    /**
     * 机器人消息提供者
     */
    public static RobotInfoProvider getRobotInfoProvider() {
        return NimUIKitImpl.getRobotInfoProvider();
    }

    /**
     * robot info provider 机器人信息提供者
     */
    public static void setRobotInfoProvider(RobotInfoProvider infoProvider) {
        // Replaces the provider that getRobotInfoProvider returns.
        NimUIKitImpl.setRobotInfoProvider(infoProvider);
    }

    /**
     * 音视频通话时，扬声器控制
     */
    public static void setEarPhoneModeEnable(boolean enable) {
        NimUIKitImpl.setEarPhoneModeEnable(enable);
    }

    /**
     * 音视频通话时，获取当前音频模式(扬声器 OR 听筒)
     */
    public static boolean isEarPhoneModeEnable() {
        // Reads NimUIKitImpl.getEarPhoneModeEnable, the value set by setEarPhoneModeEnable.
        return NimUIKitImpl.getEarPhoneModeEnable();
    }
}

/*
 * Runs a one-to-one chat screen that sends messages as HTTP form posts and receives them as app
 * broadcasts. The broadcast receiver sends chat messages to handleReceiveMessage. That method
 * wraps them as IMMessage objects for the list panel and records new msgids in the local DAO.
 * Notices go to handleNotificationMessage, which turns them into tips, dialogs or broadcasts.
 * sendMessage picks a server type code, uploads files first, then posts, and shows the message
 * once the server answers "200". Transfer and end-session requests from the overflow menu use the
 * shared chatId field, which several responses overwrite.
 */
package com.netease.nim.uikitKf.instantMessage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melriza.mypublic.AppService;
import com.netease.nim.uikitKf.MyDialog_AvChat;
import com.netease.nim.uikitKf.MyDialog_zxzx;
import com.netease.nim.uikitKf.NimDemo;
import com.melriza.tcpnim.bean.OrgUserBean;
import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.ScoreBean;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikitKf.api.model.session.SessionCustomization;
import com.netease.nim.uikitKf.business.session.actions.BaseAction;
import com.netease.nim.uikitKf.business.session.actions.ImageAction;
import com.netease.nim.uikitKf.business.session.actions.KnowledgeAction;
import com.netease.nim.uikitKf.business.session.actions.VideoAction;
import com.netease.nim.uikitKf.business.session.module.Container;
import com.netease.nim.uikitKf.business.session.module.ModuleProxy;
import com.netease.nim.uikitKf.business.session.module.input.InputPanel;
import com.melriza.tcpnim.dialog.DialogHhzjqr;
import com.melriza.tcpnim.adapter.LeftAdapter;
import com.melriza.tcpnim.adapter.RightAdapter;
import com.netease.nim.uikitKf.common.CommonUtil;
import com.netease.nim.uikitKf.common.ToastHelper;
import com.netease.nim.uikitKf.impl.NimUIKitImpl;
import com.netease.nim.uikitKf.popmenu.DropPopMenu;
import com.netease.nim.uikitKf.popmenu.MenuItem;
import com.melriza.tcpnim.progress.PromptDialog;
import com.netease.nim.uikitKf.roomdao.IMessage;
import com.netease.nim.uikitKf.support.permission.MPermission;
import com.netease.nim.uikitKf.support.permission.annotation.OnMPermissionDenied;
import com.netease.nim.uikitKf.support.permission.annotation.OnMPermissionGranted;
import com.netease.nim.uikitKf.support.permission.annotation.OnMPermissionNeverAskAgain;
import com.netease.nim.uikitKf.util.AssetUtils;
import com.netease.nim.uikitKf.util.NEAssetsEnum;
import com.melriza.tcpnim.util.ToastUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.MsgThreadOption;
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption;

import io.github.prototypez.appjoint.AppJoint;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp.OkHttpUtils;
import okhttp.builder.PostFormBuilder;
import okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即时消息聊天界面
 */

public class MyImActivity extends Activity implements ModuleProxy, PopupWindow.OnDismissListener {

    /**
     * Builds a new drop menu on every tap of the more button and anchors it to the tapped view, so
     * no menu state carries over between taps. The menu ids come from getIconMenuList, and the
     * click listener dispatches on them. The anchor view is also handed to transferQuery, because
     * the transfer picker is later shown at the bottom of that view's window.
     */
    public void onClickPopIcon(final View parentview) {
        DropPopMenu dropPopMenu = new DropPopMenu(this);
        // 设置弹框背景色
        dropPopMenu.setTriangleIndicatorViewColor(Color.WHITE);
        // 设置背景
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        // 设置字体颜色
        dropPopMenu.setItemTextColor(Color.BLACK);
        // 是否显示菜单项的icon图标
        dropPopMenu.setIsShowIcon(true);
        // 设置menu的菜单项选择事件
        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            // onItemClick method will be invoked when menu item is clcked
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id, MenuItem menuItem) {
                // Ids must match those created in getIconMenuList; changing one side without the
                // other leaves a menu item that does nothing. Id 1 starts the transfer lookup with
                // the current value of the chatId field.
                if (menuItem.getItemId() == 1) {
                    transferQuery(chatId, parentview);
                } else if (menuItem.getItemId() == 2) {
                    // Ends the consultation at once, with no confirmation step; the request and
                    // its broadcasts are handled in getDestoryAvChat.
                    getDestoryAvChat();
                }
            }
        });
        dropPopMenu.setMenuList(getIconMenuList());
        dropPopMenu.show(parentview);
    }


    /**
     * Runtime permissions asked for in one batch from onCreate: external storage read and write,
     * camera, microphone, and coarse and fine location. The same array is passed to the logging
     * calls, so the log always covers exactly what was requested.
     */
    private static final String[] BASIC_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Request code shared by the request call and the three annotated callbacks below; MPermission
     * uses it to route the result, so all four places must use the same constant.
     */
    private static final int BASIC_PERMISSION_REQUEST_CODE = 100;
    /**
     * Call dialog that handleNotificationMessage dismisses on type "5" notices and updates with
     * the queue length on type "6" notices. Each use checks it for null first.
     */
    protected MyDialog_AvChat dialog_avChat;
    /**
     * Rating dialog created by showScoreDialog; kept as a field so the yes listener can read the
     * chosen score, the remark flag and the remark text back from it.
     */
    private MyDialog_zxzx dialog_zxzx;
    public static final String TAG = "MyImActivity.class";
    /**
     * Static, so creating a new activity replaces the container of any earlier one. findView
     * builds it for the current session id as a P2P session, with this activity as the proxy, and
     * both panels are given it.
     */
    public static Container container;
    /**
     * List panel that shows messages: incoming ones are added through onMessageIncoming and
     * locally sent ones through mySendMessage. Lifecycle calls are forwarded to it from onPause,
     * onActivityResult and onDestroy.
     */
    protected MyMessageListPanelEx messageListPanel;
    /**
     * Form fields of the most recent send. sendMessage replaces it with a new map on each
     * non-knowledge call, and uploadFile later adds the body to the same map before
     * sendFileMessage posts it.
     */
    public Map<String, Object> map;
    /**
     * Input panel created in findView with the action list from getActionList; onVoiceToText
     * writes recognized text into its edit box, and isLongClickEnabled reads its recording state.
     */
    protected InputPanel inputPanel;
    /**
     * Receiver for pushed message broadcasts; registered in onCreate and unregistered in onDestroy
     * only when it is non-null.
     */
    private PeerMessageReceiver peerMessageReceiver;
    /**
     * tv_newmsgcount is the unread badge for messages from other senders; tv_new_chat holds the
     * wording of the new-consultation banner inside ll_newchat.
     */
    private TextView tv_newmsgcount, tv_new_chat;
    private LinearLayout ll_newchat;
    private DropPopMenu dropPopMenu;
    /**
     * This comes from the "chatId" intent extra and is then written by notifications, by send
     * replies and by sendScore. It is used for transfer, for ending the session and for the
     * meeting screens.
     */
    private String chatId = "";// 文字、视频和音频的chatId
    /**
     * Number of chat messages received while another sender's chat is open. PeerMessageReceiver
     * only increments it, and onDestroy sets it back to 0.
     */
    private int newMsgCount = 0;
    /**
     * Read from the intent in onCreate and read again when the token response arrives; "1" opens
     * the audio meeting screen and "2" the video one.
     */
    private String chatType = ""; //1、是音频 2 是视频
    /**
     * Channel name for the call: sent as channelName with the token request and passed on to the
     * meeting screen as roomId.
     */
    private String roomId = "";
    /**
     * Last queue length read from a notice body. It is overwritten only when a body contains
     * queueCount, so a type "6" notice without it reuses the previous value.
     */
    private String queueCount = "";
    private String mScore = "";
    /**
     * Score options handed to the rating dialog; showScoreDialog opens the dialog only when this
     * list has entries.
     */
    private List<ScoreBean> mList = null;
    /**
     * Group chosen in the left list of the transfer picker. It is set to the first group when the
     * picker opens and to the clicked group on each left click, then sent with the transfer
     * request.
     */
    private String groupId = "";
    private TextView tv_title;
    /**
     * Inflated content view; the panels receive it so they can find their own child views inside
     * it.
     */
    private View rootView;
    /**
     * Absolute path of the app's external files directory, the base under which getBeautyAssetPath
     * places each copied asset folder.
     */
    private String extFilesDirPath;
    /**
     * Transfer picker popup; showPopupWindow returns early while this one is still showing, so
     * only one picker is open at a time.
     */
    private PopupWindow popupWindow;
    /**
     * Groups shown in the left list, in the same order as orgUserList, so a left position indexes
     * both lists alike.
     */
    List<OrgUserBean> leftList = null;
    LeftAdapter leftAdapter;
    /**
     * Groups with their users, rebuilt from scratch by each successful transferQuery response.
     */
    private List<OrgUserBean> orgUserList;
    private PromptDialog promptDialog;
    /**
     * Users of the selected group. A left click clears and refills this same list object, and the
     * right adapter was created with it.
     */
    List<OrgUserBean.OrgUsersBean> rightList = null;
    RightAdapter rightAdapter;
    private SessionCustomization customization;
    /**
     * Form builder shared by the request methods; each one reassigns it and builds its request
     * straight away.
     */
    PostFormBuilder pfb;

    /**
     * Sets up the screen in a fixed order: window and layout first, then permissions, then the
     * panels (findView), then the optional opening message (initParams). After that the receiver
     * is registered, the intent extras are read, the asset copy starts, and finally the call token
     * is requested for voice or video sessions. The views must exist before findView, and
     * extFilesDirPath must be set before the asset task runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏背景颜色
        getWindow().setStatusBarColor(getResources().getColor(R.color.color_blue_0090FF));
        // Inflated with no parent and kept in rootView, because both panels later look up their
        // views inside this same tree.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_instant_message, null);
        setContentView(rootView);
        promptDialog = new PromptDialog(this);


        // The more button opens the menu with the transfer and end-session items.
        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickPopIcon(v);
            }
        });
        tv_newmsgcount = (TextView) findViewById(R.id.tv_newmsgcount);
        ll_newchat = (LinearLayout) findViewById(R.id.ll_newchat);
        // A new instance always starts with newMsgCount at 0, so the unread badge starts hidden
        // until PeerMessageReceiver counts a message from another sender.
        if (newMsgCount == 0) {
            tv_newmsgcount.setVisibility(View.INVISIBLE);
        }
        //动态申请权限
        requestBasicPermission();
        // Creates the container and both panels; later callbacks such as onMessageIncoming and
        // mySendMessage use them.
        findView();
        // Sends the opening request when the intent carries p2ptype.
        initParams();
        peerMessageReceiver = new PeerMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("peerMessageObserver.newchatFragment");
        // From Android 13 a receiver registered at runtime must state whether it is exported;
        // RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach it. Older versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(peerMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(peerMessageReceiver, filter);
        }
        // Extras that are absent come back as null. The checks on chatType compare by calling
        // equals on the literal, so a null value simply skips the token request.
        chatType = getIntent().getStringExtra("chatType");
        roomId = getIntent().getStringExtra("roomId");
        chatId = getIntent().getStringExtra("chatId");
        // Stored before the task starts, because doInBackground builds each target path from this
        // field through getBeautyAssetPath.
        extFilesDirPath = getExternalFilesDir(null).getAbsolutePath();
        // The asset copy runs off the main thread. The reference is kept so onDestroy can cancel
        // it, and a new task object is needed because an AsyncTask can run only once.
        beauyAssetsLoaderTask = new BeauyAssetsLoaderTask();
        beauyAssetsLoaderTask.execute();


        // Only a voice ("1") or video ("2") session asks for a call token.
        if ("1".equals(chatType) || "2".equals(chatType)) {

            getNetVedioToken();

        }
    }


    /**
     * Returns a number from 0 to 99999. It is not stored, so each token request uses a new uid;
     * the same value is sent with the request and put into the meeting intent.
     */
    private int generateRandomUserID() {
        Random random = new Random();
        return random.nextInt(100000);
    }

    /**
     * Posts channel, user id, nmcId, the fixed user type and a random uid to the token URL. On
     * code "200" it starts the audio screen for chatType "1" or the video screen for "2", with the
     * token taken from data. Any other code shows the server's msg, and a network error does
     * nothing. chatType and chatId are read when the response arrives, so changes made to them in
     * the meantime are what the meeting screen gets.
     */
    private void getNetVedioToken() {
        // Declared final so the callback can put into the intent the same uid that went out with
        // the request.
        final long uid = generateRandomUserID();
        // Local map, separate from the map field that sendMessage fills.
        Map<String, Object> map = new HashMap<String, Object>();
        map.clear();
        map.put("channelName", roomId);
        map.put("userId", NimUIKit.getFromUserId());
        map.put("nmcId", NimUIKit.getNmcId());
        map.put("userType", "orgUser");
        map.put("uid", uid);
        pfb = OkHttpUtils.
                post().
                url(NimUIKit.getNetVedioToken());
        pfb.params(map);
        // Each timeout is 60 * 5 * 1000 = 300000 ms, that is five minutes, the same as in the
        // other requests of this class.
        pfb.build().connTimeOut(60 * 5 * 1000).
                writeTimeOut(60 * 5 * 1000).
                readTimeOut(60 * 5 * 1000).
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String s) {
                        JSONObject jsonObject = null;
                        try {
                            String code = "", msg = "";
                            jsonObject = new JSONObject(s);
                            if (jsonObject.has("code"))
                                code = jsonObject.getString("code");

                            if (jsonObject.has("msg"))
                                msg = jsonObject.getString("msg");

                            String accessToken = "";
                            // A "200" answer without data leaves the token as the empty string,
                            // and the meeting screen is still started with it.
                            if ("200".equals(code)) {
                                if (jsonObject.has("data"))
                                    accessToken = jsonObject.getString("data");

                                if ("1".equals(chatType)) {
                                    Intent intent = new Intent(MyImActivity.this, MeetingAudioActivity.class);
                                    intent.putExtra("roomId", roomId);
                                    intent.putExtra("uid", uid);
                                    intent.putExtra("token", accessToken);
                                    // The meeting screen also gets the session id and, under the
                                    // key audioAndVideoChatId, the current chatId.
                                    intent.putExtra("sessionId", NimUIKit.getSessionId());
                                    intent.putExtra("audioAndVideoChatId", chatId);
                                    startActivity(intent);
                                } else if ("2".equals(chatType)) {
                                    Intent intent = new Intent(MyImActivity.this, MeetingActivity.class);
                                    intent.putExtra("roomId", roomId);
                                    intent.putExtra("uid", uid);
                                    intent.putExtra("token", accessToken);
                                    intent.putExtra("sessionId", NimUIKit.getSessionId());
                                    intent.putExtra("audioAndVideoChatId", chatId);
                                    startActivity(intent);
                                }

                            } else {
                                // Non-200 answers show the server's msg; a JSONException from an
                                // unparsable body is only printed.
                                ToastHelper.showToast(MyImActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });

    }


    /**
     * Item ids 1 and 2 are what onClickPopIcon dispatches on, and the list order is the display
     * order: transfer first, end session second.
     */
    private List<MenuItem> getIconMenuList() {
        List<MenuItem> list = new ArrayList<MenuItem>();

        list.add(new MenuItem(R.mipmap.icon_hhzy, 1, "会话转接"));
        list.add(new MenuItem(R.mipmap.icon_close, 2, "结束会话"));

        return list;
    }

    /**
     * Builds the P2P container for the current session id and creates each panel on the first
     * call, or reloads an existing one with the new container. The input panel receives the action
     * list and the customization field, either at creation or through reload.
     */
    protected void findView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.title);
        tv_new_chat = (TextView) findViewById(R.id.tv_new_chat);
        // The title is the session nickname held by NimUIKit, set once here and not refreshed
        // later.
        tv_title.setText(NimUIKit.getSessionNickname());

        // Passing this as the ModuleProxy routes panel calls such as sendMessage,
        // onInputPanelExpand and shouldCollapseInputPanel back to this activity.
        container = new Container(this, NimUIKit.getSessionId(), SessionTypeEnum.P2P, this, true);

        if (messageListPanel == null) {
            // The panel searches rootView for its own views; the other constructor arguments are
            // passed as given.
            messageListPanel = new MyMessageListPanelEx(this, "nickName", container, rootView, null, false, false);
        } else {
            messageListPanel.reload(container, null);
        }


        if (inputPanel == null) {
            inputPanel = new InputPanel(container, rootView, getActionList());
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reload(container, customization);
        }


    }

    /**
     * ********************* 权限验证 *********************
     */

    private void requestBasicPermission() {
        // Logs the permission state before asking; the granted and denied callbacks log it again
        // afterwards, so the log shows the state both before and after the request.
        MPermission.printMPermissionResult(true, this, BASIC_PERMISSIONS);
        MPermission.with(MyImActivity.this)
                .setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                .permissions(BASIC_PERMISSIONS)
                .request();
    }

    /**
     * Hands the platform result to MPermission, which calls whichever method below is annotated
     * for this request code and outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Reached through MPermission for the granted outcome of BASIC_PERMISSION_REQUEST_CODE; it
     * only logs the result.
     */
    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        MPermission.printMPermissionResult(false, this, BASIC_PERMISSIONS);

    }

    /**
     * Reached for both the denied and the never-ask-again outcomes. A toast warns that some
     * features may not work; the screen stays open either way.
     */
    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    @OnMPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        // The toast is wrapped so that an exception while showing it still lets the result be
        // logged below.
        try {
            ToastHelper.showToast(MyImActivity.this, "未全部授权，部分功能可能无法正常运行！");
        } catch (Exception e) {
            e.printStackTrace();
        }
        MPermission.printMPermissionResult(false, this, BASIC_PERMISSIONS);
    }

    /**
     * ********************* 收到消息，处理状态变化 ***********************
     */

    private void handleReceiveMessage(String message) {
        List<IMMessage> messageList = new ArrayList<>();
        // ext is a JSON string nested in the message. It is parsed again for each of the three
        // keys read from it below, and all three reads need it to be present.
        com.alibaba.fastjson.JSONObject messageJson = com.alibaba.fastjson.JSONObject.parseObject(message);
        String sendtime = "";
        if (com.alibaba.fastjson.JSONObject.parseObject(messageJson.getString("ext")).containsKey("timetag"))
            sendtime = com.alibaba.fastjson.JSONObject.parseObject(messageJson.getString("ext")).getString("timetag");
        String msgid = "";
        if (com.alibaba.fastjson.JSONObject.parseObject(messageJson.getString("ext")).containsKey("msgid"))
            msgid = com.alibaba.fastjson.JSONObject.parseObject(messageJson.getString("ext")).getString("msgid");
        String isNotice = "";
        if (com.alibaba.fastjson.JSONObject.parseObject(messageJson.getString("ext")).containsKey("isNotice"))
            isNotice = com.alibaba.fastjson.JSONObject.parseObject(messageJson.getString("ext")).getString("isNotice");
        // Missing top-level keys leave the empty string, so the type checks below simply match
        // nothing.
        String type = "";
        if (messageJson.containsKey("type"))
            type = messageJson.getString("type");
        String body = "";
        if (messageJson.containsKey("body"))
            body = messageJson.getString("body");
        String ext = "";
        if (messageJson.containsKey("ext"))
            ext = messageJson.getString("ext");
        String from = "";
        if (messageJson.containsKey("from"))
            from = messageJson.getString("from");
        // The ext timetag is in seconds and is scaled to milliseconds here, so "12" becomes
        // "12000". Every message built below takes this as its time and its msgid as its uuid. A
        // missing timetag leaves the empty string, and Long.parseLong then throws before any
        // message is built or stored.
        final String finalSendTime = String.valueOf(Long.parseLong(sendtime) * 1000);
        // Each wrapper's uuid is this msgid, so the list panel sees the server's id.
        final String finalMsgid = msgid;
        // Msgids already stored locally, read once before any wrapper is built; the same list
        // decides at the end whether this message is stored.
        List<String> msgIdList = NimDemo.getNimDemo().iMessageDao.queryImgMsgid();
        // Types "0" and "100" both become text messages. Their content is body.msg with every
        // <br/> turned into a newline, so "a<br/>b" shows as two lines.
        if ("0".equals(type) || "100".equals(type)) {
            final String finalBody = body;
            // Anonymous IMMessage exposing only what the list panel reads: uuid, P2P session type,
            // text type, success status, incoming direction, content and time. Every setter
            // ignores its argument, so the panel cannot change status, content or attachment of
            // this object, and most other getters return null, 0 or false.
            messageList.add(new IMMessage() {
                @Override
                public String getEnv() {
                    return null;
                }

                @Override
                public void setEnv(String env) {

                }

                @Override
                public String getUuid() {
                    return finalMsgid;
                }

                @Override
                public SessionTypeEnum getSessionType() {
                    return SessionTypeEnum.P2P;
                }

                @Override
                public void setYidunAntiCheating(String yidunAntiCheating) {

                }

                @Override
                public String getYidunAntiCheating() {
                    return null;
                }

                @Override
                public void setNIMAntiSpamOption(NIMAntiSpamOption option) {

                }

                @Override
                public NIMAntiSpamOption getNIMAntiSpamOption() {
                    return null;
                }

                @Override
                public void setMemberPushOption(MemberPushOption option) {

                }

                @Override
                public MemberPushOption getMemberPushOption() {
                    return null;
                }

                @Override
                public void setClientAntiSpam(boolean clientAntiSpam) {

                }

                @Override
                public void setForceUploadFile(boolean forceUploadFile) {

                }

                @Override
                public MsgTypeEnum getMsgType() {
                    return MsgTypeEnum.text;
                }

                @Override
                public long getServerId() {
                    return 0;
                }

                @Override
                public String getSessionId() {
                    return null;
                }

                @Override
                public String getFromAccount() {
                    return null;
                }



                @Override
                public void setFromAccount(String fromAccount) {

                }



                @Override
                public String getFromNick() {
                    return null;
                }

                @Override
                public int getFromClientType() {
                    return 0;
                }

                @Override
                public MsgStatusEnum getStatus() {
                    // Status is fixed at success; setStatus below ignores changes.
                    return MsgStatusEnum.success;
                }

                @Override
                public AttachStatusEnum getAttachStatus() {
                    return null;
                }

                @Override
                public void setAttachStatus(AttachStatusEnum attachStatus) {

                }

                @Override
                public void setStatus(MsgStatusEnum status) {

                }

                @Override
                public MsgDirectionEnum getDirect() {
                    // Direction is always In for every pushed message, whichever account sent it.
                    return MsgDirectionEnum.In;
                }

                @Override
                public void setDirect(MsgDirectionEnum direct) {

                }

                @Override
                public String getContent() {
                    // Reparsed from the captured body string on every call rather than once, so
                    // each read of the content parses the JSON again.
                    return com.alibaba.fastjson.JSONObject.parseObject(finalBody).getString("msg").replaceAll("<br/>", "\n");
                }

                @Override
                public void setContent(String content) {

                }

                @Override
                public long getTime() {
                    // finalSendTime already holds milliseconds, so this returns the value computed
                    // above, for example 12000 for a timetag of 12.
                    return Long.parseLong(finalSendTime);
                }

                @Override
                public MsgAttachment getAttachment() {
                    return null;
                }

                @Override
                public void setAttachment(MsgAttachment attachment) {

                }

                @Override
                public String getAttachStr() {
                    return null;
                }

                @Override
                public CustomMessageConfig getConfig() {
                    return null;
                }

                @Override
                public void setConfig(CustomMessageConfig config) {

                }

                @Override
                public Map<String, Object> getRemoteExtension() {
                    return null;
                }

                @Override
                public void setRemoteExtension(Map<String, Object> remoteExtension) {

                }

                @Override
                public Map<String, Object> getLocalExtension() {
                    return null;
                }

                @Override
                public void setLocalExtension(Map<String, Object> localExtension) {

                }

                @Override
                public String getPushContent() {
                    return null;
                }

                @Override
                public void setPushContent(String pushContent) {

                }

                @Override
                public Map<String, Object> getPushPayload() {
                    return null;
                }

                @Override
                public void setPushPayload(Map<String, Object> pushPayload) {

                }

                @Override
                public boolean isRemoteRead() {
                    return false;
                }

                @Override
                public boolean needMsgAck() {
                    return false;
                }

                @Override
                public void setMsgAck() {

                }

                @Override
                public boolean hasSendAck() {
                    return false;
                }

                @Override
                public int getTeamMsgAckCount() {
                    return 0;
                }

                @Override
                public int getTeamMsgUnAckCount() {
                    return 0;
                }

                @Override
                public boolean isInBlackList() {
                    return false;
                }

                @Override
                public boolean isDeleted() {
                    return false;
                }

                @Override
                public boolean isTheSame(IMMessage msg) {
                    return false;
                }

                @Override
                public boolean isSessionUpdate() {
                    return false;
                }

                @Override
                public void setSessionUpdate(boolean flag) {

                }

                @Override
                public Boolean isChecked() {
                    return null;
                }

                @Override
                public void setChecked(Boolean checked) {

                }

                @Override
                public String getCallbackExtension() {
                    return null;
                }

                @Override
                public int getSubtype() {
                    return 0;
                }

                @Override
                public void setSubtype(int subtype) {

                }

                @Override
                public boolean isThread() {
                    return false;
                }

                @Override
                public long getQuickCommentUpdateTime() {
                    return 0;
                }

                @Override
                public MsgThreadOption getThreadOption() {
                    return null;
                }

                @Override
                public void setThreadOption(IMMessage threadMsg) {

                }
            });

        }
        // Type "1" becomes an image message. Its content is null and the picture comes from
        // getAttachment, built from the body's w, h, name, url, ext and md5.
        if ("1".equals(type)) {
            final String finalBody = body;
            messageList.add(new IMMessage() {
                @Override
                public String getEnv() {
                    return null;
                }

                @Override
                public void setEnv(String env) {

                }

                @Override
                public String getUuid() {
                    return finalMsgid;
                }

                @Override
                public SessionTypeEnum getSessionType() {
                    return SessionTypeEnum.P2P;
                }

                @Override
                public void setYidunAntiCheating(String yidunAntiCheating) {

                }

                @Override
                public String getYidunAntiCheating() {
                    return null;
                }

                @Override
                public void setNIMAntiSpamOption(NIMAntiSpamOption option) {

                }

                @Override
                public NIMAntiSpamOption getNIMAntiSpamOption() {
                    return null;
                }

                @Override
                public void setMemberPushOption(MemberPushOption option) {

                }

                @Override
                public MemberPushOption getMemberPushOption() {
                    return null;
                }

                @Override
                public void setClientAntiSpam(boolean clientAntiSpam) {

                }

                @Override
                public void setForceUploadFile(boolean forceUploadFile) {

                }

                @Override
                public MsgTypeEnum getMsgType() {
                    return MsgTypeEnum.image;
                }

                @Override
                public long getServerId() {
                    return 0;
                }

                @Override
                public String getSessionId() {
                    return null;
                }

                @Override
                public String getFromAccount() {
                    return null;
                }



                @Override
                public void setFromAccount(String fromAccount) {

                }

                @Override
                public String getFromNick() {
                    return null;
                }

                @Override
                public int getFromClientType() {
                    return 0;
                }

                @Override
                public MsgStatusEnum getStatus() {
                    return MsgStatusEnum.success;
                }

                @Override
                public AttachStatusEnum getAttachStatus() {
                    return null;
                }

                @Override
                public void setAttachStatus(AttachStatusEnum attachStatus) {

                }

                @Override
                public void setStatus(MsgStatusEnum status) {

                }

                @Override
                public MsgDirectionEnum getDirect() {
                    return MsgDirectionEnum.In;
                }

                @Override
                public void setDirect(MsgDirectionEnum direct) {

                }

                @Override
                public String getContent() {
                    return null;
                }

                @Override
                public void setContent(String content) {

                }

                @Override
                public long getTime() {
                    return Long.parseLong(finalSendTime);
                }

                @Override
                public MsgAttachment getAttachment() {
                    // A new ImageAttachment is built from the body on every call, so repeated
                    // reads return separate objects with equal fields.
                    com.alibaba.fastjson.JSONObject info = com.alibaba.fastjson.JSONObject.parseObject(finalBody);
                    ImageAttachment fileAttachment = new ImageAttachment();
                    fileAttachment.setHeight(info.getIntValue("h"));
                    fileAttachment.setWidth(info.getIntValue("w"));
                    fileAttachment.setDisplayName(info.getString("name"));
                    // A url containing "http" is used as it is; any other value is treated as a
                    // path and prefixed with NimUIKit.getHisPic(). Both forms get nmcId and
                    // preview appended with &, so "/f?id=7" becomes getHisPic() +
                    // "/f?id=7&nmcId=<nmcId>&preview=true".
                    if (info.getString("url").contains("http") || info.getString("url").contains("https"))
                        fileAttachment.setUrl(info.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                    else
                        fileAttachment.setUrl(NimUIKit.getHisPic() + info.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                    fileAttachment.setExtension(info.getString("ext"));
                    fileAttachment.setMd5(info.getString("md5"));

                    // Local path is set empty, so the attachment points only at its url.
                    fileAttachment.setPath("");
                    return fileAttachment;
                }

                @Override
                public void setAttachment(MsgAttachment attachment) {

                }

                @Override
                public String getAttachStr() {
                    return null;
                }

                @Override
                public CustomMessageConfig getConfig() {
                    return null;
                }

                @Override
                public void setConfig(CustomMessageConfig config) {

                }

                @Override
                public Map<String, Object> getRemoteExtension() {
                    return null;
                }

                @Override
                public void setRemoteExtension(Map<String, Object> remoteExtension) {

                }

                @Override
                public Map<String, Object> getLocalExtension() {
                    return null;
                }

                @Override
                public void setLocalExtension(Map<String, Object> localExtension) {

                }

                @Override
                public String getPushContent() {
                    return null;
                }

                @Override
                public void setPushContent(String pushContent) {

                }

                @Override
                public Map<String, Object> getPushPayload() {
                    return null;
                }

                @Override
                public void setPushPayload(Map<String, Object> pushPayload) {

                }

                @Override
                public boolean isRemoteRead() {
                    return false;
                }

                @Override
                public boolean needMsgAck() {
                    return false;
                }

                @Override
                public void setMsgAck() {

                }

                @Override
                public boolean hasSendAck() {
                    return false;
                }

                @Override
                public int getTeamMsgAckCount() {
                    return 0;
                }

                @Override
                public int getTeamMsgUnAckCount() {
                    return 0;
                }

                @Override
                public boolean isInBlackList() {
                    return false;
                }

                @Override
                public boolean isDeleted() {
                    return false;
                }

                @Override
                public boolean isTheSame(IMMessage msg) {
                    return false;
                }

                @Override
                public boolean isSessionUpdate() {
                    return false;
                }

                @Override
                public void setSessionUpdate(boolean flag) {

                }

                @Override
                public Boolean isChecked() {
                    return null;
                }

                @Override
                public void setChecked(Boolean checked) {

                }

                @Override
                public String getCallbackExtension() {
                    return null;
                }

                @Override
                public int getSubtype() {
                    return 0;
                }

                @Override
                public void setSubtype(int subtype) {

                }

                @Override
                public boolean isThread() {
                    return false;
                }

                @Override
                public long getQuickCommentUpdateTime() {
                    return 0;
                }

                @Override
                public MsgThreadOption getThreadOption() {
                    return null;
                }

                @Override
                public void setThreadOption(IMMessage threadMsg) {

                }
            });
        }
        // Type "2" becomes an audio message whose content is the body's fileId. This is the same
        // value uploadFile writes into the content of outgoing audio messages.
        if ("2".equals(type)) {
            final String finalBody = body;
            messageList.add(new IMMessage() {
                @Override
                public String getEnv() {
                    return null;
                }

                @Override
                public void setEnv(String env) {

                }

                @Override
                public String getUuid() {
                    return finalMsgid;
                }

                @Override
                public SessionTypeEnum getSessionType() {
                    return SessionTypeEnum.P2P;
                }

                @Override
                public void setYidunAntiCheating(String yidunAntiCheating) {

                }

                @Override
                public String getYidunAntiCheating() {
                    return null;
                }

                @Override
                public void setNIMAntiSpamOption(NIMAntiSpamOption option) {

                }

                @Override
                public NIMAntiSpamOption getNIMAntiSpamOption() {
                    return null;
                }

                @Override
                public void setMemberPushOption(MemberPushOption option) {

                }

                @Override
                public MemberPushOption getMemberPushOption() {
                    return null;
                }

                @Override
                public void setClientAntiSpam(boolean clientAntiSpam) {

                }

                @Override
                public void setForceUploadFile(boolean forceUploadFile) {

                }

                @Override
                public MsgTypeEnum getMsgType() {
                    return MsgTypeEnum.audio;
                }

                @Override
                public long getServerId() {
                    return 0;
                }

                @Override
                public String getSessionId() {
                    return null;
                }

                @Override
                public String getFromAccount() {
                    return null;
                }



                @Override
                public void setFromAccount(String fromAccount) {

                }

                @Override
                public String getFromNick() {
                    return null;
                }

                @Override
                public int getFromClientType() {
                    return 0;
                }

                @Override
                public MsgStatusEnum getStatus() {
                    // Audio status is fixed at read and its attachment status at transferred; both
                    // setters ignore changes.
                    return MsgStatusEnum.read;
                }

                @Override
                public AttachStatusEnum getAttachStatus() {
                    return AttachStatusEnum.transferred;
                }

                @Override
                public void setAttachStatus(AttachStatusEnum attachStatus) {

                }

                @Override
                public void setStatus(MsgStatusEnum status) {

                }

                @Override
                public MsgDirectionEnum getDirect() {
                    return MsgDirectionEnum.In;
                }

                @Override
                public void setDirect(MsgDirectionEnum direct) {

                }

                @Override
                public String getContent() {
                    return com.alibaba.fastjson.JSONObject.parseObject(finalBody).getString("fileId");
                }

                @Override
                public void setContent(String content) {

                }

                @Override
                public long getTime() {
                    return Long.parseLong(finalSendTime);
                }

                @Override
                public MsgAttachment getAttachment() {
                    // Built from the body on each call. The url follows the same http-or-prefix
                    // rule as the image case, and the display name is always empty.
                    com.alibaba.fastjson.JSONObject info = com.alibaba.fastjson.JSONObject.parseObject(finalBody);
                    AudioAttachment fileAttachment = new AudioAttachment();
                    fileAttachment.setDisplayName("");
                    if (info.getString("url").contains("http") || info.getString("url").contains("https"))
                        fileAttachment.setUrl(info.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                    else
                        fileAttachment.setUrl(NimUIKit.getHisPic() + info.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                    fileAttachment.setExtension(info.getString("ext"));
                    fileAttachment.setMd5(info.getString("md5"));
                    // Duration and size come straight from the body's dur and size keys.
                    fileAttachment.setDuration(info.getLong("dur"));
                    fileAttachment.setSize(info.getLong("size"));
                    fileAttachment.setPath("");
                    return fileAttachment;
                }

                @Override
                public void setAttachment(MsgAttachment attachment) {

                }

                @Override
                public String getAttachStr() {
                    return null;
                }

                @Override
                public CustomMessageConfig getConfig() {
                    return null;
                }

                @Override
                public void setConfig(CustomMessageConfig config) {

                }

                @Override
                public Map<String, Object> getRemoteExtension() {
                    return null;
                }

                @Override
                public void setRemoteExtension(Map<String, Object> remoteExtension) {

                }

                @Override
                public Map<String, Object> getLocalExtension() {
                    return null;
                }

                @Override
                public void setLocalExtension(Map<String, Object> localExtension) {

                }

                @Override
                public String getPushContent() {
                    return null;
                }

                @Override
                public void setPushContent(String pushContent) {

                }

                @Override
                public Map<String, Object> getPushPayload() {
                    return null;
                }

                @Override
                public void setPushPayload(Map<String, Object> pushPayload) {

                }

                @Override
                public boolean isRemoteRead() {
                    return false;
                }

                @Override
                public boolean needMsgAck() {
                    return false;
                }

                @Override
                public void setMsgAck() {

                }

                @Override
                public boolean hasSendAck() {
                    return false;
                }

                @Override
                public int getTeamMsgAckCount() {
                    return 0;
                }

                @Override
                public int getTeamMsgUnAckCount() {
                    return 0;
                }

                @Override
                public boolean isInBlackList() {
                    return false;
                }

                @Override
                public boolean isDeleted() {
                    return false;
                }

                @Override
                public boolean isTheSame(IMMessage msg) {
                    return false;
                }

                @Override
                public boolean isSessionUpdate() {
                    return false;
                }

                @Override
                public void setSessionUpdate(boolean flag) {

                }

                @Override
                public Boolean isChecked() {
                    return null;
                }

                @Override
                public void setChecked(Boolean checked) {

                }

                @Override
                public String getCallbackExtension() {
                    return null;
                }

                @Override
                public int getSubtype() {
                    return 0;
                }

                @Override
                public void setSubtype(int subtype) {

                }

                @Override
                public boolean isThread() {
                    return false;
                }

                @Override
                public long getQuickCommentUpdateTime() {
                    return 0;
                }

                @Override
                public MsgThreadOption getThreadOption() {
                    return null;
                }

                @Override
                public void setThreadOption(IMMessage threadMsg) {

                }
            });
        }
        // Type "3" becomes a video message. It has the same fixed read and transferred states as
        // audio, no content, and an attachment with w, h, url, ext, md5, dur and size.
        if ("3".equals(type)) {
            final String finalBody = body;

            messageList.add(new IMMessage() {
                @Override
                public String getEnv() {
                    return null;
                }

                @Override
                public void setEnv(String env) {

                }

                @Override
                public String getUuid() {
                    return finalMsgid;
                }

                @Override
                public SessionTypeEnum getSessionType() {
                    return SessionTypeEnum.P2P;
                }

                @Override
                public void setYidunAntiCheating(String yidunAntiCheating) {

                }

                @Override
                public String getYidunAntiCheating() {
                    return null;
                }

                @Override
                public void setNIMAntiSpamOption(NIMAntiSpamOption option) {

                }

                @Override
                public NIMAntiSpamOption getNIMAntiSpamOption() {
                    return null;
                }

                @Override
                public void setMemberPushOption(MemberPushOption option) {

                }

                @Override
                public MemberPushOption getMemberPushOption() {
                    return null;
                }

                @Override
                public void setClientAntiSpam(boolean clientAntiSpam) {

                }

                @Override
                public void setForceUploadFile(boolean forceUploadFile) {

                }

                @Override
                public MsgTypeEnum getMsgType() {
                    return MsgTypeEnum.video;
                }

                @Override
                public long getServerId() {
                    return 0;
                }

                @Override
                public String getSessionId() {
                    return null;
                }

                @Override
                public String getFromAccount() {
                    return null;
                }



                @Override
                public void setFromAccount(String fromAccount) {

                }

                @Override
                public String getFromNick() {
                    return null;
                }

                @Override
                public int getFromClientType() {
                    return 0;
                }

                @Override
                public MsgStatusEnum getStatus() {
                    return MsgStatusEnum.read;
                }

                @Override
                public AttachStatusEnum getAttachStatus() {
                    return AttachStatusEnum.transferred;
                }

                @Override
                public void setAttachStatus(AttachStatusEnum attachStatus) {

                }

                @Override
                public void setStatus(MsgStatusEnum status) {

                }

                @Override
                public MsgDirectionEnum getDirect() {
                    return MsgDirectionEnum.In;
                }

                @Override
                public void setDirect(MsgDirectionEnum direct) {

                }

                @Override
                public String getContent() {
                    return null;
                }

                @Override
                public void setContent(String content) {

                }

                @Override
                public long getTime() {
                    return Long.parseLong(finalSendTime);
                }

                @Override
                public MsgAttachment getAttachment() {
                    // Width and height come from w and h; getIntValue gives 0 when a key is
                    // absent.
                    com.alibaba.fastjson.JSONObject info = com.alibaba.fastjson.JSONObject.parseObject(finalBody);
                    VideoAttachment fileAttachment = new VideoAttachment();
                    fileAttachment.setDisplayName("");
                    fileAttachment.setWidth(info.getIntValue("w"));
                    fileAttachment.setHeight(info.getIntValue("h"));
                    if (info.getString("url").contains("http") || info.getString("url").contains("https"))
                        fileAttachment.setUrl(info.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                    else
                        fileAttachment.setUrl(NimUIKit.getHisPic() + info.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                    fileAttachment.setExtension(info.getString("ext"));
                    fileAttachment.setMd5(info.getString("md5"));
                    fileAttachment.setDuration(info.getLong("dur"));
                    fileAttachment.setSize(info.getLong("size"));
                    fileAttachment.setPath("");
                    return fileAttachment;
                }

                @Override
                public void setAttachment(MsgAttachment attachment) {

                }

                @Override
                public String getAttachStr() {
                    return null;
                }

                @Override
                public CustomMessageConfig getConfig() {
                    return null;
                }

                @Override
                public void setConfig(CustomMessageConfig config) {

                }

                @Override
                public Map<String, Object> getRemoteExtension() {
                    return null;
                }

                @Override
                public void setRemoteExtension(Map<String, Object> remoteExtension) {

                }

                @Override
                public Map<String, Object> getLocalExtension() {
                    return null;
                }

                @Override
                public void setLocalExtension(Map<String, Object> localExtension) {

                }

                @Override
                public String getPushContent() {
                    return null;
                }

                @Override
                public void setPushContent(String pushContent) {

                }

                @Override
                public Map<String, Object> getPushPayload() {
                    return null;
                }

                @Override
                public void setPushPayload(Map<String, Object> pushPayload) {

                }

                @Override
                public boolean isRemoteRead() {
                    return false;
                }

                @Override
                public boolean needMsgAck() {
                    return false;
                }

                @Override
                public void setMsgAck() {

                }

                @Override
                public boolean hasSendAck() {
                    return false;
                }

                @Override
                public int getTeamMsgAckCount() {
                    return 0;
                }

                @Override
                public int getTeamMsgUnAckCount() {
                    return 0;
                }

                @Override
                public boolean isInBlackList() {
                    return false;
                }

                @Override
                public boolean isDeleted() {
                    return false;
                }

                @Override
                public boolean isTheSame(IMMessage msg) {
                    return false;
                }

                @Override
                public boolean isSessionUpdate() {
                    return false;
                }

                @Override
                public void setSessionUpdate(boolean flag) {

                }

                @Override
                public Boolean isChecked() {
                    return null;
                }

                @Override
                public void setChecked(Boolean checked) {

                }

                @Override
                public String getCallbackExtension() {
                    return null;
                }

                @Override
                public int getSubtype() {
                    return 0;
                }

                @Override
                public void setSubtype(int subtype) {

                }

                @Override
                public boolean isThread() {
                    return false;
                }

                @Override
                public long getQuickCommentUpdateTime() {
                    return 0;
                }

                @Override
                public MsgThreadOption getThreadOption() {
                    return null;
                }

                @Override
                public void setThreadOption(IMMessage threadMsg) {

                }
            });
        }
        // Type "6" becomes a message of type undef. Its FileAttachment carries name, url, ext, md5
        // and size, and unlike the other attachments it leaves the path unset.
        if ("6".equals(type)) {
            final String finalBody = body;

            messageList.add(new IMMessage() {
                @Override
                public String getEnv() {
                    return null;
                }

                @Override
                public void setEnv(String env) {

                }

                @Override
                public String getUuid() {
                    return finalMsgid;
                }

                @Override
                public SessionTypeEnum getSessionType() {
                    return SessionTypeEnum.P2P;
                }

                @Override
                public void setYidunAntiCheating(String yidunAntiCheating) {

                }

                @Override
                public String getYidunAntiCheating() {
                    return null;
                }

                @Override
                public void setNIMAntiSpamOption(NIMAntiSpamOption option) {

                }

                @Override
                public NIMAntiSpamOption getNIMAntiSpamOption() {
                    return null;
                }

                @Override
                public void setMemberPushOption(MemberPushOption option) {

                }

                @Override
                public MemberPushOption getMemberPushOption() {
                    return null;
                }

                @Override
                public void setClientAntiSpam(boolean clientAntiSpam) {

                }

                @Override
                public void setForceUploadFile(boolean forceUploadFile) {

                }

                @Override
                public MsgTypeEnum getMsgType() {
                    return MsgTypeEnum.undef;
                }

                @Override
                public long getServerId() {
                    return 0;
                }

                @Override
                public String getSessionId() {
                    return null;
                }

                @Override
                public String getFromAccount() {
                    return null;
                }



                @Override
                public void setFromAccount(String fromAccount) {

                }

                @Override
                public String getFromNick() {
                    return null;
                }

                @Override
                public int getFromClientType() {
                    return 0;
                }

                @Override
                public MsgStatusEnum getStatus() {
                    return MsgStatusEnum.read;
                }

                @Override
                public AttachStatusEnum getAttachStatus() {
                    return AttachStatusEnum.transferred;
                }

                @Override
                public void setAttachStatus(AttachStatusEnum attachStatus) {

                }

                @Override
                public void setStatus(MsgStatusEnum status) {

                }

                @Override
                public MsgDirectionEnum getDirect() {
                    return MsgDirectionEnum.In;
                }

                @Override
                public void setDirect(MsgDirectionEnum direct) {

                }

                @Override
                public String getContent() {
                    return null;
                }

                @Override
                public void setContent(String content) {

                }

                @Override
                public long getTime() {
                    return Long.parseLong(finalSendTime);
                }

                @Override
                public MsgAttachment getAttachment() {
                    com.alibaba.fastjson.JSONObject info = com.alibaba.fastjson.JSONObject.parseObject(finalBody);
                    FileAttachment fileAttachment = new FileAttachment();
                    fileAttachment.setDisplayName(info.getString("name"));
                    // Same url rule as the other attachments: kept when it contains "http",
                    // otherwise prefixed with getHisPic(), and nmcId and preview appended in both
                    // cases.
                    if (info.getString("url").contains("http") || info.getString("url").contains("https"))
                        fileAttachment.setUrl(info.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                    else
                        fileAttachment.setUrl(NimUIKit.getHisPic() + info.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                    fileAttachment.setExtension(info.getString("ext"));
                    fileAttachment.setMd5(info.getString("md5"));

                    fileAttachment.setSize(info.getLong("size"));
                    return fileAttachment;
                }

                @Override
                public void setAttachment(MsgAttachment attachment) {

                }

                @Override
                public String getAttachStr() {
                    return null;
                }

                @Override
                public CustomMessageConfig getConfig() {
                    return null;
                }

                @Override
                public void setConfig(CustomMessageConfig config) {

                }

                @Override
                public Map<String, Object> getRemoteExtension() {
                    return null;
                }

                @Override
                public void setRemoteExtension(Map<String, Object> remoteExtension) {

                }

                @Override
                public Map<String, Object> getLocalExtension() {
                    return null;
                }

                @Override
                public void setLocalExtension(Map<String, Object> localExtension) {

                }

                @Override
                public String getPushContent() {
                    return null;
                }

                @Override
                public void setPushContent(String pushContent) {

                }

                @Override
                public Map<String, Object> getPushPayload() {
                    return null;
                }

                @Override
                public void setPushPayload(Map<String, Object> pushPayload) {

                }

                @Override
                public boolean isRemoteRead() {
                    return false;
                }

                @Override
                public boolean needMsgAck() {
                    return false;
                }

                @Override
                public void setMsgAck() {

                }

                @Override
                public boolean hasSendAck() {
                    return false;
                }

                @Override
                public int getTeamMsgAckCount() {
                    return 0;
                }

                @Override
                public int getTeamMsgUnAckCount() {
                    return 0;
                }

                @Override
                public boolean isInBlackList() {
                    return false;
                }

                @Override
                public boolean isDeleted() {
                    return false;
                }

                @Override
                public boolean isTheSame(IMMessage msg) {
                    return false;
                }

                @Override
                public boolean isSessionUpdate() {
                    return false;
                }

                @Override
                public void setSessionUpdate(boolean flag) {

                }

                @Override
                public Boolean isChecked() {
                    return null;
                }

                @Override
                public void setChecked(Boolean checked) {

                }

                @Override
                public String getCallbackExtension() {
                    return null;
                }

                @Override
                public int getSubtype() {
                    return 0;
                }

                @Override
                public void setSubtype(int subtype) {

                }

                @Override
                public boolean isThread() {
                    return false;
                }

                @Override
                public long getQuickCommentUpdateTime() {
                    return 0;
                }

                @Override
                public MsgThreadOption getThreadOption() {
                    return null;
                }

                @Override
                public void setThreadOption(IMMessage threadMsg) {

                }
            });
        }

        // Stored only when its msgid is not yet in the list read at the start, so a push repeated
        // with the same msgid is shown each time but passed to addImg once.
        if (!msgIdList.contains(msgid)) {
            IMessage iMessage = new IMessage();
            iMessage.setBody(body);
            // isNotice "0" stores category "1"; every other value, including a missing one, stores
            // category "0".
            if ("0".equals(isNotice)) {
                iMessage.setCategory("1");
            } else {
                iMessage.setCategory("0");
            }
            iMessage.setFrom(from);
            // Sender ids shorter than 18 characters get the customer nickname, and longer ones the
            // session nickname.
            if (from.length() < 18) {
                iMessage.setNickName(NimUIKit.getCustomerNickName());
            } else {
                iMessage.setNickName(NimUIKit.getSessionNickname());
            }
            iMessage.setSessionNickName(NimUIKit.getSessionNickname());
            // Stored send time is the local receive time in epoch seconds, not the ext timetag
            // used for display.
            iMessage.setSendtime("" + Instant.now().getEpochSecond());
            iMessage.setMsgid(msgid);
            iMessage.setType(type);
            // Only text types get a plain-text copy of body.msg, with <br/> turned into newlines;
            // other types keep just the raw body.
            if ("0".equals(type) || "100".equals(type))
                iMessage.setMsgContent(com.alibaba.fastjson.JSONObject.parseObject(body).getString("msg").replaceAll("<br/>", "\n"));
            iMessage.setPaltformId(NimUIKit.getSessionChannel());
            // System.nanoTime has an arbitrary origin, so this value only orders records made on
            // this device during the same run and is not a clock time.
            iMessage.setNanoSecond("" + System.nanoTime());
            // History key is the account id followed directly by the session id, with no
            // separator, for example "a1" and "s2" give "a1s2".
            iMessage.setHisChatId(NimUIKit.getAccount() + NimUIKit.getSessionId());
            NimDemo.getNimDemo().iMessageDao.addImg(iMessage);
        }

        // Called even when no wrapper was built; onMessageIncoming returns early on an empty list.
        onMessageIncoming(messageList);
    }

    /**
     * Adds the messages to the list panel and then asks it to send receipts. An empty list returns
     * before the panel is touched.
     */
    private void onMessageIncoming(List<IMMessage> messages) {
        if (CommonUtil.isEmpty(messages)) {
            return;
        }

        messageListPanel.onIncomingMessage(messages);
        messageListPanel.sendReceipt();
    }

    /**
     * Handles a notice for the open session. Notices whose attach id is 1 are ignored. Otherwise
     * attach.type picks the reaction, and the attach body is stored when the msgid is new. Shared
     * fields change before the duplicate check: ext.chatId replaces chatId and body.queueCount
     * replaces queueCount, even for a notice that was already seen.
     */
    private void handleNotificationMessage(String message) {
        com.alibaba.fastjson.JSONObject messageJson = JSON.parseObject(message);
        // attach and ext are JSON strings nested in the message and parsed separately; the reads
        // below use both.
        com.alibaba.fastjson.JSONObject attachJson = JSON.parseObject(messageJson.getString("attach"));
        com.alibaba.fastjson.JSONObject extJson = JSON.parseObject(messageJson.getString("ext"));
        List<String> msgIdList = NimDemo.getNimDemo().iMessageDao.queryImgMsgid();
        // Attach id 1 skips everything, storage included.
        if (attachJson.getIntValue("id") != 1) {
            String type = "";
            if (attachJson.containsKey("type"))
                type = attachJson.getString("type");
            // Without a body nothing else happens, not even storage.
            if (attachJson.containsKey("body")) {
                com.alibaba.fastjson.JSONObject info = attachJson.getJSONObject("body");
                String content = "";
                if (info.containsKey("msg"))
                    content = info.getString("msg").replaceAll("<br/>", "\n");
                String bodyType = "";
                if (info.containsKey("type"))
                    bodyType = info.getString("type");
                String msgid = "";
                if (extJson.containsKey("msgid"))
                    msgid = extJson.getString("msgid");
                String isNotice = "";
                if (extJson.containsKey("isNotice"))
                    isNotice = extJson.getString("isNotice");
                String sendTime = "";
                if (extJson.containsKey("timetag"))
                    sendTime = extJson.getString("timetag");
                if (extJson.containsKey("chatId"))
                    chatId = extJson.getString("chatId");
                String fromUserId = "";
                if (extJson.containsKey("fromUserId"))
                    fromUserId = extJson.getString("fromUserId");
                if (info.containsKey("queueCount"))
                    queueCount = info.getString("queueCount");
                if (!msgIdList.contains(msgid)) {
                    // Type "1" runs no action but still reaches the storage step below.
                    if ("1".equals(type)) {
                        // 类型为1的通知不做处理
                    } else if ("5".equals(type)) {
                        // Type "5" closes the call dialog if it exists and is showing, provided a
                        // chatId is known.
                        if (chatId != null && !"".equals(chatId)) {
                            if (dialog_avChat != null) {
                                if (dialog_avChat.isShowing())
                                    dialog_avChat.dismiss();
                            }
                        }
                    } else if ("6".equals(type)) {
                        // Type "6" with a queueCount other than empty or "0" does one of two
                        // things. An open call dialog shows the queue text, for example "3" gives
                        // 当前排队3人. Without an open dialog the notice text becomes a tip. A queue of
                        // "0" does nothing.
                        if (!"".equals(queueCount) && !"0".equals(queueCount)) {
                            if (dialog_avChat != null && dialog_avChat.isShowing()) {
                                dialog_avChat.setTv_pdrsShow();
                                dialog_avChat.setTv_pdrsText("当前排队" + queueCount + "人");
                            } else {
                                // Tip messages go through sendMessage, whose tip branch never
                                // posts to the server; it only shows them through mySendMessage.
                                IMMessage tipMessage = MessageBuilder.createTipMessage(NimUIKit.getSessionId(), SessionTypeEnum.P2P);
                                tipMessage.setContent(content);
                                tipMessage.setConfig(new CustomMessageConfig());
                                tipMessage.setStatus(MsgStatusEnum.success);
                                sendMessage(tipMessage, null, "");
                            }
                        }

                    } else if ("17".equals(type)) {
                        // Type "17" shows the notice text in a modal dialog instead of adding it
                        // to the list.
                        tipDialog(content);
                    } else if ("2".equals(type)) {
                        // Type "2" logs this client out of the IM service and then shows the
                        // notice text as a tip.
                        AuthService authService = NIMClient.getService(AuthService.class);
                        authService.logout();
                        IMMessage tipMessage = MessageBuilder.createTipMessage(NimUIKit.getSessionId(), SessionTypeEnum.P2P);
                        tipMessage.setContent(content);
                        tipMessage.setConfig(new CustomMessageConfig());
                        tipMessage.setStatus(MsgStatusEnum.success);
                        sendMessage(tipMessage, null, "");
                    } else if ("12".equals(type)) {
                        // Types "12", "4" and "13" all show the notice text as a tip in the same
                        // way.
                        IMMessage tipMessage = MessageBuilder.createTipMessage(NimUIKit.getSessionId(), SessionTypeEnum.P2P);
                        tipMessage.setContent(content);
                        tipMessage.setConfig(new CustomMessageConfig());
                        tipMessage.setStatus(MsgStatusEnum.success);
                        sendMessage(tipMessage, null, "");
                    } else if ("3".equals(type)) {
                        // Type "3": unless body.type is "0", the exit broadcast carries
                        // ext.fromUserId to whichever receiver handles it; the notice text is then
                        // shown as a tip in every case.
                        if (!"0".equals(bodyType)) {
                            Intent intent = new Intent("exit.audioAndVideo");
                            intent.putExtra("fromUserId", fromUserId);
                            sendBroadcast(intent);
                        }
                        IMMessage tipMessage = MessageBuilder.createTipMessage(NimUIKit.getSessionId(), SessionTypeEnum.P2P);
                        tipMessage.setContent(content);
                        tipMessage.setConfig(new CustomMessageConfig());
                        tipMessage.setStatus(MsgStatusEnum.success);
                        sendMessage(tipMessage, null, "");

                    } else if ("4".equals(type)) {
                        IMMessage tipMessage = MessageBuilder.createTipMessage(NimUIKit.getSessionId(), SessionTypeEnum.P2P);
                        tipMessage.setContent(content);
                        tipMessage.setConfig(new CustomMessageConfig());
                        tipMessage.setStatus(MsgStatusEnum.success);
                        sendMessage(tipMessage, null, "");
                    } else if ("13".equals(type)) {
                        IMMessage tipMessage = MessageBuilder.createTipMessage(NimUIKit.getSessionId(), SessionTypeEnum.P2P);
                        tipMessage.setContent(content);
                        tipMessage.setConfig(new CustomMessageConfig());
                        tipMessage.setStatus(MsgStatusEnum.success);
                        sendMessage(tipMessage, null, "");
                    } else if ("4".equals(type)) {
                        IMMessage tipMessage = MessageBuilder.createTipMessage(NimUIKit.getSessionId(), SessionTypeEnum.P2P);
                        tipMessage.setContent(content);
                        tipMessage.setConfig(new CustomMessageConfig());
                        tipMessage.setStatus(MsgStatusEnum.success);
                        sendMessage(tipMessage, null, "");
                    } else {
                        // All remaining types except "0" become tips; type "0" shows nothing here
                        // but is still stored below.
                        if (!"0".equals(type)) {
                            IMMessage tipMessage = MessageBuilder.createTipMessage(NimUIKit.getSessionId(), SessionTypeEnum.P2P);
                            tipMessage.setContent(content);
                            tipMessage.setConfig(new CustomMessageConfig());
                            tipMessage.setStatus(MsgStatusEnum.success);
                            sendMessage(tipMessage, null, "");
                        }
                    }
                }
                // The duplicate check uses the same list read at the start, so handling and
                // storage either both happen or both are skipped for this msgid.
                if (!msgIdList.contains(msgid)) {
                    IMessage iMessage = new IMessage();
                    // Stores the attach body object as JSON text, with an empty sender, the attach
                    // type and the local time in epoch seconds.
                    iMessage.setBody(info.toString());
                    if ("0".equals(isNotice)) {
                        iMessage.setCategory("1");
                    } else {
                        iMessage.setCategory("0");
                    }
                    iMessage.setFrom("");
                    iMessage.setSendtime("" + Instant.now().getEpochSecond());
                    iMessage.setMsgid(msgid);
                    iMessage.setType(type);
                    iMessage.setNanoSecond("" + System.nanoTime());
                    iMessage.setPaltformId(NimUIKit.getSessionChannel());
                    iMessage.setHisChatId(NimUIKit.getAccount() + NimUIKit.getSessionId());
                    NimDemo.getNimDemo().iMessageDao.addImg(iMessage);
                }
            }
        }


    }

    /**
     * Shows the text in a dialog that cannot be canceled. Both buttons only call dismiss, and the
     * show listener only logs. Because cancelable is false and the buttons dismiss rather than
     * cancel, the cancel listener is not reached by back presses, outside touches or the buttons.
     */
    public void tipDialog(String content) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MyImActivity.this);
        dialog.setTitle("温馨提示：");
        dialog.setMessage(content);
        //点击对话框以外的区域是否让对话框消失
        dialog.setCancelable(false);
        //设置正面按钮
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //设置反面按钮
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //创建对话框
        final AlertDialog dia = dialog.create();
        //监听对话框显示出来的事件
        dia.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Log.e(TAG, "对话框显示了");
            }
        });
        //监听对话框消失的事件
        dia.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.e(TAG, "对话框消失了");
            }
        });
        dia.show();
    }

    /**
     * The opening request is sendMessage with no message and p2ptype as str. It posts type "100"
     * with body {"type": p2ptype}, and its response only passes the new chatId to NimUIKit.
     */
    protected void initParams() {
        // 访客进入时按所选的咨询方式（p2ptype）发起会话
        if (getIntent().hasExtra("p2ptype")) sendMessage(null, null, getIntent().getStringExtra("p2ptype"));
    }

    /**
     * Actions offered by the input panel, in this order: image, video, knowledge.
     */
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new ImageAction());
        actions.add(new VideoAction());
        actions.add(new KnowledgeAction());
        return actions;
    }

    /**
     * ModuleProxy entry for every send. "knowledge" opens the knowledge screen. A null msg posts
     * the opening request as type "100". Text posts as "0", location as "4" with str as its data.
     * Image "1", audio "2" and video "3" upload their file first. Tips are only shown locally, and
     * other message types do nothing. It always returns true, before any request has finished.
     */
    @Override
    public boolean sendMessage(IMMessage msg, File file, String str) {

        if ("knowledge".equals(str)) {
            AppJoint.service(AppService.class).toKnowledge(MyImActivity.this, NimUIKit.getKbsCustomerId());
        } else {
            // A new map for each call, also kept in the map field; from, to and nmcId are sent
            // with every type.
            map = new HashMap<String, Object>();
            map.put("from", NimUIKit.getFromUserId());
            map.put("to", NimUIKit.getSessionId());
            map.put("nmcId", NimUIKit.getNmcId());
            if (msg == null) {
                map.put("type", "100");
                // For example, p2ptype "2" gives the body {"type":"2"}.
                com.alibaba.fastjson.JSONObject info = new com.alibaba.fastjson.JSONObject();
                info.put("type", str);
                map.put("body", info.toString());
                sendTextOrLocationMessage(map, msg);
            } else {
                if (msg.getMsgType() == MsgTypeEnum.text) {
                    com.alibaba.fastjson.JSONObject info = new com.alibaba.fastjson.JSONObject();
                    // Text body wraps the content as {"msg": content}, so "hi" is sent as
                    // {"msg":"hi"}.
                    info.put("msg", msg.getContent());
                    map.put("type", "0");
                    map.put("body", info.toString());
                    sendTextOrLocationMessage(map, msg);
                } else if (msg.getMsgType() == MsgTypeEnum.image) {
                    // File types put only the type code into the map; uploadFile adds the body
                    // after the server returns the fileId.
                    map.put("type", "1");
                    uploadFile(map, msg, file);
                } else if (msg.getMsgType() == MsgTypeEnum.audio) {
                    map.put("type", "2");
                    uploadFile(map, msg, file);
                } else if (msg.getMsgType() == MsgTypeEnum.video) {
                    map.put("type", "3");
                    uploadFile(map, msg, file);
                } else if (msg.getMsgType() == MsgTypeEnum.location) {
                    // Location sets both wkfFlag and type to "4", and str carries the location
                    // data as datas.
                    map.put("wkfFlag", "4");
                    map.put("type", "4");
                    map.put("datas", str);
                    sendTextOrLocationMessage(map, msg);
                } else if (msg.getMsgType() == MsgTypeEnum.tip) {
                    // Tips never reach the server; they are shown through mySendMessage.
                    mySendMessage(msg);
                }
            }
        }
        return true;
    }

    /**
     * This posts a text, location or session-opening message. On code "200" the message is shown
     * locally, and any messages in extdata.msgs are merged into the local store, skipping msgids
     * that are already stored. A non-200 code shows the server's msg as a toast, and a failed
     * request a toast of its own.
     */
    public void sendTextOrLocationMessage(final Map<String, Object> mapTemp, final IMMessage msg) {
        // Reassigns the shared builder and posts mapTemp as form fields to the send URL.
        pfb = OkHttpUtils.
                post().
                url(NimUIKit.getSendUrl());
        pfb.params(mapTemp);

        pfb.build().connTimeOut(60 * 5 * 1000).
                writeTimeOut(60 * 5 * 1000).
                readTimeOut(60 * 5 * 1000).
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastHelper.showToast(MyImActivity.this, "请求失败，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String s) {
                        System.out.println("--------" + s);
                        JSONObject jsonObject = null;
                        try {
                            String code = "", serverMsg = "";
                            jsonObject = new JSONObject(s);

                            if (jsonObject.has("code"))
                                code = jsonObject.getString("code");

                            if (jsonObject.has("msg"))
                                serverMsg = jsonObject.getString("msg");
                            JSONArray jsonArray = new JSONArray();
                            if (jsonObject.has("data")) {
                                // data.chatId, when present, replaces the chatId field before the
                                // code is checked, so this happens on non-200 answers as well.
                                JSONObject dataJson = jsonObject.getJSONObject("data");
                                if (dataJson.has("chatId"))
                                    chatId = dataJson.getString("chatId");
                            }
                            if (jsonObject.has("extdata")) {
                                // Without extdata or msgs the array stays empty and the store loop
                                // below does nothing.
                                JSONObject extdataJson = jsonObject.getJSONObject("extdata");
                                if (extdataJson.has("msgs"))
                                    jsonArray = extdataJson.getJSONArray("msgs");
                            }
                            if ("200".equals(code)) {
                                // The opening request has no message to show; it only hands the
                                // new chatId to NimUIKit.
                                if (msg == null) {
                                    NimUIKit.setChatId(chatId);
                                } else {
                                    // A message whose content is 智能客服服务引导 is not shown, and
                                    // AutoReplyForward_ is shown as 人工客服; all other text is shown
                                    // unchanged.
                                    if (!"智能客服服务引导".equals(msg.getContent())) {
                                        if ("AutoReplyForward_".equals(msg.getContent())) {
                                            msg.setContent("人工客服");
                                        }
                                        mySendMessage(msg);
                                    }
                                }
                                // Each message returned in extdata.msgs with a new msgid is
                                // stored, using the same nickname and history-key rules as pushed
                                // messages. The list is read once before the loop, so two entries
                                // with the same msgid in one response both reach addImg.
                                List<String> msgIdList = NimDemo.getNimDemo().iMessageDao.queryImgMsgid();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String msgid = "", sendtime = "", category = "", body = "", nanoSecond = "", from = "", type = "";
                                    JSONObject msgJson = jsonArray.getJSONObject(i);
                                    if (msgJson.has("msgid"))
                                        msgid = msgJson.getString("msgid");
                                    if (msgJson.has("sendtime"))
                                        sendtime = msgJson.getString("sendtime");
                                    if (msgJson.has("category"))
                                        category = msgJson.getString("category");
                                    if (msgJson.has("body"))
                                        body = msgJson.getString("body");
                                    if (msgJson.has("nanoSecond"))
                                        nanoSecond = msgJson.getString("nanoSecond");
                                    if (msgJson.has("from"))
                                        from = msgJson.getString("from");
                                    if (msgJson.has("type"))
                                        type = msgJson.getString("type");
                                    if (!msgIdList.contains(msgid)) {
                                        IMessage iMessage = new IMessage();
                                        iMessage.setBody(body);
                                        iMessage.setCategory(category);
                                        iMessage.setFrom(from);
                                        if (from.length() < 18) {
                                            iMessage.setNickName(NimUIKit.getCustomerNickName());
                                        } else {
                                            iMessage.setNickName(NimUIKit.getSessionNickname());
                                        }
                                        iMessage.setSessionNickName(NimUIKit.getSessionNickname());
                                        // Stored time is the local time in epoch seconds, not the
                                        // server's sendtime.
                                        iMessage.setSendtime("" + Instant.now().getEpochSecond());
                                        iMessage.setMsgid(msgid);
                                        iMessage.setType(type);
                                        iMessage.setNanoSecond(nanoSecond);
                                        // Only type "0" gets msgContent here; type "100" does not,
                                        // unlike the push path.
                                        if ("0".equals(type))
                                            iMessage.setMsgContent(com.alibaba.fastjson.JSONObject.parseObject(body).getString("msg").replaceAll("<br/>", "\n"));
                                        iMessage.setPaltformId(NimUIKit.getSessionChannel());
                                        iMessage.setHisChatId(NimUIKit.getAccount() + NimUIKit.getSessionId());
                                        NimDemo.getNimDemo().iMessageDao.addImg(iMessage);
                                    }
                                }
                            } else {
                                // On a non-200 answer only the server's msg is shown; the outgoing
                                // message is not added to the list.
                                ToastHelper.showToast(MyImActivity.this, serverMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });

    }

    /**
     * First step for image, audio and video. It posts the form fields plus the file under the part
     * name content. On code "200" with data it builds the body from data.fileId and hands off to
     * sendFileMessage. Image bodies also carry the file name; audio also writes the fileId into
     * the message content and clears its push content. A "200" answer without data sends nothing
     * further.
     */
    public void uploadFile(final Map<String, Object> mapTemp, final IMMessage msg, final File file) {
        pfb = OkHttpUtils.post().url(NimUIKit.getUploadFileUrl());
        pfb.params(mapTemp);
        // file must be non-null here; its own name becomes the uploaded file name.
        pfb.addFile("content", file.getName(), file);
        pfb.build().connTimeOut(60 * 5 * 1000).
                writeTimeOut(60 * 5 * 1000).
                readTimeOut(60 * 5 * 1000).
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("TAG", "===" + e.toString());
                        ToastHelper.showToast(MyImActivity.this, "请求失败，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String s) {

                        Log.i(TAG, "response==" + s);
                        JSONObject jsonObject = null;
                        try {
                            String code = "", serverMsg = "";
                            jsonObject = new JSONObject(s);

                            if (jsonObject.has("code"))
                                code = jsonObject.getString("code");

                            if (jsonObject.has("msg"))
                                serverMsg = jsonObject.getString("msg");

                            if ("200".equals(code)) {
                                if (jsonObject.has("data")) {
                                    JSONObject dataJson = jsonObject.getJSONObject("data");
                                    String fileId = "";
                                    if (dataJson.has("fileId"))
                                        fileId = dataJson.getString("fileId");
                                    com.alibaba.fastjson.JSONObject info = new com.alibaba.fastjson.JSONObject();
                                    // mapTemp.get("type") holds the string set in sendMessage, so
                                    // these equals checks match it. For example, an image "a.jpg"
                                    // with fileId "f1" gets the body
                                    // {"fileId":"f1","name":"a.jpg"}.
                                    if ("1".equals(mapTemp.get("type"))) {
                                        info.put("fileId", fileId);
                                        info.put("name", file.getName());
                                        mapTemp.put("body", info.toString());
                                        sendFileMessage(mapTemp, msg, file);
                                    } else if ("2".equals(mapTemp.get("type"))) {
                                        info.put("fileId", fileId);
                                        mapTemp.put("body", info.toString());
                                        // Outgoing audio keeps the fileId as its content, the same
                                        // field the incoming audio wrapper fills from the body.
                                        msg.setContent(fileId);
                                        msg.setPushContent("");
                                        sendFileMessage(mapTemp, msg, file);
                                    } else if ("3".equals(mapTemp.get("type"))) {
                                        info.put("fileId", fileId);
                                        mapTemp.put("body", info.toString());
                                        sendFileMessage(mapTemp, msg, file);
                                    }
                                }
                            } else {
                                ToastHelper.showToast(MyImActivity.this, serverMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });

    }

    /**
     * Sends fileId to the speech-to-text URL, adding it to the caller's map, which is posted
     * whole. On code "200" with data.Result, it switches the input panel to text mode, puts the
     * result into the edit box and resets the record button label. A network error, or any answer
     * that does not match, changes nothing.
     */
    public void onVoiceToText(final Map map, String fileId) {
        PostFormBuilder builder = OkHttpUtils.post().url(NimUIKit.getToTextUrl());
        map.put("fileId", fileId);
        builder.params(map);
        // 300000L ms is the same five minutes used by the other requests.
        builder.build().connTimeOut(300000L).writeTimeOut(300000L).readTimeOut(300000L).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);

                    // code starts as null here; "200".equals(null) is false, so an answer without
                    // code leaves the input panel unchanged.
                    String code = null;
                    if (jsonObject.has("code"))
                        code = jsonObject.getString("code");

                    String voiceTxt = "";
                    if (jsonObject.has("msg"))
                        voiceTxt = jsonObject.getString("msg");
                    if ("200".equals(code)) {
                        if (jsonObject.has("data")) {
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            if (dataJson.has("Result")) {
                                voiceTxt = dataJson.getString("Result");
                                inputPanel.switchToTextLayout(true);
                                inputPanel.messageEditText.setText(dataJson.getString("Result"));
                                inputPanel.audioRecordBtn.setText(R.string.record_audio);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This posts the file message once the upload has produced a fileId. The message is shown
     * locally only after the server answers "200", and only after the returned messages have been
     * merged into the local store. A failed request shows a toast.
     */
    public void sendFileMessage(final Map<String, Object> mapTemp, final IMMessage msg, File file) {
        pfb = OkHttpUtils.
                post().
                url(NimUIKit.getSendUrl());
        pfb.params(mapTemp);

        pfb.build().connTimeOut(60 * 5 * 1000).
                writeTimeOut(60 * 5 * 1000).
                readTimeOut(60 * 5 * 1000).
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastHelper.showToast(MyImActivity.this, "请求失败，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String s) {

                        JSONObject jsonObject = null;
                        try {
                            String code = "", serverMsg = "";
                            jsonObject = new JSONObject(s);

                            if (jsonObject.has("code"))
                                code = jsonObject.getString("code");

                            if (jsonObject.has("msg"))
                                serverMsg = jsonObject.getString("msg");
                            JSONArray jsonArray = new JSONArray();
                            if (jsonObject.has("data")) {
                                JSONObject dataJson = jsonObject.getJSONObject("data");
                                // As in the text path, data.chatId replaces the field before the
                                // code is checked.
                                if (dataJson.has("chatId"))
                                    chatId = dataJson.getString("chatId");
                            }
                            if (jsonObject.has("extdata")) {
                                JSONObject extdataJson = jsonObject.getJSONObject("extdata");
                                if (extdataJson.has("msgs"))
                                    jsonArray = extdataJson.getJSONArray("msgs");
                            }
                            // The stored loop below follows the same rules as in
                            // sendTextOrLocationMessage, including storing the local time instead
                            // of sendtime.
                            if ("200".equals(code)) {
                                List<String> msgIdList = NimDemo.getNimDemo().iMessageDao.queryImgMsgid();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String msgid = "", sendtime = "", category = "", body = "", nanoSecond = "", from = "", type = "";
                                    JSONObject msgJson = jsonArray.getJSONObject(i);
                                    if (msgJson.has("msgid"))
                                        msgid = msgJson.getString("msgid");
                                    if (msgJson.has("sendtime"))
                                        sendtime = msgJson.getString("sendtime");
                                    if (msgJson.has("category"))
                                        category = msgJson.getString("category");
                                    if (msgJson.has("body"))
                                        body = msgJson.getString("body");
                                    if (msgJson.has("nanoSecond"))
                                        nanoSecond = msgJson.getString("nanoSecond");
                                    if (msgJson.has("from"))
                                        from = msgJson.getString("from");
                                    if (msgJson.has("type"))
                                        type = msgJson.getString("type");
                                    if (!msgIdList.contains(msgid)) {
                                        IMessage iMessage = new IMessage();
                                        iMessage.setBody(body);
                                        iMessage.setCategory(category);
                                        iMessage.setFrom(from);
                                        if (from.length() < 18) {
                                            iMessage.setNickName(NimUIKit.getCustomerNickName());
                                        } else {
                                            iMessage.setNickName(NimUIKit.getSessionNickname());
                                        }
                                        iMessage.setSessionNickName(NimUIKit.getSessionNickname());
                                        iMessage.setSendtime("" + Instant.now().getEpochSecond());
                                        iMessage.setMsgid(msgid);
                                        iMessage.setType(type);
                                        iMessage.setNanoSecond(nanoSecond);
                                        if ("0".equals(type))
                                            iMessage.setMsgContent(com.alibaba.fastjson.JSONObject.parseObject(body).getString("msg").replaceAll("<br/>", "\n"));
                                        iMessage.setPaltformId(NimUIKit.getSessionChannel());
                                        iMessage.setHisChatId(NimUIKit.getAccount() + NimUIKit.getSessionId());
                                        NimDemo.getNimDemo().iMessageDao.addImg(iMessage);
                                    }
                                }
                                // Shown only after the loop, so a JSONException inside the loop
                                // leaves the sent message off the list.
                                mySendMessage(msg);
                            } else {
                                ToastHelper.showToast(MyImActivity.this, serverMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });

    }

    /**
     * Local display step for sends the server accepted and for tips. It marks the message as
     * success, adds push content and payload when a provider exists, then hands the message to the
     * list panel.
     */
    private void mySendMessage(IMMessage msg) {
        msg.setStatus(MsgStatusEnum.success);
        appendPushConfig(msg);
        messageListPanel.onMsgSend(msg);
    }

    /**
     * Shows the rating dialog when mList has entries. Yes requires a score and, when getIsRemark
     * returns "true", a non-empty remark; after a validation toast the dialog stays open. Once
     * both checks pass, the score goes into mapTemp as an int and the remark as text, the rating
     * is posted, and the dialog closes.
     */
    private void showScoreDialog(final Map<String, Object> mapTemp) {
        if (mList.size() != 0) {
            NimUIKit.setIsCalling(false);
            dialog_zxzx = new MyDialog_zxzx(this, mList);
            dialog_zxzx.setYesOnclickListener(new MyDialog_zxzx.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    if ("".equals(dialog_zxzx.getScore())) {
                        ToastHelper.showToast(MyImActivity.this, "请选择评分");
                        return;
                    }
                    if ("true".equals(dialog_zxzx.getIsRemark())) {
                        if ("".equals(dialog_zxzx.getPjbzText())) {
                            ToastHelper.showToast(MyImActivity.this, "请您填写备注");
                            return;
                        }
                    }
                    // getScore must be a numeric string, for example "5" becomes 5; any other text
                    // throws NumberFormatException.
                    mapTemp.put("score", Integer.parseInt(dialog_zxzx.getScore()));
                    mapTemp.put("remark", dialog_zxzx.getPjbzText());
                    sendScore(mapTemp);
                    dialog_zxzx.dismiss();


                }
            });

            dialog_zxzx.show();
        }

    }

    /**
     * Posts the rating. On code "200" it shows a thank-you tip through sendMessage's tip branch
     * and clears chatId, so transfer and end requests send an empty chatId until a response sets a
     * new one. Other codes show the server's msg, and a network error does nothing.
     */
    private void sendScore(Map<String, Object> map) {
        pfb = OkHttpUtils.
                post().
                url(NimUIKit.getSendScoreUrl());
        pfb.params(map);
        pfb.build().connTimeOut(60 * 5 * 1000).
                writeTimeOut(60 * 5 * 1000).
                readTimeOut(60 * 5 * 1000).
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String s) {
                        try {
                            String code = "", msg = "";
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.has("code"))
                                code = jsonObject.getString("code");

                            if (jsonObject.has("msg"))
                                msg = jsonObject.getString("msg");

                            if ("200".equals(code)) {
                                IMMessage message = MessageBuilder.createTipMessage(NimUIKit.getSessionId(), SessionTypeEnum.P2P);
                                message.setContent("评价完成，感谢您的评价！");
                                message.setConfig(new CustomMessageConfig());
                                message.setStatus(MsgStatusEnum.success);
                                sendMessage(message, null, "");
                                chatId = "";
                            } else {
                                ToastHelper.showToast(MyImActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });

    }

    /**
     * Asks the custom push provider, when one is registered, for content and payload. Empty
     * content or a null payload leaves the message's existing value as it is.
     */
    private void appendPushConfig(IMMessage message) {
        CustomPushContentProvider pushProvider = NimUIKitImpl.getCustomPushContentProvider();
        if (pushProvider == null) {
            return;
        }
        String content = pushProvider.getPushContent(message);
        Map<String, Object> payload = pushProvider.getPushPayload(message);
        if (!TextUtils.isEmpty(content)) {
            message.setPushContent(content);
        }
        if (payload != null) {
            message.setPushPayload(payload);
        }
    }


    /**
     * module interface
     */
    @Override
    public boolean isLongClickEnabled() {
        // Long clicks on messages are refused while the input panel is recording audio.
        return !inputPanel.isRecording();
    }

    /**
     * Loads the groups and users this chat may be transferred to. A loading dialog, limited to
     * 600000 ms, covers the request and is dismissed on both success and error. On code "200" each
     * data entry becomes an OrgUserBean, and the picker opens only if at least one group came
     * back. Other codes show msg. The chatId parameter is sent, not the field, with chatType "0".
     */
    public void transferQuery(String chatId, final View view) {
        promptDialog.showLoading("请稍后...", 600000);
        PostFormBuilder post = OkHttpUtils.post().url(NimUIKit.getTransferQuery());
        HashMap<String, Object> params = new HashMap<>();
        params.put("nmcId", NimUIKit.getNmcId());
        params.put("userId", NimUIKit.getFromUserId());
        params.put("chatId", chatId);
        params.put("chatType", "0");
        post.params(params);
        post.build().connTimeOut(5 * 60 * 1000L).writeTimeOut(5 * 60 * 1000L).readTimeOut(5 * 60 * 1000L).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                promptDialog.dismiss();
            }

            @Override
            public void onResponse(String s) {
                promptDialog.dismiss();
                // Parsed with fastjson here, unlike the org.json parsing in the send methods.
                com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(s);
                String code = obj.containsKey("code") ? obj.getString("code") : "";
                String msg = obj.containsKey("msg") ? obj.getString("msg") : "";
                if ("200".equals(code)) {
                    orgUserList = new ArrayList<OrgUserBean>();
                    if (obj.containsKey("data")) {
                        com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSONArray.parseArray(obj.getString("data"));
                        for (int i = 0; i < array.size(); i++) {
                            com.alibaba.fastjson.JSONObject jb = array.getJSONObject(i);
                            // Each entry is turned back into text and read with Gson, so its field
                            // names must match OrgUserBean.
                            OrgUserBean orgUserBean = new Gson().fromJson(jb.toString(), new TypeToken<OrgUserBean>() {
                            }.getType());
                            orgUserList.add(orgUserBean);

                        }
                        if (orgUserList.size() != 0)
                            showPopupWindow(view);
                    }
                } else {
                    if ("414".equals(code)) {
                        ToastUtils.showLong(MyImActivity.this, msg);
                    } else {
                        ToastUtils.showLong(MyImActivity.this, msg);
                    }
                }
            }
        });
    }

    /**
     * Opens the transfer picker at the bottom of the anchor's window and dims the activity window
     * to alpha 0.5; onDismiss restores 1. A call while a picker is already showing returns without
     * doing anything.
     */
    private void showPopupWindow(final View view) {
        // 一个自定义的布局，作为显示的内容
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        int layoutId = R.layout.view_popupwindow_picker;   // 布局ID
        View contentView = LayoutInflater.from(MyImActivity.this).inflate(layoutId, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set, focus taken and outside touch enabled, touching outside closes
        // the popup, and that dismissal runs onDismiss.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The dismiss listener is this activity, so every way of closing the popup resets the dim.
        popupWindow.setOnDismissListener(this);
        setOnPopupViewClick(contentView);
        setBackgroundAlpha(0.5f);


    }

    // 设置手机屏幕透明度
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.5f while the picker shows, 1f after it
        // closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    // 设置popupWindow对应事件的处理
    private void setOnPopupViewClick(View view) {
        // Fills both lists of the picker. The left list holds every group, the right list the
        // users of the first group, and the first group's id becomes groupId. A left click
        // switches the right list and groupId to the clicked group. A right click asks for
        // confirmation; on yes it closes the picker and calls transfer for the chosen user.
        ListView lv_left = (ListView) view.findViewById(R.id.lv_left);
        final ListView lv_right = (ListView) view.findViewById(R.id.lv_right);
        leftList = new ArrayList<OrgUserBean>();
        rightList = new ArrayList<OrgUserBean.OrgUsersBean>();
        if (orgUserList.size() != 0) {
            for (int i = 0; i < orgUserList.size(); i++) {
                OrgUserBean orgUserBean = orgUserList.get(i);
                leftList.add(orgUserBean);

            }
            rightList.addAll(orgUserList.get(0).getOrgUsers());
        }
        leftAdapter = new LeftAdapter(this, leftList);
        lv_left.setAdapter(leftAdapter);
        // Reads the first group directly, so this relies on transferQuery opening the picker only
        // when orgUserList is non-empty.
        groupId = leftList.get(0).getGroupId();
        rightAdapter = new RightAdapter(this, rightList);
        lv_right.setAdapter(rightAdapter);

        lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notifyDataSetInvalidated redraws the left selection. rightList is the list
                // object the right adapter was created with, and it is cleared and refilled in
                // place.
                leftAdapter.setSelectedPosition(position);
                leftAdapter.notifyDataSetInvalidated();
                groupId = leftList.get(position).getGroupId();
                rightList.clear();
                rightList.addAll(orgUserList.get(position).getOrgUsers());
                // The right selection goes back to the first row whenever the group changes.
                rightAdapter.setSelectedPosition(0);
                rightAdapter.notifyDataSetChanged();

            }
        });

        lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                rightAdapter.setSelectedPosition(position);
                rightAdapter.notifyDataSetInvalidated();
                final DialogHhzjqr dialog_hhzjqr = new DialogHhzjqr(MyImActivity.this);
                dialog_hhzjqr.setNoOnclickListener("否", new DialogHhzjqr.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        dialog_hhzjqr.dismiss();
                    }
                });
                dialog_hhzjqr.setYesOnclickListener("是", new DialogHhzjqr.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        dialog_hhzjqr.dismiss();
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        // position is final so the yes callback reads the row that was clicked.
                        // chatId is the field's value at the moment yes is pressed.
                        String receiveUserId = rightList.get(position).getUserId();
                        promptDialog.showLoading("请稍后...", 600000);
                        // Transfers use chatType "0", the same as the query.
                        transfer(chatId, groupId, "0", receiveUserId);
                    }
                });
                dialog_hhzjqr.show();

            }
        });

    }

    /**
     * Posts the transfer of chatId to receiveUserId in groupId. On code "200" it sends two
     * broadcasts for the session user: exit.audioAndVideo with fromUserId, and
     * destory.videoAndAudio.chat with orgUserId. Both callbacks first dismiss the loading dialog
     * the caller opened; other codes show the server's msg.
     */
    public void transfer(String chatId, String groupId, String chatType, String receiveUserId) {
        PostFormBuilder post = OkHttpUtils.post().url(NimUIKit.getTransfer());
        HashMap<String, Object> params = new HashMap<>();
        params.put("nmcId", NimUIKit.getNmcId());
        params.put("userId", NimUIKit.getFromUserId());
        params.put("chatId", chatId);
        params.put("chatType", chatType);
        params.put("groupId", groupId);
        params.put("receiveUserId", receiveUserId);
        post.params(params);
        post.build().connTimeOut(5 * 60 * 1000L).writeTimeOut(5 * 60 * 1000L).readTimeOut(5 * 60 * 1000L).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                promptDialog.dismiss();
            }

            @Override
            public void onResponse(String s) {
                promptDialog.dismiss();
                com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(s);
                String code = obj.containsKey("code") ? obj.getString("code") : "";
                String msg = obj.containsKey("msg") ? obj.getString("msg") : "";
                if ("200".equals(code)) {
                    Intent intent = new Intent("exit.audioAndVideo");
                    intent.putExtra("fromUserId", NimUIKit.getSessionId());
                    sendBroadcast(intent);
                    Intent hhzy = new Intent();
                    hhzy.setAction("destory.videoAndAudio.chat");
                    hhzy.putExtra("orgUserId", NimUIKit.getSessionId());
                    sendBroadcast(hhzy);

                } else {
                    if ("414".equals(code)) {
                        ToastUtils.showLong(MyImActivity.this, msg);
                    } else {
                        ToastUtils.showLong(MyImActivity.this, msg);
                    }
                }
            }
        });
    }

    /**
     * Called whenever the picker closes; restores full window opacity.
     */
    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    /**
     * Footer clicks have no effect on this screen.
     */
    @Override
    public void onItemFooterClick(IMMessage message) {

    }

    /**
     * *************************** life cycle ***************************
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to the input panel first and then to the list panel, so both see every
        // result.
        super.onActivityResult(requestCode, resultCode, data);
        inputPanel.onActivityResult(requestCode, resultCode, data);
        messageListPanel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is forwarded to the input panel first, then the list panel.
        inputPanel.onPause();
        messageListPanel.onPause();
    }

    /**
     * Clears NimUIKit's textMap and sets its first flag back to true, then tears down both panels,
     * hides the badge, unregisters the receiver and cancels the asset copy. The receiver is
     * unregistered here because onCreate registered it for the whole life of this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NimUIKit.textMap.clear();


        NimUIKit.setIsFirst(true);
        messageListPanel.onDestroy();
        newMsgCount = 0;
        tv_newmsgcount.setVisibility(View.INVISIBLE);
        if (inputPanel != null)
            inputPanel.onDestroy();

        if (peerMessageReceiver != null)
            unregisterReceiver(peerMessageReceiver);


        if (beauyAssetsLoaderTask != null) {
            // cancel(true) may interrupt the copy, and doInBackground also stops after the current
            // asset group once isCancelled is true. The field is then cleared.
            beauyAssetsLoaderTask.cancel(true);
            beauyAssetsLoaderTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onInputPanelExpand() {
        // Keeps the newest message visible when the input panel grows.
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        // Lets the panels ask for the input area to close.
        inputPanel.collapse(false);
    }

    /**
     * Routes each pushed message broadcast. When ext.isNotice is "1", notices from or to the open
     * session go to handleNotificationMessage, and other notices of attach type "0" show the
     * new-consultation banner. Anything else is a chat message. From the open session it goes to
     * handleReceiveMessage; from another sender it raises the unread badge.
     */
    private class PeerMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String msg = intent.getStringExtra("message");
            if (action.equals("peerMessageObserver.newchatFragment")) {
                Log.i("message", "message==" + msg);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(msg);
                com.alibaba.fastjson.JSONObject info = null;

                com.alibaba.fastjson.JSONObject extJson = JSON.parseObject(jsonObject.getString("ext"));
                // info is parsed only when the raw text contains "attach". The banner branch reads
                // it, so notices for other sessions need an attach.
                if (msg.contains("attach"))
                    info = JSON.parseObject(JSON.parseObject(msg).getString("attach"));
                // isNotice, fromUserId and toUserId are read from ext and equals is called on them
                // directly, so those keys must be present.
                if(com.alibaba.fastjson.JSONObject.parseObject(jsonObject.getString("ext")).getString("isNotice").equals("1")){
                    if(extJson.getString("fromUserId").equals(NimUIKit.getSessionId())||extJson.getString("toUserId").equals(NimUIKit.getSessionId())){
                        handleNotificationMessage(msg);}
                    else{
                        if("0".equals(info.getString("type"))){
                            boolean other = false;
                            String msgType="";
                            if(info.containsKey("body")){
                                com.alibaba.fastjson.JSONObject body = JSON.parseObject(info.getString("body"));
                                if(body.containsKey("other"))
                                    other=body.getBoolean("other");
                                if(body.containsKey("msgType"))
                                    msgType=body.getString("msgType");
                            }
                            ll_newchat.setVisibility(View.VISIBLE);
                            // Example: other false gives the text wording; other true with msgType
                            // "0" gives the voice wording; other true with any other msgType gives
                            // the video wording.
                            if(!other)
                                tv_new_chat.setText("您有一条新的文本会话");
                            else if("0".equals(msgType))
                                tv_new_chat.setText("您有一条新的语音会话");
                            else
                                tv_new_chat.setText("您有一条新的视频会话");
                        }
                    }
                }else
                {
                    if (extJson.getString("fromUserId").equals(NimUIKit.getSessionId())) {
                        handleReceiveMessage(msg);
                    } else {
                        // Each message from another sender adds one, so three such messages show
                        // "3". After the increment the count is at least 1, so the badge is always
                        // shown here.
                        newMsgCount = newMsgCount + 1;
                        if (newMsgCount != 0) {
                            tv_newmsgcount.setVisibility(View.VISIBLE);
                            tv_newmsgcount.setText(newMsgCount + "");
                        }
                    }
                }

            }


        }
    }

    /**
     * This ends the consultation for the session's chat id. On code "200" it sends
     * the same two broadcasts as transfer, and marks the exit broadcast with MyImActivityDestroy
     * "true". This activity is not finished here.
     */
    private void getDestoryAvChat() {
        Map mapTemp = new HashMap<String, Object>();
        mapTemp.put("userId", NimUIKit.getFromUserId());
        mapTemp.put("nmcId", NimUIKit.getNmcId());
        // chatId is the field at request time, which later responses may have replaced or
        // sendScore may have cleared.
        mapTemp.put("chatId", chatId);
        pfb = OkHttpUtils.
                post().
                url(NimUIKit.getStopUrl());
        pfb.params(mapTemp);
        System.out.println("-------mapTemp结束------->" + mapTemp.toString());
        pfb.build().connTimeOut(60 * 5 * 1000).
                writeTimeOut(60 * 5 * 1000).
                readTimeOut(60 * 5 * 1000).
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String s) {
                        // On code "200" a toast reports that the consultation has ended before the
                        // two broadcasts go out; other codes show the server's msg.
                        Log.i(TAG, "mapTemp=结束==" + s);
                        JSONObject jsonObject = null;
                        try {
                            String code = "", msg = "";
                            jsonObject = new JSONObject(s);

                            if (jsonObject.has("code"))
                                code = jsonObject.getString("code");

                            if (jsonObject.has("msg"))
                                msg = jsonObject.getString("msg");

                            if ("200".equals(code)) {
                                ToastHelper.showToast(MyImActivity.this, "本次咨询已结束");
                                Intent intent = new Intent();
                                intent.setAction("destory.videoAndAudio.chat");
                                intent.putExtra("orgUserId", NimUIKit.getSessionId());
                                sendBroadcast(intent);
                                Intent exitIntent = new Intent("exit.audioAndVideo");
                                exitIntent.putExtra("fromUserId", NimUIKit.getSessionId());
                                exitIntent.putExtra("MyImActivityDestroy", "true");
                                sendBroadcast(exitIntent);

                            } else {
                                ToastHelper.showToast(MyImActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });

    }



    /**
     * Set in onCreate, and cancelled and cleared in onDestroy.
     */
    private BeauyAssetsLoaderTask beauyAssetsLoaderTask;
    /**
     * Set only by onPostExecute: true when every asset group copied with result 0, false
     * otherwise.
     */
    private boolean isAssetLoadComplete = false;

    /**
     * Copies each NEAssetsEnum folder from the APK assets to the matching folder under
     * extFilesDirPath, in enum order. It stops at the first non-zero result or once cancelled, and
     * returns the last result. A cancelled task does not run onPostExecute, so isAssetLoadComplete
     * keeps its previous value in that case.
     */
    private class BeauyAssetsLoaderTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            int ret = 0;
            for (NEAssetsEnum assetsEnum : NEAssetsEnum.values()) {
                ret = AssetUtils.copyAssetRecursive(getAssets(), assetsEnum.getAssetsPath(), getBeautyAssetPath(assetsEnum), false);
                // Stops at the first failure, so later groups are not copied and the failing code
                // is what onPostExecute receives.
                if (0 != ret || isCancelled()) {
                    break;
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer ret) {
            super.onPostExecute(ret);
            // Runs on the main thread; 0 marks every group copied and sets the flag, and any other
            // value clears it and logs the code.
            if (0 == ret) {
                isAssetLoadComplete = true;
                Log.i("----------------->", "Load assets success, ret: " + ret);
            } else {
                Log.i("----------------->", "Load assets failed, ret: " + ret);
                isAssetLoadComplete = false;
            }
        }
    }

    /**
     * Joins extFilesDirPath and the asset's own path with the platform separator, for example
     * "/data/files" and "assetDir" give "/data/files/assetDir".
     */
    private String getBeautyAssetPath(NEAssetsEnum assetsEnum) {
        return String.format(Locale.getDefault(), "%s%s%s", extFilesDirPath, File.separator, assetsEnum.getAssetsPath());
    }

    /**
     * Short toast on this activity.
     */
    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }



}

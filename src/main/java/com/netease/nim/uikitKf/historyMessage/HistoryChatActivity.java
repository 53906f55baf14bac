/*
 * Shows the message history of one chat session and sends new messages through HTTP form posts
 * before adding them to the local list. onCreate inflates the layout, and findView builds a
 * Container for the current NimUIKit session and a HistoryMessageListPanelEx that is seeded with
 * the optional "body" intent extra. When sendMessage is called, the message type picks a "type"
 * code. A fresh parameter map is then built from NimUIKit's shared public map, and either a direct
 * send post runs or a file upload is followed by a send post. On the network paths a message
 * reaches the list through mySendMessage only after a "200" code. Lifecycle callbacks are
 * forwarded to the panel, and onDestroy resets NimUIKit's shared text map and first-send flag.
 */
package com.netease.nim.uikitKf.historyMessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melriza.mypublic.AppService;
import com.netease.nim.uikitKf.MyDialog_AvChat;
import com.netease.nim.uikitKf.MyDialog_zxzx;
import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.ScoreBean;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikitKf.api.model.session.SessionCustomization;
import com.netease.nim.uikitKf.business.session.actions.BaseAction;
import com.netease.nim.uikitKf.business.session.actions.ImageAction;
import com.netease.nim.uikitKf.business.session.actions.VideoAction;
import com.netease.nim.uikitKf.business.session.module.Container;
import com.netease.nim.uikitKf.business.session.module.ModuleProxy;
import com.netease.nim.uikitKf.common.CommonUtil;
import com.netease.nim.uikitKf.common.ToastHelper;
import com.netease.nim.uikitKf.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.github.prototypez.appjoint.AppJoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp.OkHttpUtils;
import okhttp.builder.PostFormBuilder;
import okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;

/**
 * Serves as the ModuleProxy for the Container built in findView, so send requests and input-panel
 * hooks are handled by the methods below.
 */
public class HistoryChatActivity extends Activity implements ModuleProxy {
    public static final String TAG = "MyImActivity.class";
    /**
     * Created once in findView and reloaded if findView runs again; the result, pause and destroy
     * callbacks dereference it without a null check, so they rely on findView having run first.
     */
    protected HistoryMessageListPanelEx messageListPanel;
    protected MyDialog_AvChat dialog_avChat;
    private MyDialog_zxzx dialog_zxzx;

    private View rootView;
    /**
     * Overwritten by every send response whose data object holds a chatId, whatever its code, and
     * reset to "" after a successful score submission.
     */
    private String chatId = "";
    /**
     * Stays "" unless the launching intent carries a "body" extra; it is read before the panel is
     * built because the panel receives it in its constructor.
     */
    private String body = "";
    private String queueCount = "";
    private String mScore = "";
    /**
     * Score options for MyDialog_zxzx; showScoreDialog dereferences it and builds the dialog only
     * when it is non-empty.
     */
    private List<ScoreBean> mList = null;
    private TextView tv_title;
    /**
     * Static, so the Container from the most recent findView stays reachable without an activity
     * reference; each findView call replaces it.
     */
    public static Container container;
    /**
     * Replaced with a new map by setPamams for every outgoing message, so a request still in
     * flight keeps the map it was given while later sends work on a new one.
     */
    public Map<String, Object> map;
    /**
     * Shared by all request methods; each one builds and executes straight away, so the field only
     * ever holds the most recent builder.
     */
    PostFormBuilder postFormBuilder;
    private SessionCustomization customization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists from API level 21 onward.
        getWindow().setStatusBarColor(getResources().getColor(R.color.color_blue_0090FF));
        // The root view is inflated by hand, not passed by id, so the same View instance can be
        // handed to the list panel in findView.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_history_message, null);
        setContentView(rootView);
        // findView must run before initParams: it creates the panel that the rest of the activity
        // uses, and initParams is left as a hook that runs once the views exist.
        findView();
        initParams();
    }

    /**
     * 初始化消息列表
     */
    protected void findView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes the activity; onDestroy then does the cleanup of shared state.
                finish();
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search key is the account followed by the session id without the from-user
                // id: the key the messages are stored under (as the panel loads them).
                AppJoint.service(AppService.class)
                        .toSearchActivity(HistoryChatActivity.this,
                                NimUIKit.getAccount() + NimUIKit.getSessionId().replace(NimUIKit.getFromUserId(), ""));
            }
        });

        tv_title = (TextView) findViewById(R.id.title);
        // The title comes from NimUIKit's session nickname and is set once; it does not change if
        // the session changes later.
        tv_title.setText(NimUIKit.getSessionNickname());

        if (getIntent().hasExtra("body")) {
            body = getIntent().getStringExtra("body");
        }

        // The container is bound to the current NimUIKit session id as a P2P session, so the panel
        // loads that session's messages.
        Container container = new Container(this, NimUIKit.getSessionId(),
                SessionTypeEnum.P2P, this, true);
        HistoryChatActivity.container = container;
        // On the first call a new panel is made with the inflated root view and the body extra; if
        // a panel already exists it is reloaded with the new container instead of being rebuilt.
        if (messageListPanel == null) {
            messageListPanel = new HistoryMessageListPanelEx(this, "nickName", container, rootView,
                    null, false, false, body);
        } else {
            messageListPanel.reload(container, null);
        }
    }

    private void onMessageIncoming(List<IMMessage> messages) {
        // Lists that CommonUtil.isEmpty rejects return early, so the panel is only told about real
        // messages, and receipts are sent only after those messages were added.
        if (CommonUtil.isEmpty(messages)) {
            return;
        }

        messageListPanel.onIncomingMessage(messages);
        messageListPanel.sendReceipt();
    }

    public void tipDialog(String content) {
        // A dialog that cannot be cancelled by back press or outside touch; both buttons only
        // dismiss it, and dismiss does not fire the cancel listener set below.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("温馨提示：");
        dialog.setMessage(content);
        dialog.setCancelable(false);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Log.e(TAG, "对话框显示了");
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.e(TAG, "对话框消失了");
            }
        });
        alertDialog.show();
    }

    protected List<BaseAction> getActionList() {
        // The order here is the order the actions are listed in: image first, then video.
        // Subclasses may override this to offer other actions.
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new ImageAction());
        actions.add(new VideoAction());
        return actions;
    }

    /**
     * ************************* ModuleProxy ***************************
     */
    @Override
    public boolean sendMessage(IMMessage message, File file, String datas) {
        // The message type picks the form "type" code: text 0, image 1, audio 2, video 3, location
        // 4. A tip goes straight to the local list with no request, and other types send nothing.
        // The method returns true at once in every case; the message is added later, in the
        // request callbacks.
        if (message.getMsgType() == MsgTypeEnum.text) {
            // For example, text "hi" becomes the body {"msg":"hi"} and is posted with type "0".
            JSONObject body = new JSONObject();
            body.put("msg", message.getContent());
            // setPamams must come first on every branch because it replaces the map; puts made
            // before it would be lost.
            setPamams();
            map.put("type", "0");
            map.put("body", body.toString());
            sendTextOrLocationMessage(map, message);
        } else if (message.getMsgType() == MsgTypeEnum.image) {
            setPamams();
            map.put("type", "1");
            // file must be non-null for image, audio and video, because uploadFile reads
            // file.getName() at once.
            uploadFile(map, message, file);
        } else if (message.getMsgType() == MsgTypeEnum.audio) {
            setPamams();
            map.put("type", "2");
            uploadFile(map, message, file);
        } else if (message.getMsgType() == MsgTypeEnum.video) {
            setPamams();
            map.put("type", "3");
            uploadFile(map, message, file);
        } else if (message.getMsgType() == MsgTypeEnum.location) {
            setPamams();
            map.put("wkfFlag", "4"); //地理位置，写死
            map.put("type", "4");
            // datas is passed through as the location payload, next to the fixed type and wkfFlag
            // values.
            map.put("datas", datas);
            sendTextOrLocationMessage(map, message);
        } else if (message.getMsgType() == MsgTypeEnum.tip) {
            // Tip messages never reach the server; sendScore relies on this to show its thank-you
            // line locally.
            mySendMessage(message);
        }
        // Cleared after every call, whatever the type; onDestroy sets it back to true.
        NimUIKit.setIsFirst(false);
        return true;
    }

    public void setPamams() {
        // A new HashMap is made each time and then filled with a copy of NimUIKit's public
        // parameters, so each message starts from the same base keys.
        map = new HashMap<>();
        map.clear();
        map.putAll(NimUIKit.getPubMap());
    }

    /**
     * 发送文字 和 地理位置
     *
     * @param mapTemp
     * @param message
     */
    public void sendTextOrLocationMessage(Map<String, Object> mapTemp, final IMMessage message) {
        System.out.println("--------" + mapTemp);
        // Text and location messages go straight to the send URL as form parameters; no upload
        // step comes first.
        postFormBuilder = OkHttpUtils.post().url(NimUIKit.getSendUrl());
        postFormBuilder.params(mapTemp);
        // All requests in this class use the same 300000 value for their connect, write and read
        // timeouts.
        postFormBuilder.build().connTimeOut(300000L).writeTimeOut(300000L).readTimeOut(300000L)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("--------" + response);

                        try {
                            org.json.JSONObject object = new org.json.JSONObject(response);
                            // code and msg default to "" when missing, so a response with no code
                            // falls into the failure branch and shows a toast of msg, which may be
                            // empty.
                            String code = "";
                            if (object.has("code")) {
                                code = object.getString("code");
                            }

                            String msg = "";
                            if (object.has("msg")) {
                                msg = object.getString("msg");
                            }

                            // chatId is taken from any response that carries it, even one that did
                            // not succeed.
                            if (object.has("data")) {
                                org.json.JSONObject data = object.getJSONObject("data");

                                if (data.has("chatId")) {
                                    chatId = data.getString("chatId");
                                }
                            }

                            // Example: {"code":"200","data":{"chatId":"c1"}} with a null message
                            // stores "c1" through NimUIKit.setChatId; with a message whose content
                            // is "AutoReplyForward_", the content is changed to "人工客服" and the
                            // message is added locally.
                            if ("200".equals(code)) {
                                if (message == null) {
                                    NimUIKit.setChatId(chatId); //保存chatId
                                } else {
                                    // A successful send of this guide text returns before
                                    // mySendMessage, so that message is never added to the list.
                                    if ("智能客服服务引导".equals(message.getContent())) {
                                        return;
                                    } else if ("AutoReplyForward_".equals(message.getContent())) {
                                        message.setContent("人工客服");
                                    }
                                    mySendMessage(message);
                                }
                            } else {
                                // On a failure code the server's msg is shown and the message is
                                // not added, so nothing marks it as failed here.
                                ToastHelper.showToast(HistoryChatActivity.this, msg);
                            }

                        } catch (JSONException e) {
                            // A response that is not valid JSON is only logged; the user gets no
                            // toast and the message is not added.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network error the message is not added; only the generic toast is
                        // shown.
                        ToastHelper.showToast(HistoryChatActivity.this, "请求失败，请稍后再试！");
                    }
                });
    }

    /**
     * 上传图片 声音 视频
     *
     * @param mapTemp
     * @param message
     * @param file
     */
    public void uploadFile(Map<String, Object> mapTemp, final IMMessage message, File file) {
        // Step one of a media send: the file goes to the upload URL with the same form parameters.
        // The fileId that comes back is then used to build the body for sendFileMessage.
        postFormBuilder = OkHttpUtils.post().url(NimUIKit.getUploadFileUrl());
        postFormBuilder.params(mapTemp);
        // The file is sent in the multipart field "content", and its own name is used as the
        // upload filename.
        postFormBuilder.addFile("content", file.getName(), file);
        postFormBuilder.build().connTimeOut(300000L).writeTimeOut(300000L).readTimeOut(300000L).execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Log.i("TAG", "===" + e.toString());
                ToastHelper.showToast(HistoryChatActivity.this, "请求失败，请稍后再试！");
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "response==" + response);
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    String code = "";
                    if (jsonObject.has("code")) {
                        code = jsonObject.getString("code");
                    }
                    String msg = "";
                    if (jsonObject.has("msg")) {
                        msg = jsonObject.getString("msg");
                    }
                    if ("200".equals(code)) {
                        if (jsonObject.has("data")) {
                            org.json.JSONObject data = jsonObject.getJSONObject("data");
                            // fileId stays "" if the response omits it, and the send still goes
                            // ahead with that empty id.
                            String filedId = "";
                            if (data.has("fileId")) {
                                filedId = data.getString("fileId");
                            }
                            // In this branch no send request runs and mySendMessage is never
                            // called, so the audio message is not added to the list.
                            if (message.getMsgType() == MsgTypeEnum.audio && NimUIKit.getIsRobot()) {//智能的时候，语音转文字
                                onVoiceToText(mapTemp, filedId);
                            } else {
                                JSONObject body = new JSONObject();
                                // The type values are the strings that sendMessage put in the map,
                                // so only "1", "2" and "3" match; any other type builds nothing
                                // and sends nothing.
                                if ("1".equals(mapTemp.get("type"))) {
                                    body.put("fileId", filedId);
                                    // Example: photo.jpg uploaded with fileId "f9" gives the body
                                    // {"fileId":"f9","name":"photo.jpg"}.
                                    body.put("name", file.getName());
                                    mapTemp.put("body", body.toString());
                                    sendFileMessage(mapTemp, message, file);
                                } else if ("2".equals(mapTemp.get("type"))) {
                                    body.put("fileId", filedId);
                                    mapTemp.put("body", body.toString());
                                    // For audio, the message content becomes the fileId and its
                                    // push content is cleared before it is added locally;
                                    // appendPushConfig only sets push content again if its
                                    // provider returns non-empty text.
                                    message.setContent(filedId);
                                    message.setPushContent("");
                                    sendFileMessage(mapTemp, message, file);
                                } else if ("3".equals(mapTemp.get("type"))) {
                                    body.put("fileId", filedId);
                                    mapTemp.put("body", body.toString());
                                    sendFileMessage(mapTemp, message, file);
                                }
                            }

                        }
                    } else {
                        ToastHelper.showToast(HistoryChatActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 语音转文字
     *
     * @param mapTemp
     * @param fileId
     */
    public void onVoiceToText(Map mapTemp, String fileId) {
        // Goes to its own URL with a local builder, so the shared postFormBuilder field is left
        // untouched.
        PostFormBuilder toTextBuilder = OkHttpUtils.post().url(NimUIKit.getToTextUrl());
        // Adding the public map again overwrites any keys of the same name already in mapTemp; the
        // fileId is added next to the existing type.
        mapTemp.putAll(NimUIKit.getPubMap());
        mapTemp.put("fileId", fileId);
        Log.i(TAG, "-------------response--------" + mapTemp.toString());
        toTextBuilder.params(mapTemp);
        toTextBuilder.build().connTimeOut(300000L).writeTimeOut(300000L).readTimeOut(300000L).execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "-------------response--------" + response);
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    String code = "";
                    if (jsonObject.has("code")) {
                        code = jsonObject.getString("code");
                    }
                    String msg = "";
                    if (jsonObject.has("msg")) {
                        msg = jsonObject.getString("msg");
                    }
                    // Only a "200" response with a data object that holds "Result" gets as far as
                    // reading that field; onError below is empty, so a failed request shows
                    // nothing to the user.
                    if ("200".equals(code)) {
                        if (jsonObject.has("data")) {
                            org.json.JSONObject data = jsonObject.getJSONObject("data");
                            if (data.has("Result")) {
                                data.getString("Result");
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /**
     * 发送文件
     *
     * @param mapTemp
     * @param message
     * @param file
     */
    public void sendFileMessage(Map<String, Object> mapTemp, final IMMessage message, File file) {
        // Step two of a media send: the map, now holding the body with the fileId, goes to the
        // same send URL as text messages.
        postFormBuilder = OkHttpUtils.post().url(NimUIKit.getSendUrl());
        postFormBuilder.params(mapTemp);
        postFormBuilder.build().connTimeOut(300000L).writeTimeOut(300000L).readTimeOut(300000L).execute(new StringCallback() {
            @Override
            public void onResponse(String response) {

                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    String code = "";
                    if (jsonObject.has("code")) {
                        code = jsonObject.getString("code");
                    }
                    String msg = "";
                    if (jsonObject.has("msg")) {
                        msg = jsonObject.getString("msg");
                    }

                    if (jsonObject.has("data")) {
                        org.json.JSONObject data = jsonObject.getJSONObject("data");

                        if (data.has("chatId")) {
                            chatId = data.getString("chatId");
                        }
                    }

                    // On success the message is added as it is; unlike the text path, no content
                    // is checked here and a null message is not handled.
                    if ("200".equals(code)) {
                        mySendMessage(message);
                    } else {
                        ToastHelper.showToast(HistoryChatActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastHelper.showToast(HistoryChatActivity.this, "请求失败，请稍后再试！");
            }
        });
    }


    private void mySendMessage(IMMessage message) {//本地添加一条信息
        // The status is set to success before the message reaches the panel, so it shows as sent
        // with no delivery tracking of its own. Push config is applied before onMsgSend so the
        // panel gets the final push fields.
        message.setStatus(MsgStatusEnum.success);
        appendPushConfig(message);
        messageListPanel.onMsgSend(message);
    }

    private void getDestoryAvChat(Map<String, Object> mapTemp) {//结束视频
        // Posts the given parameters to the stop URL; only a failure code gives feedback, and
        // network errors are not reported because onError is empty.
        postFormBuilder = OkHttpUtils.post().url(NimUIKit.getStopUrl());
        postFormBuilder.params(mapTemp);
        postFormBuilder.build().connTimeOut(300000L).writeTimeOut(300000L).readTimeOut(300000L).execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "mapTemp=结束==" + response);
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    String code = "";
                    if (jsonObject.has("code")) {
                        code = jsonObject.getString("code");
                    }
                    String msg = "";
                    if (jsonObject.has("msg")) {
                        msg = jsonObject.getString("msg");
                    }

                    if (!"200".equals(code)) {
                        ToastHelper.showToast(HistoryChatActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    private void showScoreDialog(Map<String, Object> mapTemp) {
        // mList must be non-null here; an empty list shows no dialog and leaves NimUIKit's calling
        // flag as it was.
        if (mList.size() != 0) {
            NimUIKit.setIsCalling(false);
            dialog_zxzx = new MyDialog_zxzx(this, mList);
            dialog_zxzx.setYesOnclickListener(new MyDialog_zxzx.onYesOnclickListener() {
                @Override
                public void onYesClick() {

                    // The dialog stays open while input is invalid: first a score must be chosen,
                    // then a remark is required only when getIsRemark returns the string "true".
                    if ("".equals(dialog_zxzx.getScore())) {
                        ToastHelper.showToast(HistoryChatActivity.this, "请选择评分");
                    } else {
                        if ("true".equals(dialog_zxzx.getIsRemark())) {
                            if ("".equals(dialog_zxzx.getPjbzText())) {
                                ToastHelper.showToast(HistoryChatActivity.this, "请您填写备注");
                            } else {
                                // The score string goes through Integer.parseInt, so the dialog
                                // must return digits; "5" puts the Integer 5 in the map, and the
                                // remark is sent as given, even "".
                                mapTemp.put("score", Integer.parseInt(dialog_zxzx.getScore()));
                                mapTemp.put("remark", dialog_zxzx.getPjbzText());
                                sendScore(mapTemp);
                                dialog_zxzx.dismiss();
                            }
                        } else {
                            mapTemp.put("score", Integer.parseInt(dialog_zxzx.getScore()));
                            mapTemp.put("remark", dialog_zxzx.getPjbzText());
                            sendScore(mapTemp);
                            dialog_zxzx.dismiss();
                        }
                    }
                }
            });
            dialog_zxzx.show();
        }
    }


    private void sendScore(Map<String, Object> mapTemp) {
        // Posts the score parameters; only a "200" code goes on to the local thank-you message.
        postFormBuilder = OkHttpUtils.post().url(NimUIKit.getSendScoreUrl());
        postFormBuilder.params(mapTemp);
        postFormBuilder.build().connTimeOut(300000L).writeTimeOut(300000L).readTimeOut(300000L).execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    String code = "";
                    if (jsonObject.has("code")) {
                        code = jsonObject.getString("code");
                    }
                    String msg = "";
                    if (jsonObject.has("msg")) {
                        msg = jsonObject.getString("msg");
                    }

                    if ("200".equals(code)) {
                        // The thank-you text is built as a tip message for the current session and
                        // passed through sendMessage, which adds tip messages locally without any
                        // request and also clears the first-send flag.
                        IMMessage message = MessageBuilder.createTipMessage(NimUIKit.getSessionId(), SessionTypeEnum.P2P);
                        message.setContent("评价完成，感谢您的评价！");
                        message.setConfig(new CustomMessageConfig());
                        message.setStatus(MsgStatusEnum.success);
                        sendMessage(message, null, "");
                        // chatId is reset only after the tip is added, so the next send response
                        // decides the new chat id.
                        chatId = "";
                    } else {
                        ToastHelper.showToast(HistoryChatActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }

    /**
     * The ModuleProxy input-panel hooks do nothing in this activity.
     */
    @Override
    public void onInputPanelExpand() {
    }

    @Override
    public void shouldCollapseInputPanel() {

    }

    @Override
    public boolean isLongClickEnabled() {
        // Returns false for every message, whatever the panel asks.
        return false;
    }

    @Override
    public void onItemFooterClick(IMMessage message) {
    }

    /**
     * 消息发送后，如果需要APP自己处理推送内容及extension
     */
    private void appendPushConfig(IMMessage message) {
        // Without a registered provider the message keeps the push fields it already has.
        CustomPushContentProvider customConfig = NimUIKitImpl.getCustomPushContentProvider();
        if (customConfig == null) {
            return;
        }
        String content = customConfig.getPushContent(message);
        Map<String, Object> payload = customConfig.getPushPayload(message);
        // Empty push content from the provider is ignored, and so is a null payload, so each field
        // is replaced only when the provider gives a value.
        if (!TextUtils.isEmpty(content)) {
            message.setPushContent(content);
        }
        if (payload != null) {
            message.setPushPayload(payload);
        }
    }

    /**
     * ************************* 生命周期 ***************************
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handed to the panel after super, so the panel can handle results from
        // screens it started.
        messageListPanel.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing is forwarded so the panel can stop its own activity-bound work.
        messageListPanel.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared static text map is cleared and the first-send flag reset before the panel is
        // torn down, so the next chat screen starts from NimUIKit's initial state.
        NimUIKit.textMap.clear();
        NimUIKit.setIsFirst(true);
        messageListPanel.onDestroy();
    }

    /**
     * Hook run at the end of onCreate, after findView has built the views; it does nothing here.
     */
    protected void initParams() {
    }


}

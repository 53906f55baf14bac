/*
 * Shows the current chat sessions in a swipeable list backed by mList. The list is rebuilt from
 * the nowChatQuery endpoint on every resume, and then one IMService peer observer is registered;
 * it folds incoming messages and session notifications into the same list. Pending sessions sit at
 * the top until the user accepts them through confirmChat, which reloads the list and opens
 * MyImActivity on the accepted row. The swipe button fetches transfer targets into orgUserList,
 * shows them as group and user lists in a popup, and posts the chosen transfer. Removals also mark
 * rows of hisChatDao as history and send in-package broadcasts naming the affected user.
 */
package com.melriza.tcpnim.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.LoginActivity;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.adapter.LeftAdapter;
import com.melriza.tcpnim.adapter.RightAdapter;
import com.melriza.tcpnim.bean.DqhhChatBean;
import com.melriza.tcpnim.bean.OrgUserBean;
import com.melriza.tcpnim.dialog.DialogHhzjqr;
import com.melriza.tcpnim.progress.PromptDialog;
import com.melriza.tcpnim.util.ButtonUtils;
import com.melriza.tcpnim.util.ChatSoundPlayer;
import com.melriza.tcpnim.util.SlideRecyclerView;
import com.melriza.tcpnim.util.StoreUtils;
import com.melriza.tcpnim.util.ToastUtils;
import com.netease.nim.uikitKf.MyDialog;
import com.netease.nim.uikitKf.NimDemo;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.common.util.sys.TimeUtil;
import com.netease.nim.uikitKf.imSdk.IMMessage;
import com.netease.nim.uikitKf.imSdk.IMService;
import com.netease.nim.uikitKf.imSdk.PeerMessageObserver;
import com.netease.nim.uikitKf.instantMessage.MyImActivity;
import com.netease.nim.uikitKf.roomdao.HisChat;
import com.netease.nim.uikitKf.roomdao.IMessage;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp.OkHttpUtils;
import okhttp.builder.PostFormBuilder;
import okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Serves as its own dismiss listener for the transfer popup, so closing that popup by any route
 * runs onDismiss.
 */
public class NowChatFragment extends Fragment implements PopupWindow.OnDismissListener {
    protected boolean isInit = false;
    /**
     * Backs mAdapter directly, so every add, remove or swap here is followed by
     * notifyDataSetChanged. Pending sessions are inserted at index 0, and ongoing sessions from a
     * reload are appended at the end.
     */
    private List<DqhhChatBean> mList;
    /**
     * The transfer result and the popup's dismissal both call closeMenu on it to fold the swiped
     * row back.
     */
    public static SlideRecyclerView srv_dqhh;
    private SceneWorkAdapter mAdapter;
    private PromptDialog promptDialog;
    /**
     * Read by the transfer confirmation and by transfer's success path, which removes this same
     * object from mList.
     */
    private DqhhChatBean hhzjInfo;
    /**
     * Groups returned by transferQuery, each carrying its org users. The popup's left list shows
     * the groups and its right list shows the users of the selected group.
     */
    private List<OrgUserBean> orgUserList;
    /**
     * Holds the user ids seen by the latest fresh session notification. It is rebuilt from mList
     * each time and the newly added sender is appended. confirmChat drops an accepted id. It stays
     * null until the first such notification.
     */
    private List<String> newChatuserIds;
    /**
     * Scratch copy of the history table, re-read from hisChatDao before each pass that marks rows.
     */
    private List<HisChat> hisChats;

    private PopupWindow popupWindow;
    /**
     * Overwritten by the accept path and by any session notification that carries taskId or
     * chatId. A notification without these keys leaves the previous values, and the new row then
     * takes them.
     */
    private String taskId = "";
    private String chatId = "";
    private LinearLayout ll_noData;

    private PeerMessageObserver peerMessageObserver;
    /**
     * True between onResume and onPause. While it is false, a message from the session stored in
     * NimUIKit does not raise that row's unread count.
     */
    private boolean isShow = true;
    /**
     * The group chosen in the transfer popup. It starts as the first group's id, follows taps on
     * the left list and is sent with the transfer.
     */
    private String groupId = "";
    /**
     * Registered in onCreateView and unregistered in onDestroy.
     */
    private ExitAudioAndVideoReceiver exitAudioAndVideoReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nowchat, container, false);
        promptDialog = new PromptDialog(getActivity());
        srv_dqhh = (SlideRecyclerView) view.findViewById(R.id.srv_dqhh);
        ll_noData = (LinearLayout) view.findViewById(R.id.ll_noData);
        // mList must exist before initParams, because the adapter is built around this same list
        // instance.
        mList = new ArrayList<>();
        initParams(view);

        exitAudioAndVideoReceiver = new ExitAudioAndVideoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("destory.videoAndAudio.chat");
        // The receiver listens for "destory.videoAndAudio.chat", and RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out. The registration lives on the activity and is undone in
        // onDestroy.
        ContextCompat.registerReceiver(getActivity(), exitAudioAndVideoReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return view;
    }

    //初始化定义控件
    protected void initParams(View view) {
        // Attaches a vertical LinearLayoutManager and the adapter, and routes taps on each row's
        // ll_item and txt_delete children to one listener that branches on the view id.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        srv_dqhh.setLayoutManager(layoutManager);

        mAdapter = new SceneWorkAdapter(mList);
        BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The row is read by position from mList, which is the adapter's own data, so
                // position and row agree at the moment of the tap.
                DqhhChatBean info = mList.get(position);
                switch (view.getId()) {
                    case R.id.ll_item:
                        // A tap for which ButtonUtils.isFastDoubleClick returns true is ignored,
                        // so the dialog or the chat screen is not opened twice.
                        if (ButtonUtils.isFastDoubleClick(R.id.ll_item)) {
                            return;
                        }
                        // A pending session (isNewChat "true") must be accepted first. The
                        // dialog's yes button records the row's taskId and calls confirmChat,
                        // which removes the row on success and then opens the chat.
                        if ("true".equals(info.getIsNewChat())) {
                            final MyDialog myDialog = new MyDialog(getActivity());
                            myDialog.setTitle("");
                            myDialog.setMessage("您确定接收新会话任务吗？");
                            myDialog.setNoOnclickListener("取消", new MyDialog.onNoOnclickListener() {
                                @Override
                                public void onNoClick() {
                                    myDialog.dismiss();
                                }
                            });
                            myDialog.setYesOnclickListener("确认", new MyDialog.onYesOnclickListener() {
                                @Override
                                public void onYesClick() {
                                    myDialog.dismiss();
                                    taskId = info.getTaskId();
                                    confirmChat(info, taskId);
                                }
                            });
                            myDialog.show();
                        } else {
                            //设置最新消息为 0
                            mList.get(position).setNewMsgCount(0);
                            // Opening an ongoing chat clears its unread count at once, before the
                            // chat screen starts.
                            mAdapter.notifyDataSetChanged();

                            // The NimUIKit session values are set before MyImActivity starts.
                            // While the fragment is paused, disposeNormalMsg compares incoming
                            // senders against this session id.
                            NimUIKit.setSessionId(info.getUserId());
                            NimUIKit.setSessionNickname(info.getNickName());
                            NimUIKit.setSessionChannel(info.getPlatformId());
                            NimUIKit.setKbsCustomerId(info.getKbsCustomerId());
                            Intent intent = new Intent(getActivity(), MyImActivity.class);
                            intent.putExtra("chatId", info.getChatId());
                            startActivity(intent);
                        }
                        break;
                    // The row itself is saved here (not its index, which messages and new sessions
                    // shift) because the transfer dialog and the transfer response read it later.
                    case R.id.txt_delete:
                        hhzjInfo = info;
                        // The tapped swipe button is passed on as the anchor of the transfer
                        // popup.
                        transferQuery(info.getChatId(), view);
                        break;
                }
            }
        };
        mAdapter.setOnItemChildClickListener(onItemChildClickListener);
        srv_dqhh.setAdapter(mAdapter);
    }

    /**
     * Binds one DqhhChatBean to each item_dqhh row. For ongoing rows, the time and preview text
     * come from the row's JSON lastMsgBody; pending rows use timeTag and msgType instead.
     */
    public class SceneWorkAdapter extends BaseQuickAdapter<DqhhChatBean, BaseViewHolder> {

        public SceneWorkAdapter(List<DqhhChatBean> dqhhBeans) {
            super(R.layout.item_dqhh, dqhhBeans);
        }

        @Override
        protected void convert(BaseViewHolder helper, DqhhChatBean item) {
            helper.setText(R.id.txt_name, item.getNickName());
            helper.setText(R.id.txt_delete, "会话转接");
            // The platform icon comes from getBackground. The swipe button always carries the
            // transfer label and the color_FF8400 background.
            helper.getView(R.id.img_icon).setBackground(getBackground(item.getPlatformId()));
            helper.getView(R.id.txt_delete).setBackgroundColor(getActivity().getResources().getColor(R.color.color_FF8400));
            // Pending rows show the new badge, the session's start time and the msgType
            // placeholder text, and never an unread count. INVISIBLE, unlike GONE, keeps the
            // badge's space, so every row keeps the same layout.
            if ("true".equals(item.getIsNewChat())) {
                helper.getView(R.id.img_new).setVisibility(View.VISIBLE);
                helper.setText(R.id.txt_time, getNewChatTime(item.getTimeTag()));
                helper.setText(R.id.txt_lastmsg, item.getMsgType());
                helper.getView(R.id.txt_wdxx).setVisibility(View.INVISIBLE);
            } else {
                helper.getView(R.id.img_new).setVisibility(View.GONE);
                helper.setText(R.id.txt_time, getTime(item.getLastMsgBody()));
                helper.setText(R.id.txt_lastmsg, getLastMsg(item.getLastMsgBody()));
                // Ongoing rows show the unread badge only for a positive count. For example,
                // newMsgCount 3 shows "3" and 0 hides the badge.
                if (item.getNewMsgCount() > 0) {
                    helper.getView(R.id.txt_wdxx).setVisibility(View.VISIBLE);
                    helper.setText(R.id.txt_wdxx, item.getNewMsgCount() + "");
                } else {
                    helper.getView(R.id.txt_wdxx).setVisibility(View.INVISIBLE);
                }
            }
            // Registering both child ids is what makes taps on them reach the fragment's
            // OnItemChildClickListener.
            helper.addOnClickListener(R.id.txt_delete, R.id.ll_item);
        }

        /**
         * Parses the stored lastMsgBody and formats its sendTime, which disposeNormalMsg writes in
         * seconds.
         */
        private String getTime(String lastMsgBody) {
            JSONObject bodyjson = JSONObject.parseObject(lastMsgBody);
            return getTimeShowString(Long.parseLong(bodyjson.getString("sendTime")), true);
        }

        /**
         * timeTag comes either from a notification's timetag or from the list endpoint's
         * createTime.
         */
        private String getNewChatTime(String timeTag) {
            return getTimeShowString(Long.parseLong(timeTag), true);
        }

        /**
         * The argument is in seconds: it is multiplied by 1000 before use, so a
         * tag of 90 becomes 90 000 ms. Callers pass the message's sendTime or the session's
         * timeTag, both in seconds.
         */
        public String getTimeShowString(long timeInSeconds, boolean abbreviate) {
            // Picks a day label by comparing the time against local midnight boundaries. From
            // today's midnight onward it is 今天, the 24 hours before that are 昨天, and the 24 hours
            // before those are 前天. Older times get a weekday when TimeUtil reports the same week,
            // and otherwise a yyyy-MM-dd date.
            String displayText = "";
            Date now = new Date();
            //获取今天前天昨天
            Date date = new Date(timeInSeconds * 1000);
            // Calendar.getInstance() starts at the current instant in the default time zone, so
            // zeroing hour, minute, second and millisecond gives today's local midnight.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date todayBegin = calendar.getTime();
            // 24 * 3600 * 1000 is 86 400 000 ms, which fits in an int before it is subtracted from
            // the long. A time 30 hours before today's midnight is before yesterdayBegin but not
            // before beforeYesterdayBegin, so it is labelled 前天.
            Date yesterdayBegin = new Date(todayBegin.getTime() - 24 * 3600 * 1000);
            Date beforeYesterdayBegin = new Date(yesterdayBegin.getTime() - 24 * 3600 * 1000);
            //设置星期
            String week = "";
            // The checks run from newest to oldest, so each later branch only sees times older
            // than every earlier boundary. A time in the future also falls into 今天.
            if (!date.before(todayBegin)) {
                week = "今天";
            } else if (!date.before(yesterdayBegin)) {
                week = "昨天";
            } else if (!date.before(beforeYesterdayBegin)) {
                week = "前天";
            } else if (TimeUtil.isSameWeekDates(date, now)) {//同一星期内
                week = TimeUtil.getWeekOfDate(date);
            } else {//很久之前了
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                week = sdf.format(date);
            }
            //设置时分
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String hourMin = sdf.format(date);
            // Both callers in this class pass abbreviate true. Then today's times use
            // TimeUtil.getTodayTimeBucket and older ones show only the day label; hourMin appears
            // only in the detailed form.
            if (abbreviate) {//简短显示
                if (!date.before(todayBegin)) {//如果是今天
                    displayText = TimeUtil.getTodayTimeBucket(date);
                } else {//如果不是今天
                    displayText = week;
                }
            } else {//详细显示
                displayText = week + " " + hourMin;
            }
            return displayText;
        }

        /**
         * Types "0" and "100" carry the text as a JSON string in msg, and that string's own msg
         * field is shown. For example, {"type":"0","msg":"{\"msg\":\"hi\"}"} shows hi. Media types
         * become bracketed placeholders, and any other type gives an empty preview.
         */
        private String getLastMsg(String lastMsgBody) {
            JSONObject bodyjson = JSONObject.parseObject(lastMsgBody);
            String msg = "";
            switch (bodyjson.getString("type")) {
                case "100":
                    JSONObject msgBody = JSONObject.parseObject(bodyjson.getString("msg"));
                    msg = msgBody.getString("msg");
                    break;
                case "1":
                    msg = "[图片]";
                    break;
                case "6":
                    msg = "[文件]";
                    break;
                case "0":
                    JSONObject json = JSONObject.parseObject(bodyjson.getString("msg"));
                    msg = json.getString("msg");
                    break;
                case "2":
                    msg = "[语音]";
                    break;
                case "3":
                    msg = "[视频]";
                    break;
                case "4":
                    msg = "[位置]";
                    break;
            }
            return msg;
        }

        /**
         * Maps the row's platformId to its icon. Any platform not listed gets the same icon as
         * "wangting".
         */
        private Drawable getBackground(String platformId) {
            Drawable drawable = null;
            switch (platformId) {
                case "androidnew":
                    drawable = getActivity().getResources().getDrawable(R.mipmap.icon_android);
                    break;
                case "iosnew":
                    drawable = getActivity().getResources().getDrawable(R.mipmap.icon_ios);
                    break;
                case "weibo":
                    drawable = getActivity().getResources().getDrawable(R.mipmap.icon_weibo);
                    break;
                case "weixin":
                    drawable = getActivity().getResources().getDrawable(R.mipmap.icon_weixin);
                    break;
                case "wangting":
                    drawable = getActivity().getResources().getDrawable(R.mipmap.icon_wangting);
                    break;
                default:
                    drawable = getActivity().getResources().getDrawable(R.mipmap.icon_wangting);
                    break;
            }
            return drawable;
        }
    }

    private void connectTcp() {
        // One observer serves this list: later reloads keep the one already registered.
        if (peerMessageObserver != null) {
            return;
        }
        peerMessageObserver = new PeerMessageObserver() {
            @Override
            public void onPeerMessage(IMMessage bean) {
                // The content is a JSON string. It is parsed here only to choose the handler, and
                // each handler parses it again.
                String message = bean.content;
                // Session notifications carry an "attach" key; a chat text may contain the word.
                if (JSON.parseObject(message).containsKey("attach"))
                    disposeNewChat(message);
                else
                    disposeNormalMsg(message);
            }

            // The three callbacks other than onPeerMessage are empty, so acknowledgements,
            // failures and secret messages leave the list unchanged.
            @Override
            public void onPeerMessageACK(IMMessage bean, int code) {

            }

            @Override
            public void onPeerMessageFailure(IMMessage msg) {

            }

            @Override
            public void onPeerSecretMessage(IMMessage imMessage) {

            }
        };
        // The observer is removed again in onDestroy. connectTcp runs only after a successful list
        // load, so no message reaches the list before mList has been filled once.
        IMService.getInstance().addPeerObserver(peerMessageObserver);
    }

    /**
     * Handles an ordinary chat message. It finds the row of ext.fromUserId, stores the message as
     * that row's lastMsgBody, counts it as unread and moves the row to the top. For a msgid not
     * yet stored, it also broadcasts the message and saves it through iMessageDao. The message
     * needs an ext object and a body; type and from default to empty strings.
     */
    private void disposeNormalMsg(String message) {

        JSONObject json = JSON.parseObject(message);

        JSONObject ext = null;
        if (json.containsKey("ext")) {
            ext = JSONObject.parseObject(json.getString("ext"));
        }

        String fromId = "";
        if (ext.containsKey("fromUserId")) {
            fromId = ext.getString("fromUserId");
        }

        String timetag = "";
        if (ext.containsKey("timetag")) {
            timetag = ext.getString("timetag");
        }
        String type = "";
        if (json.containsKey("type")) {
            type = json.getString("type");
        }
        String from = "";
        if (json.containsKey("from")) {
            from = json.getString("from");
        }
        JSONObject body = null;
        if (json.containsKey("body")) {
            body = JSONObject.parseObject(json.getString("body"));
        }

        String msgid = "";
        // msgid is read from ext as well, and it stays empty when the key is absent.
        JSONObject jsonObject = JSONObject.parseObject(json.getString("ext"));
        if (jsonObject.containsKey("msgid")) {
            msgid = JSONObject.parseObject(json.getString("ext")).getString("msgid");
        }

        for (int i = 0; i < mList.size(); i++) {
            long dbTime = 0;
            if (JSONObject.parseObject(mList.get(i).getLastMsgBody()) != null) {
                if (mList.get(i).getLastMsgBody().contains("sendTime")) {
                    JSONObject dbJson = JSONObject.parseObject(mList.get(i).getLastMsgBody());
                    dbTime = Long.parseLong(dbJson.getString("sendTime"));
                }
            }
            //消息来自列表中的会话，且不早于该会话最后一条消息（秒级时间，同一秒可有多条）
            if (fromId.equals(mList.get(i).getUserId()) && Long.parseLong(timetag) >= dbTime) {
                // Only a row whose userId equals ext.fromUserId, and whose stored sendTime is not
                // newer than the incoming timetag, is updated. A row with no parsable sendTime
                // compares as 0 and always accepts the message. While the fragment is shown every
                // accepted message adds one unread. While it is paused, messages from the session
                // open in NimUIKit are not counted.
                JSONObject queryJson = new JSONObject();
                // The rebuilt body has the shape that getTime and getLastMsg read: type, sendTime
                // in seconds, and msg holding the body as a JSON string.
                queryJson.put("type", type);
                queryJson.put("sendTime", timetag);
                queryJson.put("msg", body.toString());
                //更新列表中的数据

                if (isShow) {
                    mList.get(i).setNewMsgCount(mList.get(i).getNewMsgCount() + 1);
                } else {
                    if (!fromId.equals(NimUIKit.getSessionId())) {
                        mList.get(i).setNewMsgCount(mList.get(i).getNewMsgCount() + 1);
                    }
                }

                mList.get(i).setLastMsgBody(queryJson.toString());
                // Collections.swap exchanges two positions rather than shifting the rows. With
                // rows [A, B, C] and a message for C at index 2, the list becomes [C, B, A].
                Collections.swap(mList, i, 0);
                mAdapter.notifyDataSetChanged();

                // The stored msgids decide whether this message is new. A msgid that is already
                // saved is neither broadcast nor stored again, so a repeated delivery only changes
                // the list row.
                List<String> msgIDs = NimDemo.getNimDemo().iMessageDao.queryImgMsgid();
                //刷新聊天界面消息
                if (!msgIDs.contains(msgid)) {
                    // setPackage keeps the broadcast inside this app's package, and the raw
                    // message string travels as the "message" extra.
                    Intent intent = new Intent("peerMessageObserver.newchatFragment");
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra("message", message);
                    getActivity().sendBroadcast(intent);
                    //存储到聊天内表
                    IMessage imessage = new IMessage();
                    imessage.setBody(body.toString());
                    imessage.setCategory("1");
                    imessage.setFrom(from);
                    // Nickname and platform come from the matching row in mList. If several rows
                    // match, the last one wins.
                    for (int j = 0; j < mList.size(); j++) {
                        if (fromId.equals(mList.get(j).getUserId())) {
                            imessage.setNickName(mList.get(j).getNickName());
                            imessage.setSessionNickName(mList.get(j).getNickName());
                            imessage.setPaltformId(mList.get(j).getPlatformId());
                        }
                    }
                    // sendtime is the local receive time in epoch seconds, not the sender's
                    // timetag.
                    imessage.setSendtime(Instant.now().getEpochSecond() + "");
                    imessage.setMsgid(msgid);
                    imessage.setType(type);

                    // Only the text types "0" and "100" get msgContent, with each <br/> turned
                    // into a newline.
                    if ("0".equals(type) || "100".equals(type)) {
                        imessage.setMsgContent(body.getString("msg").replaceAll("<br/>", "\n"));
                    }

                    // System.nanoTime() is a monotonic counter and bears no relation to wall-clock
                    // time.
                    imessage.setNanoSecond(System.nanoTime() + "");
                    // The history chat id is the IM account followed directly by the sender id,
                    // with no separator.
                    imessage.setHisChatId(NimUIKit.getAccount() + fromId);
                    NimDemo.getNimDemo().iMessageDao.addImg(imessage);
                }
            }
        }

    }

    /**
     * Handles a session notification whose attach object holds a type and a body with the
     * session's details. A notification younger than 20 seconds acts by type: "0" adds a pending
     * row, "3" and "14" remove the sender's rows and mark its history entry, and "4" and "12" are
     * only forwarded. Every call ends by refreshing the empty layout. ext, attach and its body
     * must be present.
     */
    private void disposeNewChat(String message) {

        JSONObject json = JSON.parseObject(message);
        JSONObject attach = null;
        if (json.containsKey("attach")) {
            attach = JSONObject.parseObject(json.getString("attach"));
        }

        JSONObject ext = null;
        if (json.containsKey("ext")) {
            ext = JSONObject.parseObject(json.getString("ext"));
        }

        String from = "";
        if (json.containsKey("from")) {
            from = json.getString("from");
        }

        String fromId = "";
        if (ext.containsKey("fromUserId")) {
            fromId = ext.getString("fromUserId");
        }

        String type = "";
        if (attach.containsKey("type")) {
            type = attach.getString("type");
        }

        JSONObject bodyAttach = null;
        if (attach.containsKey("body")) {
            bodyAttach = attach.getJSONObject("body");
        }

        String nickName = "";
        if (bodyAttach.containsKey("nickName")) {
            nickName = bodyAttach.getString("nickName");
        }
        boolean other = false;
        if (bodyAttach.containsKey("other")) {
            other = bodyAttach.getBoolean("other");
        }

        String msgType = "";
        if (bodyAttach.containsKey("msgType")) {
            msgType = bodyAttach.getString("msgType");
        }

        String platformId = "";
        if (bodyAttach.containsKey("platformId")) {
            platformId = bodyAttach.getString("platformId");
        }

        String appName = "";
        if (bodyAttach.containsKey("appName")) {
            appName = bodyAttach.getString("appName");
        }

        String timetag = "";
        if (ext.containsKey("timetag")) {
            timetag = ext.getString("timetag");
        }
        // taskId and chatId are fields, not locals, and they change only when the body carries the
        // key.
        if (bodyAttach.containsKey("taskId")) {
            taskId = bodyAttach.getString("taskId");
        }
        if (bodyAttach.containsKey("chatId")) {
            chatId = bodyAttach.getString("chatId");
        }


        //只处理20秒内的会话通知
        if (!"".equals(timetag)) {
            // Both values are epoch seconds. A notification is handled
            // only if it is less than 20 seconds old: 5 seconds old is handled, 20 seconds old is
            // ignored. An empty timetag skips everything except the empty-layout refresh.
            long ageSeconds = Instant.now().getEpochSecond() - Long.parseLong(timetag);
            long maxAgeSeconds = 20;

            if (ageSeconds < maxAgeSeconds) {
                // Rebuilt from mList on every fresh notification, with duplicate user ids
                // collapsed, so at this point it mirrors the current rows.
                newChatuserIds = new ArrayList<String>();

                if (mList.size() != 0) {
                    for (int i = 0; i < mList.size(); i++) {
                        if (!newChatuserIds.contains(mList.get(i).getUserId()))
                            newChatuserIds.add(mList.get(i).getUserId());
                    }
                }
                // A type "0" notification from a sender already in the list is ignored. The
                // chatType follows other and msgType: other false gives "0" (text), other true
                // with msgType "0" gives "1" (voice), and any other msgType gives "2" (video),
                // each with its matching placeholder text.
                if ("0".equals(type) && !newChatuserIds.contains(fromId)) {
                    newChatuserIds.add(fromId);
                    DqhhChatBean info = new DqhhChatBean();

                    if (other == false) {
                        info.setNickName(nickName);
                        info.setAppName(appName);
                        info.setPlatformId(platformId);
                        info.setUserId(fromId);
                        info.setIsNewChat("true");
                        info.setTimeTag(timetag);
                        info.setMsgType("您有一条新的文本会话");
                        info.setNewMsgCount(0);
                        info.setChatType("0");
                        info.setTaskId(taskId);
                    } else {
                        if ("0".equals(msgType)) {
                            info.setNickName(nickName);
                            info.setAppName(appName);
                            info.setPlatformId(platformId);
                            info.setUserId(fromId);
                            info.setIsNewChat("true");
                            info.setTimeTag(timetag);
                            info.setMsgType("您有一条新的语音会话");
                            info.setNewMsgCount(0);
                            info.setChatType("1");
                            info.setTaskId(taskId);
                        } else {
                            info.setNickName(nickName);
                            info.setAppName(appName);
                            info.setPlatformId(platformId);
                            info.setUserId(fromId);
                            info.setIsNewChat("true");
                            info.setTimeTag(timetag);
                            info.setMsgType("您有一条新的视频会话");
                            info.setChatType("2");
                            info.setNewMsgCount(0);
                            info.setTaskId(taskId);
                        }
                    }
                    // The pending row goes to the top and the sound starts. confirmChat's success
                    // path and onResume both stop it.
                    info.setChatId(chatId);
                    mList.add(0, info);
                    mAdapter.notifyDataSetChanged();
                    ChatSoundPlayer.instance().play();

                    Intent intent = new Intent("peerMessageObserver.newchatFragment");
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra("message", message);
                    getActivity().sendBroadcast(intent);
                } else if ("3".equals(type)) {
                    // For each row of this sender, the raw message is forwarded and
                    // exit.audioAndVideo is broadcast with the sender's id before the row is
                    // removed.
                    for (int i = 0; i < mList.size(); i++) {
                        //从展示列表中移除该用户的会话
                        if (fromId.equals(mList.get(i).getUserId())) {

                            Intent intent = new Intent("peerMessageObserver.newchatFragment");
                            intent.setPackage(getActivity().getPackageName());
                            intent.putExtra("message", message);
                            getActivity().sendBroadcast(intent);

                            Intent actionIntent = new Intent("exit.audioAndVideo");
                            actionIntent.setPackage(getActivity().getPackageName());
                            actionIntent.putExtra("fromUserId", fromId);
                            getActivity().sendBroadcast(actionIntent);

                            mList.remove(i);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    // History entries are keyed by the stored userId followed by the other user's
                    // id. The sender's entry is marked as history and written back.
                    hisChats = BaseApp.getInstance().hisChatDao.queryChat();
                    for (int i = 0; i < hisChats.size(); i++) {
                        if ((StoreUtils.getStringData("userId") + fromId).equals(hisChats.get(i).getUserId())) {
                            hisChats.get(i).setIsHistory("true");
                            BaseApp.getInstance().hisChatDao.updateChat(hisChats.get(i));
                        }
                    }
                } else if ("4".equals(type) || "12".equals(type)) {
                    // Types "4" and "12" leave the list alone and only forward the raw message.
                    Intent intent = new Intent("peerMessageObserver.newchatFragment");
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra("message", message);
                    getActivity().sendBroadcast(intent);
                } else if ("14".equals(type)) {
                    // Type "14" removes the sender's rows like type "3" does, but sends no
                    // exit.audioAndVideo broadcast.
                    for (int i = 0; i < mList.size(); i++) {
                        if (fromId.equals(mList.get(i).getUserId())) {
                            Intent intent = new Intent("peerMessageObserver.newchatFragment");
                            intent.setPackage(getActivity().getPackageName());
                            intent.putExtra("message", message);
                            getActivity().sendBroadcast(intent);

                            mList.remove(i);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    hisChats = BaseApp.getInstance().hisChatDao.queryChat();
                    for (int i = 0; i < hisChats.size(); i++) {
                        if ((StoreUtils.getStringData("userId") + fromId).equals(hisChats.get(i).getUserId())) {
                            hisChats.get(i).setIsHistory("true");
                            BaseApp.getInstance().hisChatDao.updateChat(hisChats.get(i));
                        }
                    }
                }
            }
        }
        // Runs even for stale notifications and those with an empty timetag, keeping the empty
        // layout in step with mList.
        setIsHaveData();
    }

    /**
     * Shows ll_noData and hides the list only when mList is empty, and does the reverse otherwise.
     */
    private void setIsHaveData() {
        //没有会话时显示空布局
        if (mList.size() != 0) {
            ll_noData.setVisibility(View.GONE);
            srv_dqhh.setVisibility(View.VISIBLE);
        } else {
            ll_noData.setVisibility(View.VISIBLE);
            srv_dqhh.setVisibility(View.GONE);
        }
    }

    //确认待接入用户
    private void confirmChat(DqhhChatBean info, String taskId) {
        // Accepts a pending session by posting nmcId and taskId. On success the loading dialog
        // stays open, because getNowChatList closes it when it opens the accepted chat or fails.
        // The other outcomes close it here.
        System.out.println("-----------taskId----->>>" + taskId);
        promptDialog.showLoading("请稍后...", 600000L);
        PostFormBuilder builder = OkHttpUtils.post().url(BaseApp.getInstance().confirmChat);
        HashMap<String, Object> params = new HashMap<>();
        params.put("nmcId", NimUIKit.getNmcId());
        params.put("taskId", taskId);
        builder.params(params);
        builder.build().connTimeOut(300000).writeTimeOut(300000).readTimeOut(300000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                promptDialog.dismiss();
                ToastUtils.showLong(getActivity(), e.toString());
            }

            @Override
            public void onResponse(String response) {

                // Responses are JSON objects with code and msg. A missing key leaves the empty
                // string, which falls into the last branch.
                JSONObject json = JSONObject.parseObject(response);
                String code = "";
                if (json.containsKey("code")) {
                    code = json.getString("code");
                }
                String msg = "";
                if (json.containsKey("msg")) {
                    msg = json.getString("msg");
                }
                if ("200".equals(code)) {
                    String imAccId = "";
                    // data.imAccId is passed on as the roomId extra of the chat screen. It stays
                    // empty when data or the key is absent.
                    if (json.containsKey("data")) {
                        JSONObject data = JSONObject.parseObject(json.getString("data"));
                        if (data.containsKey("imAccId")) {
                            imAccId = data.getString("imAccId");
                        }
                    }
                    // The pending row is removed, so the reload rebuilds this user's row from the
                    // server's data instead of keeping the pending one.
                    for (int i = 0; i < mList.size(); i++) {
                        if (info.getUserId().equals(mList.get(i).getUserId())) {
                            mList.remove(i);
                            if (newChatuserIds != null && newChatuserIds.contains(info.getUserId()))
                                newChatuserIds.remove(info.getUserId());
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    ChatSoundPlayer.instance().stop();

                    // The non-empty infoUserId makes the reload open this user's chat, with the
                    // chat type and imAccId handed to MyImActivity.
                    getNowChatList(info.getUserId(), info.getChatType(), imAccId);
                } else if ("403".equals(code)) {
                    if (promptDialog.isShowing) {
                        promptDialog.dismiss();
                    }
                    ToastUtils.showLong(getActivity(), msg);
                    // A 403 closes the dialog, shows the server message and starts LoginActivity.
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else if ("414".equals(code)) {
                    promptDialog.dismiss();
                    // A 414 shows the message and drops the pending row, then refreshes the empty
                    // layout without reloading.
                    ToastUtils.showLong(getActivity(), msg);
                    for (int i = 0; i < mList.size(); i++) {
                        if (info.getUserId().equals(mList.get(i).getUserId())) {
                            mList.remove(i);
                            if (newChatuserIds != null && newChatuserIds.contains(info.getUserId()))
                                newChatuserIds.remove(info.getUserId());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    setIsHaveData();
                } else {
                    promptDialog.dismiss();
                    ToastUtils.showLong(getActivity(), msg);
                }
            }
        });
    }

    //获取正在会话列表
    private void getNowChatList(String infoUserId, String chatType, String roomId) {
        // Reloads the session list for the stored userId and merges it into mList by userId. Rows
        // the server no longer lists are not removed, except that an empty chats array clears the
        // whole list. An empty infoUserId, as onResume passes, opens nothing; a non-empty one
        // opens that user's chat after the merge.
        PostFormBuilder builder = OkHttpUtils.post().url(BaseApp.getInstance().nowChatQuery);
        HashMap<String, Object> params = new HashMap<>();
        params.put("nmcId", NimUIKit.getNmcId());
        params.put("userId", StoreUtils.getStringData("userId"));
        builder.params(params);
        builder.build().connTimeOut(300000).writeTimeOut(300000).readTimeOut(300000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // An accepted chat waits on this reload under the loading dialog: close it and say why.
                if (promptDialog.isShowing) {
                    promptDialog.dismiss();
                    ToastUtils.showLong(getActivity(), e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                System.out.println("------response---->" + response);
                JSONObject json = JSONObject.parseObject(response);
                String code = "";
                if (json.containsKey("code")) {
                    code = json.getString("code");
                }
                String msg = "";
                if (json.containsKey("msg")) {
                    msg = json.getString("msg");
                }
                if ("200".equals(code)) {

                    if (json.containsKey("data")) {
                        JSONObject data = json.getJSONObject("data");
                        if (data.containsKey("chats")) {
                            JSONArray array = data.getJSONArray("chats");
                            if (array.size() != 0) {
                                // userIds is taken before the loop, so it reflects mList as it was
                                // when the response arrived.
                                List<String> hisUserIds = BaseApp.getInstance().hisChatDao.queryUserId();
                                List<String> userIds = new ArrayList<>();
                                if (mList.size() != 0) {
                                    for (int i = 0; i < mList.size(); i++) {
                                        userIds.add(mList.get(i).getUserId());
                                    }
                                }

                                for (int i = 0; i < array.size(); i++) {

                                    // An entry without lastMsgBody is a session still waiting to
                                    // be accepted. It is added at the top with the same chatType
                                    // rule as disposeNewChat, taking its timeTag from createTime.
                                    // An entry whose userId is already listed is left as it is.
                                    JSONObject userJson = array.getJSONObject(i);
                                    //插入新进的会话
                                    if (userJson.getString("lastMsgBody") == null) {

                                        boolean other = userJson.getBoolean("other");
                                        String msgType = userJson.getString("msgType");

                                        if (!userIds.contains(userJson.getString("userId"))) {
                                            DqhhChatBean info = new DqhhChatBean();

                                            if (other == false) {
                                                info.setNickName(userJson.getString("nickName"));
                                                info.setAppName(userJson.getString("appName"));
                                                info.setPlatformId(userJson.getString("platformId"));
                                                info.setUserId(userJson.getString("userId"));
                                                info.setChatId(userJson.getString("chatId"));
                                                info.setIsNewChat("true");
                                                info.setKbsCustomerId(userJson.getString("kbsCustomerId"));
                                                info.setTimeTag(userJson.getString("createTime"));
                                                info.setMsgType("您有一条新的文本会话");
                                                info.setChatType("0");
                                                info.setTaskId(userJson.getString("taskId"));
                                            } else {
                                                if ("0".equals(msgType)) {
                                                    info.setNickName(userJson.getString("nickName"));
                                                    info.setAppName(userJson.getString("appName"));
                                                    info.setPlatformId(userJson.getString("platformId"));
                                                    info.setUserId(userJson.getString("userId"));
                                                    info.setChatId(userJson.getString("chatId"));
                                                    info.setIsNewChat("true");
                                                    info.setKbsCustomerId(userJson.getString("kbsCustomerId"));
                                                    info.setTimeTag(userJson.getString("createTime"));
                                                    info.setMsgType("您有一条新的语音会话");
                                                    info.setChatType("1");
                                                    info.setTaskId(userJson.getString("taskId"));
                                                } else {
                                                    info.setNickName(userJson.getString("nickName"));
                                                    info.setAppName(userJson.getString("appName"));
                                                    info.setPlatformId(userJson.getString("platformId"));
                                                    info.setUserId(userJson.getString("userId"));
                                                    info.setChatId(userJson.getString("chatId"));
                                                    info.setIsNewChat("true");
                                                    info.setKbsCustomerId(userJson.getString("kbsCustomerId"));
                                                    info.setTimeTag(userJson.getString("createTime"));
                                                    info.setMsgType("您有一条新的视频会话");
                                                    info.setChatType("2");
                                                    info.setTaskId(userJson.getString("taskId"));
                                                }
                                            }
                                            mList.add(0, info);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        //插入进行中的会话
                                        if (!userIds.contains(userJson.getString("userId"))) {
                                            // An entry with lastMsgBody is an ongoing session. A
                                            // new user is appended at the end with isNewChat
                                            // "false"; a known user only gets its lastMsgBody
                                            // replaced, and its unread count is untouched.
                                            DqhhChatBean info = new DqhhChatBean();

                                            info.setNickName(userJson.getString("nickName"));
                                            info.setAppName(userJson.getString("appName"));
                                            info.setPlatformId(userJson.getString("platformId"));
                                            info.setLastMsgBody(userJson.getString("lastMsgBody"));
                                            info.setUserId(userJson.getString("userId"));
                                            info.setChatId(userJson.getString("chatId"));
                                            info.setTaskId(userJson.getString("taskId"));
                                            info.setKbsCustomerId(userJson.getString("kbsCustomerId"));
                                            info.setIsNewChat("false");

                                            // For example, with mList [A] and chats [B without
                                            // body, A with body, C with body], the merge gives [B,
                                            // A, C].
                                            mList.add(info);
                                            mAdapter.notifyDataSetChanged();
                                        } else {
                                            //更新列表中的数据
                                            for (int j = 0; j < mList.size(); j++) {
                                                if (mList.get(j).getUserId().equals(userJson.getString("userId"))) {
                                                    mList.get(j).setLastMsgBody(userJson.getString("lastMsgBody"));
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }

                                        // Only ongoing entries get a history row, and only when
                                        // none exists for the key of stored userId plus user id.
                                        // The new row starts with isHistory "false".
                                        if (!hisUserIds.contains(StoreUtils.getStringData("userId") + userJson.getString("userId"))) {
                                            HisChat hisChat = new HisChat();
                                            hisChat.setNickName(userJson.getString("nickName"));
                                            hisChat.setIsHistory("false");
                                            hisChat.setPlatformId(userJson.getString("platformId"));
                                            hisChat.setUserId(StoreUtils.getStringData("userId") + userJson.getString("userId"));
                                            hisChat.setOrgUserId(StoreUtils.getStringData("userId"));
                                            BaseApp.getInstance().hisChatDao.addChat(hisChat);
                                        }
                                    }
                                }
                                // Every history row is first marked "true" and then set back to
                                // "false" when any entry in chats has its key. Afterwards exactly
                                // the listed users are current, and a row may be written twice.
                                hisChats = BaseApp.getInstance().hisChatDao.queryChat();
                                for (int i = 0; i < hisChats.size(); i++) {
                                    hisChats.get(i).setIsHistory("true");
                                    BaseApp.getInstance().hisChatDao.updateChat(hisChats.get(i));
                                    for (int j = 0; j < array.size(); j++) {
                                        JSONObject userJson = array.getJSONObject(j);
                                        if (hisChats.get(i).getUserId().equals(StoreUtils.getStringData("userId") + userJson.getString("userId"))) {
                                            hisChats.get(i).setIsHistory("false");
                                            BaseApp.getInstance().hisChatDao.updateChat(hisChats.get(i));
                                        }
                                    }
                                }

                                if (!"".equals(infoUserId)) {//如果进入聊天界面，跳转到所选择的聊天
                                    for (int i = 0; i < mList.size(); i++) {
                                        if (infoUserId.equals(mList.get(i).getUserId())) {
                                            DqhhChatBean chatInfo = mList.get(i);
                                            // The chat opens 1500 ms after the list is rebuilt. The
                                            // row itself is kept, as a new session meanwhile shifts indexes.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On this path the loading dialog from confirmChat
                                                    // closes here, just before the chat opens.
                                                    if (promptDialog.isShowing) {
                                                        promptDialog.dismiss();
                                                    }
                                                    NimUIKit.setSessionId(chatInfo.getUserId());
                                                    NimUIKit.setSessionNickname(chatInfo.getNickName());
                                                    NimUIKit.setSessionChannel(chatInfo.getPlatformId());
                                                    NimUIKit.setKbsCustomerId(chatInfo.getKbsCustomerId());
                                                    Intent intent = new Intent(getActivity(), MyImActivity.class);
                                                    intent.putExtra("chatType", chatType);
                                                    intent.putExtra("roomId", roomId);
                                                    intent.putExtra("chatId", chatInfo.getChatId());
                                                    startActivity(intent);
                                                }
                                            }, 1500);
                                        }
                                    }
                                }
                            } else {//接口返回的会话列表为空时，清空内存中的数据
                                mList.clear();
                                mAdapter.notifyDataSetChanged();

                                // With no current sessions, every history row is marked "true".
                                hisChats = BaseApp.getInstance().hisChatDao.queryChat();
                                for (int i = 0; i < hisChats.size(); i++) {
                                    hisChats.get(i).setIsHistory("true");
                                    BaseApp.getInstance().hisChatDao.updateChat(hisChats.get(i));
                                }
                            }
                        }

                    }

                    // The empty layout is refreshed, and the peer observer is registered only
                    // after a 200 response, so the first successful load also starts live updates.
                    setIsHaveData();
                    connectTcp();
                } else if ("403".equals(code)) {
                    // A 403 closes the dialog if it is showing, shows the message and sends the
                    // user to LoginActivity.
                    if (promptDialog.isShowing) {
                        promptDialog.dismiss();
                    }
                    ToastUtils.showLong(getActivity(), msg);
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
    }

    //会话转接查询
    public void transferQuery(String chatId, View view) {
        // Fetches the transfer targets for one chat, with chatType fixed at "0". Each entry of
        // data is converted with Gson into an OrgUserBean group. The popup opens, anchored to the
        // tapped view, only when at least one group came back.
        promptDialog.showLoading("请稍后...", 600000L);
        PostFormBuilder builder = OkHttpUtils.post().url(BaseApp.getInstance().transferQuery);
        HashMap<String, Object> params = new HashMap<>();
        params.put("nmcId", NimUIKit.getNmcId());
        params.put("userId", StoreUtils.getStringData("userId"));
        params.put("chatId", chatId);
        params.put("chatType", "0");
        builder.params(params);
        builder.build().connTimeOut(300000).writeTimeOut(300000).readTimeOut(300000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                promptDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                // The loading dialog closes on any response, before the code is read.
                promptDialog.dismiss();
                JSONObject json = JSONObject.parseObject(response);
                String code = "";
                if (json.containsKey("code")) {
                    code = json.getString("code");
                }
                String msg = "";
                if (json.containsKey("msg")) {
                    msg = json.getString("msg");
                }
                if ("200".equals(code)) {
                    orgUserList = new ArrayList<>();
                    if (json.containsKey("data")) {
                        JSONArray array = JSONArray.parseArray(json.getString("data"));
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject userJson = array.getJSONObject(i);

                            Gson gson = new Gson();
                            OrgUserBean info = gson.fromJson(userJson.toString(), new TypeToken<OrgUserBean>() {
                            }.getType());
                            orgUserList.add(info);
                        }
                        if (orgUserList.size() != 0) {
                            showPopupWindow(view);
                        }
                    }
                } else if ("403".equals(code)) {
                    ToastUtils.showLong(getActivity(), msg);
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else if ("414".equals(code)) {
                    ToastUtils.showLong(getActivity(), msg);
                } else {
                    ToastUtils.showLong(getActivity(), msg);
                }
            }
        });
    }

    //显示会话转接弹框
    private void showPopupWindow(View view) {
        // Returns while a popup is already showing, so repeated taps do not stack windows.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.view_popupwindow_picker, null);
        // The popup takes full width and its content's height, and is shown at the bottom of the
        // window.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty BitmapDrawable background together with outside touch lets a tap outside the
        // popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 使其聚焦，要想监听菜单里控件的事件就必须要调用此方法
        popupWindow.setFocusable(true);
        // 设置菜单外其他地方点击消失
        popupWindow.setOutsideTouchable(true);
        // 设置动画
        popupWindow.setAnimationStyle(R.style.PopupWindow);

        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Closing the popup by any route calls onDismiss, which undoes the dimming set below.
        popupWindow.setOnDismissListener(this);

        // The lists are filled before the activity window is dimmed to alpha 0.5.
        setOnPopupViewClick(contentView);
        // 设置背景颜色变化
        setBackgroundAlpha(0.5f);
    }

    /**
     * 设置添加屏幕背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.5 while the popup is open and 1 after
        // it closes. The popup has its own window and is not dimmed.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Fills the popup's two lists from orgUserList, with the groups on the left and the first
     * group's users on the right. It reads leftData.get(0), so it depends on transferQuery opening
     * the popup only for a non-empty list.
     */
    private void setOnPopupViewClick(View contentView) {
        ListView lv_left = (ListView) contentView.findViewById(R.id.lv_left);
        ListView lv_right = (ListView) contentView.findViewById(R.id.lv_right);

        List<OrgUserBean> leftData = new ArrayList<>();
        List<OrgUserBean.OrgUsersBean> rightData = new ArrayList<>();

        if (orgUserList.size() != 0) {
            for (int i = 0; i < orgUserList.size(); i++) {
                leftData.add(orgUserList.get(i));
            }
            // rightData is the same list the right adapter holds, so clearing and refilling it
            // after a left tap changes what the right list shows.
            rightData.addAll(orgUserList.get(0).getOrgUsers());
        }

        //左边的ListView
        LeftAdapter leftAdapter = new LeftAdapter(getActivity(), leftData);
        // groupId starts at the first group's id, so a transfer made without a left tap goes to
        // that group.
        groupId = leftData.get(0).getGroupId();
        lv_left.setAdapter(leftAdapter);

        //右边的ListView
        RightAdapter rightAdapter = new RightAdapter(getActivity(), rightData);
        lv_right.setAdapter(rightAdapter);

        //左边ListView中的item点击监听
        lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Selecting a group records its groupId, replaces the right list with that group's
                // users and resets the right selection to the first user.
                leftAdapter.setSelectedPosition(position);
                leftAdapter.notifyDataSetInvalidated();
                groupId = leftData.get(position).getGroupId();
                rightData.clear();
                rightData.addAll(orgUserList.get(position).getOrgUsers());
                rightAdapter.setSelectedPosition(0);
                rightAdapter.notifyDataSetChanged();
            }
        });

        //右边ListView中的item的监听
        lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Tapping a user asks for confirmation. The click position is captured, so the yes
                // button transfers to that user.
                rightAdapter.setSelectedPosition(position);
                rightAdapter.notifyDataSetInvalidated();

                final DialogHhzjqr myDialog = new DialogHhzjqr(getActivity());
                myDialog.setNoOnclickListener("否", new DialogHhzjqr.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        myDialog.dismiss();
                    }
                });
                myDialog.setYesOnclickListener("是", new DialogHhzjqr.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {

                        myDialog.dismiss();
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                        // The chat comes from hhzjInfo. The transfer uses chatType "0" and the
                        // groupId last chosen on the left.
                        String chatId = hhzjInfo.getChatId();
                        String userId = rightData.get(position).getUserId();
                        // The loading dialog opened here is closed by transfer's callbacks.
                        promptDialog.showLoading("请稍后...", 600000L);
                        transfer(chatId, groupId, "0", userId);
                    }
                });
                myDialog.show();

            }
        });
    }

    //会话转接
    public void transfer(String chatId, String groupId, String chatType, String receiveUserId) {
        // Posts the transfer of chatId to receiveUserId within groupId. On 200 it broadcasts
        // exit.audioAndVideo with the transferred user's id, folds the swipe menu and drops
        // hhzjInfo from mList; other codes show the server message.
        PostFormBuilder builder = OkHttpUtils.post().url(BaseApp.getInstance().transfer);
        HashMap<String, Object> mapTemp = new HashMap<>();
        mapTemp.put("nmcId", NimUIKit.getNmcId());
        mapTemp.put("userId", StoreUtils.getStringData("userId"));
        mapTemp.put("chatId", chatId);
        mapTemp.put("chatType", chatType);
        mapTemp.put("groupId", groupId);
        mapTemp.put("receiveUserId", receiveUserId);
        builder.params(mapTemp);
        System.out.println("-----------transfer---mapTemp------>" + mapTemp.toString());
        builder.build().connTimeOut(300000).writeTimeOut(300000).readTimeOut(300000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                promptDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("-----------transfer--------->" + response);
                if (promptDialog.isShowing) {
                    promptDialog.dismiss();
                }
                JSONObject json = JSONObject.parseObject(response);
                String code = "";
                if (json.containsKey("code")) {
                    code = json.getString("code");
                }
                String msg = "";
                if (json.containsKey("msg")) {
                    msg = json.getString("msg");
                }
                if ("200".equals(code)) {

                    Intent intent = new Intent("exit.audioAndVideo");
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra("fromUserId", hhzjInfo.getUserId());
                    getActivity().sendBroadcast(intent);

                    srv_dqhh.closeMenu();
                    // remove(Object) deletes the first element equal to hhzjInfo and does nothing
                    // if the row is already gone.
                    mList.remove(hhzjInfo);
                    mAdapter.notifyDataSetChanged();
                } else if ("403".equals(code)) {
                    ToastUtils.showLong(getActivity(), msg);
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else if ("414".equals(code)) {
                    ToastUtils.showLong(getActivity(), msg);
                } else {
                    ToastUtils.showLong(getActivity(), msg);
                }
            }
        });
    }

    @Override
    public void onDismiss() {
        //Popupwindow消失屏幕变亮
        setBackgroundAlpha(1f);
        // The swipe menu that opened the popup is folded back whenever the popup closes.
        srv_dqhh.closeMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("--------onResume---------->>");
        // Stops any new-session sound, then reloads the list with empty arguments so that no chat
        // is opened. isShow is set right after the request is sent.
        ChatSoundPlayer.instance().stop();
        //设置IM的连接
        getNowChatList("", "", "");
        isShow = true;
    }

    //当前不显示数据
    @Override
    public void onPause() {
        // From here on, messages from the session set in NimUIKit no longer add unread counts.
        super.onPause();
        isShow = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver was registered on the activity, so it is unregistered there, and the peer
        // observer is removed from IMService.
        if (exitAudioAndVideoReceiver != null) {
            getActivity().unregisterReceiver(exitAudioAndVideoReceiver);
        }
        IMService.getInstance().removePeerObserver(peerMessageObserver);
    }

    /**
     * Reacts to "destory.videoAndAudio.chat" with an orgUserId extra by removing that user's rows
     * and marking the matching history entry. This is the same cleanup as a type "3" notification,
     * but without broadcasts and without refreshing the empty layout.
     */
    private class ExitAudioAndVideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String orgUserId = intent.getStringExtra("orgUserId");
            if (action.equals("destory.videoAndAudio.chat")) {
                // An empty orgUserId changes nothing.
                if (!"".equals(orgUserId)) {
                    for (int i = 0; i < mList.size(); i++) {
                        if (orgUserId.equals(mList.get(i).getUserId())) {
                            mList.remove(i);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    hisChats = BaseApp.getInstance().hisChatDao.queryChat();
                    for (int i = 0; i < hisChats.size(); i++) {
                        if ((StoreUtils.getStringData("userId") + orgUserId).equals(hisChats.get(i).getUserId())) {
                            hisChats.get(i).setIsHistory("true");
                            BaseApp.getInstance().hisChatDao.updateChat(hisChats.get(i));
                        }
                    }
                }
            }
        }
    }
}

/*
 * Drives a chat message list: a RecyclerView inside a pull-to-refresh layout, backed by MsgAdapter
 * and the shared items list. The inner MessageLoader posts paged history requests with the last
 * offset the server returned, turns each JSON entry into a read-only IMMessage, saves unseen
 * entries through the app's DAO, and merges the time-sorted page at the head of the list. The
 * offset and the request map mapTemp are shared with the refresh header and the voice-to-text
 * menu. The constructor must run first: it wires the views, starts the first request and creates
 * the Handler used for posted refreshes.
 */
package com.netease.nim.uikitKf.instantMessage;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.netease.nim.uikitKf.NimDemo;
import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.api.model.user.UserInfoObserver;
import com.netease.nim.uikitKf.business.preference.UserPreferences;
import com.netease.nim.uikitKf.business.robot.parser.elements.group.LinkElement;
import com.netease.nim.uikitKf.business.session.activity.VoiceTrans;
import com.netease.nim.uikitKf.business.session.audio.MessageAudioControl;
import com.netease.nim.uikitKf.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikitKf.business.session.module.Container;
import com.netease.nim.uikitKf.business.session.module.list.MsgAdapter;
import com.netease.nim.uikitKf.business.session.viewholder.robot.RobotLinkView;
import com.netease.nim.uikitKf.common.ToastHelper;
import com.netease.nim.uikitKf.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikitKf.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikitKf.common.ui.recyclerview.adapter.BaseFetchLoadAdapter;
import com.netease.nim.uikitKf.common.ui.recyclerview.adapter.IRecyclerView;
import com.netease.nim.uikitKf.common.ui.recyclerview.listener.OnItemClickListener;
import com.netease.nim.uikitKf.common.ui.recyclerview.loadmore.MsgListFetchLoadMoreView;
import com.netease.nim.uikitKf.common.util.media.BitmapDecoder;
import com.netease.nim.uikitKf.common.util.sys.ClipboardUtil;
import com.netease.nim.uikitKf.common.util.sys.ScreenUtil;
import com.netease.nim.uikitKf.impl.NimUIKitImpl;
import com.netease.nim.uikitKf.roomdao.IMessage;
import com.netease.nim.uikitKf.view.SinaRefreshView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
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
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.MsgThreadOption;
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp.OkHttpUtils;
import okhttp.builder.PostFormBuilder;
import okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageListPanelEx {

    /**
     * Tag for the Log.i calls in the revoke observer and in the voice-to-text request; it differs
     * from the class name, so logcat filters must use this exact string.
     */
    private static final String TAG = "MessageListPanelEx";

    private static final int REQUEST_CODE_FORWARD_PERSON = 1;
    private static final int REQUEST_CODE_FORWARD_TEAM = 2;
    // container
    private Container container;
    /**
     * Layout root from which initListView looks up the background image, the refresh layout and
     * the message list by id. It must hold all three views before the constructor runs, because
     * the lookups happen during construction.
     */
    private View rootView;
    /**
     * True for a record-only panel. It makes isSessionMode false, makes longClickItemDelete add no
     * delete entry, and makes enableRevokeButton return false for every message.
     */
    private boolean recordOnly;

    // message list view
    private IMMessage mAnchor = null;
    /**
     * Uses a LinearLayoutManager stacked from the end. isLastMessageVisible casts the layout
     * manager back to LinearLayoutManager, so the manager set in initListView must stay of that
     * type.
     */
    private RecyclerView messageListView;
    /**
     * Pull-to-refresh wrapper around the list. Its header asks the loader for the next history
     * page, and the error, non-200 and 200 paths of the history callback each call
     * finishRefreshing to close it again.
     */
    private TwinklingRefreshLayout refreshLayout;
    /**
     * The single list instance handed to MsgAdapter. Appends, sorts, removals and uuid lookups all
     * act on this object, so assigning a new list to the field would leave the adapter holding the
     * old one.
     */
    private List<IMMessage> items;
    /**
     * Created once in initListView and kept across reload, which only clears its data and gives it
     * a new loader.
     */
    private MsgAdapter adapter;
    /**
     * Target of setChattingBackground, which writes three different layers: the image bitmap for
     * file uris, the background resource for android.resource uris, and the background color when
     * no uri is given.
     */
    private ImageView ivBackground;
    /**
     * Only used to build the SinaRefreshView header; views, dialogs and services all take
     * container.activity instead.
     */
    private Context mContext;

    /**
     * Copied into each MessageLoader, where true reverses each loaded page before merging.
     * Together with recordOnly it decides isSessionMode.
     */
    private boolean remote;
    /**
     * Created by init after the list is wired, bound to the Looper of the thread that runs the
     * constructor. refreshMessageList, scrollToBottom and refreshViewHolderByIndex post to it, so
     * none of them may be called before construction completes.
     */
    private Handler uiHandler;
    /**
     * Static, so one decoded background bitmap and its path are shared by every instance of this
     * panel. getBackground returns it for an equal path and recycles it before decoding a
     * different one.
     */
    private static Pair<String, Bitmap> background;
    private boolean mIsInitFetchingLocal;

    /**
     * Created on first use by onVoiceToText. onBackPressed hides it and consumes the back press
     * while it is showing.
     */
    private VoiceTrans voiceTrans;
    // 请求参数
    private Map<String, Object> mapTemp;
    // 转发
    private IMMessage forwardMessage;

    /**
     * Delegates with a null anchor, so the first merged page gets no extra message appended after
     * its entries.
     */
    public MyMessageListPanelEx(Context mContext,String recordSessionId, Container container, View rootView, boolean recordOnly, boolean remote) {
        this(mContext,recordSessionId, container, rootView, null, recordOnly, remote);
    }

    /**
     * Fields are assigned before init because initListView reads container, rootView, mContext and
     * remote while it builds the list and starts the first history request.
     */
    public MyMessageListPanelEx(Context context,String recordSessionId, Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        this.container = container;
        this.rootView = rootView;
        this.recordOnly = recordOnly;
        this.remote = remote;
        this.mContext=context;
        this.mAnchor = anchor;

        init(mAnchor);
        // Puts the fetch-more footer into its failed state right after init, once the adapter
        // exists and the first request has been started; later pages call fetchMoreComplete or
        // fetchMoreEnd on the same adapter.
        adapter.fetchMoreFailed();
    }

    /**
     * Re-applies the stored ear-phone preference to the audio player on every resume, with update
     * false so the preference itself is not written back.
     */
    public void onResume() {
        setEarPhoneMode(UserPreferences.isEarPhoneModeEnable(), false);
    }

    /**
     * Stops any clip MessageAudioControl is playing, so audio does not keep playing while the
     * screen is paused.
     */
    public void onPause() {
        MessageAudioControl.getInstance(container.activity).stopAudio();
    }

    public void onDestroy() {
    }

    /**
     * Returns true only when the voice-to-text view was showing and has now been hidden. Audio is
     * stopped on every back press, including the ones that return false and fall through to the
     * caller's default back handling.
     */
    public boolean onBackPressed() {
        uiHandler.removeCallbacks(null);
        MessageAudioControl.getInstance(container.activity).stopAudio();
        if (voiceTrans != null && voiceTrans.isShow()) {
            voiceTrans.hide();
            return true;
        }

        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 更换消息展示列表数据集
     *
     * @param container
     * @param mAnchor
     */
    public void reload(Container container, IMMessage mAnchor) {
        // The container is swapped before the loader is rebuilt, because page handling reads
        // container.sessionType and the receipt code reads container.account from this field.
        this.container = container;

        // The null check only matters before initListView has run; after construction the adapter
        // always exists.
        if (adapter != null) {
            adapter.clearData();
        }
        // The new loader starts with firstLoad true and requests the page for an empty offset at
        // once. The offset field itself is not reset here; it keeps the last response's value
        // until a new response carries data.offset.
        initFetchLoadListener(mAnchor);
    }

    /**
     * *************************** 리스트 초기화 ****************************
     */

    private void init(IMMessage anchor) {
        // 会话窗口消息列表
        initListView(anchor);
        // Created only after initListView returns, so nothing during list setup may post to it;
        // the first history request has already been sent by this point.
        uiHandler = new Handler();
    }

    /**
     * Looks up the three views in rootView, configures the list, builds the adapter on the items
     * list, and starts the first history request through initFetchLoadListener before the adapter
     * is attached to the list.
     */
    private void initListView(IMMessage anchor) {
        // bg
        ivBackground = (ImageView) rootView.findViewById(R.id.message_activity_background);

        // recyclerview
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        messageListView = (RecyclerView) rootView.findViewById(R.id.messageListView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(container.activity);
        // stackFromEnd keeps a short list pinned to the bottom edge, so the newest message, which
        // the time sort places last, appears at the bottom of the view.
        layoutManager.setStackFromEnd(true);
        messageListView.setLayoutManager(layoutManager);
        // Asks the list's parent views not to intercept its touch events, leaving gestures to the
        // list.
        messageListView.requestDisallowInterceptTouchEvent(true);

        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle, that is dragging or settling, asks the container's
                // proxy to collapse the input panel, so it closes as soon as the list starts
                // moving.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    // 拖动取消输入区面板
                    container.proxy.shouldCollapseInputPanel();
                }
            }
        });
        // Turns off the edge glow when the list is dragged past either end.
        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // adapter
        items = new ArrayList<>();

        // The adapter receives the items list itself, not a copy; whatever is changed in items is
        // what the adapter shows after the next notify.
        adapter = new MsgAdapter(messageListView, items, container);
        adapter.setFetchMoreView(new MsgListFetchLoadMoreView());
        // Top fetch and bottom load each get their own MsgListFetchLoadMoreView instance of the
        // same type.
        adapter.setLoadMoreView(new MsgListFetchLoadMoreView());
        // Long presses, failed-button taps and footer taps on rows go to MsgItemEventListener.
        adapter.setEventListener(new MsgItemEventListener());

        // Called before setAdapter, so the first page request is already sent when the adapter is
        // attached on the next lines.
        initFetchLoadListener(anchor);

        messageListView.setAdapter(adapter);
        // listener acts only on child clicks of robot link views; row long presses reach
        // MsgItemEventListener through the adapter instead.
        messageListView.addOnItemTouchListener(listener);

        // Bottom load-more is disabled on the refresh layout, so paging comes only from the top
        // header and from the adapter's fetch-more.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setHeaderView(new SinaRefreshView(mContext));

    }

    /**
     * True only for a live session: false as soon as the panel is record-only or remote. It gates
     * the robot link handling in onItemChildClick.
     */
    public boolean isSessionMode() {
        return !recordOnly && !remote;
    }

    /**
     * Creates a loader, which sends its first request from its constructor, then routes the
     * adapter's fetch-more event and the pull-to-refresh header to it. Both read the offset field
     * at the moment of the gesture, so they ask for the page after the one described by the latest
     * successful response; before any response that value is the empty string.
     */
    private void initFetchLoadListener(IMMessage anchor) {
        MessageLoader loader = new MessageLoader(anchor, remote);
        adapter.setOnFetchMoreListener(loader);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Pulling the header loads older history rather than reloading the newest page: it
                // passes the stored offset exactly as the fetch-more path does.
                loader.loadFromLocal(offset);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            }
        });
    }

    /**
     * Pages history for one anchor. It implements both listener interfaces of
     * BaseFetchLoadAdapter, but only the fetch side, older messages at the top, does any work.
     * initFetchLoadListener creates one at construction and one on each reload, so each loader has
     * its own firstLoad state.
     */
    private class MessageLoader implements BaseFetchLoadAdapter.RequestLoadMoreListener,
            BaseFetchLoadAdapter.RequestFetchMoreListener {
        private IMMessage anchor;
        /**
         * Read from the UIKit options and used only to decide whether a page was the last one; the
         * request itself always sends limit 20. With a value of 20, a page of 20 raw entries keeps
         * fetching enabled and 19 ends it.
         */
        private int loadMsgCount = NimUIKitImpl.getOptions().messageCountLoadOnce;
        /**
         * No code in this class assigns direction, so it stays null and onMessageLoaded takes the
         * head-insertion branch for every page.
         */
        private QueryDirectionEnum direction = null;
        /**
         * Cleared at the end of the first onMessageLoaded call that gets a non-null page; the
         * duplicate removal, anchor append, scroll and receipt in that method depend on it.
         */
        private boolean firstLoad = true;
        /**
         * Shadows the outer remote field and holds the same value, passed in by
         * initFetchLoadListener.
         */
        private boolean remote;

        /**
         * Sends the first page request with an empty offset as soon as the loader exists, so
         * building a loader, in initListView or in reload, always starts a network call.
         */
        public MessageLoader(IMMessage anchor, boolean remote) {
            this.anchor = anchor;
            this.remote = remote;
            loadFromLocal("");
        }

        /**
         * The adapter calls this when the user reaches the top of the list; it asks for the page
         * after the offset stored by the last successful response.
         */
        @Override
        public void onFetchMoreRequested() {
            loadFromLocal(offset);
        }

        @Override
        public void onLoadMoreRequested() {
        }

        /**
         * Every page, pull-to-refresh included, goes through getHistory's HTTP request; nothing
         * here reads a local store first.
         */
        private void loadFromLocal(String pageOffset) {
            getHistory(pageOffset);
        }

        /**
         * Merges one page into the list. A server page (count, before entries left out of the
         * list) shorter than loadMsgCount marks the end of the history, e.g. 12 entries against a
         * load count of 20 ends fetching. A null page is ignored and leaves firstLoad unchanged.
         */
        private void onMessageLoaded(List<IMMessage> messages, int count) {

            if (messages == null) {
                return;
            }
            boolean isFetchEnd = false;
            // Because count is the raw array length, a page of 20 entries with several filtered
            // out still counts as full when loadMsgCount is 20, and fetching continues.
            if (count < loadMsgCount) {
                isFetchEnd = true;
            }
            if (remote) {
                // getHistory already sorted the page oldest first, so after this in-place reversal
                // a remote page is merged newest first.
                Collections.reverse(messages);
            }
            // Only on the first page, live messages that arrived before it are removed when the
            // page holds them too.
            if (firstLoad) {
                items.removeIf(item -> messages.stream().anyMatch(m -> TextUtils.equals(m.getUuid(), item.getUuid())));
            }
            // append anchor message
            if (firstLoad && this.anchor != null) {
                // The anchor is added to the page list itself, after the sorted entries, so it is
                // merged, grouped by time and handed to the adapter with them; later pages never
                // add it again.
                messages.add(anchor);
            }
            // fetch 后列表 group time
            List<IMMessage> items = new ArrayList<>(MyMessageListPanelEx.this.items);
            // With direction null this is false, so the page is prepended: items C, D with page A,
            // B gives the copy A, B, C, D.
            boolean isFetchUpload = direction == QueryDirectionEnum.QUERY_NEW;

            if (isFetchUpload) {
                items.addAll(messages);
            } else {
                items.addAll(0, messages);
            }
            // Time labels are computed over the whole merged copy, so the boundary between the new
            // page and the messages already shown is judged against its real neighbours; firstLoad
            // is passed through to the adapter.
            adapter.updateShowTimeItem(items, true, firstLoad);
            if (isFetchUpload) {
                // 在尾部插入
                if (isFetchEnd) {
                    adapter.loadMoreEnd(messages, true);
                } else {
                    adapter.loadMoreComplete(messages);
                }
            } else {
                // 在头部插入
                if (isFetchEnd) {
                    // Reached when count is below loadMsgCount, including an empty page, so the
                    // top fetch footer is told that nothing older remains.
                    adapter.fetchMoreEnd(messages, true);
                } else {
                    // A full page: older messages may remain, and the next fetch or pull asks for
                    // them with the offset this response stored.
                    adapter.fetchMoreComplete(messages);
                }
            }

            if (firstLoad) {
                // Only after the first page: jump to the newest row, then send a read receipt for
                // the newest Out message found in items, if sendReceipt's conditions hold.
                doScrollToBottom();
                sendReceipt();
            }

            // For team sessions the SDK refreshes receipt counts for this page's messages only,
            // not for the whole list.
            if (container.sessionType == SessionTypeEnum.Team) {
                // 更新已读群组消息个数
                NIMSDK.getTeamService().refreshTeamMessageReceipt(messages);
            }

            // A full notify follows the adapter's fetch calls. firstLoad is cleared last, so every
            // step above still treats this page as the first.
            adapter.notifyDataSetChanged();
            firstLoad = false;
        }

        /**
         * Posts one history page request. On a 200 response the callback reads data.offset and
         * data.msgs, stores unseen entries through the DAO, builds a read-only IMMessage for each
         * displayable entry, sorts them by time and passes them with the raw count to
         * onMessageLoaded.
         */
        private void getHistory(String pageOffset) {

            PostFormBuilder postFormBuilder = OkHttpUtils.post();
            // The URL is read from NimUIKit on every request, not kept in the loader.
            postFormBuilder.url(NimUIKit.getHistoryUrl());
            // mapTemp is replaced on every call. It is also the map the voice-to-text request in
            // longClickItemVoidToText adds to, so that request carries these history parameters as well.
            mapTemp = new HashMap<>();
            mapTemp.put("userId", NimUIKit.getSessionId());
            mapTemp.put("nmcId", NimUIKit.getNmcId());
            mapTemp.put("limit", 20);
            // limit is fixed at 20 regardless of loadMsgCount and sort is sent as 2; offset is the
            // empty string for a loader's first page and the server's value afterwards.
            mapTemp.put("sort", 2);
            mapTemp.put("offset", pageOffset);

            postFormBuilder.params(mapTemp);


            // Connect, write and read timeouts are each 300000 ms, that is 300 seconds or five
            // minutes, before a timeout can reach onError.
            postFormBuilder.build()
                    .connTimeOut(300000).writeTimeOut(300000).readTimeOut(300000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(okhttp3.Call call, Exception e) {
                            // A failed request closes the refresh header and marks the fetch
                            // footer as failed; offset is unchanged, so a retry asks for the same
                            // page.
                            refreshLayout.finishRefreshing();
                            adapter.fetchMoreFailed();
                        }

                        // Runs once per response: reads the stored msgids, parses the envelope,
                        // and on code 200 walks data.msgs from last to first, building at most one
                        // displayable entry for each recognised category and type.
                        @Override
                        public void onResponse(String response) {
                            // Msgids already held by the DAO, read once per response; entries
                            // whose msgid is in this list are not written again.
                            List<String> ids = NimDemo.getNimDemo().iMessageDao.queryImgMsgid();
                            Log.i("history=","response=="+response);
                            try {
                                // A response that is not a JSON object throws here; the catch at
                                // the end only logs it, so the refresh header is not closed for
                                // it.
                                JSONObject object = new JSONObject(response);
                                String code = "";
                                String msg = "";
                                if (object.has("code")) {
                                    // An absent code stays empty and is then treated like any
                                    // non-200 response.
                                    code = object.getString("code");
                                }
                                if (object.has("msg")) {
                                    msg = object.getString("msg");
                                }

                                // getString turns a numeric code into text, so both 200 and "200"
                                // match. Any other code only stops the refresh.
                                if ("200".equals(code)) {
                                    // The header is closed before the entries are parsed, so it
                                    // closes even when a later entry throws.
                                    refreshLayout.finishRefreshing();
                                    List<IMMessage> imlist = new ArrayList<>();
                                    // count stays 0 when data or msgs is missing, and
                                    // onMessageLoaded then treats the empty page as the last one.
                                    int count = 0;
                                    if (object.has("data")) {
                                        JSONObject obj = object.getJSONObject("data");
                                        if (obj.has("offset")) {
                                            // offset is overwritten only when the response carries
                                            // one; without it the next fetch sends the previous
                                            // value again.
                                            offset = obj.getString("offset");
                                        }
                                        if (obj.has("msgs")) {
                                            JSONArray jsonArray = obj.getJSONArray("msgs");
                                            count = jsonArray.length();
                                            // 字段缺失时沿用上一条消息的值
                                            String txt_content = "";
                                            String category = "";
                                            String sendtime = "";
                                            String hisAgentCode = "";
                                            String msgid = "";
                                            String type = "";
                                            String nanoSecond = "";
                                            // Walks msgs from the last element to the first.
                                            // Because the field variables live outside the loop,
                                            // an element without a key takes that value from the
                                            // element handled just before it, which in this
                                            // direction is the one after it in the array.
                                            // sortMessages later puts imlist in time
                                            // order, so the display order does not depend on this
                                            // direction.
                                            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                                                // An element that is not a JSON object throws
                                                // JSONException here, which drops the whole page.
                                                JSONObject ob = jsonArray.getJSONObject(i);
                                                if (ob.has("category")) {
                                                    category = ob.getString("category");
                                                }
                                                if (ob.has("sendtime")) {
                                                    // sendtime is kept as text and later multiplied by
                                                    // 1000, so it must be a whole number of seconds.
                                                    sendtime = ob.getString("sendtime");
                                                }
                                                if (ob.has("type")) {
                                                    type = ob.getString("type");
                                                }
                                                if (ob.has("body")) {
                                                    // body is the raw payload text; each display entry
                                                    // built below keeps it and parses it again whenever
                                                    // a getter needs a field from it.
                                                    txt_content = ob.getString("body");
                                                }
                                                if (ob.has("from")) {
                                                    // from is kept as text; only its length is used
                                                    // later, to pick the nickname and the direction.
                                                    hisAgentCode = ob.getString("from");
                                                }
                                                if (ob.has("msgid")) {
                                                    // msgid becomes the uuid of the displayed entry and
                                                    // is the key checked against the stored msgids.
                                                    msgid = ob.getString("msgid");
                                                }
                                                if (ob.has("nanoSecond")) {
                                                    nanoSecond = ob.getString("nanoSecond");
                                                }

                                                // Only entries whose msgid is not yet in the DAO
                                                // list are stored; an entry already stored still
                                                // goes on to the display branches below.
                                                if (!ids.contains(msgid)) {
                                                    IMessage iMessage = new IMessage();
                                                    iMessage.setBody(txt_content);
                                                    iMessage.setCategory(category);
                                                    iMessage.setFrom(hisAgentCode);
                                                    // Senders whose id is shorter than 18 characters get
                                                    // the customer nickname, others the session
                                                    // nickname; a 10-character from gives
                                                    // getCustomerNickName(). The display branches below
                                                    // use the same cut to choose Out for shorter ids and
                                                    // In for the rest.
                                                    if(hisAgentCode.length()<18) {
                                                        iMessage.setNickName(NimUIKit.getCustomerNickName());
                                                    }else{
                                                        iMessage.setNickName(NimUIKit.getSessionNickname());
                                                    }
                                                    iMessage.setSessionNickName(NimUIKit.getSessionNickname());

                                                    if ("0".equals(type)) {
                                                        // Only category 1 text entries (type 0) get a stored
                                                        // msgContent: the body's msg parsed with fastjson,
                                                        // each <br/> turned into a line break. A body
                                                        // without msg makes getString return null and
                                                        // replaceAll throw NullPointerException, which the
                                                        // JSONException catch does not handle.
                                                        if ("1".equals(category)) {
                                                            iMessage.setMsgContent(com.alibaba.fastjson.JSONObject.parseObject(txt_content)
                                                                    .getString("msg").replaceAll("<br/>", "\n"));
                                                        }
                                                    }
                                                    iMessage.setSendtime(sendtime);
                                                    iMessage.setMsgid(msgid);
                                                    iMessage.setType(type);
                                                    iMessage.setNanoSecond(nanoSecond);
                                                    iMessage.setPaltformId(NimUIKit.getSessionChannel());
                                                    // The history chat id is the own account followed
                                                    // directly by the session id, with no separator;
                                                    // accounts a1 and s9 give a1s9.
                                                    iMessage.setHisChatId(NimUIKit.getAccount() + NimUIKit.getSessionId());
                                                    // This runs before the display filter below, so
                                                    // messages left out of the list there are still
                                                    // written to the DAO.
                                                    NimDemo.getNimDemo().iMessageDao.addImg(iMessage);
                                                }


                                                // Category 1 entries are split by type into text,
                                                // image, audio, video and file messages; other types
                                                // in this category are stored but produce no list
                                                // entry.
                                                if ("1".equals(category)) {
                                                    // The send time in seconds becomes milliseconds as
                                                    // text, so 1500 gives 1500000. An empty or
                                                    // non-numeric sendtime makes parseLong throw
                                                    // NumberFormatException, which the JSONException
                                                    // catch does not handle.
                                                    String sendTimeMillis = String.valueOf(Long.parseLong(sendtime) * 1000);
                                                    // Copied into effectively final locals so the
                                                    // anonymous classes below can capture this entry's
                                                    // body and id; txt_content and msgid are reassigned
                                                    // on later iterations and could not be captured
                                                    // directly.
                                                    String finalBody = txt_content;
                                                    String finalMsgid = msgid;
                                                    // Types 0 and 100 are both shown as text.
                                                    if ("0".equals(type) || "100".equals(type)) {
                                                        // Text whose msg is exactly "0" or "智能客服服务引导" is
                                                        // left out of the list. The body must be a JSON
                                                        // object with a msg field; otherwise the
                                                        // JSONException ends the whole response and
                                                        // nothing from this page is shown.
                                                        if (new JSONObject(txt_content).getString("msg").equals("0") || new JSONObject(txt_content).getString("msg").equals("智能客服服务引导")) {
                                                            continue;
                                                        }
                                                        // Shorter sender ids become Out text messages,
                                                        // longer ones In; the two classes differ only in
                                                        // direction and in how getContent treats <br/>.
                                                        if(hisAgentCode.length()<18) {
                                                            // A fixed, read-only text message: getters return
                                                            // constants or values derived from the captured body
                                                            // and msgid, and setters do nothing, so status or
                                                            // content set through the IMMessage interface never
                                                            // changes what the getters report.
                                                            IMMessage iMessage = new IMMessage() {
                                                                // The uuid is the server's msgid.
                                                                @Override
                                                                public String getUuid() {
                                                                    return finalMsgid;
                                                                }

                                                                // P2P lets receiveReceiptCheck look at this entry,
                                                                // but only In messages can pass it.
                                                                @Override
                                                                public SessionTypeEnum getSessionType() {
                                                                    return SessionTypeEnum.P2P;
                                                                }

                                                                // Out makes sendReceiptCheck accept this entry, so
                                                                // after the first page the newest such entry can be
                                                                // the message passed to sendMessageReceipt.
                                                                @Override
                                                                public MsgDirectionEnum getDirect() {
                                                                    return MsgDirectionEnum.Out;
                                                                }

                                                                // Parsed from the captured millisecond text on each
                                                                // call; comp compares these values to order pages
                                                                // and incoming messages.
                                                                @Override
                                                                public long getTime() {
                                                                    return Long.parseLong(sendTimeMillis);
                                                                }

                                                                // Always success, so the resend menu entry, which
                                                                // needs fail, is never offered; enableRevokeButton's
                                                                // status check passes, but its direction check then
                                                                // fails for this Out entry.
                                                                @Override
                                                                public MsgStatusEnum getStatus() {
                                                                    return MsgStatusEnum.success;
                                                                }

                                                                // text makes longClickItemCopy offer copying, and
                                                                // keeps voice-to-text away, because that entry is
                                                                // only added for audio.
                                                                @Override
                                                                public MsgTypeEnum getMsgType() {
                                                                    return MsgTypeEnum.text;
                                                                }

                                                                // Ignored: resendMessage and onVoiceToText call
                                                                // setStatus, but getStatus keeps returning success.
                                                                @Override
                                                                public void setStatus(MsgStatusEnum status) {

                                                                }

                                                                // Ignored, so the text always comes from the
                                                                // captured body and nothing can overwrite what
                                                                // getContent returns.
                                                                @Override
                                                                public void setContent(String content) {

                                                                }

                                                                // No attachment status; text entries carry no
                                                                // attachment.
                                                                @Override
                                                                public AttachStatusEnum getAttachStatus() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setAttachStatus(AttachStatusEnum attachStatus) {

                                                                }

                                                                @Override
                                                                public void setFromAccount(String fromAccount) {

                                                                }

                                                                @Override
                                                                public void setAttachment(MsgAttachment attachment) {

                                                                }

                                                                // Parses the captured body on every call and returns
                                                                // its msg with each <br/> turned into a line break.
                                                                // The msg filter before this class already required
                                                                // a parsable body with a msg field, so the catch
                                                                // path is not reached for entries built here.
                                                                @Override
                                                                public String getContent() {
                                                                    try {
                                                                        JSONObject obl = new JSONObject(finalBody);
                                                                        return obl.getString("msg").replaceAll("<br/>", "\n");
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                        return null;
                                                                    }
                                                                }

                                                                @Override
                                                                public String getPushContent() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setPushContent(String s) {

                                                                }

                                                                @Override
                                                                public Map<String, Object> getPushPayload() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setPushPayload(Map<String, Object> map) {

                                                                }

                                                                // Always false, so no entry built here compares
                                                                // equal to another through isTheSame, even one with
                                                                // the same msgid; uuid matching in this panel goes
                                                                // through getUuid instead.
                                                                @Override
                                                                public boolean isTheSame(IMMessage message) {
                                                                    return false;
                                                                }

                                                                // null, so onMsgSend's account comparison fails and
                                                                // it returns at once for this entry, and isMyMessage
                                                                // is false.
                                                                @Override
                                                                public String getSessionId() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public String getFromAccount() {
                                                                    return null;
                                                                }

                                                                // No nickname on the message itself; the nickname
                                                                // chosen from the from length is written only to the
                                                                // DAO record.
                                                                @Override
                                                                public String getFromNick() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public int getFromClientType() {
                                                                    return 0;
                                                                }

                                                                // No attachment; with success status and a null
                                                                // attachment, a failed-button tap on this Out entry
                                                                // goes straight to resendMessage.
                                                                @Override
                                                                public MsgAttachment getAttachment() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public String getAttachStr() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public Map<String, Object> getRemoteExtension() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setRemoteExtension(Map<String, Object> map) {

                                                                }

                                                                @Override
                                                                public Map<String, Object> getLocalExtension() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setLocalExtension(Map<String, Object> map) {

                                                                }

                                                                // null config; only the tip entries built further
                                                                // down return an object here.
                                                                @Override
                                                                public CustomMessageConfig getConfig() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setConfig(CustomMessageConfig customMessageConfig) {

                                                                }

                                                                // false, so receiveReceiptCheck never selects this
                                                                // entry for the adapter's receipt uuid.
                                                                @Override
                                                                public boolean isRemoteRead() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public String getCallbackExtension() {
                                                                    return null;
                                                                }

                                                                // Ignored, so the direction chosen from the from
                                                                // length is final.
                                                                @Override
                                                                public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                                                }

                                                                @Override
                                                                public boolean isInBlackList() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public Boolean isChecked() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setChecked(Boolean aBoolean) {

                                                                }

                                                                @Override
                                                                public MemberPushOption getMemberPushOption() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setMemberPushOption(MemberPushOption memberPushOption) {

                                                                }

                                                                @Override
                                                                public NIMAntiSpamOption getNIMAntiSpamOption() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                                                }

                                                                @Override
                                                                public String getYidunAntiCheating() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setYidunAntiCheating(String s) {

                                                                }

                                                                // Never reported as deleted, even after deleteItem
                                                                // has removed it from the list.
                                                                @Override
                                                                public boolean isDeleted() {
                                                                    return false;
                                                                }

                                                                // No server id, 0; the server's msgid is exposed
                                                                // only as the uuid.
                                                                @Override
                                                                public long getServerId() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public String getEnv() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setEnv(String s) {

                                                                }

                                                                @Override
                                                                public void setForceUploadFile(boolean b) {

                                                                }

                                                                @Override
                                                                public int getSubtype() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public void setSubtype(int subtype) {

                                                                }

                                                                @Override
                                                                public boolean hasSendAck() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public void setClientAntiSpam(boolean b) {

                                                                }

                                                                @Override
                                                                public boolean isThread() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public MsgThreadOption getThreadOption() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setThreadOption(IMMessage iMessage) {

                                                                }

                                                                @Override
                                                                public void setSessionUpdate(boolean b) {

                                                                }

                                                                @Override
                                                                public boolean isSessionUpdate() {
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
                                                                public int getTeamMsgAckCount() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public int getTeamMsgUnAckCount() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public long getQuickCommentUpdateTime() {
                                                                    return 0;
                                                                }
                                                            };
                                                            imlist.add(iMessage);
                                                        }else{
                                                        // Incoming counterpart of the text entry above, used
                                                        // when from has 18 or more characters. Direction is
                                                        // In, and getContent returns msg as it is, without
                                                        // the <br/> replacement the Out entry applies.
                                                        IMMessage iMessage = new IMMessage() {
                                                            @Override
                                                            public String getUuid() {
                                                                return finalMsgid;
                                                            }

                                                            @Override
                                                            public SessionTypeEnum getSessionType() {
                                                                return SessionTypeEnum.P2P;
                                                            }

                                                            // In keeps the entry out of sendReceiptCheck;
                                                            // receiveReceiptCheck accepts the direction but then
                                                            // gets false from isRemoteRead.
                                                            @Override
                                                            public MsgDirectionEnum getDirect() {
                                                                return MsgDirectionEnum.In;
                                                            }

                                                            // Same millisecond text as the Out entry; incoming
                                                            // and outgoing rows are ordered purely by this time,
                                                            // so they interleave by send time.
                                                            @Override
                                                            public long getTime() {
                                                                return Long.parseLong(sendTimeMillis);
                                                            }

                                                            // success for In entries too; enableRevokeButton's
                                                            // status and direction checks both pass, leaving its
                                                            // outcome to the revoke filter and recordOnly.
                                                            @Override
                                                            public MsgStatusEnum getStatus() {
                                                                return MsgStatusEnum.success;
                                                            }

                                                            // text, so copying is offered for incoming text as
                                                            // well, and it copies msg with any <br/> left in
                                                            // place.
                                                            @Override
                                                            public MsgTypeEnum getMsgType() {
                                                                return MsgTypeEnum.text;
                                                            }

                                                            @Override
                                                            public void setStatus(MsgStatusEnum status) {

                                                            }

                                                            @Override
                                                            public void setContent(String content) {

                                                            }

                                                            @Override
                                                            public AttachStatusEnum getAttachStatus() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setAttachStatus(AttachStatusEnum attachStatus) {

                                                            }

                                                            @Override
                                                            public void setFromAccount(String fromAccount) {

                                                            }

                                                            @Override
                                                            public void setAttachment(MsgAttachment attachment) {

                                                            }

                                                            // Returns the body's msg unchanged. The filter
                                                            // before this class already parsed the body and read
                                                            // msg, so the null return in the catch is not
                                                            // reached for entries built here.
                                                            @Override
                                                            public String getContent() {
                                                                try {
                                                                    JSONObject obl = new JSONObject(finalBody);
                                                                    return obl.getString("msg");
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    return null;
                                                                }
                                                            }

                                                            @Override
                                                            public String getPushContent() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setPushContent(String s) {

                                                            }

                                                            @Override
                                                            public Map<String, Object> getPushPayload() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setPushPayload(Map<String, Object> map) {

                                                            }

                                                            @Override
                                                            public boolean isTheSame(IMMessage message) {
                                                                return false;
                                                            }

                                                            // null, like every entry built in getHistory;
                                                            // onMsgSend and isMyMessage both reject it.
                                                            @Override
                                                            public String getSessionId() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public String getFromAccount() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public String getFromNick() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public int getFromClientType() {
                                                                return 0;
                                                            }

                                                            // null, so a failed-button tap on this In entry
                                                            // opens the re-download dialog, and OK then returns
                                                            // at once because there is no FileAttachment.
                                                            @Override
                                                            public MsgAttachment getAttachment() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public String getAttachStr() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public Map<String, Object> getRemoteExtension() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setRemoteExtension(Map<String, Object> map) {

                                                            }

                                                            @Override
                                                            public Map<String, Object> getLocalExtension() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setLocalExtension(Map<String, Object> map) {

                                                            }

                                                            @Override
                                                            public CustomMessageConfig getConfig() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setConfig(CustomMessageConfig customMessageConfig) {

                                                            }

                                                            // false, so this In entry, though P2P and neither
                                                            // tip nor notification, never becomes the adapter's
                                                            // receipt uuid.
                                                            @Override
                                                            public boolean isRemoteRead() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public String getCallbackExtension() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                                            }

                                                            @Override
                                                            public boolean isInBlackList() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public Boolean isChecked() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setChecked(Boolean aBoolean) {

                                                            }

                                                            @Override
                                                            public MemberPushOption getMemberPushOption() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setMemberPushOption(MemberPushOption memberPushOption) {

                                                            }

                                                            @Override
                                                            public NIMAntiSpamOption getNIMAntiSpamOption() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                                            }

                                                            @Override
                                                            public String getYidunAntiCheating() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setYidunAntiCheating(String s) {

                                                            }

                                                            @Override
                                                            public boolean isDeleted() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public long getServerId() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public String getEnv() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setEnv(String s) {

                                                            }

                                                            @Override
                                                            public void setForceUploadFile(boolean b) {

                                                            }

                                                            @Override
                                                            public int getSubtype() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public void setSubtype(int subtype) {

                                                            }

                                                            @Override
                                                            public boolean hasSendAck() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public void setClientAntiSpam(boolean b) {

                                                            }

                                                            @Override
                                                            public boolean isThread() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public MsgThreadOption getThreadOption() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setThreadOption(IMMessage iMessage) {

                                                            }

                                                            @Override
                                                            public void setSessionUpdate(boolean b) {

                                                            }

                                                            @Override
                                                            public boolean isSessionUpdate() {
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
                                                            public int getTeamMsgAckCount() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public int getTeamMsgUnAckCount() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public long getQuickCommentUpdateTime() {
                                                                return 0;
                                                            }
                                                        };
                                                        imlist.add(iMessage);
                                                    }
                                                    } else if ("1".equals(type)) {
                                                        // Image entries use the same 18-character cut:
                                                        // shorter sender ids build an Out image message,
                                                        // longer ones an In one.
                                                        if(hisAgentCode.length()<18) {
                                                            // Read-only image message with no text content;
                                                            // width, height, name, url, extension and md5 are
                                                            // read from the captured body each time
                                                            // getAttachment is called.
                                                            IMMessage imMessage = new IMMessage() {
                                                                @Override
                                                                public String getUuid() {
                                                                    return finalMsgid;
                                                                }

                                                                @Override
                                                                public SessionTypeEnum getSessionType() {
                                                                    return SessionTypeEnum.P2P;
                                                                }

                                                                // Out, so this image can be the newest Out message
                                                                // that sendReceipt passes to the SDK.
                                                                @Override
                                                                public MsgDirectionEnum getDirect() {
                                                                    return MsgDirectionEnum.Out;
                                                                }

                                                                @Override
                                                                public long getTime() {
                                                                    return Long.parseLong(sendTimeMillis);
                                                                }

                                                                // success; like the text entries it never gets the
                                                                // resend menu entry, which requires fail.
                                                                @Override
                                                                public MsgStatusEnum getStatus() {
                                                                    return MsgStatusEnum.success;
                                                                }

                                                                // image gets neither the copy entry nor the
                                                                // voice-to-text entry from the long-press helpers.
                                                                @Override
                                                                public MsgTypeEnum getMsgType() {
                                                                    return MsgTypeEnum.image;
                                                                }

                                                                // Builds a new ImageAttachment on each call. h, w,
                                                                // name, url, ext and md5 are required; if any is
                                                                // missing the JSONException is logged and the
                                                                // attachment is null. A url containing http is used
                                                                // as is; otherwise it becomes getHisPic() + url +
                                                                // &nmcId= + nmcId + &preview=true, so url p1 with
                                                                // nmcId 7 ends in p1&nmcId=7&preview=true. The local
                                                                // path is set to the empty string.
                                                                @Override
                                                                public MsgAttachment getAttachment() {
                                                                    try {
                                                                        JSONObject obx = new JSONObject(finalBody);
                                                                        ImageAttachment imageAttachment = new ImageAttachment();
                                                                        imageAttachment.setHeight(obx.getInt("h"));
                                                                        imageAttachment.setWidth(obx.getInt("w"));
                                                                        imageAttachment.setDisplayName(obx.getString("name"));
                                                                        if(obx.getString("url").contains("http")){
                                                                            imageAttachment.setUrl(obx.getString("url"));
                                                                        }else {
                                                                            imageAttachment.setUrl(NimUIKit.getHisPic() + obx.getString("url") + "&nmcId=" + NimUIKit.getNmcId()+"&preview=true");
                                                                        }
                                                                        imageAttachment.setExtension(obx.getString("ext"));
                                                                        imageAttachment.setMd5(obx.getString("md5"));
                                                                        imageAttachment.setPath("");
                                                                        return imageAttachment;
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                        return null;
                                                                    }
                                                                }

                                                                // false: images never become the receipt uuid
                                                                // through receiveReceiptCheck.
                                                                @Override
                                                                public boolean isRemoteRead() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public void setContent(String s) {

                                                                }

                                                                @Override
                                                                public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                                                }

                                                                @Override
                                                                public boolean isInBlackList() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public Boolean isChecked() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setChecked(Boolean aBoolean) {

                                                                }

                                                                @Override
                                                                public MemberPushOption getMemberPushOption() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setMemberPushOption(MemberPushOption memberPushOption) {

                                                                }

                                                                @Override
                                                                public NIMAntiSpamOption getNIMAntiSpamOption() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                                                }

                                                                @Override
                                                                public String getYidunAntiCheating() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setYidunAntiCheating(String s) {

                                                                }

                                                                @Override
                                                                public String getCallbackExtension() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public boolean isDeleted() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public long getServerId() {
                                                                    return 0;
                                                                }

                                                                // Ignored, as in every entry here; a resend sets
                                                                // sending, but getStatus still returns success.
                                                                @Override
                                                                public void setStatus(MsgStatusEnum msgStatusEnum) {

                                                                }

                                                                @Override
                                                                public CustomMessageConfig getConfig() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setConfig(CustomMessageConfig customMessageConfig) {

                                                                }

                                                                @Override
                                                                public String getPushContent() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setPushContent(String s) {

                                                                }

                                                                @Override
                                                                public String getEnv() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setEnv(String s) {

                                                                }

                                                                @Override
                                                                public void setForceUploadFile(boolean b) {

                                                                }

                                                                @Override
                                                                public int getSubtype() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public void setSubtype(int subtype) {

                                                                }

                                                                @Override
                                                                public boolean hasSendAck() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public void setClientAntiSpam(boolean b) {

                                                                }

                                                                @Override
                                                                public boolean isThread() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public MsgThreadOption getThreadOption() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setThreadOption(IMMessage iMessage) {

                                                                }

                                                                @Override
                                                                public void setSessionUpdate(boolean b) {

                                                                }

                                                                @Override
                                                                public boolean isSessionUpdate() {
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
                                                                public int getTeamMsgAckCount() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public int getTeamMsgUnAckCount() {
                                                                    return 0;
                                                                }

                                                                // null attachment status for images, unlike the
                                                                // audio, video and file entries, which report
                                                                // transferred.
                                                                @Override
                                                                public AttachStatusEnum getAttachStatus() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setAttachStatus(AttachStatusEnum attachStatus) {

                                                                }

                                                                @Override
                                                                public void setFromAccount(String fromAccount) {

                                                                }

                                                                @Override
                                                                public void setAttachment(MsgAttachment attachment) {

                                                                }

                                                                // null, so this entry never satisfies onMsgSend's
                                                                // account check.
                                                                @Override
                                                                public String getSessionId() {
                                                                    return null;
                                                                }

                                                                // null; copying is not offered for images, so
                                                                // onCopyMessageItem never reads this.
                                                                @Override
                                                                public String getContent() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public String getFromAccount() {
                                                                    return null;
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
                                                                public String getAttachStr() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public Map<String, Object> getRemoteExtension() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setRemoteExtension(Map<String, Object> map) {

                                                                }

                                                                @Override
                                                                public Map<String, Object> getLocalExtension() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setLocalExtension(Map<String, Object> map) {

                                                                }

                                                                @Override
                                                                public Map<String, Object> getPushPayload() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setPushPayload(Map<String, Object> map) {

                                                                }

                                                                @Override
                                                                public boolean isTheSame(IMMessage imMessage) {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public long getQuickCommentUpdateTime() {
                                                                    return 0;
                                                                }
                                                            };
                                                            imlist.add(imMessage);
                                                        }else{
                                                        // Incoming image entry for sender ids of 18 or more
                                                        // characters. Its getAttachment always builds the
                                                        // url as getHisPic() + url plus the nmcId and
                                                        // preview parameters, with no http check.
                                                        IMMessage imMessage = new IMMessage() {
                                                            @Override
                                                            public String getUuid() {
                                                                return finalMsgid;
                                                            }

                                                            @Override
                                                            public SessionTypeEnum getSessionType() {
                                                                return SessionTypeEnum.P2P;
                                                            }

                                                            // In: receiveReceiptCheck accepts P2P In images only
                                                            // up to isRemoteRead, which returns false below.
                                                            @Override
                                                            public MsgDirectionEnum getDirect() {
                                                                return MsgDirectionEnum.In;
                                                            }

                                                            @Override
                                                            public long getTime() {
                                                                return Long.parseLong(sendTimeMillis);
                                                            }

                                                            @Override
                                                            public MsgStatusEnum getStatus() {
                                                                return MsgStatusEnum.success;
                                                            }

                                                            @Override
                                                            public MsgTypeEnum getMsgType() {
                                                                return MsgTypeEnum.image;
                                                            }

                                                            // Same required keys and empty local path as the Out
                                                            // image; a missing h, w, name, url, ext or md5 gives
                                                            // a null attachment after the exception is logged.
                                                            @Override
                                                            public MsgAttachment getAttachment() {
                                                                try {
                                                                    JSONObject obx = new JSONObject(finalBody);
                                                                    ImageAttachment imageAttachment = new ImageAttachment();
                                                                    imageAttachment.setHeight(obx.getInt("h"));
                                                                    imageAttachment.setWidth(obx.getInt("w"));
                                                                    imageAttachment.setDisplayName(obx.getString("name"));
                                                                    imageAttachment.setUrl(NimUIKit.getHisPic() + obx.getString("url") + "&nmcId=" + NimUIKit.getNmcId()+"&preview=true");
                                                                    imageAttachment.setExtension(obx.getString("ext"));
                                                                    imageAttachment.setMd5(obx.getString("md5"));
                                                                    imageAttachment.setPath("");
                                                                    return imageAttachment;
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    return null;
                                                                }
                                                            }

                                                            @Override
                                                            public boolean isRemoteRead() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public void setContent(String s) {

                                                            }

                                                            @Override
                                                            public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                                            }

                                                            @Override
                                                            public boolean isInBlackList() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public Boolean isChecked() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setChecked(Boolean aBoolean) {

                                                            }

                                                            @Override
                                                            public MemberPushOption getMemberPushOption() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setMemberPushOption(MemberPushOption memberPushOption) {

                                                            }

                                                            @Override
                                                            public NIMAntiSpamOption getNIMAntiSpamOption() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                                            }

                                                            @Override
                                                            public String getYidunAntiCheating() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setYidunAntiCheating(String s) {

                                                            }

                                                            @Override
                                                            public String getCallbackExtension() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public boolean isDeleted() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public long getServerId() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public void setStatus(MsgStatusEnum msgStatusEnum) {

                                                            }

                                                            @Override
                                                            public CustomMessageConfig getConfig() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setConfig(CustomMessageConfig customMessageConfig) {

                                                            }

                                                            @Override
                                                            public String getPushContent() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setPushContent(String s) {

                                                            }

                                                            @Override
                                                            public String getEnv() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setEnv(String s) {

                                                            }

                                                            @Override
                                                            public void setForceUploadFile(boolean b) {

                                                            }

                                                            @Override
                                                            public int getSubtype() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public void setSubtype(int subtype) {

                                                            }

                                                            @Override
                                                            public boolean hasSendAck() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public void setClientAntiSpam(boolean b) {

                                                            }

                                                            @Override
                                                            public boolean isThread() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public MsgThreadOption getThreadOption() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setThreadOption(IMMessage iMessage) {

                                                            }

                                                            @Override
                                                            public void setSessionUpdate(boolean b) {

                                                            }

                                                            @Override
                                                            public boolean isSessionUpdate() {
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
                                                            public int getTeamMsgAckCount() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public int getTeamMsgUnAckCount() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public AttachStatusEnum getAttachStatus() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setAttachStatus(AttachStatusEnum attachStatus) {

                                                            }

                                                            @Override
                                                            public void setFromAccount(String s) {

                                                            }

                                                            @Override
                                                            public void setAttachment(MsgAttachment attachment) {

                                                            }

                                                            @Override
                                                            public String getSessionId() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public String getContent() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public String getFromAccount() {
                                                                return null;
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
                                                            public String getAttachStr() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public Map<String, Object> getRemoteExtension() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setRemoteExtension(Map<String, Object> map) {

                                                            }

                                                            @Override
                                                            public Map<String, Object> getLocalExtension() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setLocalExtension(Map<String, Object> map) {

                                                            }

                                                            @Override
                                                            public Map<String, Object> getPushPayload() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setPushPayload(Map<String, Object> map) {

                                                            }

                                                            @Override
                                                            public boolean isTheSame(IMMessage imMessage) {
                                                                return false;
                                                            }

                                                            @Override
                                                            public long getQuickCommentUpdateTime() {
                                                                return 0;
                                                            }
                                                        };
                                                        imlist.add(imMessage);
                                                    }
                                                    } else if ("2".equals(type)) {
                                                        // Audio entries split the same way; they report read
                                                        // status and transferred attachments, which the
                                                        // long-press voice-to-text entry relies on.
                                                        if(hisAgentCode.length()<18) {
                                                            // Read-only audio message whose content is the
                                                            // body's fileId and whose attachment is rebuilt from
                                                            // the body on each call.
                                                            IMMessage imMessage = new IMMessage() {
                                                                @Override
                                                                public String getUuid() {
                                                                    return finalMsgid;
                                                                }

                                                                @Override
                                                                public SessionTypeEnum getSessionType() {
                                                                    return SessionTypeEnum.P2P;
                                                                }

                                                                // Out; the first direction check in
                                                                // longClickItemVoidToText then looks at the
                                                                // attachment status, which is transferred here.
                                                                @Override
                                                                public MsgDirectionEnum getDirect() {
                                                                    return MsgDirectionEnum.Out;
                                                                }

                                                                @Override
                                                                public long getTime() {
                                                                    return Long.parseLong(sendTimeMillis);
                                                                }

                                                                // read rather than success, so onVoiceToText's
                                                                // mark-as-read step is skipped for this Out entry.
                                                                @Override
                                                                public MsgStatusEnum getStatus() {
                                                                    return MsgStatusEnum.read;
                                                                }

                                                                // audio is the only type for which
                                                                // prepareDialogItems adds an entry, the
                                                                // voice-to-text one.
                                                                @Override
                                                                public MsgTypeEnum getMsgType() {
                                                                    return MsgTypeEnum.audio;
                                                                }

                                                                @Override
                                                                public void setStatus(MsgStatusEnum status) {

                                                                }

                                                                @Override
                                                                public void setContent(String content) {

                                                                }

                                                                // transferred passes the Out check in
                                                                // longClickItemVoidToText, so a long press offers
                                                                // voice-to-text here whenever long clicks are
                                                                // enabled.
                                                                @Override
                                                                public AttachStatusEnum getAttachStatus() {
                                                                    return AttachStatusEnum.transferred;
                                                                }

                                                                @Override
                                                                public void setAttachStatus(AttachStatusEnum attachStatus) {

                                                                }

                                                                @Override
                                                                public void setFromAccount(String fromAccount) {

                                                                }

                                                                @Override
                                                                public void setAttachment(MsgAttachment attachment) {

                                                                }

                                                                @Override
                                                                public boolean isRemoteRead() {
                                                                    return false;
                                                                }

                                                                // The body's fileId. longClickItemVoidToText uses
                                                                // getContent() both as the fileId and as the textMap
                                                                // key.
                                                                @Override
                                                                public String getContent() {
                                                                    return com.alibaba.fastjson.JSONObject.parseObject(finalBody).getString("fileId");
                                                                }

                                                                @Override
                                                                public String getPushContent() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setPushContent(String s) {

                                                                }

                                                                @Override
                                                                public String getCallbackExtension() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                                                }

                                                                @Override
                                                                public boolean isInBlackList() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public Boolean isChecked() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setChecked(Boolean aBoolean) {

                                                                }

                                                                @Override
                                                                public MemberPushOption getMemberPushOption() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setMemberPushOption(MemberPushOption memberPushOption) {

                                                                }

                                                                @Override
                                                                public NIMAntiSpamOption getNIMAntiSpamOption() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                                                }

                                                                @Override
                                                                public String getYidunAntiCheating() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setYidunAntiCheating(String s) {

                                                                }

                                                                @Override
                                                                public Map<String, Object> getPushPayload() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setPushPayload(Map<String, Object> map) {

                                                                }

                                                                @Override
                                                                public boolean isTheSame(IMMessage message) {
                                                                    return false;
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
                                                                public String getFromNick() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public int getFromClientType() {
                                                                    return 0;
                                                                }

                                                                // Fresh AudioAttachment per call with an empty
                                                                // display name. url, ext, md5, dur and size are
                                                                // required; dur and size are read as longs and
                                                                // passed on unchanged, so dur 3500 stays 3500. The
                                                                // url follows the same http rule as the Out image
                                                                // entry.
                                                                @Override
                                                                public MsgAttachment getAttachment() {
                                                                    try {
                                                                        JSONObject obx = new JSONObject(finalBody);
                                                                        AudioAttachment audioAttachment = new AudioAttachment();
                                                                        audioAttachment.setDisplayName("");
                                                                        if(obx.getString("url").contains("http")){
                                                                            audioAttachment.setUrl(obx.getString("url"));
                                                                        }else {
                                                                            audioAttachment.setUrl(NimUIKit.getHisPic() + obx.getString("url") + "&nmcId=" + NimUIKit.getNmcId()+"&preview=true");
                                                                        }
                                                                        audioAttachment.setExtension(obx.getString("ext"));
                                                                        audioAttachment.setMd5(obx.getString("md5"));
                                                                        audioAttachment.setDuration(obx.getLong("dur"));
                                                                        audioAttachment.setSize(obx.getLong("size"));
                                                                        audioAttachment.setPath("");
                                                                        return audioAttachment;
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                        return null;
                                                                    }
                                                                }

                                                                @Override
                                                                public String getAttachStr() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public Map<String, Object> getRemoteExtension() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setRemoteExtension(Map<String, Object> map) {

                                                                }

                                                                @Override
                                                                public Map<String, Object> getLocalExtension() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setLocalExtension(Map<String, Object> map) {

                                                                }

                                                                @Override
                                                                public CustomMessageConfig getConfig() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setConfig(CustomMessageConfig customMessageConfig) {

                                                                }

                                                                @Override
                                                                public boolean isDeleted() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public long getServerId() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public String getEnv() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setEnv(String s) {

                                                                }

                                                                @Override
                                                                public void setForceUploadFile(boolean b) {

                                                                }

                                                                @Override
                                                                public int getSubtype() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public void setSubtype(int subtype) {

                                                                }

                                                                @Override
                                                                public boolean hasSendAck() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public void setClientAntiSpam(boolean b) {

                                                                }

                                                                @Override
                                                                public boolean isThread() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public MsgThreadOption getThreadOption() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setThreadOption(IMMessage iMessage) {

                                                                }

                                                                @Override
                                                                public void setSessionUpdate(boolean b) {

                                                                }

                                                                @Override
                                                                public boolean isSessionUpdate() {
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
                                                                public int getTeamMsgAckCount() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public int getTeamMsgUnAckCount() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public long getQuickCommentUpdateTime() {
                                                                    return 0;
                                                                }
                                                            };

                                                            imlist.add(imMessage);
                                                        }else{
                                                        // Incoming audio entry; same content, status and
                                                        // attachment status as the Out one, but
                                                        // getAttachment always prefixes the url with
                                                        // getHisPic() and the nmcId and preview parameters.
                                                        IMMessage imMessage = new IMMessage() {
                                                            @Override
                                                            public String getUuid() {
                                                                return finalMsgid;
                                                            }

                                                            @Override
                                                            public SessionTypeEnum getSessionType() {
                                                                return SessionTypeEnum.P2P;
                                                            }

                                                            // In; the second direction check in
                                                            // longClickItemVoidToText applies and passes,
                                                            // because the attachment status is transferred.
                                                            @Override
                                                            public MsgDirectionEnum getDirect() {
                                                                return MsgDirectionEnum.In;
                                                            }

                                                            @Override
                                                            public long getTime() {
                                                                return Long.parseLong(sendTimeMillis);
                                                            }

                                                            // read; onVoiceToText only changes Out messages, so
                                                            // incoming audio is left as it is there.
                                                            @Override
                                                            public MsgStatusEnum getStatus() {
                                                                return MsgStatusEnum.read;
                                                            }

                                                            @Override
                                                            public MsgTypeEnum getMsgType() {
                                                                return MsgTypeEnum.audio;
                                                            }

                                                            @Override
                                                            public void setStatus(MsgStatusEnum status) {

                                                            }

                                                            @Override
                                                            public void setContent(String content) {

                                                            }

                                                            @Override
                                                            public AttachStatusEnum getAttachStatus() {
                                                                return AttachStatusEnum.transferred;
                                                            }

                                                            @Override
                                                            public void setAttachStatus(AttachStatusEnum attachStatus) {

                                                            }

                                                            @Override
                                                            public void setFromAccount(String fromAccount) {

                                                            }

                                                            @Override
                                                            public void setAttachment(MsgAttachment attachment) {

                                                            }

                                                            @Override
                                                            public boolean isRemoteRead() {
                                                                return false;
                                                            }

                                                            // Same fileId lookup as the Out audio entry.
                                                            // fastjson returns null when fileId is absent, and
                                                            // that null would then be both the fileId sent and
                                                            // the textMap key.
                                                            @Override
                                                            public String getContent() {
                                                                return com.alibaba.fastjson.JSONObject.parseObject(finalBody).getString("fileId");
                                                            }

                                                            @Override
                                                            public String getPushContent() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setPushContent(String s) {

                                                            }

                                                            @Override
                                                            public String getCallbackExtension() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                                            }

                                                            @Override
                                                            public boolean isInBlackList() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public Boolean isChecked() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setChecked(Boolean aBoolean) {

                                                            }

                                                            @Override
                                                            public MemberPushOption getMemberPushOption() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setMemberPushOption(MemberPushOption memberPushOption) {

                                                            }

                                                            @Override
                                                            public NIMAntiSpamOption getNIMAntiSpamOption() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                                            }

                                                            @Override
                                                            public String getYidunAntiCheating() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setYidunAntiCheating(String s) {

                                                            }

                                                            @Override
                                                            public Map<String, Object> getPushPayload() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setPushPayload(Map<String, Object> map) {

                                                            }

                                                            @Override
                                                            public boolean isTheSame(IMMessage message) {
                                                                return false;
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
                                                            public String getFromNick() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public int getFromClientType() {
                                                                return 0;
                                                            }

                                                            // Same required keys as the Out audio entry, url,
                                                            // ext, md5, dur and size; a missing one yields a
                                                            // null attachment after the exception is logged.
                                                            @Override
                                                            public MsgAttachment getAttachment() {
                                                                try {
                                                                    JSONObject obx = new JSONObject(finalBody);
                                                                    AudioAttachment audioAttachment = new AudioAttachment();
                                                                    audioAttachment.setDisplayName("");
                                                                    audioAttachment.setUrl(NimUIKit.getHisPic() + obx.getString("url") + "&nmcId=" + NimUIKit.getNmcId()+"&preview=true");
                                                                    audioAttachment.setExtension(obx.getString("ext"));
                                                                    audioAttachment.setMd5(obx.getString("md5"));
                                                                    audioAttachment.setDuration(obx.getLong("dur"));
                                                                    audioAttachment.setPath("");
                                                                    audioAttachment.setSize(obx.getLong("size"));
                                                                    return audioAttachment;
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    return null;
                                                                }
                                                            }

                                                            @Override
                                                            public String getAttachStr() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public Map<String, Object> getRemoteExtension() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setRemoteExtension(Map<String, Object> map) {

                                                            }

                                                            @Override
                                                            public Map<String, Object> getLocalExtension() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setLocalExtension(Map<String, Object> map) {

                                                            }

                                                            @Override
                                                            public CustomMessageConfig getConfig() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setConfig(CustomMessageConfig customMessageConfig) {

                                                            }

                                                            @Override
                                                            public boolean isDeleted() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public long getServerId() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public String getEnv() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setEnv(String s) {

                                                            }

                                                            @Override
                                                            public void setForceUploadFile(boolean b) {

                                                            }

                                                            @Override
                                                            public int getSubtype() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public void setSubtype(int subtype) {

                                                            }

                                                            @Override
                                                            public boolean hasSendAck() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public void setClientAntiSpam(boolean b) {

                                                            }

                                                            @Override
                                                            public boolean isThread() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public MsgThreadOption getThreadOption() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setThreadOption(IMMessage iMessage) {

                                                            }

                                                            @Override
                                                            public void setSessionUpdate(boolean b) {

                                                            }

                                                            @Override
                                                            public boolean isSessionUpdate() {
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
                                                            public int getTeamMsgAckCount() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public int getTeamMsgUnAckCount() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public long getQuickCommentUpdateTime() {
                                                                return 0;
                                                            }
                                                        };
                                                        imlist.add(imMessage);
                                                    }
                                                    } else if ("3".equals(type)) {
                                                        // Video entries split the same way; they report read
                                                        // status and transferred attachments and carry no
                                                        // text.
                                                        if(hisAgentCode.length()<18) {
                                                            // Read-only video message built from the body's w,
                                                            // h, url, ext, md5, dur and size.
                                                            IMMessage videoMessage = new IMMessage() {
                                                                @Override
                                                                public String getUuid() {
                                                                    return finalMsgid;
                                                                }

                                                                @Override
                                                                public SessionTypeEnum getSessionType() {
                                                                    return SessionTypeEnum.P2P;
                                                                }

                                                                // Out; sendReceiptCheck looks only at direction and
                                                                // type, so this video can be chosen for the receipt
                                                                // despite its read status.
                                                                @Override
                                                                public MsgDirectionEnum getDirect() {
                                                                    return MsgDirectionEnum.Out;
                                                                }

                                                                @Override
                                                                public long getTime() {
                                                                    return Long.parseLong(sendTimeMillis);
                                                                }

                                                                // read status; video is not audio, so neither the
                                                                // voice-to-text entry nor onVoiceToText involves it.
                                                                @Override
                                                                public MsgStatusEnum getStatus() {
                                                                    return MsgStatusEnum.read;
                                                                }

                                                                // video gets no copy, voice-to-text or ear-phone
                                                                // entry from the long-press helpers.
                                                                @Override
                                                                public MsgTypeEnum getMsgType() {
                                                                    return MsgTypeEnum.video;
                                                                }

                                                                @Override
                                                                public void setStatus(MsgStatusEnum status) {

                                                                }

                                                                @Override
                                                                public void setContent(String content) {

                                                                }

                                                                // transferred, like the audio and file entries.
                                                                @Override
                                                                public AttachStatusEnum getAttachStatus() {
                                                                    return AttachStatusEnum.transferred;
                                                                }

                                                                @Override
                                                                public void setAttachStatus(AttachStatusEnum attachStatus) {

                                                                }

                                                                @Override
                                                                public void setFromAccount(String fromAccount) {

                                                                }

                                                                @Override
                                                                public void setAttachment(MsgAttachment attachment) {

                                                                }

                                                                @Override
                                                                public boolean isRemoteRead() {
                                                                    return false;
                                                                }

                                                                // null content; the video is described only by its
                                                                // attachment.
                                                                @Override
                                                                public String getContent() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public String getPushContent() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setPushContent(String s) {

                                                                }

                                                                @Override
                                                                public String getCallbackExtension() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                                                }

                                                                @Override
                                                                public boolean isInBlackList() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public Boolean isChecked() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setChecked(Boolean aBoolean) {

                                                                }

                                                                @Override
                                                                public MemberPushOption getMemberPushOption() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setMemberPushOption(MemberPushOption memberPushOption) {

                                                                }

                                                                @Override
                                                                public NIMAntiSpamOption getNIMAntiSpamOption() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                                                }

                                                                @Override
                                                                public String getYidunAntiCheating() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setYidunAntiCheating(String s) {

                                                                }

                                                                @Override
                                                                public Map<String, Object> getPushPayload() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setPushPayload(Map<String, Object> map) {

                                                                }

                                                                @Override
                                                                public boolean isTheSame(IMMessage message) {
                                                                    return false;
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
                                                                public String getFromNick() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public int getFromClientType() {
                                                                    return 0;
                                                                }

                                                                // Width and height come from w and h; if any of the
                                                                // seven required keys is missing the exception is
                                                                // logged and the attachment is null. The url follows
                                                                // the http rule of the Out image entry.
                                                                @Override
                                                                public MsgAttachment getAttachment() {
                                                                    try {
                                                                        JSONObject obx = new JSONObject(finalBody);
                                                                        VideoAttachment videoAttachment = new VideoAttachment();
                                                                        videoAttachment.setDisplayName("");
                                                                        videoAttachment.setWidth(obx.getInt("w"));
                                                                        videoAttachment.setHeight(obx.getInt("h"));
                                                                        if(obx.getString("url").contains("http")){
                                                                            videoAttachment.setUrl(obx.getString("url"));
                                                                        }else {
                                                                            videoAttachment.setUrl(NimUIKit.getHisPic() + obx.getString("url") + "&nmcId=" + NimUIKit.getNmcId()+"&preview=true");
                                                                        }
                                                                        videoAttachment.setExtension(obx.getString("ext"));
                                                                        videoAttachment.setMd5(obx.getString("md5"));
                                                                        videoAttachment.setDuration(obx.getLong("dur"));
                                                                        videoAttachment.setSize(obx.getLong("size"));
                                                                        videoAttachment.setPath("");
                                                                        return videoAttachment;
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                        return null;
                                                                    }
                                                                }

                                                                @Override
                                                                public String getAttachStr() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public Map<String, Object> getRemoteExtension() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setRemoteExtension(Map<String, Object> map) {

                                                                }

                                                                @Override
                                                                public Map<String, Object> getLocalExtension() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setLocalExtension(Map<String, Object> map) {

                                                                }

                                                                @Override
                                                                public CustomMessageConfig getConfig() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setConfig(CustomMessageConfig customMessageConfig) {

                                                                }

                                                                @Override
                                                                public boolean isDeleted() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public long getServerId() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public String getEnv() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setEnv(String s) {

                                                                }

                                                                @Override
                                                                public void setForceUploadFile(boolean b) {

                                                                }

                                                                @Override
                                                                public int getSubtype() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public void setSubtype(int subtype) {

                                                                }

                                                                @Override
                                                                public boolean hasSendAck() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public void setClientAntiSpam(boolean b) {

                                                                }

                                                                @Override
                                                                public boolean isThread() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public MsgThreadOption getThreadOption() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setThreadOption(IMMessage iMessage) {

                                                                }

                                                                @Override
                                                                public void setSessionUpdate(boolean b) {

                                                                }

                                                                @Override
                                                                public boolean isSessionUpdate() {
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
                                                                public int getTeamMsgAckCount() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public int getTeamMsgUnAckCount() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public long getQuickCommentUpdateTime() {
                                                                    return 0;
                                                                }
                                                            };

                                                            imlist.add(videoMessage);
                                                        }else{
                                                        // Incoming video entry; its url is always built from
                                                        // getHisPic(), the body's url and the nmcId and
                                                        // preview parameters.
                                                        IMMessage videoMessage = new IMMessage() {
                                                            @Override
                                                            public String getUuid() {
                                                                return finalMsgid;
                                                            }

                                                            @Override
                                                            public SessionTypeEnum getSessionType() {
                                                                return SessionTypeEnum.P2P;
                                                            }

                                                            @Override
                                                            public MsgDirectionEnum getDirect() {
                                                                return MsgDirectionEnum.In;
                                                            }

                                                            @Override
                                                            public long getTime() {
                                                                return Long.parseLong(sendTimeMillis);
                                                            }

                                                            @Override
                                                            public MsgStatusEnum getStatus() {
                                                                return MsgStatusEnum.read;
                                                            }

                                                            @Override
                                                            public MsgTypeEnum getMsgType() {
                                                                return MsgTypeEnum.video;
                                                            }

                                                            @Override
                                                            public void setStatus(MsgStatusEnum status) {

                                                            }

                                                            @Override
                                                            public void setContent(String content) {

                                                            }

                                                            @Override
                                                            public AttachStatusEnum getAttachStatus() {
                                                                return AttachStatusEnum.transferred;
                                                            }

                                                            @Override
                                                            public void setAttachStatus(AttachStatusEnum attachStatus) {

                                                            }

                                                            @Override
                                                            public void setFromAccount(String fromAccount) {

                                                            }

                                                            @Override
                                                            public void setAttachment(MsgAttachment attachment) {

                                                            }

                                                            @Override
                                                            public boolean isRemoteRead() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public String getContent() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public String getPushContent() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setPushContent(String s) {

                                                            }

                                                            @Override
                                                            public String getCallbackExtension() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                                            }

                                                            @Override
                                                            public boolean isInBlackList() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public Boolean isChecked() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setChecked(Boolean aBoolean) {

                                                            }

                                                            @Override
                                                            public MemberPushOption getMemberPushOption() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setMemberPushOption(MemberPushOption memberPushOption) {

                                                            }

                                                            @Override
                                                            public NIMAntiSpamOption getNIMAntiSpamOption() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                                            }

                                                            @Override
                                                            public String getYidunAntiCheating() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setYidunAntiCheating(String s) {

                                                            }

                                                            @Override
                                                            public Map<String, Object> getPushPayload() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setPushPayload(Map<String, Object> map) {

                                                            }

                                                            @Override
                                                            public boolean isTheSame(IMMessage message) {
                                                                return false;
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
                                                            public String getFromNick() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public int getFromClientType() {
                                                                return 0;
                                                            }

                                                            // Same keys as the Out video; only the url
                                                            // construction differs.
                                                            @Override
                                                            public MsgAttachment getAttachment() {
                                                                try {
                                                                    JSONObject obx = new JSONObject(finalBody);
                                                                    VideoAttachment videoAttachment = new VideoAttachment();
                                                                    videoAttachment.setDisplayName("");
                                                                    videoAttachment.setWidth(obx.getInt("w"));
                                                                    videoAttachment.setHeight(obx.getInt("h"));
                                                                    videoAttachment.setUrl(NimUIKit.getHisPic() + obx.getString("url") + "&nmcId=" + NimUIKit.getNmcId()+"&preview=true");
                                                                    videoAttachment.setExtension(obx.getString("ext"));
                                                                    videoAttachment.setMd5(obx.getString("md5"));
                                                                    videoAttachment.setDuration(obx.getLong("dur"));
                                                                    videoAttachment.setSize(obx.getLong("size"));
                                                                    videoAttachment.setPath("");
                                                                    return videoAttachment;
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    return null;
                                                                }
                                                            }

                                                            @Override
                                                            public String getAttachStr() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public Map<String, Object> getRemoteExtension() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setRemoteExtension(Map<String, Object> map) {

                                                            }

                                                            @Override
                                                            public Map<String, Object> getLocalExtension() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setLocalExtension(Map<String, Object> map) {

                                                            }

                                                            @Override
                                                            public CustomMessageConfig getConfig() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setConfig(CustomMessageConfig customMessageConfig) {

                                                            }

                                                            @Override
                                                            public boolean isDeleted() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public long getServerId() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public String getEnv() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setEnv(String s) {

                                                            }

                                                            @Override
                                                            public void setForceUploadFile(boolean b) {

                                                            }

                                                            @Override
                                                            public int getSubtype() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public void setSubtype(int subtype) {

                                                            }

                                                            @Override
                                                            public boolean hasSendAck() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public void setClientAntiSpam(boolean b) {

                                                            }

                                                            @Override
                                                            public boolean isThread() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public MsgThreadOption getThreadOption() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setThreadOption(IMMessage iMessage) {

                                                            }

                                                            @Override
                                                            public void setSessionUpdate(boolean b) {

                                                            }

                                                            @Override
                                                            public boolean isSessionUpdate() {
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
                                                            public int getTeamMsgAckCount() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public int getTeamMsgUnAckCount() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public long getQuickCommentUpdateTime() {
                                                                return 0;
                                                            }
                                                        };

                                                        imlist.add(videoMessage);
                                                    }
                                                    } else if ("6".equals(type)) {
                                                        // File entries split the same way; their message
                                                        // type is undef, so none of the type checks in the
                                                        // long-press helpers matches them.
                                                        if(hisAgentCode.length()<18) {
                                                            // Read-only file message built from the body's name,
                                                            // url, ext, md5 and size.
                                                            IMMessage fileMessage = new IMMessage() {
                                                                @Override
                                                                public String getUuid() {
                                                                    return finalMsgid;
                                                                }

                                                                @Override
                                                                public SessionTypeEnum getSessionType() {
                                                                    return SessionTypeEnum.P2P;
                                                                }

                                                                @Override
                                                                public MsgDirectionEnum getDirect() {
                                                                    return MsgDirectionEnum.Out;
                                                                }

                                                                @Override
                                                                public long getTime() {
                                                                    return Long.parseLong(sendTimeMillis);
                                                                }

                                                                // read; an Out file entry is never in fail state, so
                                                                // a failed-button tap checks its attachment's path
                                                                // and thumb path before offering a re-download,
                                                                // instead of resending.
                                                                @Override
                                                                public MsgStatusEnum getStatus() {
                                                                    return MsgStatusEnum.read;
                                                                }

                                                                // undef rather than a file type; prepareDialogItems
                                                                // and longClickItemCopy both pass it by.
                                                                @Override
                                                                public MsgTypeEnum getMsgType() {
                                                                    return MsgTypeEnum.undef;
                                                                }

                                                                @Override
                                                                public void setStatus(MsgStatusEnum status) {

                                                                }

                                                                @Override
                                                                public void setContent(String content) {

                                                                }

                                                                @Override
                                                                public AttachStatusEnum getAttachStatus() {
                                                                    return AttachStatusEnum.transferred;
                                                                }

                                                                @Override
                                                                public void setAttachStatus(AttachStatusEnum attachStatus) {

                                                                }

                                                                @Override
                                                                public void setFromAccount(String fromAccount) {

                                                                }

                                                                @Override
                                                                public void setAttachment(MsgAttachment attachment) {

                                                                }

                                                                @Override
                                                                public boolean isRemoteRead() {
                                                                    return false;
                                                                }

                                                                // null content; copying is never offered for undef
                                                                // messages.
                                                                @Override
                                                                public String getContent() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public String getPushContent() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setPushContent(String s) {

                                                                }

                                                                @Override
                                                                public String getCallbackExtension() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                                                }

                                                                @Override
                                                                public boolean isInBlackList() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public Boolean isChecked() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setChecked(Boolean aBoolean) {

                                                                }

                                                                @Override
                                                                public MemberPushOption getMemberPushOption() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setMemberPushOption(MemberPushOption memberPushOption) {

                                                                }

                                                                @Override
                                                                public NIMAntiSpamOption getNIMAntiSpamOption() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                                                }

                                                                @Override
                                                                public String getYidunAntiCheating() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setYidunAntiCheating(String s) {

                                                                }

                                                                @Override
                                                                public Map<String, Object> getPushPayload() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setPushPayload(Map<String, Object> map) {

                                                                }

                                                                @Override
                                                                public boolean isTheSame(IMMessage message) {
                                                                    return false;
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
                                                                public String getFromNick() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public int getFromClientType() {
                                                                    return 0;
                                                                }

                                                                // New FileAttachment on each call, with the display
                                                                // name from name and the size read as a long; no
                                                                // path is set here. The url uses the http rule of
                                                                // the Out image entry.
                                                                @Override
                                                                public MsgAttachment getAttachment() {
                                                                    try {
                                                                        JSONObject obx = new JSONObject(finalBody);
                                                                        FileAttachment fileAttachment = new FileAttachment();
                                                                        fileAttachment.setDisplayName(obx.getString("name"));
                                                                        if(obx.getString("url").contains("http")){
                                                                            fileAttachment.setUrl(obx.getString("url"));
                                                                        }else {
                                                                            fileAttachment.setUrl(NimUIKit.getHisPic() + obx.getString("url") + "&nmcId=" + NimUIKit.getNmcId()+"&preview=true");
                                                                        }
                                                                        fileAttachment.setExtension(obx.getString("ext"));
                                                                        fileAttachment.setMd5(obx.getString("md5"));
                                                                        fileAttachment.setSize(obx.getLong("size"));
                                                                        return fileAttachment;
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                        return null;
                                                                    }
                                                                }

                                                                @Override
                                                                public String getAttachStr() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public Map<String, Object> getRemoteExtension() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setRemoteExtension(Map<String, Object> map) {

                                                                }

                                                                @Override
                                                                public Map<String, Object> getLocalExtension() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setLocalExtension(Map<String, Object> map) {

                                                                }

                                                                @Override
                                                                public CustomMessageConfig getConfig() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setConfig(CustomMessageConfig customMessageConfig) {

                                                                }

                                                                @Override
                                                                public boolean isDeleted() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public long getServerId() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public String getEnv() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setEnv(String s) {

                                                                }

                                                                @Override
                                                                public void setForceUploadFile(boolean b) {

                                                                }

                                                                @Override
                                                                public int getSubtype() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public void setSubtype(int subtype) {

                                                                }

                                                                @Override
                                                                public boolean hasSendAck() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public void setClientAntiSpam(boolean b) {

                                                                }

                                                                @Override
                                                                public boolean isThread() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public MsgThreadOption getThreadOption() {
                                                                    return null;
                                                                }

                                                                @Override
                                                                public void setThreadOption(IMMessage iMessage) {

                                                                }

                                                                @Override
                                                                public void setSessionUpdate(boolean b) {

                                                                }

                                                                @Override
                                                                public boolean isSessionUpdate() {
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
                                                                public int getTeamMsgAckCount() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public int getTeamMsgUnAckCount() {
                                                                    return 0;
                                                                }

                                                                @Override
                                                                public long getQuickCommentUpdateTime() {
                                                                    return 0;
                                                                }
                                                            };

                                                            imlist.add(fileMessage);
                                                        }else{
                                                        // Incoming file entry; the same as the Out file
                                                        // entry except for direction and the url, which is
                                                        // always prefixed with getHisPic() and the nmcId and
                                                        // preview parameters.
                                                        IMMessage fileMessage = new IMMessage() {
                                                            @Override
                                                            public String getUuid() {
                                                                return finalMsgid;
                                                            }

                                                            @Override
                                                            public SessionTypeEnum getSessionType() {
                                                                return SessionTypeEnum.P2P;
                                                            }

                                                            // In: a failed-button tap on it always opens the
                                                            // re-download dialog, and OK then downloads, because
                                                            // getAttachment returns a FileAttachment whenever
                                                            // the body parses.
                                                            @Override
                                                            public MsgDirectionEnum getDirect() {
                                                                return MsgDirectionEnum.In;
                                                            }

                                                            @Override
                                                            public long getTime() {
                                                                return Long.parseLong(sendTimeMillis);
                                                            }

                                                            @Override
                                                            public MsgStatusEnum getStatus() {
                                                                return MsgStatusEnum.read;
                                                            }

                                                            @Override
                                                            public MsgTypeEnum getMsgType() {
                                                                return MsgTypeEnum.undef;
                                                            }

                                                            @Override
                                                            public void setStatus(MsgStatusEnum status) {

                                                            }

                                                            @Override
                                                            public void setContent(String content) {

                                                            }

                                                            @Override
                                                            public AttachStatusEnum getAttachStatus() {
                                                                return AttachStatusEnum.transferred;
                                                            }

                                                            @Override
                                                            public void setAttachStatus(AttachStatusEnum attachStatus) {

                                                            }

                                                            @Override
                                                            public void setFromAccount(String fromAccount) {

                                                            }

                                                            @Override
                                                            public void setAttachment(MsgAttachment attachment) {

                                                            }

                                                            @Override
                                                            public boolean isRemoteRead() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public String getContent() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public String getPushContent() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setPushContent(String s) {

                                                            }

                                                            @Override
                                                            public String getCallbackExtension() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                                            }

                                                            @Override
                                                            public boolean isInBlackList() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public Boolean isChecked() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setChecked(Boolean aBoolean) {

                                                            }

                                                            @Override
                                                            public MemberPushOption getMemberPushOption() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setMemberPushOption(MemberPushOption memberPushOption) {

                                                            }

                                                            @Override
                                                            public NIMAntiSpamOption getNIMAntiSpamOption() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                                            }

                                                            @Override
                                                            public String getYidunAntiCheating() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setYidunAntiCheating(String s) {

                                                            }

                                                            @Override
                                                            public Map<String, Object> getPushPayload() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setPushPayload(Map<String, Object> map) {

                                                            }

                                                            @Override
                                                            public boolean isTheSame(IMMessage message) {
                                                                return false;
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
                                                            public String getFromNick() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public int getFromClientType() {
                                                                return 0;
                                                            }

                                                            // Requires name, url, ext, md5 and size; a missing
                                                            // key gives a null attachment after the exception is
                                                            // logged.
                                                            @Override
                                                            public MsgAttachment getAttachment() {
                                                                try {
                                                                    JSONObject obx = new JSONObject(finalBody);
                                                                    FileAttachment fileAttachment = new FileAttachment();
                                                                    fileAttachment.setDisplayName(obx.getString("name"));
                                                                    fileAttachment.setUrl(NimUIKit.getHisPic() + obx.getString("url") + "&nmcId=" + NimUIKit.getNmcId()+"&preview=true");
                                                                    fileAttachment.setExtension(obx.getString("ext"));
                                                                    fileAttachment.setMd5(obx.getString("md5"));
                                                                    fileAttachment.setSize(obx.getLong("size"));
                                                                    return fileAttachment;
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    return null;
                                                                }
                                                            }

                                                            @Override
                                                            public String getAttachStr() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public Map<String, Object> getRemoteExtension() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setRemoteExtension(Map<String, Object> map) {

                                                            }

                                                            @Override
                                                            public Map<String, Object> getLocalExtension() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setLocalExtension(Map<String, Object> map) {

                                                            }

                                                            @Override
                                                            public CustomMessageConfig getConfig() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setConfig(CustomMessageConfig customMessageConfig) {

                                                            }

                                                            @Override
                                                            public boolean isDeleted() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public long getServerId() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public String getEnv() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setEnv(String s) {

                                                            }

                                                            @Override
                                                            public void setForceUploadFile(boolean b) {

                                                            }

                                                            @Override
                                                            public int getSubtype() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public void setSubtype(int subtype) {

                                                            }

                                                            @Override
                                                            public boolean hasSendAck() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public void setClientAntiSpam(boolean b) {

                                                            }

                                                            @Override
                                                            public boolean isThread() {
                                                                return false;
                                                            }

                                                            @Override
                                                            public MsgThreadOption getThreadOption() {
                                                                return null;
                                                            }

                                                            @Override
                                                            public void setThreadOption(IMMessage iMessage) {

                                                            }

                                                            @Override
                                                            public void setSessionUpdate(boolean b) {

                                                            }

                                                            @Override
                                                            public boolean isSessionUpdate() {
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
                                                            public int getTeamMsgAckCount() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public int getTeamMsgUnAckCount() {
                                                                return 0;
                                                            }

                                                            @Override
                                                            public long getQuickCommentUpdateTime() {
                                                                return 0;
                                                            }
                                                        };

                                                        imlist.add(fileMessage);
                                                    }
                                                    }
                                                } else if ("2".equals(type) || "3".equals(type) || "4".equals(type) || "6".equals(type)
                                                        || "7".equals(type) || "12".equals(type) || "13".equals(type) || "15".equals(type)) {
                                                    // 非用户消息类别显示为提示消息
                                                    String sendTimeMillis = String.valueOf(Long.parseLong(sendtime) * 1000);
                                                    // Entries of the listed types outside category 1
                                                    // capture their body and msgid the same way; the
                                                    // time conversion just above uses the same parseLong
                                                    // rule as category 1.
                                                    String finalBody = txt_content;
                                                    String finalMsgid = msgid;
                                                    // Reached when category is not "1" and type is 2, 3,
                                                    // 4, 6, 7, 12, 13 or 15; such entries are shown as
                                                    // tip messages. Session type and direction are null,
                                                    // so receiveReceiptCheck and sendReceiptCheck return
                                                    // false for them; the uuid is the server's msgid.
                                                    IMMessage tipMessage = new IMMessage() {
                                                        // null session type makes receiveReceiptCheck return
                                                        // false at its first test.
                                                        @Override
                                                        public SessionTypeEnum getSessionType() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public String getSessionId() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public String getUuid() {
                                                            return finalMsgid;
                                                        }

                                                        // null direction makes sendReceiptCheck return
                                                        // false, enableRevokeButton return false, and sends
                                                        // a failed-button tap to the re-download dialog.
                                                        @Override
                                                        public MsgDirectionEnum getDirect() {
                                                            return null;
                                                        }

                                                        // success like the text entries; tips never reach
                                                        // the resend paths, which need fail or Out.
                                                        @Override
                                                        public MsgStatusEnum getStatus() {
                                                            return MsgStatusEnum.success;
                                                        }

                                                        @Override
                                                        public long getTime() {
                                                            return Long.parseLong(sendTimeMillis);
                                                        }

                                                        // The body must itself hold a body object with a msg
                                                        // string; a body of {"body":{"msg":"hi"}} gives hi.
                                                        // Anything else logs the exception and returns null.
                                                        @Override
                                                        public String getContent() {
                                                            try {
                                                                JSONObject obx = new JSONObject(finalBody);
                                                                return obx.getJSONObject("body").getString("msg");
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            return null;
                                                        }

                                                        @Override
                                                        public void setStatus(MsgStatusEnum status) {

                                                        }

                                                        @Override
                                                        public void setContent(String content) {

                                                        }

                                                        @Override
                                                        public AttachStatusEnum getAttachStatus() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public void setAttachStatus(AttachStatusEnum attachStatus) {

                                                        }

                                                        @Override
                                                        public void setFromAccount(String fromAccount) {

                                                        }

                                                        @Override
                                                        public void setAttachment(MsgAttachment attachment) {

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
                                                        public int getTeamMsgAckCount() {
                                                            return 0;
                                                        }

                                                        @Override
                                                        public int getTeamMsgUnAckCount() {
                                                            return 0;
                                                        }

                                                        @Override
                                                        public String getPushContent() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public void setPushContent(String s) {

                                                        }

                                                        @Override
                                                        public String getCallbackExtension() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                                        }

                                                        @Override
                                                        public boolean isInBlackList() {
                                                            return false;
                                                        }

                                                        @Override
                                                        public Boolean isChecked() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public void setChecked(Boolean aBoolean) {

                                                        }

                                                        @Override
                                                        public MemberPushOption getMemberPushOption() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public void setMemberPushOption(MemberPushOption memberPushOption) {

                                                        }

                                                        @Override
                                                        public NIMAntiSpamOption getNIMAntiSpamOption() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                                        }

                                                        @Override
                                                        public String getYidunAntiCheating() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public void setYidunAntiCheating(String s) {

                                                        }

                                                        @Override
                                                        public boolean isDeleted() {
                                                            return false;
                                                        }

                                                        @Override
                                                        public Map<String, Object> getPushPayload() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public void setPushPayload(Map<String, Object> map) {

                                                        }

                                                        @Override
                                                        public boolean isTheSame(IMMessage message) {
                                                            return false;
                                                        }

                                                        // tip also makes both receipt checks reject the
                                                        // entry in their type tests.
                                                        @Override
                                                        public MsgTypeEnum getMsgType() {
                                                            return MsgTypeEnum.tip;
                                                        }

                                                        @Override
                                                        public String getFromAccount() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public String getFromNick() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public int getFromClientType() {
                                                            return 0;
                                                        }

                                                        // null: on a failed-button tap the re-download
                                                        // dialog opens, and OK then does nothing because
                                                        // there is no FileAttachment.
                                                        @Override
                                                        public MsgAttachment getAttachment() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public String getAttachStr() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public Map<String, Object> getRemoteExtension() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public void setRemoteExtension(Map<String, Object> map) {

                                                        }

                                                        @Override
                                                        public Map<String, Object> getLocalExtension() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public void setLocalExtension(Map<String, Object> map) {

                                                        }

                                                        // The only entry built in getHistory whose config is
                                                        // an object: a new default CustomMessageConfig on
                                                        // each call, where the others return null.
                                                        @Override
                                                        public CustomMessageConfig getConfig() {
                                                            return new CustomMessageConfig();
                                                        }

                                                        @Override
                                                        public void setConfig(CustomMessageConfig customMessageConfig) {

                                                        }

                                                        @Override
                                                        public String getEnv() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public void setEnv(String s) {

                                                        }

                                                        @Override
                                                        public void setForceUploadFile(boolean b) {

                                                        }

                                                        @Override
                                                        public int getSubtype() {
                                                            return 0;
                                                        }

                                                        @Override
                                                        public void setSubtype(int subtype) {

                                                        }

                                                        @Override
                                                        public boolean hasSendAck() {
                                                            return false;
                                                        }

                                                        @Override
                                                        public void setClientAntiSpam(boolean b) {

                                                        }

                                                        @Override
                                                        public boolean isThread() {
                                                            return false;
                                                        }

                                                        @Override
                                                        public MsgThreadOption getThreadOption() {
                                                            return null;
                                                        }

                                                        @Override
                                                        public void setThreadOption(IMMessage iMessage) {

                                                        }

                                                        @Override
                                                        public void setSessionUpdate(boolean b) {

                                                        }

                                                        @Override
                                                        public boolean isSessionUpdate() {
                                                            return false;
                                                        }

                                                        @Override
                                                        public long getServerId() {
                                                            return 0;
                                                        }

                                                        @Override
                                                        public long getQuickCommentUpdateTime() {
                                                            return 0;
                                                        }
                                                    };
                                                    imlist.add(tipMessage);
                                                }
                                            }
                                        }
                                    }
                                    // comp compares getTime, which each entry parses from its
                                    // captured text again on every comparison.
                                    sortMessages(imlist);

                                    onMessageLoaded(imlist, count);
                                } else {
                                    refreshLayout.finishRefreshing();
                                }

                            } catch (JSONException je) {
                                // A JSONException from any entry lands here: the page is dropped
                                // and onMessageLoaded is not called; the refresh header was
                                // already closed only when the code was 200.
                                je.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * True when the message's session type equals the container's and it has a session id; entries
     * built by getHistory return a null id and never pass.
     */
    private boolean isMyMessage(IMMessage message) {
        return message.getSessionType() == container.sessionType && message.getSessionId() != null;
    }

    /**
     * Posts the full notify to uiHandler, so it can be called from any thread; the notify itself
     * runs on the Handler's thread.
     */
    public void refreshMessageList() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * ************************** 收发消息 ***********************
     */

    /**
     * 滚动到底部
     */
    public void scrollToBottom() {
        // Runs doScrollToBottom 200 ms later on uiHandler, after rows added just before have had
        // time to be laid out; doScrollToBottom is the immediate form.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doScrollToBottom();
            }
        }, 200);
    }

    private void doScrollToBottom() {
        // Jumps without animation to the adapter's bottom data position, where the time sort puts
        // the newest message.
        messageListView.scrollToPosition(adapter.getBottomDataPosition());
    }

    /**
     * Server paging cursor shared by the loader's fetch and refresh paths. Field initializers run
     * before the constructor body, so it already holds the empty string when the constructor
     * starts the first request; it changes only when a 200 response carries data.offset.
     */
    private String offset = "";

    /**
     * Appends each message to items, re-sorts the whole list by time and notifies, then computes
     * time labels for just the new messages and scrolls to the bottom. Callers must pass at least
     * one message: with an empty list the read of the last element throws
     * IndexOutOfBoundsException.
     */
    public void onIncomingMessage(List<IMMessage> messages) {
        boolean needScrollToButtom = isLastMessageVisible();
        boolean needRefresh = false;
        List<IMMessage> addedListItems = new ArrayList<>(messages.size());

        for (IMMessage item : messages) {
            items.add(item);
            addedListItems.add(item);
            needRefresh = true;
        }
        if (needRefresh) {
            // Sorting all of items puts a late-arriving older message at its time position instead
            // of at the end.
            sortMessages(items);
            adapter.notifyDataSetChanged();
        }
        adapter.updateShowTimeItem(addedListItems, false, true);
        IMMessage last = messages.get(messages.size() - 1);
        doScrollToBottom();
    }

    /**
     * True when the last fully visible row is at or past the adapter's bottom data position; with
     * bottom position 9, a last visible row of 9 gives true and 8 gives false.
     */
    private boolean isLastMessageVisible() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) messageListView.getLayoutManager();

        return layoutManager.findLastCompletelyVisibleItemPosition() >= (adapter.getBottomDataPosition());
    }

    /**
     * Only messages of this chat are appended: the session id must equal container.account, so
     * other chats and entries with a null session id are ignored. The time label is computed for
     * the one message before appendData adds it, and the list then jumps to the bottom.
     */
    public void onMsgSend(IMMessage message) {
        if (!container.account.equals(message.getSessionId())) {
            return;
        }

        List<IMMessage> addedListItems = new ArrayList<>(1);
        addedListItems.add(message);
        adapter.updateShowTimeItem(addedListItems, false, true);
        adapter.appendData(message);
        doScrollToBottom();
    }

    /**
     * ********************* implements ********************
     */

    private OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public void onItemClick(IRecyclerView adapter, View view, int position) {
        }

        @Override
        public void onItemLongClick(IRecyclerView adapter, View view, int position) {

        }

        // Reacts only to robot link views in session mode. A url element opens its target with
        // ACTION_VIEW; if no app can handle the uri, a toast is shown instead of letting
        // ActivityNotFoundException escape. Null elements and other element types do nothing.
        @Override
        public void onItemChildClick(IRecyclerView adapter, View view, int position) {
            if (isSessionMode() && view instanceof RobotLinkView) {
                LinkElement element = ((RobotLinkView) view).getElement();
                if (element == null) {
                    return;
                }

                if ("url".equals(element.getType())) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(element.getTarget());
                    intent.setData(content_url);
                    try {
                        container.activity.startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        ToastHelper.showToast(container.activity, "路径错误");
                    }
                }
            }
        }
    };

    /**
     * SDK status events go to onMessageStatusChange, which ignores uuids that are not in items.
     */
    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            onMessageStatusChange(message);
        }
    };

    /**
     * Transfer progress events go to onAttachmentProgressChange, which stores the fraction on the
     * adapter for the matching row.
     */
    private Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            onAttachmentProgressChange(progress);
        }
    };


    /**
     * Removes a revoked message from this chat only: null notifications, notifications without a
     * message and messages of other sessions are ignored. Removal goes through deleteItem with
     * isRelocateTime false, which also deletes the message from the SDK's local history.
     */
    private Observer<RevokeMsgNotification> revokeMessageObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(final RevokeMsgNotification notification) {
            if (notification == null || notification.getMessage() == null) {
                return;
            }

            final IMMessage message = notification.getMessage();
            Log.i(TAG, "notification type = " + notification.getNotificationType());

            if (!container.account.equals(message.getSessionId())) {
                return;
            }

            deleteItem(message, false);
        }
    };

    /**
     * 监听 用户信息提供者数据源变化消息
     */
    private UserInfoObserver userInfoObserver = new UserInfoObserver() {
        // In P2P chats only changes to the peer's or the own account trigger a full notify; in
        // other session types any change does.
        @Override
        public void onUserInfoChanged(List<String> accounts) {
            if (container.sessionType == SessionTypeEnum.P2P) {
                if (accounts.contains(container.account) || accounts.contains(NimUIKit.getAccount())) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * A locally added message is shown through onMsgSend only if it belongs to this chat's
     * account; a null message is ignored. Clearing empties items, notifies, and then marks
     * fetching as ended on the adapter.
     */
    private MessageListPanelHelper.LocalMessageObserver incomingLocalMessageObserver = new MessageListPanelHelper.LocalMessageObserver() {
        @Override
        public void onAddMessage(IMMessage message) {
            if (message == null || !container.account.equals(message.getSessionId())) {
                return;
            }
            onMsgSend(message);
        }

        @Override
        public void onClearMessages(String account) {
            items.clear();
            adapter.notifyDataSetChanged();
            //没有更多的下拉了
            adapter.fetchMoreEnd(null, true);
        }
    };

    /**
     * **************************Adapter*****************************
     */

    private class MsgItemEventListener implements MsgAdapter.ViewHolderEventListener {

        /**
         * Shows the long-press menu only when the container's proxy allows long clicks, but
         * returns true either way, so the press is consumed even when no menu appears.
         */
        @Override
        public boolean onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item) {
            if (container.proxy.isLongClickEnabled()) {
                showLongClickAction(item);
            }
            return true;
        }

        @Override
        public void onFailedBtnClick(IMMessage resendMessage) {

            // For Out messages a failed send is resent. A file attachment with neither a path nor a
            // thumb path is offered for download again; one with either path set does nothing.
            // Anything else is resent. In messages are always offered for download again.
            if (resendMessage.getDirect() == MsgDirectionEnum.Out) {

                if (resendMessage.getStatus() == MsgStatusEnum.fail) {
                    // 重发
                    resendMessage(resendMessage);
                } else if (resendMessage.getAttachment() instanceof FileAttachment) {
                    FileAttachment fileAttachment = (FileAttachment) resendMessage.getAttachment();
                    if (!TextUtils.isEmpty(fileAttachment.getPath()) || !TextUtils.isEmpty(fileAttachment.getThumbPath())) {
                        return;
                    }
                    // 重新下载
                    showReDownloadConfirmDlg(resendMessage);
                } else {
                    // 重发
                    resendMessage(resendMessage);
                }
            } else {
                // 重新下载
                showReDownloadConfirmDlg(resendMessage);
            }
        }

        @Override
        public void onFooterClick(IMMessage message) {
            container.proxy.onItemFooterClick(message);
        }

        /**
         * OK re-downloads only if the message still carries a FileAttachment at the moment the
         * button is pressed; cancel does nothing.
         */
        private void showReDownloadConfirmDlg(final IMMessage message) {
            EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {

                @Override
                public void doOkAction() {
                    if (message.getAttachment() == null || !(message.getAttachment() instanceof FileAttachment)) {
                        return;
                    }
                    // 重新下载
                    NIMClient.getService(MsgService.class).downloadAttachment(message, true);
                }

                @Override
                public void doCancelAction() {
                }
            };
            EasyAlertDialogHelper.createOkCancelDiolag(container.activity, null,
                    container.activity.getString(R.string.repeat_download_message), true, listener).show();
        }

        /**
         * When the message is in items, its status is set to sending and it is removed and
         * re-appended through onMsgSend; deleteItem also removes it from the SDK's local history
         * first. sendMessage is called in every case, even when the uuid was not found, and
         * onMsgSend only re-appends when the session id matches container.account.
         */
        private void resendMessage(IMMessage message) {
            // 重置状态为sending
            int index = getItemIndex(message.getUuid());
            if (index >= 0 && index < items.size()) {
                IMMessage item = items.get(index);
                item.setStatus(MsgStatusEnum.sending);
                deleteItem(item, true);
                onMsgSend(item);
            }

            // 重发
            NIMClient.getService(MsgService.class).sendMessage(message, true);
        }

        private void showLongClickAction(IMMessage selectedItem) {
            onNormalLongClick(selectedItem);
        }

        /**
         * The dialog can be dismissed by back or by a touch outside it, and it is shown even when
         * prepareDialogItems added nothing.
         */
        private void onNormalLongClick(IMMessage selectedItem) {
            CustomAlertDialog alertDialog = new CustomAlertDialog(container.activity);
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            prepareDialogItems(selectedItem, alertDialog);

            alertDialog.show();
        }

        /**
         * Only the voice-to-text entry is added here, so the menu gets an entry only for audio
         * messages that pass that method's checks.
         */
        private void prepareDialogItems(final IMMessage selectedItem, CustomAlertDialog alertDialog) {
            longClickItemVoidToText(selectedItem, alertDialog, selectedItem.getMsgType());
        }

        // 消息撤回长按菜单
        private boolean enableRevokeButton(IMMessage selectedItem) {
            // All four conditions must hold, so any Out message, or any message not in success
            // state, gets false.
            return selectedItem.getStatus() == MsgStatusEnum.success
                    && !NimUIKitImpl.getMsgRevokeFilter().shouldIgnore(selectedItem)
                    && !recordOnly // 判断是否外部传入了已接收的消息，如果是所有消息都不该有撤回功能
                    && selectedItem.getDirect() == MsgDirectionEnum.In;
        }

        /**
         * Adds a resend entry only for failed messages; tapping it asks for confirmation and then
         * resends, provided the message is still in items.
         */
        private void longClickItemResend(final IMMessage selectedItem, CustomAlertDialog alertDialog) {
            if (selectedItem.getStatus() != MsgStatusEnum.fail) {
                return;
            }

            alertDialog.addItem(container.activity.getString(R.string.repeat_send_has_blank),
                    new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {
                            onResendMessageItem(selectedItem);
                        }
                    });
        }

        /**
         * Asks for confirmation only while the uuid is still in items, so a message removed in the
         * meantime gets no dialog.
         */
        private void onResendMessageItem(IMMessage selectedItem) {
            int index = getItemIndex(selectedItem.getUuid());
            if (index >= 0) {
                showResendConfirm(selectedItem);
            }
        }

        /**
         * OK resends through resendMessage; cancel closes the dialog with no further action.
         */
        private void showResendConfirm(IMMessage selectedItem) {
            EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {

                @Override
                public void doOkAction() {
                    resendMessage(selectedItem);
                }

                @Override
                public void doCancelAction() {
                }
            };
            EasyAlertDialogHelper.createOkCancelDiolag(container.activity, null,
                    container.activity.getString(R.string.repeat_send_message), true, listener).show();

        }

        /**
         * Copy is offered for text, and for robot messages whose attachment says they were not
         * sent by the robot; that test casts the attachment to RobotAttachment, so a robot message
         * with another attachment type throws ClassCastException here.
         */
        private void longClickItemCopy(final IMMessage selectedItem, CustomAlertDialog alertDialog, MsgTypeEnum msgType) {
            // show copy action
            if (msgType == MsgTypeEnum.text ||
                    (msgType == MsgTypeEnum.robot && selectedItem.getAttachment() != null && !((RobotAttachment) selectedItem
                            .getAttachment()).isRobotSend())) {
                alertDialog.addItem(container.activity.getString(R.string.copy_has_blank),
                        new CustomAlertDialog.onSeparateItemClickListener() {

                            @Override
                            public void onClick() {
                                onCopyMessageItem(selectedItem);
                            }
                        });
            }
        }

        /**
         * Copies getContent(); for the history text entries that is the parsed msg field.
         */
        private void onCopyMessageItem(IMMessage selectedItem) {
            ClipboardUtil.clipboardCopyText(container.activity, selectedItem.getContent());
        }

        /**
         * No delete entry in record-only mode; otherwise deleting also removes the message from
         * the SDK's local history and passes isRelocateTime true to the adapter.
         */
        private void longClickItemDelete(final IMMessage selectedItem, CustomAlertDialog alertDialog) {
            // remove delete
            if (recordOnly) {
                return;
            }
            alertDialog.addItem(container.activity.getString(R.string.delete_has_blank),
                    new CustomAlertDialog.onSeparateItemClickListener() {

                        @Override
                        public void onClick() {
                            deleteItem(selectedItem, true);
                        }
                    });
        }

        /**
         * 웹서버 음성을 연동한다
         *
         * @param selectedItem
         * @param alertDialog
         * @param msgType
         */
        private void longClickItemVoidToText(final IMMessage selectedItem, CustomAlertDialog alertDialog, MsgTypeEnum msgType) {
            // Only audio messages get the entry, and only when the attachment status is
            // transferred for In and Out messages; a message with no direction skips both checks.
            if ((msgType == MsgTypeEnum.audio)) {
                if (selectedItem.getDirect() == MsgDirectionEnum.Out && selectedItem.getAttachStatus() != AttachStatusEnum.transferred) {

                    return;

                }

                if (selectedItem.getDirect() == MsgDirectionEnum.In && selectedItem.getAttachStatus() != AttachStatusEnum.transferred) {

                    return;

                }
                // The entry's tap handler sends the request; opening the menu alone sends nothing.
                alertDialog.addItem(container.activity.getString(R.string.voice_to_text),
                        new CustomAlertDialog.onSeparateItemClickListener() {

                            @Override
                            public void onClick() {
                                PostFormBuilder postFormBuilder = OkHttpUtils.post();
                                postFormBuilder.url(NimUIKit.getToTextUrl());
                                // The request reuses mapTemp: it carries the last history
                                // request's userId, nmcId, limit, sort and offset plus the public
                                // parameters and fileId, and these additions stay in the map until
                                // the next getHistory call replaces it.
                                mapTemp.putAll(NimUIKit.getPubMap());
                                // fileId is the message content; the history audio messages built
                                // in getHistory return their body's fileId for it.
                                mapTemp.put("fileId",selectedItem.getContent());
                                Log.i(TAG, "-------------response--------" + mapTemp.toString());
                                postFormBuilder.params(mapTemp);

                                // Same five-minute connect, write and read timeouts as the history
                                // request.
                                postFormBuilder.build().connTimeOut(300000).writeTimeOut(300000).readTimeOut(300000).execute(new StringCallback() {

                                    // A failed request changes nothing; the user can long-press
                                    // and try again.
                                    @Override
                                    public void onError(Call call, Exception e) {

                                    }

                                    @Override
                                    public void onResponse(String response) {

                                        Log.i(TAG, "-------------response--------" + response);
                                        try {
                                            // A response that is not JSON is caught below and only
                                            // logged.
                                            JSONObject object = new JSONObject(response);
                                            String code = "";
                                            String msg = "";
                                            if (object.has("code")) {
                                                code = object.getString("code");
                                            }
                                            if (object.has("msg")) {
                                                msg = object.getString("msg");
                                            }
                                            if ("200".equals(code)) {
                                                if(object.has("data")){
                                                    JSONObject obj = object.getJSONObject("data");
                                                    if(obj.has("Result")){
                                                        // The recognised text is stored in NimUIKit.textMap
                                                        // under the message's fileId, and a full notify
                                                        // rebinds the rows; a response without data or
                                                        // Result, or with another code, changes nothing.
                                                        NimUIKit.textMap.put(selectedItem.getContent(),obj.getString("Result"));
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }


                                            }

                                        } catch (JSONException je) {
                                            je.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
            }
        }

        /**
         * 음성을 텍스트로 바꿈
         *
         * @param selectedItem
         */
        private void onVoiceToText(final IMMessage selectedItem) {
            // Creates the VoiceTrans view on first use and reuses it afterwards; onBackPressed
            // hides the same instance.
            if (voiceTrans == null) {
                voiceTrans = new VoiceTrans(container.activity);
            }

            voiceTrans.voiceToText(selectedItem);

            // 更新为已读
            if (selectedItem.getDirect() == MsgDirectionEnum.Out && selectedItem.getStatus() != MsgStatusEnum.read) {
                // Only Out messages not yet read are marked read, stored through the SDK and
                // redrawn; history entries ignore setStatus, and their audio already reports read.
                selectedItem.setStatus(MsgStatusEnum.read);
                NIMClient.getService(MsgService.class).updateIMMessageStatus(selectedItem);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Only audio messages get this entry. Its label names the mode the tap will switch to, and
         * the tap saves the flipped preference and applies it to the player.
         */
        private void longClickItemEarPhoneMode(CustomAlertDialog alertDialog, MsgTypeEnum msgType) {
            // show ear phone mode action
            if (msgType != MsgTypeEnum.audio) {
                return;
            }

            String switchAudioModeInfo = UserPreferences.isEarPhoneModeEnable() ? "切换成扬声器播放" : "切换成听筒播放";

            alertDialog.addItem(switchAudioModeInfo,
                    new CustomAlertDialog.onSeparateItemClickListener() {

                        @Override
                        public void onClick() {
                            ToastHelper.showToast(container.activity, switchAudioModeInfo);
                            setEarPhoneMode(!UserPreferences.isEarPhoneModeEnable(), true);
                        }
                    });
        }
    }

    /**
     * Returns a text message with the robot message's content only for a robot message whose
     * attachment was not sent by the robot; anything else gives null. forwardMessage must be set
     * first, or getMsgType throws NullPointerException.
     */
    private IMMessage buildForwardRobotMessage(String account, SessionTypeEnum sessionTypeEnum) {
        if (forwardMessage.getMsgType() != MsgTypeEnum.robot || forwardMessage.getAttachment() == null) {
            return null;
        }

        if (((RobotAttachment) forwardMessage.getAttachment()).isRobotSend()) {
            return null;
        }

        // 如果消息全来自于人，则转成普通文本消息发送
        return MessageBuilder.createTextMessage(account, sessionTypeEnum, forwardMessage.getContent());
    }

    /**
     * Orders by send time using the sign of the long difference instead of casting it to int,
     * which could overflow: times 5000 and 3000 give 2000 and return 1. Static, so shared by every
     * panel.
     */
    private static Comparator<IMMessage> comp = new Comparator<IMMessage>() {
        @Override
        public int compare(IMMessage o1, IMMessage o2) {
            long time = o1.getTime() - o2.getTime();
            return time == 0 ? 0 : (time < 0 ? -1 : 1);
        }
    };

    /**
     * Collections.sort is stable, so messages with equal times keep their current order; an empty
     * list returns before sorting.
     */
    private void sortMessages(List<IMMessage> list) {
        if (list.size() == 0) {
            return;
        }
        Collections.sort(list, comp);
    }

    /**
     * Replaces the item with the event's message object, recomputes its time label and redraws
     * only that row through uiHandler; messages not in items are ignored.
     */
    private void onMessageStatusChange(IMMessage message) {
        int index = getItemIndex(message.getUuid());
        if (index >= 0 && index < items.size()) {
            items.set(index, message);

            List<IMMessage> addedListItems = new ArrayList<>(1);
            addedListItems.add(message);
            adapter.updateShowTimeItem(addedListItems, false, true);

            refreshViewHolderByIndex(index);
        }
    }

    /**
     * The fraction is transferred over total as a float, so 512 of 2048 bytes gives 0.25. A total
     * of 0 gives NaN or Infinity rather than an exception.
     */
    private void onAttachmentProgressChange(AttachmentProgress progress) {
        int index = getItemIndex(progress.getUuid());
        if (index >= 0 && index < items.size()) {
            IMMessage item = items.get(index);
            float value = (float) progress.getTransferred() / progress.getTotal();
            adapter.putProgress(item, value);
            refreshViewHolderByIndex(index);
        }
    }

    /**
     * Redraws one row through uiHandler; the negative-index guard runs inside the posted task, so
     * a -1 from getItemIndex is harmless here.
     */
    private void refreshViewHolderByIndex(final int index) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (index < 0) {
                    return;
                }
                adapter.notifyDataItemChanged(index);
            }
        });
    }

    /**
     * Linear scan returning the first position whose uuid matches, or -1; TextUtils.equals treats
     * two null uuids as equal.
     */
    private int getItemIndex(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            IMMessage message = items.get(i);
            if (TextUtils.equals(message.getUuid(), uuid)) {
                return i;
            }
        }

        return -1;
    }


    /**
     * **************************** 设置背景 ****************************
     */

    public void setChattingBackground(String uri, int defaultColor) {
        // A non-null uri must have a scheme, because a null getScheme() makes equalsIgnoreCase
        // throw. A file uri with a path uses the cached decoded bitmap; an android.resource uri
        // must have exactly two path segments, type then name, so host pkg with path drawable/bg
        // gives type drawable, name bg and package pkg. A null uri falls back to defaultColor, and
        // a color of 0 leaves the view unchanged.
        if (uri != null) { // 已设置背景
            Uri mUri = Uri.parse(uri);
            if (mUri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_FILE) && mUri.getPath() != null) {
                // 选取自己的图片
                ivBackground.setImageBitmap(getBackground(mUri.getPath()));
            } else if (mUri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                // 选择默认背景
                List<String> pathSegments = mUri.getPathSegments();
                // Anything other than exactly two segments, such as a path holding only a numeric
                // id, is ignored and the background stays as it was.
                if (pathSegments == null || pathSegments.size() != 2) {
                    return;
                }
                String resType = pathSegments.get(0);
                String resName = pathSegments.get(1);
                // The uri's host is taken as the package that owns the resource.
                String packageName = mUri.getHost();
                int resId = container.activity.getResources().getIdentifier(resName, resType, packageName);
                // getIdentifier returns 0 when no such resource exists, and then the view keeps
                // its current background.
                if (resId != 0) {
                    ivBackground.setBackgroundResource(resId);
                }
            }
        } else if (defaultColor != 0) {
            ivBackground.setBackgroundColor(defaultColor);
        }
    }

    /**
     * With update true the choice is also saved in UserPreferences; the audio controller is
     * switched in both cases.
     */
    private void setEarPhoneMode(boolean earPhoneMode, boolean update) {
        if (update) {
            UserPreferences.setEarPhoneModeEnable(earPhoneMode);
        }
        MessageAudioControl.getInstance(container.activity).setEarPhoneModeEnable(earPhoneMode);
    }

    /**
     * Returns the static cached bitmap when the path matches and the bitmap exists. Otherwise the
     * old bitmap is recycled before decoding, so it must no longer be drawn anywhere, and the new
     * one is decoded and cached with its path.
     */
    private Bitmap getBackground(String path) {
        if (background != null && path.equals(background.first) && background.second != null) {
            return background.second;
        }

        if (background != null && background.second != null) {
            background.second.recycle();
        }

        // The decoder is given ScreenUtil's screen width and height as the target size.
        int width = ScreenUtil.screenWidth;
        int height = ScreenUtil.screenHeight;

        Bitmap bitmap = null;

        if (path.startsWith("/android_asset")) {
            // Asset paths drop their first segment: /android_asset/bg/a.png gives bg/a.png, the
            // relative name AssetManager.open expects.
            String asset = path.substring(path.indexOf("/", 1) + 1);
            try {
                InputStream ais = container.activity.getAssets().open(asset);
                bitmap = BitmapDecoder.decodeSampled(ais, width, height);
                ais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bitmap = BitmapDecoder.decodeSampled(path, width, height);
        }

        background = new Pair<>(path, bitmap);

        return bitmap;
    }

    /**
     * 已读回执监听器
     */

    public void receiveReceipt() {
        // Gives the adapter the uuid of the newest remotely read incoming P2P message, then posts
        // a full refresh.
        updateReceipt(items);
        refreshMessageList();
    }

    /**
     * Scans from the end and stops at the first match, so at most one uuid is passed to the
     * adapter; if nothing matches, setUuid is not called.
     */
    private void updateReceipt(final List<IMMessage> messages) {
        for (int i = (messages.size() - 1); i >= 0; i--) {
            if (receiveReceiptCheck(messages.get(i))) {
                adapter.setUuid(messages.get(i).getUuid());
                break;
            }
        }
    }

    /**
     * Accepts only P2P In messages that are neither tips nor notifications and report
     * isRemoteRead; every entry built in getHistory fails, because its isRemoteRead is false or
     * its session type is null.
     */
    private boolean receiveReceiptCheck(IMMessage msg) {
        if (msg != null) {
            if (msg.getSessionType() == SessionTypeEnum.P2P) {
                // 单聊（对方发来的，目前只支持单聊消息
                if (msg.getDirect() == MsgDirectionEnum.In) {
                    if (msg.getMsgType() == MsgTypeEnum.tip || msg.getMsgType() == MsgTypeEnum.notification) {
                        // 不是支持的消息类型（提醒/通知）（也可以不判断）
                        return false;
                    }
                    return msg.isRemoteRead();
                }
            }
        }
        return false;
    }

    /**
     * 发送已读回执
     */
    public void sendReceipt() {
        // A receipt is sent only when the options enable receipt handling and this is a P2P chat
        // with an account; the message is the newest Out entry of items that is neither tip nor
        // notification, and nothing is sent when there is none.
        if (!NimUIKitImpl.getOptions().shouldHandleReceipt) {
            return;
        }

        if (container.account == null || container.sessionType != SessionTypeEnum.P2P) {
            return;
        }

        IMMessage msg = getLastReceivedMessage();
        if (!sendReceiptCheck(msg)) {
            return;
        }


        // The receipt names the container's account and the chosen message.
        NIMClient.getService(MsgService.class).sendMessageReceipt(container.account, msg);
    }

    /**
     * Walks items from the end and returns the first entry that passes sendReceiptCheck, that is
     * the newest Out message that is neither tip nor notification, or null when there is none.
     */
    private IMMessage getLastReceivedMessage() {
        IMMessage lastMsg = null;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (sendReceiptCheck(items.get(i))) {
                lastMsg = items.get(i);
                break;
            }
        }

        return lastMsg;
    }

    /**
     * A null message or any direction other than Out gives false.
     */
    private boolean sendReceiptCheck(IMMessage msg) {
        if (msg != null) {
            if (msg.getDirect() == MsgDirectionEnum.Out) {
                // 发出去的消息
                if (msg.getMsgType() == MsgTypeEnum.tip || msg.getMsgType() == MsgTypeEnum.notification) {
                    // 不是支持的消息类型（提醒/通知）（也可以不判断）
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    // 删除消息
    private void deleteItem(IMMessage message, boolean isRelocateTime) {
        // The SDK delete runs first, receipts are then recomputed on a copy of items without the
        // message, and only then does the adapter remove the row. Every item must have a non-null
        // uuid, because equals is called on it.
        NIMClient.getService(MsgService.class).deleteChattingHistory(message);      // 删除消息
        List<IMMessage> messageList = new ArrayList<>();
        for (IMMessage item : items) {
            if (!item.getUuid().equals(message.getUuid())) {
                messageList.add(item);
            }
        }
        updateReceipt(messageList);
        // isRelocateTime is passed through unchanged: true for user deletes and resends, false for
        // revokes.
        adapter.deleteItem(message, isRelocateTime);
    }
}

/*
 * Shows a conversation's stored history in a RecyclerView. It reads rows from a local DAO, turns
 * each row into an in-memory IMMessage and hands the batch to MsgAdapter. The constructor builds
 * the list view and adapter, then a MessageLoader queries and converts the rows, merges them, and
 * scrolls either to the bottom or to the row whose body equals searchbody. The items list, the
 * adapter and uiHandler are shared by the load path, the observer fields and the long-click menu,
 * which find rows by uuid and refresh one row or the whole list through the handler. The
 * long-click menu on an audio row can post its fileId to a speech-to-text endpoint and store the
 * returned text in NimUIKit.textMap.
 */
package com.netease.nim.uikitKf.historyMessage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Define the messageActivity list display logic and event response logic
 *
 */
public class HistoryMessageListPanelEx {
    /**
     * Log tag for the Log.i calls in the revoke observer and in the voice-to-text request. Its
     * text is not the class name, so log filters must match this exact string.
     */
    private static final String TAG = "MessageListPanelEx";
    private static final int REQUEST_CODE_FORWARD_PERSON = 0x01;
    private static final int REQUEST_CODE_FORWARD_TEAM = 0x02;
    /**
     * One-entry cache for getBackground: the path decoded last and its bitmap. Because the field
     * is static, every panel instance shares it. A request for a different path recycles the
     * bitmap held here before it decodes the new one.
     */
    private static Pair<String, Bitmap> background;
    /**
     * The message that buildForwardRobotMessage reads. It must be set before that method runs,
     * because the method reads its type and attachment without a null check.
     */
    private IMMessage forwardMessage;
    private boolean mIsInitFetchingLocal;
    /**
     * Form parameters for the voice-to-text request. The map lives as long as the panel, so each
     * click adds the public parameters to the same map again and overwrites the fileId entry from
     * the previous click.
     */
    private Map<String, Object> mapTemp = new HashMap<>();
    /**
     * Created in init only after the first load has finished, on the thread that builds the panel,
     * since new Handler() binds to that thread's Looper. refreshMessageList and
     * refreshViewHolderByIndex post to it, so nothing reached from the constructor's load path may
     * use it.
     */
    private Handler uiHandler;
    private Context mContext;
    /**
     * Supplies the activity, account, session type and proxy that most methods read. reload
     * replaces it, and later lookups read the new one.
     */
    private Container container;

    private View rootView;
    private RecyclerView messageListView;
    /**
     * Created lazily by onVoiceToText and then reused. onBackPressed hides it when it is showing
     * and reports the back press as handled.
     */
    private VoiceTrans voiceTrans;
    private MsgAdapter adapter;
    /**
     * The list handed to MsgAdapter when the adapter is built. getItemIndex, the receipt scans,
     * onIncomingMessage and onClearMessages read or change it, and positions found in it are
     * passed to adapter.notifyDataItemChanged, so its order must match the rows on screen.
     */
    private List<IMMessage> items;

    /**
     * Record-only panels get no delete entry and are excluded in enableRevokeButton. Together with
     * remote, this flag decides isSessionMode.
     */
    private boolean recordOnly;
    /**
     * When true, onMessageLoaded reverses each batch in place before merging it. It also turns off
     * the link handling in onItemChildClick through isSessionMode.
     */
    private boolean remote;

    /**
     * The body text to locate in the history. The empty string means no search, so no row is
     * matched in getHistory and no row returns "true" from getAttachStr.
     */
    private String searchbody = "";
    /**
     * Index in the DAO result of the row whose body equals searchbody. The loop runs from the last
     * row to the first, so when several bodies are equal the smallest index wins: matches at 7 and
     * 3 leave 3. The value 0 is both the start value and a real index, and both cases scroll to
     * the bottom.
     */
    private int bodyPosition = 0;
    /**
     * The list index of that row: the rows kept before it, since skipped rows take no place. The
     * scroll uses it.
     */
    private int bodyIndex = 0;

    /**
     * Orders messages by ascending getTime. The long difference is mapped to -1, 0 or 1: times
     * 2000 and 1500 give 500, so the result is 1 and the first message sorts after the second.
     * Equal times give 0.
     */
    private static Comparator<IMMessage> comp = new Comparator<IMMessage>() {

        @Override
        public int compare(IMMessage o1, IMMessage o2) {
            long time = o1.getTime() - o2.getTime();
            return time == 0 ? 0 : (time < 0 ? -1 : 1);
        }
    };

    /**
     * Stores every setting before init, because init loads the history at once and getHistory
     * reads searchbody, remote and container during that load. The account argument is not stored.
     * The anchor is passed only to the loader.
     */
    public HistoryMessageListPanelEx(Context mContext, String account, Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote, String searchbody) {
        this.container = container;
        this.rootView = rootView;
        this.recordOnly = recordOnly;
        this.remote = remote;
        this.mContext = mContext;
        this.searchbody = searchbody;
        init(anchor);
        // Runs after the whole first load has already passed through the adapter, because init
        // does the query and merge synchronously.
        adapter.fetchMoreFailed();
    }

    /**
     * Same as the main constructor without an anchor, so the first load adds nothing after the
     * history rows.
     */
    public HistoryMessageListPanelEx(Context mContext, String account, Container container, View rootView, boolean recordOnly, boolean remote, String searchbody) {
        this(mContext, account, container, rootView, null, recordOnly, remote, searchbody);
    }

    /**
     * Stops any playback through the activity's MessageAudioControl when the host pauses.
     */
    public void onPause() {
        MessageAudioControl.getInstance(container.activity).stopAudio();
    }

    /**
     * Applies the saved ear-phone setting to the audio control again. Passing false skips writing
     * the preference back, since the value was just read from it.
     */
    public void onResume() {
        setEarPhoneMode(UserPreferences.isEarPhoneModeEnable(), false);
    }

    /**
     * Stops playback first. It then consumes the back press only when the voice-to-text view is
     * showing and hides that view. A false result leaves the back press to the caller.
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

    /**
     * Points the panel at a new container, empties the adapter and runs a fresh MessageLoader,
     * which queries and converts all rows again. bodyPosition and bodyIndex are not reset here, so
     * if the new rows contain no match, the previous values decide the scroll.
     */
    public void reload(Container container, IMMessage anchor) {

        this.container = container;

        // The null check lets reload be called safely even if the adapter was never built.
        if (adapter != null) {
            adapter.clearData();
        }
        initFetchLoadListener(anchor);
    }

    /**
     * Item touch listener added to the list view. Only child clicks do anything here; plain clicks
     * and long clicks have empty bodies.
     */
    private OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public void onItemClick(IRecyclerView adapter, View view, int position) {

        }

        // Acts only in session mode, that is when the panel is neither record-only nor remote, and
        // only on robot link views. A null element ends the click with nothing done.
        @Override
        public void onItemChildClick(IRecyclerView adapter, View view, int position) {
            if (isSessionMode()) {
                if (view instanceof RobotLinkView) {
                    LinkElement element = ((RobotLinkView) view).getElement();
                    if (element == null) {
                        return;
                    }
                    // Only elements of type url are opened, through an ACTION_VIEW intent on the
                    // parsed target. Any other element type is ignored.
                    if ("url".equals(element.getType())) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(element.getTarget());
                        intent.setData(content_url);
                        // If no installed app can handle the target, the ActivityNotFoundException
                        // is caught and a toast is shown, so a bad link does not crash the
                        // activity.
                        try {
                            container.activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastHelper.showToast(container.activity, "路径错误");
                        }
                    }
                }
            }
        }

        @Override
        public void onItemLongClick(IRecyclerView adapter, View view, int position) {

        }
    };

    private String offset = "";
    /**
     * ***************************** Init ********************************
     */

    private void init(IMMessage anchor) {
        // The list and the first load come first and the handler is created afterwards. For that
        // reason the load path must not post to uiHandler.
        initListView(anchor);
        uiHandler = new Handler();
    }

    /**
     * Sets up the layout manager, the adapter and the listeners. The history is loaded before the
     * adapter is attached: initFetchLoadListener runs the whole synchronous query and conversion,
     * and only then is setAdapter called.
     */
    private void initListView(IMMessage anchor) {
        messageListView = rootView.findViewById(R.id.messageListView);
        messageListView.setLayoutManager(new LinearLayoutManager(container.activity));
        messageListView.requestDisallowInterceptTouchEvent(true);
        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // adapter
        items = new ArrayList<>();
        // The adapter receives the items list and the container. The fetch footer and the load
        // footer both use MsgListFetchLoadMoreView.
        adapter = new MsgAdapter(messageListView, items, container);
        adapter.setFetchMoreView(new MsgListFetchLoadMoreView());
        adapter.setLoadMoreView(new MsgListFetchLoadMoreView());
        // Failed-button clicks, long clicks and footer clicks from rows arrive in
        // MsgItemEventListener.
        adapter.setEventListener(new MsgItemEventListener());

        initFetchLoadListener(anchor);

        // The adapter is attached only after the first batch has been merged into it.
        messageListView.setAdapter(adapter);
        messageListView.addOnItemTouchListener(listener);
     }

    /**
     * True only when the panel is neither record-only nor remote. onItemChildClick uses it to
     * decide whether links open.
     */
    public boolean isSessionMode() {
        return !recordOnly && !remote;
    }

    /**
     * The loader does its whole job in its constructor. The instance is not stored, so each call
     * here is one complete load.
     */
    private void initFetchLoadListener(IMMessage anchor) {

        new MessageLoader(anchor, remote);
    }

    /**
     * True when the message has the container's session type and any non-null session id. The rows
     * built by getHistory return null from getSessionId, so they never pass.
     */
    private boolean isMyMessage(IMMessage message) {
        return message.getSessionType() == container.sessionType && message.getSessionId() != null;
    }

    /**
     * Loads the whole stored history at once when it is constructed and merges it into the
     * adapter. The fetch and load callbacks it implements have empty bodies, so later paging
     * requests add nothing.
     */
    private class MessageLoader implements BaseFetchLoadAdapter.RequestLoadMoreListener, BaseFetchLoadAdapter.RequestFetchMoreListener {
        /**
         * Starts as null and nothing in this class assigns it. onMessageLoaded therefore always
         * takes the prepend and fetch-more branch.
         */
        private QueryDirectionEnum direction = null;
        private IMMessage anchor;

        /**
         * Batch size from the UI kit options. A batch smaller than this is treated as the end of
         * the history.
         */
        private int loadMsgCount = NimUIKitImpl.getOptions().messageCountLoadOnce;
        private boolean remote;
        /**
         * True until the first non-null batch has been merged. Only that call removes the last
         * list row and appends the anchor.
         */
        private boolean firstLoad = true;

        /**
         * Stores the anchor and the remote flag before loading, because onMessageLoaded reads both
         * during the load.
         */
        public MessageLoader(IMMessage anchor, boolean remote) {
            this.anchor = anchor;
            this.remote = remote;
            // Starts the load at once, synchronously, inside the panel's constructor.
            loadFromLocal("");
        }

        /**
         * Empty body: a request to fetch older rows loads nothing.
         */
        @Override
        public void onFetchMoreRequested() {
        }

        /**
         * Empty body: a request to load newer rows loads nothing.
         */
        @Override
        public void onLoadMoreRequested() {
        }

        /**
         * The keyword is not read. Every call runs getHistory, which queries and converts
         * everything in one pass.
         */
        private void loadFromLocal(String keyword) {
            getHistory();
        }

        /**
         * Merges one converted batch into the adapter and notifies it. A null batch is ignored,
         * and firstLoad keeps its value in that case.
         */
        private void onMessageLoaded(List<IMMessage> messages) {
            if (messages == null) {
                return;
            }

            // Counted before the anchor is appended. With loadMsgCount 20 and 7 rows, 7 < 20 marks
            // the end and the adapter gets fetchMoreEnd. With 20 or more rows it gets
            // fetchMoreComplete instead.
            boolean isOldMessage = messages.size() < loadMsgCount;

            // For remote panels the batch is reversed in place before merging, which reverses the
            // order getHistory built.
            if (remote) {
                Collections.reverse(messages);
            }

            if (firstLoad) {
                // 在刚开始的时候，anchor存在items列表，需要去掉。
                if (items.size() > 0) {
                    // Removes the adapter row at items.size() - 1. The size check around it keeps
                    // this from running with -1 on an empty list.
                    adapter.remove(items.size() - 1);
                }

                // 加入anchor为下次加载更多使用
                if (anchor != null) {
                    // The anchor is added to the batch list itself, so it becomes the last row the
                    // adapter receives. It is not part of the isOldMessage count.
                    messages.add(anchor);
                }
            }

            // A copy of the current rows plus the batch, used only for updateShowTimeItem. The
            // adapter itself receives only the batch in the calls below.
            List<IMMessage> updateMessages = new ArrayList<>(items);

            // False here, because direction stays null in this class.
            boolean isAddLast = direction == QueryDirectionEnum.QUERY_NEW;
            if (isAddLast) {
                updateMessages.addAll(messages);
            } else {
                // Puts the batch in front: with current rows [A, B] and batch [x, y], the copy
                // becomes [x, y, A, B].
                updateMessages.addAll(0, messages);
            }

            // Receives the merged copy, so the time-label pass sees the batch next to the rows
            // already shown. firstLoad is passed through as its last argument.
            adapter.updateShowTimeItem(updateMessages, true, firstLoad);
            // The load branches only run when direction is QUERY_NEW, which never happens in this
            // class, so the fetch branches below handle every batch.
            if (isAddLast) {
                if (isOldMessage) {
                    adapter.loadMoreEnd(messages, true);
                } else {
                    adapter.loadMoreComplete(messages);
                }
            } else {
                if (isOldMessage) {
                    adapter.fetchMoreEnd(messages, true);
                } else {
                    adapter.fetchMoreComplete(messages);
                }
            }

            // Depends on the container's session type, not on the rows' own type, which getHistory
            // sets to P2P. Team read receipts are refreshed only for team containers.
            if (container.sessionType == SessionTypeEnum.Team) {
                NIMSDK.getTeamService().refreshTeamMessageReceipt(messages);
            }

            // 刷新界面
            adapter.notifyDataSetChanged();

            // Cleared only after a non-null batch has been merged. A null batch leaves the next
            // call still treated as the first.
            firstLoad = false;
         }

        /**
         * Reads this conversation's rows from the local DAO and converts each one into an
         * anonymous IMMessage, chosen by category, type and sender id length. It records where a
         * searchbody match lands, passes the list to onMessageLoaded, and then scrolls.
         */
        private void getHistory() {

            // The DAO key is the current account followed by the session id with every occurrence
            // of the from-user id removed. Account a, session id xU1 and from-user id U1 give the
            // key ax.
            List<IMessage> iMessages = NimDemo.getNimDemo().iMessageDao.queryImg(NimUIKit.getAccount() + NimUIKit.getSessionId().replace(NimUIKit.getFromUserId(), ""));
            // Collects the converted rows. Its size at any moment is the list position the next
            // kept row will take, which is why bodyIndex reads it.
            List<IMMessage> messages = new ArrayList<>();
            // Walks the rows from last to first, so messages ends up in the reverse of queryImg's
            // order. The index i still refers to the dao list, and that is the value bodyPosition
            // uses; the scroll uses bodyIndex, the row's place in messages.
            for (int i = iMessages.size() - 1; i > -1; i--) {
                // A row at dao index i may end up at a different position in messages, because
                // skipped rows and unknown types add nothing.
                IMessage item = iMessages.get(i);
                System.out.println("-------------->>");

                // A match needs a non-empty searchbody equal to the whole body string. It is
                // recorded before the row is filtered, so a matching row that is then skipped
                // leaves bodyIndex at the place the next kept row will take.
                if (!"".equals(searchbody) && searchbody.equals(item.getBody())) {
                    bodyPosition = i;
                    bodyIndex = messages.size();
                }

                String category = item.getCategory();
                String sendtime = item.getSendtime();
                String type = item.getType();
                String body = item.getBody();
                String from = item.getFrom();

                // Category 1 rows become chat messages by type: 0 and 100 are text, 1 is image, 2
                // is audio, 3 is video and 6 is file. Any other type in this category adds
                // nothing. Rows of other categories become tips only for the types listed in the
                // branch further below.
                if ("1".equals(category)) {
                    // The stored send time is in seconds. Multiplying by 1000 gives the
                    // milliseconds that getTime returns: 12 becomes 12000. A non-numeric value
                    // throws NumberFormatException, which the JSONException handler below does not
                    // catch.
                    String sendTimeMillis = String.valueOf(Long.parseLong(sendtime) * 1000);
                    if ("0".equals(type) || "100".equals(type)) {
                        String msg = null;
                        // The try covers both the parsing and messages.add. A body that is not
                        // JSON, or has no msg key, drops the row and only prints the stack trace.
                        try {
                            JSONObject jb = new JSONObject(body);
                            msg = jb.getString("msg");
                            // Rows whose msg is "0" or equals the one fixed text are left out
                            // entirely. continue skips them before any IMMessage is made, so they
                            // take no list position.
                            if ("0".equals(msg) || "智能客服服务引导".equals(msg)) {
                                continue;
                            }
                            // Sender ids shorter than 18 characters give an outgoing row and all
                            // others an incoming one. Every message type below uses the same
                            // split.
                            if (from.length() < 18) {
                                // The dao index is copied into a local so the anonymous class can
                                // capture it. getAttachStr compares it with bodyPosition whenever
                                // the adapter calls it.
                                int rowIndex = i;
                                // Outgoing text row. Its getters read only the captured body,
                                // sendTimeMillis and rowIndex, and its setters do nothing, so
                                // nothing the adapter or the menu does changes this object.
                                messages.add(new IMMessage() {
                                    // A null session id means onMsgSend drops this row and
                                    // isMyMessage rejects it.
                                    @Override
                                    public String getSessionId() {
                                        return null;
                                    }

                                    @Override
                                    public SessionTypeEnum getSessionType() {
                                        return SessionTypeEnum.P2P;
                                    }

                                    // The uuid is the send time in milliseconds. Two text rows
                                    // sent in the same second share a uuid, and getItemIndex
                                    // returns the first of them.
                                    @Override
                                    public String getUuid() {
                                        return sendTimeMillis;
                                    }

                                    @Override
                                    public MsgTypeEnum getMsgType() {
                                        return MsgTypeEnum.text;
                                    }

                                    @Override
                                    public MsgDirectionEnum getDirect() {
                                        return MsgDirectionEnum.Out;
                                    }

                                    @Override
                                    public MsgAttachment getAttachment() {
                                        return null;
                                    }

                                    // Parses body on each call and turns each <br/> into a
                                    // newline; only outgoing text does this replacement. A JSON
                                    // error returns null instead of text.
                                    @Override
                                    public String getContent() {
                                        try {
                                            return new JSONObject(body).getString("msg").replaceAll("<br/>","\n");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                    @Override
                                    public Map<String, Object> getRemoteExtension() {
                                        return null;
                                    }

                                    @Override
                                    public Map<String, Object> getLocalExtension() {
                                        return null;
                                    }

                                    // Parses the captured millisecond string on each call. comp
                                    // and the adapter's time labels read this value.
                                    @Override
                                    public long getTime() {
                                        return Long.parseLong(sendTimeMillis);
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

                                    // Reported as success, so the failed-button path does not
                                    // treat this row as failed.
                                    @Override
                                    public MsgStatusEnum getStatus() {
                                        return MsgStatusEnum.success;
                                    }

                                    @Override
                                    public AttachStatusEnum getAttachStatus() {
                                        return null;
                                    }

                                    @Override
                                    public CustomMessageConfig getConfig() {
                                        return null;
                                    }

                                    @Override
                                    public MemberPushOption getMemberPushOption() {
                                        return null;
                                    }

                                    // Always false here, so receiveReceiptCheck never picks this
                                    // row for the read label.
                                    @Override
                                    public boolean isRemoteRead() {
                                        return false;
                                    }

                                    @Override
                                    public String getYidunAntiCheating() {
                                        return null;
                                    }

                                    @Override
                                    public MsgThreadOption getThreadOption() {
                                        return null;
                                    }

                                    @Override
                                    public void setAttachStatus(AttachStatusEnum attachStatus) {

                                    }

                                    @Override
                                    public void setAttachment(MsgAttachment attachment) {

                                    }

                                    @Override
                                    public boolean needMsgAck() {
                                        return false;
                                    }

                                    @Override
                                    public boolean hasSendAck() {
                                        return false;
                                    }

                                    // Never equal to any message, not even this one.
                                    @Override
                                    public boolean isTheSame(IMMessage imMessage) {
                                        return false;
                                    }

                                    @Override
                                    public boolean isThread() {
                                        return false;
                                    }

                                    @Override
                                    public void setMsgAck() {

                                    }

                                    @Override
                                    public void setContent(String s) {

                                    }

                                    @Override
                                    public void setConfig(CustomMessageConfig customMessageConfig) {

                                    }

                                    @Override
                                    public void setMemberPushOption(MemberPushOption memberPushOption) {

                                    }

                                    @Override
                                    public void setRemoteExtension(Map<String, Object> map) {

                                    }

                                    @Override
                                    public void setYidunAntiCheating(String s) {

                                    }

                                    @Override
                                    public void setPushPayload(Map<String, Object> map) {

                                    }

                                    @Override
                                    public void setPushContent(String s) {

                                    }

                                    @Override
                                    public void setForceUploadFile(boolean b) {

                                    }

                                    @Override
                                    public void setClientAntiSpam(boolean b) {

                                    }

                                    @Override
                                    public void setSessionUpdate(boolean b) {

                                    }

                                    @Override
                                    public boolean isSessionUpdate() {
                                        return false;
                                    }

                                    @Override
                                    public void setEnv(String s) {

                                    }

                                    @Override
                                    public void setLocalExtension(Map<String, Object> map) {

                                    }

                                    @Override
                                    public void setFromAccount(String s) {

                                    }

                                    @Override
                                    public Boolean isChecked() {
                                        return null;
                                    }

                                    @Override
                                    public void setChecked(Boolean aBoolean) {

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
                                    public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                    }

                                    // Does nothing: resendMessage and onVoiceToText call
                                    // setStatus, and getStatus keeps returning success afterwards.
                                    @Override
                                    public void setStatus(MsgStatusEnum msgStatusEnum) {

                                    }

                                    @Override
                                    public String getCallbackExtension() {
                                        return null;
                                    }

                                    @Override
                                    public NIMAntiSpamOption getNIMAntiSpamOption() {
                                        return null;
                                    }

                                    @Override
                                    public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                    }

                                    @Override
                                    public String getEnv() {
                                        return null;
                                    }

                                    @Override
                                    public String getPushContent() {
                                        return null;
                                    }

                                    @Override
                                    public Map<String, Object> getPushPayload() {
                                        return null;
                                    }

                                    @Override
                                    public int getSubtype() {
                                        return 0;
                                    }

                                    @Override
                                    public void setSubtype(int i) {

                                    }

                                    @Override
                                    public long getQuickCommentUpdateTime() {
                                        return 0;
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
                                    public void setThreadOption(IMMessage iMessage) {

                                    }

                                    // Returns "true" only for the row whose dao index equals
                                    // bodyPosition while a search is set. bodyPosition is read at
                                    // call time, so only the final match kept after the loop gets
                                    // the flag.
                                    @Override
                                    public String getAttachStr() {
                                        if (bodyPosition == rowIndex && !"".equals(searchbody)) {
                                            return "true";
                                        }
                                        return null;
                                    }

                                    @Override
                                    public boolean isInBlackList() {
                                        return false;
                                    }
                                });
                            } else {
                                // Same capture as in the outgoing branch, so the incoming text row
                                // can also be flagged as the search hit.
                                int rowIndex = i;
                                // Incoming text row. It differs from the outgoing one in its
                                // direction and in returning msg without replacing <br/>.
                                messages.add(new IMMessage() {
                                    @Override
                                    public String getSessionId() {
                                        return null;
                                    }

                                    @Override
                                    public SessionTypeEnum getSessionType() {
                                        return SessionTypeEnum.P2P;
                                    }

                                    @Override
                                    public String getUuid() {
                                        return sendTimeMillis;
                                    }

                                    @Override
                                    public MsgTypeEnum getMsgType() {
                                        return MsgTypeEnum.text;
                                    }

                                    // The In direction lets receiveReceiptCheck consider this row,
                                    // but isRemoteRead returns false, so the row never becomes the
                                    // read-receipt anchor.
                                    @Override
                                    public MsgDirectionEnum getDirect() {
                                        return MsgDirectionEnum.In;
                                    }

                                    @Override
                                    public MsgAttachment getAttachment() {
                                        return null;
                                    }

                                    // Returns msg exactly as stored. A body that stops parsing
                                    // returns null.
                                    @Override
                                    public String getContent() {
                                        try {
                                            return new JSONObject(body).getString("msg");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                    @Override
                                    public Map<String, Object> getRemoteExtension() {
                                        return null;
                                    }

                                    @Override
                                    public Map<String, Object> getLocalExtension() {
                                        return null;
                                    }

                                    // Uses the same captured seconds-to-milliseconds string as the
                                    // outgoing branch.
                                    @Override
                                    public long getTime() {
                                        return Long.parseLong(sendTimeMillis);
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

                                    // Reported as success regardless of what the SDK later
                                    // reports, because setStatus does nothing.
                                    @Override
                                    public MsgStatusEnum getStatus() {
                                        return MsgStatusEnum.success;
                                    }

                                    @Override
                                    public AttachStatusEnum getAttachStatus() {
                                        return null;
                                    }

                                    @Override
                                    public CustomMessageConfig getConfig() {
                                        return null;
                                    }

                                    @Override
                                    public MemberPushOption getMemberPushOption() {
                                        return null;
                                    }

                                    @Override
                                    public boolean isRemoteRead() {
                                        return false;
                                    }

                                    @Override
                                    public String getYidunAntiCheating() {
                                        return null;
                                    }

                                    @Override
                                    public MsgThreadOption getThreadOption() {
                                        return null;
                                    }

                                    @Override
                                    public void setAttachStatus(AttachStatusEnum attachStatus) {

                                    }

                                    @Override
                                    public void setAttachment(MsgAttachment attachment) {

                                    }

                                    @Override
                                    public boolean needMsgAck() {
                                        return false;
                                    }

                                    @Override
                                    public boolean hasSendAck() {
                                        return false;
                                    }

                                    // Returns false for every argument, like every row built in
                                    // getHistory.
                                    @Override
                                    public boolean isTheSame(IMMessage imMessage) {
                                        return false;
                                    }

                                    @Override
                                    public boolean isThread() {
                                        return false;
                                    }

                                    @Override
                                    public void setMsgAck() {

                                    }

                                    @Override
                                    public void setContent(String s) {

                                    }

                                    @Override
                                    public void setConfig(CustomMessageConfig customMessageConfig) {

                                    }

                                    @Override
                                    public void setMemberPushOption(MemberPushOption memberPushOption) {

                                    }

                                    @Override
                                    public void setRemoteExtension(Map<String, Object> map) {

                                    }

                                    @Override
                                    public void setYidunAntiCheating(String s) {

                                    }

                                    @Override
                                    public void setPushPayload(Map<String, Object> map) {

                                    }

                                    @Override
                                    public void setPushContent(String s) {

                                    }

                                    @Override
                                    public void setForceUploadFile(boolean b) {

                                    }

                                    @Override
                                    public void setClientAntiSpam(boolean b) {

                                    }

                                    @Override
                                    public void setSessionUpdate(boolean b) {

                                    }

                                    @Override
                                    public boolean isSessionUpdate() {
                                        return false;
                                    }

                                    @Override
                                    public void setEnv(String s) {

                                    }

                                    @Override
                                    public void setLocalExtension(Map<String, Object> map) {

                                    }

                                    @Override
                                    public void setFromAccount(String s) {

                                    }

                                    @Override
                                    public Boolean isChecked() {
                                        return null;
                                    }

                                    @Override
                                    public void setChecked(Boolean aBoolean) {

                                    }

                                    @Override
                                    public boolean isDeleted() {
                                        return false;
                                    }

                                    @Override
                                    public long getServerId() {
                                        return 0;
                                    }

                                    // Does nothing, so the direction stays In whatever a caller
                                    // sets.
                                    @Override
                                    public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                    }

                                    @Override
                                    public void setStatus(MsgStatusEnum msgStatusEnum) {

                                    }

                                    @Override
                                    public String getCallbackExtension() {
                                        return null;
                                    }

                                    @Override
                                    public NIMAntiSpamOption getNIMAntiSpamOption() {
                                        return null;
                                    }

                                    @Override
                                    public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                    }

                                    @Override
                                    public String getEnv() {
                                        return null;
                                    }

                                    @Override
                                    public String getPushContent() {
                                        return null;
                                    }

                                    @Override
                                    public Map<String, Object> getPushPayload() {
                                        return null;
                                    }

                                    @Override
                                    public int getSubtype() {
                                        return 0;
                                    }

                                    @Override
                                    public void setSubtype(int i) {

                                    }

                                    @Override
                                    public long getQuickCommentUpdateTime() {
                                        return 0;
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
                                    public void setThreadOption(IMMessage iMessage) {

                                    }

                                    // Same rule as the outgoing text row: the captured index must
                                    // equal the current bodyPosition and searchbody must be
                                    // non-empty.
                                    @Override
                                    public String getAttachStr() {

                                        if (bodyPosition == rowIndex && !"".equals(searchbody)) {
                                            return "true";
                                        }
                                        return null;
                                    }

                                    @Override
                                    public boolean isInBlackList() {
                                        return false;
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            // Drops the whole text row. Parsing fails before messages.add, so
                            // nothing is added for this i.
                            e.printStackTrace();
                        }
                    } else if ("1".equals(type)) {
                        // Image rows use the same sender-length split; the body JSON is read only
                        // when getAttachment is called.
                        if (from.length() < 18) {
                            // Outgoing image row. Its attachment is rebuilt from body on each
                            // getAttachment call, so each call returns a new ImageAttachment.
                            messages.add(new IMMessage() {
                                @Override
                                public String getSessionId() {
                                    return null;
                                }

                                @Override
                                public SessionTypeEnum getSessionType() {
                                    return SessionTypeEnum.P2P;
                                }

                                // The uuid is the clock reading at call time, so it changes
                                // between calls and does not come from the stored row.
                                @Override
                                public String getUuid() {
                                    return "" + System.currentTimeMillis();
                                }

                                @Override
                                public MsgTypeEnum getMsgType() {
                                    return MsgTypeEnum.image;
                                }

                                @Override
                                public MsgDirectionEnum getDirect() {
                                    return MsgDirectionEnum.Out;
                                }

                                // Needs h, w, name, url, ext and md5 in body. Any missing key
                                // throws JSONException and the method returns null. Height and
                                // width are read with getInt, so they must be numeric.
                                @Override
                                public MsgAttachment getAttachment() {
                                    try {
                                        JSONObject jb = new JSONObject(body);
                                        ImageAttachment imageattachment = new ImageAttachment();
                                        imageattachment.setHeight(jb.getInt("h"));
                                        imageattachment.setWidth(jb.getInt("w"));
                                        imageattachment.setDisplayName(jb.getString("name"));
                                        // A url that already contains http is used unchanged. Any
                                        // other url is appended to NimUIKit.getHisPic() with nmcId
                                        // and preview=true: url abc gives getHisPic() +
                                        // abc&nmcId=<id>&preview=true.
                                        if (jb.getString("url").contains("http")) {
                                            imageattachment.setUrl(jb.getString("url"));
                                        } else {
                                            imageattachment.setUrl(NimUIKit.getHisPic() + jb.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                                        }
                                        imageattachment.setExtension(jb.getString("ext"));
                                        imageattachment.setMd5(jb.getString("md5"));
                                        // An empty local path; the image is known only by its url.
                                        imageattachment.setPath("");
                                        return imageattachment;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    return null;
                                }

                                // No text for image rows. The copy entry in the long-click menu is
                                // offered only for text and robot rows.
                                @Override
                                public String getContent() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getRemoteExtension() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getLocalExtension() {
                                    return null;
                                }

                                @Override
                                public long getTime() {
                                    return Long.parseLong(sendTimeMillis);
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

                                // Success, as for text rows, unlike the read status used by the
                                // audio, video and file rows.
                                @Override
                                public MsgStatusEnum getStatus() {
                                    return MsgStatusEnum.success;
                                }

                                // Null attach status, unlike the audio, video and file rows, which
                                // report transferred.
                                @Override
                                public AttachStatusEnum getAttachStatus() {
                                    return null;
                                }

                                @Override
                                public CustomMessageConfig getConfig() {
                                    return null;
                                }

                                @Override
                                public MemberPushOption getMemberPushOption() {
                                    return null;
                                }

                                @Override
                                public boolean isRemoteRead() {
                                    return false;
                                }

                                @Override
                                public String getYidunAntiCheating() {
                                    return null;
                                }

                                @Override
                                public MsgThreadOption getThreadOption() {
                                    return null;
                                }

                                @Override
                                public void setAttachStatus(AttachStatusEnum attachStatus) {

                                }

                                @Override
                                public void setAttachment(MsgAttachment attachment) {

                                }

                                @Override
                                public boolean needMsgAck() {
                                    return false;
                                }

                                @Override
                                public boolean hasSendAck() {
                                    return false;
                                }

                                // Never equal to anything; each call also builds a different uuid.
                                @Override
                                public boolean isTheSame(IMMessage imMessage) {
                                    return false;
                                }

                                @Override
                                public boolean isThread() {
                                    return false;
                                }

                                @Override
                                public void setMsgAck() {

                                }

                                @Override
                                public void setContent(String s) {

                                }

                                @Override
                                public void setConfig(CustomMessageConfig customMessageConfig) {

                                }

                                @Override
                                public void setMemberPushOption(MemberPushOption memberPushOption) {

                                }

                                @Override
                                public void setRemoteExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setYidunAntiCheating(String s) {

                                }

                                @Override
                                public void setPushPayload(Map<String, Object> map) {

                                }

                                @Override
                                public void setPushContent(String s) {

                                }

                                @Override
                                public void setForceUploadFile(boolean b) {

                                }

                                @Override
                                public void setClientAntiSpam(boolean b) {

                                }

                                @Override
                                public void setSessionUpdate(boolean b) {

                                }

                                @Override
                                public boolean isSessionUpdate() {
                                    return false;
                                }

                                @Override
                                public void setEnv(String s) {

                                }

                                @Override
                                public void setLocalExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setFromAccount(String s) {

                                }

                                @Override
                                public Boolean isChecked() {
                                    return null;
                                }

                                @Override
                                public void setChecked(Boolean aBoolean) {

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
                                public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                }

                                @Override
                                public void setStatus(MsgStatusEnum msgStatusEnum) {

                                }

                                @Override
                                public String getCallbackExtension() {
                                    return null;
                                }

                                @Override
                                public NIMAntiSpamOption getNIMAntiSpamOption() {
                                    return null;
                                }

                                @Override
                                public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                }

                                @Override
                                public String getEnv() {
                                    return null;
                                }

                                @Override
                                public String getPushContent() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getPushPayload() {
                                    return null;
                                }

                                @Override
                                public int getSubtype() {
                                    return 0;
                                }

                                @Override
                                public void setSubtype(int i) {

                                }

                                @Override
                                public long getQuickCommentUpdateTime() {
                                    return 0;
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
                                public void setThreadOption(IMMessage iMessage) {

                                }

                                // Image rows are never flagged as the search hit, even when their
                                // body equals searchbody; bodyIndex can still scroll to them.
                                @Override
                                public String getAttachStr() {
                                    return null;
                                }

                                @Override
                                public boolean isInBlackList() {
                                    return false;
                                }
                            });
                        } else {
                            // Incoming image row. Unlike the outgoing one, its url is always
                            // prefixed with getHisPic(), nmcId and preview=true, even when it
                            // already contains http.
                            messages.add(new IMMessage() {
                                @Override
                                public String getSessionId() {
                                    return null;
                                }

                                @Override
                                public SessionTypeEnum getSessionType() {
                                    return SessionTypeEnum.P2P;
                                }

                                // Clock-based uuid, as in the outgoing image row, so getItemIndex
                                // cannot reliably find this row again.
                                @Override
                                public String getUuid() {
                                    return "" + System.currentTimeMillis();
                                }

                                @Override
                                public MsgTypeEnum getMsgType() {
                                    return MsgTypeEnum.image;
                                }

                                @Override
                                public MsgDirectionEnum getDirect() {
                                    return MsgDirectionEnum.In;
                                }

                                // Needs the same keys as the outgoing image. A missing key returns
                                // null.
                                @Override
                                public MsgAttachment getAttachment() {
                                    try {
                                        JSONObject jb = new JSONObject(body);
                                        ImageAttachment imageattachment = new ImageAttachment();
                                        imageattachment.setHeight(jb.getInt("h"));
                                        imageattachment.setWidth(jb.getInt("w"));
                                        imageattachment.setDisplayName(jb.getString("name"));
                                        // No http check here: url abc gives getHisPic() +
                                        // abc&nmcId=<id>&preview=true, and a full url gets the
                                        // same prefix.
                                        imageattachment.setUrl(NimUIKit.getHisPic() + jb.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                                        imageattachment.setExtension(jb.getString("ext"));
                                        imageattachment.setMd5(jb.getString("md5"));
                                        imageattachment.setPath("");
                                        return imageattachment;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    return null;
                                }

                                @Override
                                public String getContent() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getRemoteExtension() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getLocalExtension() {
                                    return null;
                                }

                                @Override
                                public long getTime() {
                                    return Long.parseLong(sendTimeMillis);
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

                                // Reported as success. The failed-button path resends only rows
                                // with status fail.
                                @Override
                                public MsgStatusEnum getStatus() {
                                    return MsgStatusEnum.success;
                                }

                                @Override
                                public AttachStatusEnum getAttachStatus() {
                                    return null;
                                }

                                @Override
                                public CustomMessageConfig getConfig() {
                                    return null;
                                }

                                @Override
                                public MemberPushOption getMemberPushOption() {
                                    return null;
                                }

                                @Override
                                public boolean isRemoteRead() {
                                    return false;
                                }

                                @Override
                                public String getYidunAntiCheating() {
                                    return null;
                                }

                                @Override
                                public MsgThreadOption getThreadOption() {
                                    return null;
                                }

                                @Override
                                public void setAttachStatus(AttachStatusEnum attachStatus) {

                                }

                                @Override
                                public void setAttachment(MsgAttachment attachment) {

                                }

                                @Override
                                public boolean needMsgAck() {
                                    return false;
                                }

                                @Override
                                public boolean isInBlackList() {
                                    return false;
                                }

                                @Override
                                public boolean hasSendAck() {
                                    return false;
                                }

                                @Override
                                public boolean isTheSame(IMMessage imMessage) {
                                    return false;
                                }

                                @Override
                                public boolean isThread() {
                                    return false;
                                }

                                @Override
                                public void setMsgAck() {

                                }

                                @Override
                                public void setContent(String s) {

                                }

                                @Override
                                public void setConfig(CustomMessageConfig customMessageConfig) {

                                }

                                @Override
                                public void setMemberPushOption(MemberPushOption memberPushOption) {

                                }

                                @Override
                                public void setRemoteExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setYidunAntiCheating(String s) {

                                }

                                @Override
                                public void setPushPayload(Map<String, Object> map) {

                                }

                                @Override
                                public void setPushContent(String s) {

                                }

                                @Override
                                public void setForceUploadFile(boolean b) {

                                }

                                @Override
                                public void setClientAntiSpam(boolean b) {

                                }

                                @Override
                                public void setSessionUpdate(boolean b) {

                                }

                                @Override
                                public boolean isSessionUpdate() {
                                    return false;
                                }

                                @Override
                                public void setEnv(String s) {

                                }

                                @Override
                                public void setLocalExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setFromAccount(String s) {

                                }

                                @Override
                                public Boolean isChecked() {
                                    return null;
                                }

                                @Override
                                public void setChecked(Boolean aBoolean) {

                                }

                                @Override
                                public boolean isDeleted() {
                                    return false;
                                }

                                @Override
                                public long getServerId() {
                                    return 0;
                                }

                                // Does nothing; the direction stays In.
                                @Override
                                public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                }

                                @Override
                                public void setStatus(MsgStatusEnum msgStatusEnum) {

                                }

                                @Override
                                public String getCallbackExtension() {
                                    return null;
                                }

                                @Override
                                public NIMAntiSpamOption getNIMAntiSpamOption() {
                                    return null;
                                }

                                @Override
                                public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                }

                                @Override
                                public String getEnv() {
                                    return null;
                                }

                                @Override
                                public String getPushContent() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getPushPayload() {
                                    return null;
                                }

                                @Override
                                public int getSubtype() {
                                    return 0;
                                }

                                @Override
                                public void setSubtype(int i) {

                                }

                                @Override
                                public long getQuickCommentUpdateTime() {
                                    return 0;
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
                                public void setThreadOption(IMMessage iMessage) {

                                }

                                // Never flagged as the search hit.
                                @Override
                                public String getAttachStr() {
                                    return null;
                                }
                            });
                        }
                    } else if ("2".equals(type)) {
                        // Audio rows report status read and attach status transferred, unlike text
                        // and image rows.
                        if (from.length() < 18) {
                            // Outgoing audio row. Its transferred attach status lets
                            // longClickItemVoidToText offer voice-to-text for it.
                            messages.add(new IMMessage() {
                                @Override
                                public String getSessionId() {
                                    return null;
                                }

                                @Override
                                public SessionTypeEnum getSessionType() {
                                    return SessionTypeEnum.P2P;
                                }

                                // The uuid is the send time in milliseconds, shared with any other
                                // row sent in the same second.
                                @Override
                                public String getUuid() {
                                    return sendTimeMillis;
                                }

                                @Override
                                public MsgTypeEnum getMsgType() {
                                    return MsgTypeEnum.audio;
                                }

                                @Override
                                public MsgDirectionEnum getDirect() {
                                    return MsgDirectionEnum.Out;
                                }

                                // Needs url, ext, md5, dur and size. dur and size are read with
                                // getLong, so a missing or non-numeric value makes the method
                                // return null through the catch. The display name is empty.
                                @Override
                                public MsgAttachment getAttachment() {
                                    try {
                                        JSONObject jb = new JSONObject(body);
                                        AudioAttachment audioAttachment = new AudioAttachment();
                                        audioAttachment.setDisplayName("");
                                        // Same url rule as outgoing images: a url containing http
                                        // is used unchanged, any other is prefixed with
                                        // getHisPic(), nmcId and preview=true.
                                        if (jb.getString("url").contains("http")) {
                                            audioAttachment.setUrl(jb.getString("url"));
                                        } else {
                                            audioAttachment.setUrl(NimUIKit.getHisPic() + jb.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                                        }
                                        audioAttachment.setExtension(jb.getString("ext"));
                                        audioAttachment.setMd5(jb.getString("md5"));
                                        audioAttachment.setDuration(jb.getLong("dur"));
                                        audioAttachment.setSize(jb.getLong("size"));
                                        audioAttachment.setPath("");
                                        return audioAttachment;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    return null;
                                }

                                @Override
                                public String getContent() {
                                    // The body's fileId. longClickItemVoidToText uses getContent()
                                    // both as the fileId and as the textMap key.
                                    return com.alibaba.fastjson.JSONObject.parseObject(body).getString("fileId");
                                }

                                @Override
                                public Map<String, Object> getRemoteExtension() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getLocalExtension() {
                                    return null;
                                }

                                @Override
                                public long getTime() {
                                    return Long.parseLong(sendTimeMillis);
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

                                // Reported as read, so onVoiceToText finds nothing to mark for
                                // this row.
                                @Override
                                public MsgStatusEnum getStatus() {
                                    return MsgStatusEnum.read;
                                }

                                // Reported as transferred, the state that both direction checks in
                                // longClickItemVoidToText require.
                                @Override
                                public AttachStatusEnum getAttachStatus() {
                                    return AttachStatusEnum.transferred;
                                }

                                @Override
                                public CustomMessageConfig getConfig() {
                                    return null;
                                }

                                @Override
                                public MemberPushOption getMemberPushOption() {
                                    return null;
                                }

                                // False, so this row cannot become the read-receipt anchor; that
                                // scan considers only incoming rows anyway.
                                @Override
                                public boolean isRemoteRead() {
                                    return false;
                                }

                                @Override
                                public String getYidunAntiCheating() {
                                    return null;
                                }

                                @Override
                                public MsgThreadOption getThreadOption() {
                                    return null;
                                }

                                @Override
                                public void setAttachStatus(AttachStatusEnum attachStatus) {

                                }

                                @Override
                                public void setAttachment(MsgAttachment attachment) {

                                }

                                @Override
                                public boolean needMsgAck() {
                                    return false;
                                }

                                @Override
                                public boolean hasSendAck() {
                                    return false;
                                }

                                @Override
                                public boolean isTheSame(IMMessage imMessage) {
                                    return false;
                                }

                                @Override
                                public boolean isThread() {
                                    return false;
                                }

                                @Override
                                public void setMsgAck() {

                                }

                                @Override
                                public void setContent(String s) {

                                }

                                @Override
                                public void setConfig(CustomMessageConfig customMessageConfig) {

                                }

                                @Override
                                public void setMemberPushOption(MemberPushOption memberPushOption) {

                                }

                                @Override
                                public void setRemoteExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setYidunAntiCheating(String s) {

                                }

                                @Override
                                public void setPushPayload(Map<String, Object> map) {

                                }

                                @Override
                                public void setPushContent(String s) {

                                }

                                @Override
                                public void setForceUploadFile(boolean b) {

                                }

                                @Override
                                public void setClientAntiSpam(boolean b) {

                                }

                                @Override
                                public void setSessionUpdate(boolean b) {

                                }

                                @Override
                                public boolean isSessionUpdate() {
                                    return false;
                                }

                                @Override
                                public void setEnv(String s) {

                                }

                                @Override
                                public void setLocalExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setFromAccount(String s) {

                                }

                                @Override
                                public Boolean isChecked() {
                                    return null;
                                }

                                @Override
                                public void setChecked(Boolean aBoolean) {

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
                                public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                }

                                // Does nothing; getStatus keeps returning read.
                                @Override
                                public void setStatus(MsgStatusEnum msgStatusEnum) {

                                }

                                @Override
                                public String getCallbackExtension() {
                                    return null;
                                }

                                @Override
                                public NIMAntiSpamOption getNIMAntiSpamOption() {
                                    return null;
                                }

                                @Override
                                public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                }

                                @Override
                                public String getEnv() {
                                    return null;
                                }

                                @Override
                                public String getPushContent() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getPushPayload() {
                                    return null;
                                }

                                @Override
                                public int getSubtype() {
                                    return 0;
                                }

                                @Override
                                public void setSubtype(int i) {

                                }

                                @Override
                                public long getQuickCommentUpdateTime() {
                                    return 0;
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
                                public void setThreadOption(IMMessage iMessage) {

                                }

                                // Audio rows are never flagged as the search hit.
                                @Override
                                public String getAttachStr() {
                                    return null;
                                }

                                @Override
                                public boolean isInBlackList() {
                                    return false;
                                }
                            });
                        } else {
                            // Incoming audio row: the same fields as the outgoing one, with the
                            // url always prefixed.
                            messages.add(new IMMessage() {
                                @Override
                                public String getSessionId() {
                                    return null;
                                }

                                @Override
                                public SessionTypeEnum getSessionType() {
                                    return SessionTypeEnum.P2P;
                                }

                                @Override
                                public String getUuid() {
                                    return sendTimeMillis;
                                }

                                @Override
                                public MsgTypeEnum getMsgType() {
                                    return MsgTypeEnum.audio;
                                }

                                @Override
                                public MsgDirectionEnum getDirect() {
                                    return MsgDirectionEnum.In;
                                }

                                // Same keys as the outgoing audio row. The url is prefixed with
                                // getHisPic(), nmcId and preview=true whatever it contains, and a
                                // missing dur or size returns null.
                                @Override
                                public MsgAttachment getAttachment() {
                                    try {
                                        JSONObject jb = new JSONObject(body);
                                        AudioAttachment audioAttachment = new AudioAttachment();
                                        audioAttachment.setDisplayName("");
                                        audioAttachment.setUrl(NimUIKit.getHisPic() + jb.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                                        audioAttachment.setExtension(jb.getString("ext"));
                                        audioAttachment.setMd5(jb.getString("md5"));
                                        audioAttachment.setDuration(jb.getLong("dur"));
                                        audioAttachment.setPath("");
                                        audioAttachment.setSize(jb.getLong("size"));
                                        return audioAttachment;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    return null;
                                }

                                @Override
                                public String getContent() {
                                    // The body's fileId. longClickItemVoidToText uses getContent()
                                    // both as the fileId and as the textMap key.
                                    return com.alibaba.fastjson.JSONObject.parseObject(body).getString("fileId");
                                }

                                @Override
                                public Map<String, Object> getRemoteExtension() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getLocalExtension() {
                                    return null;
                                }

                                @Override
                                public long getTime() {
                                    return Long.parseLong(sendTimeMillis);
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

                                // Read status, so onVoiceToText does not mark this row; it only
                                // marks outgoing rows anyway.
                                @Override
                                public MsgStatusEnum getStatus() {
                                    return MsgStatusEnum.read;
                                }

                                // Transferred, so voice-to-text is offered for incoming audio as
                                // well.
                                @Override
                                public AttachStatusEnum getAttachStatus() {
                                    return AttachStatusEnum.transferred;
                                }

                                @Override
                                public CustomMessageConfig getConfig() {
                                    return null;
                                }

                                @Override
                                public MemberPushOption getMemberPushOption() {
                                    return null;
                                }

                                @Override
                                public boolean isRemoteRead() {
                                    return false;
                                }

                                @Override
                                public String getYidunAntiCheating() {
                                    return null;
                                }

                                @Override
                                public MsgThreadOption getThreadOption() {
                                    return null;
                                }

                                @Override
                                public void setAttachStatus(AttachStatusEnum attachStatus) {

                                }

                                @Override
                                public void setAttachment(MsgAttachment attachment) {

                                }

                                @Override
                                public boolean needMsgAck() {
                                    return false;
                                }

                                @Override
                                public boolean hasSendAck() {
                                    return false;
                                }

                                @Override
                                public boolean isTheSame(IMMessage imMessage) {
                                    return false;
                                }

                                @Override
                                public boolean isThread() {
                                    return false;
                                }

                                @Override
                                public void setMsgAck() {

                                }

                                @Override
                                public void setContent(String s) {

                                }

                                @Override
                                public void setConfig(CustomMessageConfig customMessageConfig) {

                                }

                                @Override
                                public void setMemberPushOption(MemberPushOption memberPushOption) {

                                }

                                @Override
                                public void setRemoteExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setYidunAntiCheating(String s) {

                                }

                                @Override
                                public void setPushPayload(Map<String, Object> map) {

                                }

                                @Override
                                public void setPushContent(String s) {

                                }

                                @Override
                                public void setForceUploadFile(boolean b) {

                                }

                                @Override
                                public void setClientAntiSpam(boolean b) {

                                }

                                @Override
                                public void setSessionUpdate(boolean b) {

                                }

                                @Override
                                public boolean isSessionUpdate() {
                                    return false;
                                }

                                @Override
                                public void setEnv(String s) {

                                }

                                @Override
                                public void setLocalExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setFromAccount(String s) {

                                }

                                @Override
                                public Boolean isChecked() {
                                    return null;
                                }

                                @Override
                                public void setChecked(Boolean aBoolean) {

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
                                public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                }

                                // Does nothing, so the status the SDK or a caller tries to set is
                                // lost.
                                @Override
                                public void setStatus(MsgStatusEnum msgStatusEnum) {

                                }

                                @Override
                                public String getCallbackExtension() {
                                    return null;
                                }

                                @Override
                                public NIMAntiSpamOption getNIMAntiSpamOption() {
                                    return null;
                                }

                                @Override
                                public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                }

                                @Override
                                public String getEnv() {
                                    return null;
                                }

                                @Override
                                public String getPushContent() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getPushPayload() {
                                    return null;
                                }

                                @Override
                                public int getSubtype() {
                                    return 0;
                                }

                                @Override
                                public void setSubtype(int i) {

                                }

                                @Override
                                public long getQuickCommentUpdateTime() {
                                    return 0;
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
                                public void setThreadOption(IMMessage iMessage) {

                                }

                                // Never flagged as the search hit.
                                @Override
                                public String getAttachStr() {
                                    return null;
                                }

                                @Override
                                public boolean isInBlackList() {
                                    return false;
                                }
                            });
                        }
                    } else if ("3".equals(type)) {
                        // Video rows take w, h, dur and size from body in addition to url, ext and
                        // md5.
                        if (from.length() < 18) {
                            // Outgoing video row. Status read and attach status transferred, like
                            // the audio rows.
                            messages.add(new IMMessage() {
                                @Override
                                public String getSessionId() {
                                    return null;
                                }

                                @Override
                                public SessionTypeEnum getSessionType() {
                                    return SessionTypeEnum.P2P;
                                }

                                @Override
                                public String getUuid() {
                                    return sendTimeMillis;
                                }

                                @Override
                                public MsgTypeEnum getMsgType() {
                                    return MsgTypeEnum.video;
                                }

                                @Override
                                public MsgDirectionEnum getDirect() {
                                    return MsgDirectionEnum.Out;
                                }

                                // Builds a new VideoAttachment on each call. Width and height come
                                // from w and h, duration from dur and size from size; any missing
                                // key returns null.
                                @Override
                                public MsgAttachment getAttachment() {
                                    try {
                                        JSONObject jb = new JSONObject(body);
                                        VideoAttachment videoAttachment = new VideoAttachment();
                                        videoAttachment.setDisplayName("");
                                        videoAttachment.setWidth(jb.getInt("w"));
                                        videoAttachment.setHeight(jb.getInt("h"));
                                        // A url containing http is kept as is; any other url gets
                                        // the getHisPic() prefix and the nmcId and preview=true
                                        // suffix.
                                        if (jb.getString("url").contains("http")) {
                                            videoAttachment.setUrl(jb.getString("url"));
                                        } else {
                                            videoAttachment.setUrl(NimUIKit.getHisPic() + jb.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                                        }
                                        videoAttachment.setExtension(jb.getString("ext"));
                                        videoAttachment.setMd5(jb.getString("md5"));
                                        videoAttachment.setDuration(jb.getLong("dur"));
                                        videoAttachment.setSize(jb.getLong("size"));
                                        videoAttachment.setPath("");
                                        return videoAttachment;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    return null;
                                }

                                @Override
                                public String getContent() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getRemoteExtension() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getLocalExtension() {
                                    return null;
                                }

                                @Override
                                public long getTime() {
                                    return Long.parseLong(sendTimeMillis);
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

                                // Read status, the same as the audio and file rows.
                                @Override
                                public MsgStatusEnum getStatus() {
                                    return MsgStatusEnum.read;
                                }

                                // Transferred, so nothing in the panel treats the video as still
                                // downloading.
                                @Override
                                public AttachStatusEnum getAttachStatus() {
                                    return AttachStatusEnum.transferred;
                                }

                                @Override
                                public CustomMessageConfig getConfig() {
                                    return null;
                                }

                                @Override
                                public MemberPushOption getMemberPushOption() {
                                    return null;
                                }

                                @Override
                                public boolean isRemoteRead() {
                                    return false;
                                }

                                @Override
                                public String getYidunAntiCheating() {
                                    return null;
                                }

                                @Override
                                public MsgThreadOption getThreadOption() {
                                    return null;
                                }

                                @Override
                                public void setAttachStatus(AttachStatusEnum attachStatus) {

                                }

                                @Override
                                public void setAttachment(MsgAttachment attachment) {

                                }

                                @Override
                                public boolean needMsgAck() {
                                    return false;
                                }

                                @Override
                                public boolean hasSendAck() {
                                    return false;
                                }

                                // Never equal to any message.
                                @Override
                                public boolean isTheSame(IMMessage imMessage) {
                                    return false;
                                }

                                @Override
                                public boolean isThread() {
                                    return false;
                                }

                                @Override
                                public void setMsgAck() {

                                }

                                @Override
                                public void setContent(String s) {

                                }

                                @Override
                                public void setConfig(CustomMessageConfig customMessageConfig) {

                                }

                                @Override
                                public void setMemberPushOption(MemberPushOption memberPushOption) {

                                }

                                @Override
                                public void setRemoteExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setYidunAntiCheating(String s) {

                                }

                                @Override
                                public void setPushPayload(Map<String, Object> map) {

                                }

                                @Override
                                public void setPushContent(String s) {

                                }

                                @Override
                                public void setForceUploadFile(boolean b) {

                                }

                                @Override
                                public void setClientAntiSpam(boolean b) {

                                }

                                @Override
                                public void setSessionUpdate(boolean b) {

                                }

                                @Override
                                public boolean isSessionUpdate() {
                                    return false;
                                }

                                @Override
                                public void setEnv(String s) {

                                }

                                @Override
                                public void setLocalExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setFromAccount(String s) {

                                }

                                @Override
                                public Boolean isChecked() {
                                    return null;
                                }

                                @Override
                                public void setChecked(Boolean aBoolean) {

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
                                public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                }

                                @Override
                                public void setStatus(MsgStatusEnum msgStatusEnum) {

                                }

                                @Override
                                public String getCallbackExtension() {
                                    return null;
                                }

                                @Override
                                public NIMAntiSpamOption getNIMAntiSpamOption() {
                                    return null;
                                }

                                @Override
                                public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                }

                                @Override
                                public String getEnv() {
                                    return null;
                                }

                                @Override
                                public String getPushContent() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getPushPayload() {
                                    return null;
                                }

                                @Override
                                public int getSubtype() {
                                    return 0;
                                }

                                @Override
                                public void setSubtype(int i) {

                                }

                                @Override
                                public long getQuickCommentUpdateTime() {
                                    return 0;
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
                                public void setThreadOption(IMMessage iMessage) {

                                }

                                // Video rows are never flagged as the search hit.
                                @Override
                                public String getAttachStr() {
                                    return null;
                                }

                                @Override
                                public boolean isInBlackList() {
                                    return false;
                                }
                            });
                        } else {
                            // Incoming video row, identical to the outgoing one except for the
                            // direction and the url rule.
                            messages.add(new IMMessage() {
                                @Override
                                public String getSessionId() {
                                    return null;
                                }

                                @Override
                                public SessionTypeEnum getSessionType() {
                                    return SessionTypeEnum.P2P;
                                }

                                @Override
                                public String getUuid() {
                                    return sendTimeMillis;
                                }

                                @Override
                                public MsgTypeEnum getMsgType() {
                                    return MsgTypeEnum.video;
                                }

                                @Override
                                public MsgDirectionEnum getDirect() {
                                    return MsgDirectionEnum.In;
                                }

                                // The url is always prefixed here. Missing w, h, dur or size keys
                                // return null.
                                @Override
                                public MsgAttachment getAttachment() {
                                    try {
                                        JSONObject jb = new JSONObject(body);
                                        VideoAttachment videoAttachment = new VideoAttachment();
                                        videoAttachment.setDisplayName("");
                                        videoAttachment.setWidth(jb.getInt("w"));
                                        videoAttachment.setHeight(jb.getInt("h"));
                                        videoAttachment.setUrl(NimUIKit.getHisPic() + jb.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                                        videoAttachment.setExtension(jb.getString("ext"));
                                        videoAttachment.setMd5(jb.getString("md5"));
                                        videoAttachment.setDuration(jb.getLong("dur"));
                                        videoAttachment.setSize(jb.getLong("size"));
                                        videoAttachment.setPath("");
                                        return videoAttachment;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    return null;
                                }

                                @Override
                                public String getContent() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getRemoteExtension() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getLocalExtension() {
                                    return null;
                                }

                                @Override
                                public long getTime() {
                                    return Long.parseLong(sendTimeMillis);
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
                                public MsgStatusEnum getStatus() {
                                    // Read status.
                                    return MsgStatusEnum.read;
                                }

                                @Override
                                public AttachStatusEnum getAttachStatus() {
                                    // Transferred attach status.
                                    return AttachStatusEnum.transferred;
                                }

                                @Override
                                public CustomMessageConfig getConfig() {
                                    return null;
                                }

                                @Override
                                public MemberPushOption getMemberPushOption() {
                                    return null;
                                }

                                @Override
                                public boolean isRemoteRead() {
                                    return false;
                                }

                                @Override
                                public String getYidunAntiCheating() {
                                    return null;
                                }

                                @Override
                                public MsgThreadOption getThreadOption() {
                                    return null;
                                }

                                @Override
                                public void setAttachStatus(AttachStatusEnum attachStatus) {

                                }

                                @Override
                                public void setAttachment(MsgAttachment attachment) {

                                }

                                @Override
                                public boolean needMsgAck() {
                                    return false;
                                }

                                @Override
                                public boolean hasSendAck() {
                                    return false;
                                }

                                @Override
                                public boolean isTheSame(IMMessage imMessage) {
                                    return false;
                                }

                                @Override
                                public boolean isThread() {
                                    return false;
                                }

                                @Override
                                public void setMsgAck() {

                                }

                                @Override
                                public void setContent(String s) {

                                }

                                @Override
                                public void setConfig(CustomMessageConfig customMessageConfig) {

                                }

                                @Override
                                public void setMemberPushOption(MemberPushOption memberPushOption) {

                                }

                                @Override
                                public void setRemoteExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setYidunAntiCheating(String s) {

                                }

                                @Override
                                public void setPushPayload(Map<String, Object> map) {

                                }

                                @Override
                                public void setPushContent(String s) {

                                }

                                @Override
                                public void setForceUploadFile(boolean b) {

                                }

                                @Override
                                public void setClientAntiSpam(boolean b) {

                                }

                                @Override
                                public void setSessionUpdate(boolean b) {

                                }

                                @Override
                                public boolean isSessionUpdate() {
                                    return false;
                                }

                                @Override
                                public void setEnv(String s) {

                                }

                                @Override
                                public void setLocalExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setFromAccount(String s) {

                                }

                                @Override
                                public Boolean isChecked() {
                                    return null;
                                }

                                @Override
                                public void setChecked(Boolean aBoolean) {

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
                                public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                }

                                @Override
                                public void setStatus(MsgStatusEnum msgStatusEnum) {

                                }

                                @Override
                                public String getCallbackExtension() {
                                    return null;
                                }

                                @Override
                                public NIMAntiSpamOption getNIMAntiSpamOption() {
                                    return null;
                                }

                                @Override
                                public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                }

                                @Override
                                public String getEnv() {
                                    return null;
                                }

                                @Override
                                public String getPushContent() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getPushPayload() {
                                    return null;
                                }

                                @Override
                                public int getSubtype() {
                                    return 0;
                                }

                                @Override
                                public void setSubtype(int i) {

                                }

                                @Override
                                public long getQuickCommentUpdateTime() {
                                    return 0;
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
                                public void setThreadOption(IMMessage iMessage) {

                                }

                                // Never flagged as the search hit.
                                @Override
                                public String getAttachStr() {
                                    return null;
                                }

                                @Override
                                public boolean isInBlackList() {
                                    return false;
                                }
                            });
                        }
                    } else if ("6".equals(type)) {
                        // Type 6 rows become file rows with message type undef; the file data
                        // comes only through the FileAttachment.
                        if (from.length() < 18) {
                            // Outgoing file row. It uses the send time as its uuid and reports
                            // read and transferred.
                            messages.add(new IMMessage() {
                                @Override
                                public String getSessionId() {
                                    return null;
                                }

                                @Override
                                public SessionTypeEnum getSessionType() {
                                    return SessionTypeEnum.P2P;
                                }

                                @Override
                                public String getUuid() {
                                    return sendTimeMillis;
                                }

                                // undef rather than a file type; the FileAttachment from
                                // getAttachment carries the file data.
                                @Override
                                public MsgTypeEnum getMsgType() {
                                    return MsgTypeEnum.undef;
                                }

                                @Override
                                public MsgDirectionEnum getDirect() {
                                    return MsgDirectionEnum.Out;
                                }

                                // Needs name, url, ext, md5 and size. Unlike image and video rows
                                // there are no w or h keys, and no local path is set.
                                @Override
                                public MsgAttachment getAttachment() {
                                    try {
                                        JSONObject jb = new JSONObject(body);

                                        FileAttachment fileAttachment = new FileAttachment();
                                        fileAttachment.setDisplayName(jb.getString("name"));
                                        if (jb.getString("url").contains("http")) {
                                            fileAttachment.setUrl(jb.getString("url"));
                                        } else {
                                            fileAttachment.setUrl(NimUIKit.getHisPic() + jb.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                                        }
                                        fileAttachment.setExtension(jb.getString("ext"));
                                        fileAttachment.setMd5(jb.getString("md5"));
                                        fileAttachment.setSize(jb.getLong("size"));
                                        return fileAttachment;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    return null;
                                }

                                @Override
                                public String getContent() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getRemoteExtension() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getLocalExtension() {
                                    return null;
                                }

                                @Override
                                public long getTime() {
                                    return Long.parseLong(sendTimeMillis);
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

                                // Read status, as for audio and video.
                                @Override
                                public MsgStatusEnum getStatus() {
                                    return MsgStatusEnum.read;
                                }

                                // Transferred attach status.
                                @Override
                                public AttachStatusEnum getAttachStatus() {
                                    return AttachStatusEnum.transferred;
                                }

                                @Override
                                public CustomMessageConfig getConfig() {
                                    return null;
                                }

                                @Override
                                public MemberPushOption getMemberPushOption() {
                                    return null;
                                }

                                @Override
                                public boolean isRemoteRead() {
                                    return false;
                                }

                                @Override
                                public String getYidunAntiCheating() {
                                    return null;
                                }

                                @Override
                                public MsgThreadOption getThreadOption() {
                                    return null;
                                }

                                @Override
                                public void setAttachStatus(AttachStatusEnum attachStatus) {

                                }

                                @Override
                                public void setAttachment(MsgAttachment attachment) {

                                }

                                @Override
                                public boolean needMsgAck() {
                                    return false;
                                }

                                @Override
                                public boolean hasSendAck() {
                                    return false;
                                }

                                @Override
                                public boolean isTheSame(IMMessage imMessage) {
                                    return false;
                                }

                                @Override
                                public boolean isThread() {
                                    return false;
                                }

                                @Override
                                public void setMsgAck() {

                                }

                                @Override
                                public void setContent(String s) {

                                }

                                @Override
                                public void setConfig(CustomMessageConfig customMessageConfig) {

                                }

                                @Override
                                public void setMemberPushOption(MemberPushOption memberPushOption) {

                                }

                                @Override
                                public void setRemoteExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setYidunAntiCheating(String s) {

                                }

                                @Override
                                public void setPushPayload(Map<String, Object> map) {

                                }

                                @Override
                                public void setPushContent(String s) {

                                }

                                @Override
                                public void setForceUploadFile(boolean b) {

                                }

                                @Override
                                public void setClientAntiSpam(boolean b) {

                                }

                                @Override
                                public void setSessionUpdate(boolean b) {

                                }

                                @Override
                                public boolean isSessionUpdate() {
                                    return false;
                                }

                                @Override
                                public void setEnv(String s) {

                                }

                                @Override
                                public void setLocalExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setFromAccount(String s) {

                                }

                                @Override
                                public Boolean isChecked() {
                                    return null;
                                }

                                @Override
                                public void setChecked(Boolean aBoolean) {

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
                                public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                }

                                // Does nothing.
                                @Override
                                public void setStatus(MsgStatusEnum msgStatusEnum) {

                                }

                                @Override
                                public String getCallbackExtension() {
                                    return null;
                                }

                                @Override
                                public NIMAntiSpamOption getNIMAntiSpamOption() {
                                    return null;
                                }

                                @Override
                                public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                }

                                @Override
                                public String getEnv() {
                                    return null;
                                }

                                @Override
                                public String getPushContent() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getPushPayload() {
                                    return null;
                                }

                                @Override
                                public int getSubtype() {
                                    return 0;
                                }

                                @Override
                                public void setSubtype(int i) {

                                }

                                @Override
                                public long getQuickCommentUpdateTime() {
                                    return 0;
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
                                public void setThreadOption(IMMessage iMessage) {

                                }

                                // File rows are never flagged as the search hit.
                                @Override
                                public String getAttachStr() {
                                    return null;
                                }

                                @Override
                                public boolean isInBlackList() {
                                    return false;
                                }
                            });
                        } else {
                            // Incoming file row; its url is always prefixed, as for other incoming
                            // attachments.
                            messages.add(new IMMessage() {
                                @Override
                                public String getSessionId() {
                                    return null;
                                }

                                @Override
                                public SessionTypeEnum getSessionType() {
                                    return SessionTypeEnum.P2P;
                                }

                                @Override
                                public String getUuid() {
                                    return sendTimeMillis;
                                }

                                @Override
                                public MsgTypeEnum getMsgType() {
                                    return MsgTypeEnum.undef;
                                }

                                @Override
                                public MsgDirectionEnum getDirect() {
                                    return MsgDirectionEnum.In;
                                }

                                // Same keys as the outgoing file row. Any missing key returns
                                // null.
                                @Override
                                public MsgAttachment getAttachment() {
                                    try {
                                        JSONObject jb = new JSONObject(body);

                                        FileAttachment fileAttachment = new FileAttachment();
                                        fileAttachment.setDisplayName(jb.getString("name"));
                                        fileAttachment.setUrl(NimUIKit.getHisPic() + jb.getString("url") + "&nmcId=" + NimUIKit.getNmcId() + "&preview=true");
                                        fileAttachment.setExtension(jb.getString("ext"));
                                        fileAttachment.setMd5(jb.getString("md5"));
                                        fileAttachment.setSize(jb.getLong("size"));
                                        return fileAttachment;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    return null;
                                }

                                @Override
                                public String getContent() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getRemoteExtension() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getLocalExtension() {
                                    return null;
                                }

                                @Override
                                public long getTime() {
                                    return Long.parseLong(sendTimeMillis);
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
                                public MsgStatusEnum getStatus() {
                                    // Read status.
                                    return MsgStatusEnum.read;
                                }

                                @Override
                                public AttachStatusEnum getAttachStatus() {
                                    // Transferred attach status.
                                    return AttachStatusEnum.transferred;
                                }

                                @Override
                                public CustomMessageConfig getConfig() {
                                    return null;
                                }

                                @Override
                                public MemberPushOption getMemberPushOption() {
                                    return null;
                                }

                                @Override
                                public boolean isRemoteRead() {
                                    return false;
                                }

                                @Override
                                public String getYidunAntiCheating() {
                                    return null;
                                }

                                @Override
                                public MsgThreadOption getThreadOption() {
                                    return null;
                                }

                                @Override
                                public void setAttachStatus(AttachStatusEnum attachStatus) {

                                }

                                @Override
                                public void setAttachment(MsgAttachment attachment) {

                                }

                                @Override
                                public boolean needMsgAck() {
                                    return false;
                                }

                                @Override
                                public boolean hasSendAck() {
                                    return false;
                                }

                                @Override
                                public boolean isTheSame(IMMessage imMessage) {
                                    return false;
                                }

                                @Override
                                public boolean isThread() {
                                    return false;
                                }

                                @Override
                                public void setMsgAck() {

                                }

                                @Override
                                public void setContent(String s) {

                                }

                                @Override
                                public void setConfig(CustomMessageConfig customMessageConfig) {

                                }

                                @Override
                                public void setMemberPushOption(MemberPushOption memberPushOption) {

                                }

                                @Override
                                public void setRemoteExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setYidunAntiCheating(String s) {

                                }

                                @Override
                                public void setPushPayload(Map<String, Object> map) {

                                }

                                @Override
                                public void setPushContent(String s) {

                                }

                                @Override
                                public void setForceUploadFile(boolean b) {

                                }

                                @Override
                                public void setClientAntiSpam(boolean b) {

                                }

                                @Override
                                public void setSessionUpdate(boolean b) {

                                }

                                @Override
                                public boolean isSessionUpdate() {
                                    return false;
                                }

                                @Override
                                public void setEnv(String s) {

                                }

                                @Override
                                public void setLocalExtension(Map<String, Object> map) {

                                }

                                @Override
                                public void setFromAccount(String s) {

                                }

                                @Override
                                public Boolean isChecked() {
                                    return null;
                                }

                                @Override
                                public void setChecked(Boolean aBoolean) {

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
                                public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                                }

                                @Override
                                public void setStatus(MsgStatusEnum msgStatusEnum) {

                                }

                                @Override
                                public String getCallbackExtension() {
                                    return null;
                                }

                                @Override
                                public NIMAntiSpamOption getNIMAntiSpamOption() {
                                    return null;
                                }

                                @Override
                                public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                                }

                                @Override
                                public String getEnv() {
                                    return null;
                                }

                                @Override
                                public String getPushContent() {
                                    return null;
                                }

                                @Override
                                public Map<String, Object> getPushPayload() {
                                    return null;
                                }

                                @Override
                                public int getSubtype() {
                                    return 0;
                                }

                                @Override
                                public void setSubtype(int i) {

                                }

                                @Override
                                public long getQuickCommentUpdateTime() {
                                    return 0;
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
                                public void setThreadOption(IMMessage iMessage) {

                                }

                                // Never flagged as the search hit.
                                @Override
                                public String getAttachStr() {
                                    return null;
                                }

                                @Override
                                public boolean isInBlackList() {
                                    return false;
                                }
                            });
                        }
                    }
                } else if ("2".equals(type) || "3".equals(type) || "4".equals(type) || "6".equals(type) || "7".equals(type) || "12".equals(type) || "13".equals(type) || "15".equals(type)) {
                    // Rows outside category 1 become tip rows only for types 2, 3, 4, 6, 7, 12, 13
                    // and 15; any other type is dropped. The send time is converted the same way
                    // as in the chat branch.
                    String sendTimeMillis = String.valueOf(Long.parseLong(sendtime) * 1000);
                    // Tip row with no session type, uuid or direction. Both receipt checks skip
                    // tip rows, and getItemIndex(null) would match the first tip, because
                    // TextUtils.equals treats two nulls as equal.
                    messages.add(new IMMessage() {
                        @Override
                        public String getSessionId() {
                            return null;
                        }

                        @Override
                        public SessionTypeEnum getSessionType() {
                            return null;
                        }

                        // A null uuid. deleteItem compares uuids by calling equals on each row's
                        // uuid, so this value matters there.
                        @Override
                        public String getUuid() {
                            return null;
                        }

                        // Tip type, which excludes the row from both receipt checks.
                        @Override
                        public MsgTypeEnum getMsgType() {
                            return MsgTypeEnum.tip;
                        }

                        // No direction, so this row is neither Out nor In for the receipt checks
                        // and for onFailedBtnClick.
                        @Override
                        public MsgDirectionEnum getDirect() {
                            return null;
                        }

                        @Override
                        public MsgAttachment getAttachment() {
                            return null;
                        }

                        // Reads the tip text from body on every call.
                        @Override
                        public String getContent() {
                            try {
                                // If the raw body text contains the word body anywhere, msg is
                                // read from the nested body object, otherwise from the top level:
                                // {"body":{"msg":"x"}} and {"msg":"x"} both give x. A top-level
                                // msg containing that word takes the nested path and ends in null.
                                if (body.contains("body")) {
                                    return new JSONObject(body).getJSONObject("body").getString("msg");
                                } else {
                                    return new JSONObject(body).getString("msg");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public Map<String, Object> getRemoteExtension() {
                            return null;
                        }

                        @Override
                        public Map<String, Object> getLocalExtension() {
                            return null;
                        }

                        // Same seconds-to-milliseconds conversion as the chat rows, so comp can
                        // sort tips among them.
                        @Override
                        public long getTime() {
                            return Long.parseLong(sendTimeMillis);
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

                        // Success status, like text rows.
                        @Override
                        public MsgStatusEnum getStatus() {
                            return MsgStatusEnum.success;
                        }

                        @Override
                        public AttachStatusEnum getAttachStatus() {
                            return null;
                        }

                        // A new default config on each call rather than null, unlike every chat
                        // row here.
                        @Override
                        public CustomMessageConfig getConfig() {
                            return new CustomMessageConfig();
                        }

                        @Override
                        public MemberPushOption getMemberPushOption() {
                            return null;
                        }

                        @Override
                        public boolean isRemoteRead() {
                            return false;
                        }

                        @Override
                        public String getYidunAntiCheating() {
                            return null;
                        }

                        @Override
                        public MsgThreadOption getThreadOption() {
                            return null;
                        }

                        @Override
                        public void setAttachStatus(AttachStatusEnum attachStatusEnum) {

                        }

                        @Override
                        public void setAttachment(MsgAttachment msgAttachment) {

                        }

                        @Override
                        public boolean needMsgAck() {
                            return false;
                        }

                        @Override
                        public boolean hasSendAck() {
                            return false;
                        }

                        @Override
                        public boolean isTheSame(IMMessage imMessage) {
                            return false;
                        }

                        @Override
                        public boolean isThread() {
                            return false;
                        }

                        @Override
                        public void setMsgAck() {

                        }

                        // Tip rows are never flagged as the search hit.
                        @Override
                        public String getAttachStr() {
                            return null;
                        }

                        @Override
                        public void setContent(String s) {

                        }

                        @Override
                        public void setConfig(CustomMessageConfig customMessageConfig) {

                        }

                        @Override
                        public void setMemberPushOption(MemberPushOption memberPushOption) {

                        }

                        @Override
                        public void setRemoteExtension(Map<String, Object> map) {

                        }

                        @Override
                        public void setYidunAntiCheating(String s) {

                        }

                        @Override
                        public void setPushPayload(Map<String, Object> map) {

                        }

                        @Override
                        public void setPushContent(String s) {

                        }

                        @Override
                        public void setForceUploadFile(boolean b) {

                        }

                        @Override
                        public void setClientAntiSpam(boolean b) {

                        }

                        @Override
                        public void setSessionUpdate(boolean b) {

                        }

                        @Override
                        public boolean isSessionUpdate() {
                            return false;
                        }

                        @Override
                        public void setEnv(String s) {

                        }

                        @Override
                        public void setLocalExtension(Map<String, Object> map) {

                        }

                        @Override
                        public void setFromAccount(String s) {

                        }

                        @Override
                        public Boolean isChecked() {
                            return null;
                        }

                        @Override
                        public void setChecked(Boolean aBoolean) {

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
                        public void setDirect(MsgDirectionEnum msgDirectionEnum) {

                        }

                        @Override
                        public void setStatus(MsgStatusEnum msgStatusEnum) {

                        }

                        @Override
                        public String getCallbackExtension() {
                            return null;
                        }

                        @Override
                        public NIMAntiSpamOption getNIMAntiSpamOption() {
                            return null;
                        }

                        @Override
                        public void setNIMAntiSpamOption(NIMAntiSpamOption nimAntiSpamOption) {

                        }

                        @Override
                        public String getEnv() {
                            return null;
                        }

                        @Override
                        public String getPushContent() {
                            return null;
                        }

                        @Override
                        public Map<String, Object> getPushPayload() {
                            return null;
                        }

                        @Override
                        public int getSubtype() {
                            return 0;
                        }

                        @Override
                        public void setSubtype(int i) {

                        }

                        @Override
                        public long getQuickCommentUpdateTime() {
                            return 0;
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
                        public void setThreadOption(IMMessage iMessage) {

                        }

                        @Override
                        public boolean isInBlackList() {
                            return false;
                        }
                    });
                }
            }

            // The batch is merged into the adapter before the scroll, so the target positions
            // exist when the scroll is requested.
            onMessageLoaded(messages);
            // bodyPosition 0 means either no match or a match at dao index 0; both cases scroll to
            // the bottom.
            if (bodyPosition == 0) {
                doScrollToBottom();

            } else {
                doScrollToPosition();
            }

        }
    }

    /**
     * Scrolls to the adapter's bottom data position, which is where the newest row sits after the
     * prepend in onMessageLoaded.
     */
    private void doScrollToBottom() {
        messageListView.scrollToPosition(adapter.getBottomDataPosition());
    }

    /**
     * Used only when getHistory recorded a match at a dao index other than 0.
     */
    private void doScrollToPosition() {
        // The search hit's place in the list, which counts only the rows that were kept.
        messageListView.scrollToPosition(bodyIndex);
    }

    /**
     * ************************* 发送消息 ****************************
     */

    // 发送消息后，更新本地消息列表
    public void onMsgSend(IMMessage message) {
        // Ignores messages of other sessions, including every row getHistory built, since their
        // session id is null. A null account in the container throws here.
        if (!container.account.equals(message.getSessionId())) {
            return;
        }

        // A one-element list so the shared time-label pass can compute this message's label
        // against the rows already shown.
        List<IMMessage> addedListItems = new ArrayList<>(1);
        addedListItems.add(message);
        adapter.updateShowTimeItem(addedListItems, false, true);

        // Appended at the end, whatever the message's time.
        adapter.appendData(message);
    }

    /**
     * 删除消息
     */
    private void deleteItem(IMMessage messageItem, boolean isRelocateTime) {

        // Removes the message from the SDK's local history first, then recomputes the read-receipt
        // row on a copy of items without it, and only then asks the adapter to delete the row.
        // isRelocateTime is passed through to adapter.deleteItem.
        NIMClient.getService(MsgService.class).deleteChattingHistory(messageItem);

        List<IMMessage> items = new ArrayList<>();
        for (IMMessage m : this.items) {
            // Every row with the same uuid is left out of the copy, so text rows sent in the same
            // second drop out of this receipt scan together.
            if (!m.getUuid().equals(messageItem.getUuid())){
                items.add(m);
            }
        }
        // The receipt label is moved before the adapter deletes the row, so it never points at the
        // removed message.
        updateReceipt(items);
        adapter.deleteItem(messageItem, isRelocateTime);
    }

    /**
     * Collections.sort is stable, so messages with equal times keep their insertion order. An
     * empty list returns early.
     */
    private void sortMessages(List<IMMessage> list) {
        if (list.size() == 0) {
            return;
        }
        Collections.sort(list, comp);
    }

    /**
     * Turns forwardMessage into a plain text message for targetId, keeping its content. It does so
     * only for robot messages with an attachment; every other case returns null.
     */
    private IMMessage buildForwardRobotMessage(String targetId, SessionTypeEnum sessionType) {
        if (forwardMessage.getMsgType() != MsgTypeEnum.robot || forwardMessage.getAttachment() == null) {
            return null;
        }

        // The cast is safe only because the type check above ensured a robot message with a
        // non-null attachment.
        RobotAttachment attachment = (RobotAttachment) forwardMessage.getAttachment();
        // 机器人发送的消息不转发
        if (attachment.isRobotSend()) {
            return null;
        }

        // Only the text content is carried over; the robot attachment is not copied into the new
        // message.
        return MessageBuilder.createTextMessage(targetId, sessionType, forwardMessage.getContent());
    }

    /**
     * 刷新消息列表
     */

    public void refreshMessageList() {
        // Posts the full refresh to uiHandler, so it runs on the handler's thread after the
        // current work. receiveReceipt calls it after moving the receipt uuid.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();

            }
        });
    }


    /**
     * True when the last completely visible position is at or past the adapter's bottom data
     * position: positions 18 and 20 give false, 20 and 20 give true.
     */
    private boolean isLastMessageVisible() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) messageListView.getLayoutManager());
        // Counts only rows that are fully on screen; a half-visible last row does not count.
        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        int bottomPosition = adapter.getBottomDataPosition();
        return lastVisibleItemPosition >= bottomPosition;
    }

    // 收到消息，刷新界面
    public void onIncomingMessage(List<IMMessage> messages) {
        // Appends the messages to items, sorts the whole list by time with comp, and refreshes.
        // Only a non-empty batch triggers the sort and the refresh.
        isLastMessageVisible();
        // 更新、添加 Adapter内列表
        boolean needRefresh = false;
        // Sized to the batch. It holds the same messages, for the time-label pass below.
        List<IMMessage> addedListItems = new ArrayList<>(messages.size());
        for (IMMessage message : messages) {
            items.add(message);
            addedListItems.add(message);
            needRefresh = true;
        }
        // needRefresh is true exactly when the loop ran at least once.
        if (needRefresh) {
            sortMessages(items);
            adapter.notifyDataSetChanged();
        }

        // Time labels for the new messages are computed after the sort and the refresh; an empty
        // batch still reaches this call with an empty list.
        adapter.updateShowTimeItem(addedListItems, false, true);
    }

    // 发送已读回执
    public void sendReceipt() {
        // Returns early when the UI kit options turn receipt handling off.
        if (!NimUIKitImpl.getOptions().shouldHandleReceipt) {
            return;
        }
        // 只有单聊才发已读回执
        if (container.account == null || container.sessionType != SessionTypeEnum.P2P) {
            return;
        }

        // The newest row that sendReceiptCheck accepts, or null when none does; the null then
        // fails the same check just below.
        IMMessage message = getLastReceivedMessage();
        if (!sendReceiptCheck(message)) {
            return;
        }

        // Sent for the container's account with the chosen message.
        NIMClient.getService(MsgService.class).sendMessageReceipt(container.account, message);
    }


    /**
     * Moves the read label to the newest qualifying row, then posts a full refresh so the label is
     * redrawn.
     */
    public void receiveReceipt() {
        updateReceipt(items);
        refreshMessageList();
    }

    // 更新已读回执标签
    private void updateReceipt(List<IMMessage> messages) {
        // 查找到最后一条已读消息
        for (int i = messages.size() - 1; i >= 0; i--) {
            // Walks from the newest row back and gives the adapter the uuid of the first row
            // receiveReceiptCheck accepts. If none passes, the adapter's uuid is left unchanged.
            if (receiveReceiptCheck(messages.get(i))) {
                adapter.setUuid(messages.get(i).getUuid());
                break;
            }
        }
    }

    private IMMessage getLastReceivedMessage() {
        // Returns the newest row that passes sendReceiptCheck, which requires direction Out; null
        // when none does.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (sendReceiptCheck(items.get(i))) {
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * Accepts non-null outgoing messages that are not tips or notifications. Every chat row built
     * for a short sender id passes.
     */
    private boolean sendReceiptCheck(IMMessage message) {
        return message != null
                && message.getDirect() == MsgDirectionEnum.Out
                && message.getMsgType() != MsgTypeEnum.tip
                && message.getMsgType() != MsgTypeEnum.notification;
    }

    /**
     * Accepts incoming P2P messages, other than tips and notifications, whose isRemoteRead is
     * true. Rows built in getHistory return false from isRemoteRead and never pass.
     */
    private boolean receiveReceiptCheck(final IMMessage message) {
        return message != null
                && message.getSessionType() == SessionTypeEnum.P2P
                && message.getDirect() == MsgDirectionEnum.In
                && message.getMsgType() != MsgTypeEnum.tip
                && message.getMsgType() != MsgTypeEnum.notification
                && message.isRemoteRead();
    }


    /**
     * Empty body: no activity result is handled by this panel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onDestroy() {
    }

    /**
     * Returns a bitmap for a wallpaper path from the one-entry static cache, decoding it at screen
     * size on a miss.
     */
    private Bitmap getBackground(String path) {
        // Cache hit: the same path with a live bitmap.
        if (background != null && path.equals(background.first) && background.second != null) {
            return background.second;
        }

        // The old bitmap is recycled before the new one is decoded, so a caller still drawing a
        // bitmap from an earlier path must stop once another path is requested.
        if (background != null && background.second != null) {
            background.second.recycle();
        }

        Bitmap bitmap = null;
        // Paths starting with /android_asset are opened through the AssetManager; any other path
        // is decoded as a file.
        if (path.startsWith("/android_asset")) {
            // indexOf("/", 1) finds the slash after the prefix, so /android_asset/bg/x.png yields
            // bg/x.png.
            String asset = path.substring(path.indexOf("/", 1) + 1);
            try {
                InputStream is = container.activity.getAssets().open(asset);
                // Decoded with sampling toward ScreenUtil's screen width and height. An
                // IOException leaves bitmap null.
                bitmap = BitmapDecoder.decodeSampled(is, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // File paths go straight to BitmapDecoder with the same screen bounds.
            bitmap = BitmapDecoder.decodeSampled(path, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        }
        // The pair is stored even when decoding failed and bitmap is null. The next call with the
        // same path fails the cache check and decodes again.
        background = new Pair<>(path, bitmap);
        return bitmap;
    }

    /**
     * ************************* 观察者 **********************************
     */

    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        // Forwards each message status event to onMessageStatusChange.
        @Override
        public void onEvent(IMMessage message) {
            onMessageStatusChange(message);
        }
    };

    /**
     * Forwards each attachment progress event to onAttachmentProgressChange.
     */
    private Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            onAttachmentProgressChange(progress);
        }
    };

    /**
     * Removes a revoked message from this panel when it belongs to the container's account. A null
     * notification or message is ignored.
     */
    private Observer<RevokeMsgNotification> revokeMessageObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification notification) {
            // Both null checks come before any use of the message, so an empty notification does
            // nothing.
            if (notification == null || notification.getMessage() == null) {
                return;
            }

            final IMMessage message = notification.getMessage();

            Log.i(TAG, "notification type = " + notification.getNotificationType());

            // The message's session id is compared with container.account. A null account in the
            // container throws here.
            if (!container.account.equals(message.getSessionId())) {
                // do nothing
                return;
            }
            // Deleted without relocating the time label, unlike the menu delete and resend, which
            // pass true.
            deleteItem(message, false);

        }
    };

    /**
     * In P2P sessions the list is refreshed only when the changed accounts include the peer or the
     * current user. For any other session type every change triggers a refresh.
     */
    private UserInfoObserver userInfoObserver = new UserInfoObserver() {
        @Override
        public void onUserInfoChanged(List<String> accounts) {
            if (container.sessionType == SessionTypeEnum.P2P) {
                // The peer is container.account and the current user is NimUIKit.getAccount(); any
                // other changed account is ignored.
                if (accounts.contains(container.account) || accounts.contains(NimUIKit.getAccount())) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Non-P2P sessions refresh on every change without checking the accounts.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 消息状态变化观察者
     */
    private void onMessageStatusChange(IMMessage message) {
        // Finds the row by uuid, replaces it with the incoming object, recomputes its time label
        // and refreshes that one position through the handler. Messages that are not in items are
        // ignored.
        int index = getItemIndex(message.getUuid());
        if (index >= 0 && index < items.size()) {
            // The row is replaced, not updated in place, so later reads of items see the SDK's
            // message object.
            items.set(index, message);

            List<IMMessage> addedListItems = new ArrayList<>(1);
            addedListItems.add(message);
            // Only this message is passed to the time-label pass, with the same flags that
            // onMsgSend uses.
            adapter.updateShowTimeItem(addedListItems, false, true);

            refreshViewHolderByIndex(index);
        }
    }

    private void onAttachmentProgressChange(AttachmentProgress progress) {
        // Progress is matched to a row by uuid; events for rows that are not in items are dropped.
        int index = getItemIndex(progress.getUuid());
        if (index >= 0 && index < items.size()) {

            IMMessage message = items.get(index);
            // Float division of bytes transferred by the total: 512 of 2048 gives 0.25. A total of
            // 0 gives infinity or NaN rather than an exception.
            float value = (float) progress.getTransferred() / progress.getTotal();
            // Stored against the message found in items, not against the uuid.
            adapter.putProgress(message, value);

            refreshViewHolderByIndex(index);
        }
    }

    /**
     * Posts a single-row refresh to the handler, so it runs after the current work and on the
     * handler's thread.
     */
    private void refreshViewHolderByIndex(final int index) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The negative index is checked when the runnable runs; callers have already
                // checked the upper bound.
                if (index < 0) {
                    return;
                }

                adapter.notifyDataItemChanged(index);
            }
        });
    }

    /**
     * Linear scan for the first row whose uuid equals the argument, or -1 when there is none. Rows
     * that share a uuid all resolve to the first one.
     */
    private int getItemIndex(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            IMMessage message = items.get(i);
            // TextUtils.equals treats two nulls as equal, so a null uuid matches the first row
            // whose uuid is null.
            if (TextUtils.equals(message.getUuid(), uuid)) {
                return i;
            }
        }

        return -1;
    }


    /**
     * ********************** 消息监听器 **********************
     */

    private MessageListPanelHelper.LocalMessageObserver incomingLocalMessageObserver = new MessageListPanelHelper.LocalMessageObserver() {

        // Accepts only messages for the container's account and handles them as a sent message.
        @Override
        public void onAddMessage(IMMessage message) {
            // The null check runs first, so a null message never reaches the account comparison.
            if (message == null || !container.account.equals(message.getSessionId())) {
                return;
            }

            onMsgSend(message);
        }

        // Clears every row whatever account is passed, refreshes, and then calls fetchMoreEnd with
        // no batch.
        @Override
        public void onClearMessages(String account) {
            // The account argument is not compared with container.account before clearing.
            items.clear();
            adapter.notifyDataSetChanged();
            // Called after the list is emptied, with a null batch and true.
            adapter.fetchMoreEnd(null, true);
        }
    };

    /**
     * Applies the mode to the activity's audio control every time, and stores it in
     * UserPreferences only when update is true, as the long-click toggle does.
     */
    private void setEarPhoneMode(boolean earPhoneModeEnable, boolean update) {
        if (update) {
            UserPreferences.setEarPhoneModeEnable(earPhoneModeEnable);
        }
        // The audio control instance is looked up per activity, so the setting reaches the same
        // control that onPause and onBackPressed stop.
        MessageAudioControl.getInstance(container.activity).setEarPhoneModeEnable(earPhoneModeEnable);
    }


    /**
     * Receives row events from MsgAdapter (failed-button clicks, long clicks and footer clicks)
     * and builds the long-click menu.
     */
    private class MsgItemEventListener implements MsgAdapter.ViewHolderEventListener {

        @Override
        public void onFailedBtnClick(IMMessage message) {
            // For incoming rows a failed status resends. Otherwise a file attachment with neither
            // a local path nor a thumbnail path prompts a new download, one with either path does
            // nothing, and any other attachment resends. Outgoing rows always get the download
            // prompt.
            if (message.getDirect() == MsgDirectionEnum.In) {
                if (message.getStatus() == MsgStatusEnum.fail) {
                    resendMessage(message);
                } else {
                    {
                        // 文件不存在，重新下载
                        if (message.getAttachment() instanceof FileAttachment) {
                            // The cast is safe only because of the instanceof check just above.
                            FileAttachment attachment = (FileAttachment) message.getAttachment();
                            // Either a local path or a thumbnail path counts as present, and the
                            // click then ends with nothing done.
                            if (!TextUtils.isEmpty(attachment.getPath()) || !TextUtils.isEmpty(attachment.getThumbPath())) {
                                return;
                            }
                            showReDownloadConfirmDlg(message);
                        } else {
                            resendMessage(message);
                        }
                    }
                }
            } else {
                // Outgoing rows skip the status check and go straight to the download prompt.
                showReDownloadConfirmDlg(message);
            }
        }


        /**
         * Returns true in both cases, so the long click is consumed even when the menu is
         * disabled.
         */
        @Override
        public boolean onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item) {
            // 长按未启用时不弹dialog
            if (!container.proxy.isLongClickEnabled()) {
                return true;
            }
            showLongClickAction(item);

            return true;
        }

        /**
         * Footer clicks are handed to the container's proxy unchanged.
         */
        @Override
        public void onFooterClick(IMMessage item) {
            container.proxy.onItemFooterClick(item);
        }

        /**
         * On OK it downloads only when the attachment is a FileAttachment; cancel does nothing.
         */
        private void showReDownloadConfirmDlg(final IMMessage message) {

            EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {
                @Override
                public void doOkAction() {
                    // The attachment is checked again when OK is pressed, not when the dialog
                    // opens.
                    if (message.getAttachment() == null || !(message.getAttachment() instanceof FileAttachment)) {
                        return;
                    }
                    // Asks the SDK to download the attachment of this message, passing true as the
                    // second argument.
                    NIMClient.getService(MsgService.class).downloadAttachment(message, true);
                }

                @Override
                public void doCancelAction() {
                }
            };

            // The dialog text comes from the repeat_download_message resource. It is shown at once
            // and is cancelable.
            EasyAlertDialogHelper.createOkCancelDiolag(container.activity, null,
                    container.activity.getString(R.string.repeat_download_message), true, listener).show();
        }


        /**
         * If the row is still listed, it is marked as sending, deleted from local history and from
         * the list, and appended again at the end through onMsgSend. The SDK resend runs whether
         * or not the row was found.
         */
        private void resendMessage(IMMessage message) {
            // 重置状态为sending
            int index = getItemIndex(message.getUuid());
            if (index >= 0 && index < items.size()) {
                IMMessage item = items.get(index);
                // For rows built in getHistory setStatus does nothing, and onMsgSend then drops
                // them because their session id is null.
                item.setStatus(MsgStatusEnum.sending);
                // Deleting before onMsgSend moves the row to the end of the list instead of
                // leaving a duplicate.
                deleteItem(item, true);
                onMsgSend(item);
            }
            // Passes true as the second argument to sendMessage, whether or not the row was found
            // above.
            NIMClient.getService(MsgService.class).sendMessage(message, true);
        }


        /**
         * 长按消息
         */
        private void showLongClickAction(final IMMessage selectedItem) {
            // Hands straight to onNormalLongClick; the selected row is not checked again here.
            onNormalLongClick(selectedItem);
        }

        /**
         * Builds a cancelable dialog that also closes on an outside touch, adds the entries
         * prepareDialogItems chooses, then shows it.
         */
        private void onNormalLongClick(IMMessage selectedItem) {
            CustomAlertDialog alertDialog = new CustomAlertDialog(container.activity);
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            prepareDialogItems(selectedItem, alertDialog);
            alertDialog.show();
        }

        /**
         * Adds only the voice-to-text entry. For rows that are not audio, or audio not yet
         * transferred, the dialog is shown with no entries from here.
         */
        private void prepareDialogItems(final IMMessage selectedItem, CustomAlertDialog alertDialog) {

            MsgTypeEnum msgType = selectedItem.getMsgType();
            longClickItemVoidToText(selectedItem, alertDialog, msgType);

        }

        /**
         * True only for incoming messages with status success that the revoke filter does not
         * ignore, and only when the panel is not record-only.
         */
        private boolean enableRevokeButton(final IMMessage selectedItem) {
            return selectedItem.getStatus() == MsgStatusEnum.success && !NimUIKitImpl
                    .getMsgRevokeFilter().shouldIgnore(selectedItem) && !recordOnly && selectedItem.getDirect() == MsgDirectionEnum.In;
        }

        /**
         * Adds a resend entry only for rows whose status is fail; clicking it goes through the
         * confirmation below.
         */
        private void longClickItemResend(final IMMessage selectedItem, CustomAlertDialog alertDialog) {
            //只有发送失败的消息可以重发
            if (selectedItem.getStatus() != MsgStatusEnum.fail) {
                return;
            }

            // The entry text comes from the repeat_send_has_blank resource.
            alertDialog.addItem(container.activity.getString(R.string.repeat_send_has_blank), new CustomAlertDialog.onSeparateItemClickListener() {
                @Override
                public void onClick() {
                    onResendMessageItem(selectedItem);
                }
            });
        }

        /**
         * Asks for confirmation only if the row is still in items.
         */
        private void onResendMessageItem(final IMMessage selectedItem) {
            int index = getItemIndex(selectedItem.getUuid());
            if (index < 0) {
                return;
            }

            // The confirmation opens only when the row was found above.
            showResendConfirm(selectedItem);
        }

        /**
         * On OK resendMessage runs; cancel does nothing.
         */
        private void showResendConfirm(final IMMessage postMessage) {
            EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {
                @Override
                public void doOkAction() {
                    resendMessage(postMessage);
                }

                @Override
                public void doCancelAction() {

                }
            };
            EasyAlertDialogHelper.createOkCancelDiolag(container.activity, null, container.activity.getString(R.string.repeat_send_message), true, listener).show();
        }

        /**
         * Offers copy for text rows, and for robot rows with an attachment that the robot did not
         * send. The cast to RobotAttachment runs only after the type and null checks pass.
         */
        private void longClickItemCopy(final IMMessage selectedItem, CustomAlertDialog alertDialog, MsgTypeEnum msgType) {
            if (msgType == MsgTypeEnum.text || (msgType == MsgTypeEnum.robot && selectedItem.getAttachment() != null && !((RobotAttachment) selectedItem.getAttachment()).isRobotSend())) {
                alertDialog.addItem(container.activity.getString(R.string.copy_has_blank), new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        onCopyMessageItem(selectedItem);
                    }
                });
            }
        }

        /**
         * Copies getContent as it is; text rows built in getHistory return their msg field, or
         * null on a JSON error.
         */
        private void onCopyMessageItem(final IMMessage selectedItem) {
            ClipboardUtil.clipboardCopyText(container.activity, selectedItem.getContent());
        }

        /**
         * Adds a delete entry unless the panel is record-only. The click deletes and relocates the
         * time label.
         */
        private void longClickItemDelete(final IMMessage selectedItem, CustomAlertDialog alertDialog) {
            if (recordOnly) {
                return;
            }
            alertDialog.addItem(container.activity.getString(R.string.delete_has_blank), new CustomAlertDialog.onSeparateItemClickListener() {
                @Override
                public void onClick() {
                    deleteItem(selectedItem, true);
                }
            });
        }


        /**
         * Adds the voice-to-text entry only for audio rows whose attachment status is transferred.
         */
        private void longClickItemVoidToText(final IMMessage selectedItem, CustomAlertDialog alertDialog, MsgTypeEnum msgType) {
            if (msgType != MsgTypeEnum.audio) {
                return;
            }
            // The two checks reject a non-transferred status for Out and for In rows; a row with
            // any other direction passes both.
            if (selectedItem.getDirect() == MsgDirectionEnum.Out && selectedItem.getAttachStatus() != AttachStatusEnum.transferred) {
                return;
            }
            // 接收的时候文件下载完了显示转文字
            if (selectedItem.getDirect() == MsgDirectionEnum.In && selectedItem.getAttachStatus() != AttachStatusEnum.transferred) {
                return;
            }
            // The click runs the conversion request right away; onVoiceToText and VoiceTrans are
            // not used on this path.
            alertDialog.addItem(container.activity.getString(R.string.voice_to_text), new CustomAlertDialog.onSeparateItemClickListener() {
                @Override
                public void onClick() {
                    //语音转文字接口
                    PostFormBuilder postFormBuilder = OkHttpUtils.post().url(NimUIKit.getToTextUrl());
                    // The public parameters are copied into the shared mapTemp on every click, on
                    // top of whatever earlier clicks left there.
                    mapTemp.putAll(NimUIKit.getPubMap());
                    mapTemp.put("fileId", selectedItem.getContent());
                    Log.i(TAG, "-------------response--------" + mapTemp.toString());
                    postFormBuilder.params(mapTemp);
                    // The connect, write and read timeouts are each 300000 ms, five minutes. A
                    // failed call lands in onError, which shows the voice-failed toast.
                    postFormBuilder.build().connTimeOut(300000).writeTimeOut(300000).readTimeOut(300000).execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            ToastHelper.showToast(container.activity, R.string.kit_voice_failed);
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, "-------------response--------" + response);
                            try {
                                JSONObject jb = new JSONObject(response);
                                // A missing code or msg key becomes an empty string instead of
                                // throwing.
                                String code = jb.has("code") ? jb.getString("code") : "";
                                String message = jb.has("msg") ? jb.getString("msg") : "";
                                // Only code "200" together with data.Result stores a result. Any
                                // other reply, or a JSON error, leaves textMap unchanged. A failed
                                // request goes to onError, which says the conversion failed.
                                if ("200".equals(code)) {
                                    if (jb.has("data")) {
                                        JSONObject data = jb.getJSONObject("data");
                                        // data.Result is read only when both data and Result are
                                        // present.
                                        if (data.has("Result")) {
                                            String result = data.getString("Result");
                                            // Stored under the same content value that was sent as
                                            // fileId, then the whole list is refreshed.
                                            NimUIKit.textMap.put(selectedItem.getContent(), result);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        /**
         * Creates the voice view once and reuses it. Outgoing audio not yet marked read is then
         * set to read in the SDK and the list is refreshed.
         */
        private void onVoiceToText(IMMessage selectedItem) {
            // Built with container.activity on first use; later calls reuse the same VoiceTrans.
            if (voiceTrans == null) {
                voiceTrans = new VoiceTrans(container.activity);
            }
            voiceTrans.voiceToText(selectedItem);
            // 标记为已读
            if (selectedItem.getDirect() == MsgDirectionEnum.Out) {
                if (selectedItem.getStatus() != MsgStatusEnum.read) {
                    selectedItem.setStatus(MsgStatusEnum.read);
                    // Saves the read status in the SDK's store; for the rows built in getHistory
                    // setStatus does nothing and getStatus already returns read.
                    NIMClient.getService(MsgService.class).updateIMMessageStatus(selectedItem);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * For audio rows, adds an entry whose label depends on the current ear-phone preference.
         * The click shows that label as a toast and flips the stored mode.
         */
        private void longClickItemEarPhoneMode(CustomAlertDialog alertDialog, MsgTypeEnum msgType) {
            if (msgType != MsgTypeEnum.audio) {
                return;
            }
            String switchModeText = "";
            // The label is chosen when the menu is built; the mode is read again when the entry is
            // clicked.
            if (UserPreferences.isEarPhoneModeEnable()) {
                switchModeText = "切换成扬声器播放";
            } else {
                switchModeText = "切换成听筒播放";
            }
            final String finalContent = switchModeText;
            // The label is copied into finalContent so the click handler can show the same text.
            alertDialog.addItem(switchModeText, new CustomAlertDialog.onSeparateItemClickListener() {
                @Override
                public void onClick() {
                    ToastHelper.showToast(container.activity, finalContent);
                    // Passing true writes the flipped value to UserPreferences as well as to the
                    // audio control.
                    setEarPhoneMode(!UserPreferences.isEarPhoneModeEnable(), true);
                }
            });
        }
    }

}

/*
 * Exercises the chat screen end to end against a StandIn server: history paging, sending text and
 * picked media, live messages, ending the session, the knowledge action and file viewers. accept()
 * starts the server, logs the agent in, opens and confirms a customer session and stores the
 * customer id. open() sets the NimUIKit session fields and builds the screen for that chat.
 * Assertions read the list through shown(), which binds every item and renders it as a side letter
 * plus visible text, and through agentSent(), which reads back what the server stored.
 */
package com.netease.nim.uikitKf.instantMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.StandIn;
import com.melriza.tcpnim.knowledge.KnowledgeActivity;
import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.common.ui.recyclerview.adapter.BaseFetchLoadAdapter;
import com.netease.nim.uikitKf.detail.WatchFileActivity;
import com.netease.nim.uikitKf.detail.WatchPdfActivity;
import com.netease.nim.uikitKf.detail.WatchPicAndVideoActivity;
import com.netease.nim.uikitKf.imSdk.IMService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

/** The chat screen against the stand-in server: history, sending, receiving, ending, knowledge and viewers. */
@RunWith(RobolectricTestRunner.class)
public class MyImActivityTest {
    private StandInServer server;
    private String customer;

    @After
    public void tearDown() {
        IMService.getInstance().stop();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The arguments are alternating name and value pairs. An odd count throws on kv[i + 1], and
     * try-with-resources closes the response once its body has been read.
     */
    private static JSONObject post(String url, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    /** zhangsan logs in; a new customer opens a text session, which reaches the list over IM and is accepted. */
    private JSONObject accept() throws Exception {
        server = StandIn.start();
        RecyclerView list = StandIn.login("zhangsan", "123456").findViewById(R.id.srv_dqhh);
        JSONObject s = server.openSession("zhangsan", "0", null, "客户甲", null);
        // Waiting until the list holds the one new session makes sure it has arrived over IM
        // before confirmChat accepts it by taskId.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 1);
        post(BaseApp.getInstance().confirmChat, "taskId", s.getString("taskId"));
        customer = s.getString("userId");
        return s;
    }

    /** Opens the chat as NowChatFragment does for a session row. */
    private static MyImActivity open(JSONObject s) {
        NimUIKit.setSessionId(s.getString("userId"));
        NimUIKit.setSessionNickname(s.getString("nickName"));
        // The knowledge-base customer id set here is the one the knowledge action is later
        // expected to pass on as customerId.
        NimUIKit.setKbsCustomerId("kb01");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyImActivity.class).putExtra("chatId", s.getString("chatId"));
        return Robolectric.buildActivity(MyImActivity.class, intent).setup().get();
    }

    /** The agent's messages the server holds for the customer, by type and body. */
    private List<String> agentSent() throws Exception {
        List<String> out = new ArrayList<>();
        // Only messages from the agent with category "1" are kept, and inserting each at the front
        // reverses the server's order. Text (type "0") reports body.msg and other types report
        // body.name, so a sent text gives "0 你好" and a picture gives "1 mp4cover.png".
        for (Object o : post(NimUIKit.getHistoryUrl(), "userId", customer).getJSONObject("data").getJSONArray("msgs")) {
            JSONObject m = (JSONObject) o;
            if (NimUIKit.getFromUserId().equals(m.getString("from")) && "1".equals(m.getString("category"))) {
                out.add(0, m.getString("type") + " " + JSON.parseObject(m.getString("body")).getString(m.getString("type").equals("0") ? "msg" : "name"));
            }
        }
        return out;
    }

    /** Every message of the list drawn by its view holder. */
    private static List<View> views(MyImActivity a) {
        RecyclerView list = a.findViewById(R.id.messageListView);
        BaseFetchLoadAdapter<?> adapter = (BaseFetchLoadAdapter<?>) list.getAdapter();
        List<View> out = new ArrayList<>();
        // Starting after the header rows skips the fetch-more item, so index 0 of the result is
        // the first message. Binding fresh holders renders every item whether or not the list has
        // laid it out.
        for (int i = adapter.getHeaderLayoutCount(); i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(holder.itemView);
        }
        return out;
    }

    /**
     * Builds a bubble's text depth first, and a hidden view contributes nothing, including its
     * children. A TextView adds a space and its text, and the thumbnail image adds " [图]". A
     * ListView is read through its adapter's getView because its rows are not laid out, while
     * other ViewGroups recurse over their children. A plain text bubble therefore yields " 你好".
     */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        String out = v instanceof TextView ? " " + ((TextView) v).getText() : v.getId() == R.id.message_item_thumb_thumbnail ? " [图]" : "";
        for (int i = 0; v instanceof ListView && i < ((ListView) v).getCount(); i++) {
            out += texts(((ListView) v).getAdapter().getView(i, null, (ListView) v));
        }
        for (int i = 0; v instanceof ViewGroup && !(v instanceof ListView) && i < ((ViewGroup) v).getChildCount(); i++) {
            out += texts(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    /** Each message as its side (L customer, R agent, M tip) and the text its bubble shows. */
    private static List<String> shown(MyImActivity a) {
        List<String> out = new ArrayList<>();
        for (View v : views(a)) {
            // A visible left portrait marks a customer message and a visible right one an agent
            // message. Neither means a centred tip, for example "M 客服张三为您服务".
            String side = v.findViewById(R.id.message_item_portrait_left).getVisibility() == View.VISIBLE ? "L"
                    : v.findViewById(R.id.message_item_portrait_right).getVisibility() == View.VISIBLE ? "R" : "M";
            out.add(side + texts(v.findViewById(R.id.message_item_content)));
        }
        return out;
    }

    private static void robot(String json) throws Exception {
        JSONObject body = new JSONObject();
        body.put("msg", json);
        // Posted from the customer with type 100 and the JSON wrapped in body.msg, so the screen
        // shows it as a left-side robot reply.
        post(NimUIKit.getSendUrl(), "from", NimUIKit.getSessionId(), "type", "100", "body", body.toJSONString());
    }

    private static View button(View parent, String text) {
        ArrayList<View> found = new ArrayList<>();
        parent.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view shows the text.
        return found.get(0);
    }

    // History pages show each kind of message on its side (and a text chat asks for no call token).
    @Test
    public void historyPagesShowEachKindOnItsSide() throws Exception {
        JSONObject s = accept();
        MyImActivity live = open(s);
        // The first screen is only used to wait until every message below has been stored and
        // delivered before a second screen loads the history.
        StandIn.waitFor(() -> shown(live).contains("M 客服张三为您服务"));
        server.customerSend(customer, "最早的一条");
        server.customerSendFile(customer, "figure.png", Files.readAllBytes(Paths.get("stubs/figure.png")));
        server.customerSendFile(customer, "voice.mp3", new byte[]{1, 2, 3}, 3000L, "我想查一下物流");
        server.customerSendFile(customer, "clip.mp4", new byte[]{4, 5, 6});
        server.customerSendFile(customer, "guide.pdf", Files.readAllBytes(Paths.get("stubs/guide.pdf")));
        robot("{\"Type\":\"Forward\",\"forward\":{\"preContent\":\"请选择\",\"subContent\":\"技能组\",\"groupInfo\":[{\"groupName\":\"售前\",\"groupId\":\"g01\"}]}}");
        robot("{\"Type\":\"Knowledge\",\"Knowledge\":{\"Content\":\"知识答案\"}}");
        robot("{\"Type\":\"Recommend\",\"Recommends\":[{\"Title\":\"推荐问题\"}]}");
        robot("{\"Type\":\"Text\",\"Text\":{\"AnswerSource\":\"KB\",\"Content\":\"文本答案\"}}");
        post(NimUIKit.getSendUrl(), "from", NimUIKit.getFromUserId(), "to", customer, "type", "0", "body", "{\"msg\":\"客服回复\"}");
        // The session now holds 22 messages: the tip, one text, four files, four robot replies,
        // one agent reply and eleven numbered texts. With 20 on the first page, one refresh brings
        // the total to 22.
        for (int i = 0; i <= 10; i++) {
            server.customerSend(customer, "消息" + i);
        }
        StandIn.waitFor(() -> shown(live).contains("L 消息10"));
        // Resetting toasts here means the assertNull below sees only toasts from the second
        // screen, so a text chat must show none.
        ShadowToast.reset();

        MyImActivity a = open(s);
        StandIn.waitFor(() -> shown(a).contains("L 消息10"));
        assertEquals("客户甲", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals(20, shown(a).size());
        ((TwinklingRefreshLayout) a.findViewById(R.id.refreshLayout)).startRefresh();
        StandIn.waitFor(() -> shown(a).size() == 22);
        assertEquals(Arrays.asList("M 客服张三为您服务", "L 最早的一条", "L [图]", "L ▶ 语音 3\"", "L [图] ▶ 视频", "L 文件 guide.pdf 0KB",
                "L 请选择 技能组 售前", "L 知识答案", "L 猜您是不是想问：  推荐问题", "L 文本答案", "R 客服回复", "L 消息0"), shown(a).subList(0, 12));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Item 3 is the voice message. Its transcript option appends the text given as the last
        // argument of customerSendFile.
        views(a).get(3).findViewById(R.id.message_item_content).performLongClick();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "转文字").performClick();
        StandIn.waitFor(() -> shown(a).get(3).equals("L ▶ 语音 3\" 我想查一下物流"));
    }

    @Test
    public void sendTextShowsWhatTheServerAccepted() throws Exception {
        MyImActivity a = open(accept());
        EditText box = a.findViewById(R.id.kit_input_edit);
        View send = a.findViewById(R.id.kit_input_send);
        // The first click sends an empty box. agentSent ends up holding only "0 你好", which shows
        // that neither the empty send nor the send after ending reached the server.
        send.performClick();
        box.setText("你好");
        send.performClick();
        StandIn.waitFor(() -> shown(a).contains("R 你好"));
        assertEquals("", box.getText().toString());

        // Once the server has ended the session, a send must raise the toast and add no bubble.
        server.endSession(customer);
        box.setText("还在吗");
        send.performClick();
        StandIn.waitFor(() -> "会话已结束或尚未接入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(a).contains("R 还在吗"));
        assertEquals(Arrays.asList("0 你好"), agentSent());
    }

    // Each picked file goes by its type (a picture named with "mp4", a video other than mp4); a picture that can't be read is told of
    @Test
    public void pickedPictureAndVideoAreUploadedAndSent() throws Exception {
        MyImActivity a = open(accept());
        // The picture's name contains "mp4", but it must still go as a picture (type 1). The two
        // videos are written as a few header bytes.
        File png = new File(a.getCacheDir(), "mp4cover.png");
        Files.copy(Paths.get("stubs/figure.png"), png.toPath());
        File mp4 = new File(a.getCacheDir(), "clip.mp4");
        Files.write(mp4.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        File video = new File(a.getCacheDir(), "clip.3gp");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        button(a.findViewById(R.id.kit_input_actions), "视频").performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(png));
        picked.addItem(new ClipData.Item(Uri.fromFile(mp4)));
        picked.addItem(new ClipData.Item(Uri.fromFile(video)));
        // The fourth item points at a file that is never created, which must lead to the
        // picture-failure toast rather than a bubble.
        picked.addItem(new ClipData.Item(Uri.fromFile(new File(a.getCacheDir(), "gone.png"))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, result);

        StandIn.waitFor(() -> shown(a).contains("R [图]") && shown(a).stream().filter("R [图] ▶ 视频"::equals).count() == 2);
        List<String> sent = agentSent();
        // Sorting makes the check independent of the order in which uploads finish. The videos
        // carry names given by the server, so they are matched by \w+ with their extension.
        sent.sort(null);
        assertTrue(sent.toString(), sent.toString().matches("\\[1 mp4cover\\.png, 3 \\w+\\.3gp, 3 \\w+\\.mp4]"));
        StandIn.waitFor(() -> ShadowToast.showedToast("图片处理失败"));
    }

    @Test
    public void receivedMessagesShowInTheirSession() throws Exception {
        MyImActivity a = open(accept());
        StandIn.waitFor(() -> shown(a).contains("M 客服张三为您服务"));
        server.customerSend(customer, "在吗");
        StandIn.waitFor(() -> shown(a).contains("L 在吗"));

        // A message in a second session must only raise the new-message badge to 1 and the
        // new-text-session notice, never enter this chat's list.
        JSONObject other = server.openSession("zhangsan", "0", null, "客户乙", null);
        server.customerSend(other.getString("userId"), "有人吗");
        TextView badge = a.findViewById(R.id.tv_newmsgcount);
        StandIn.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals("您有一条新的文本会话", ((TextView) a.findViewById(R.id.tv_new_chat)).getText().toString());

        server.endSession(customer);
        // The server ending the session shows a tip in the list.
        StandIn.waitFor(() -> shown(a).contains("M 客户已结束会话"));
        assertFalse(shown(a).toString().contains("有人吗"));
    }

    // A live message that comes before the first history page stays; one the page holds too shows once.
    @Test
    public void firstHistoryPageKeepsLiveMessages() throws Exception {
        JSONObject s = accept();
        MyImActivity a;
        // Opening the screen, the live text and the broadcast all happen while the test holds the
        // server object's lock. The checks after the block expect the first history page to merge
        // with those live messages rather than replace them.
        synchronized (server) {
            a = open(s);
            server.customerSend(customer, "也在历史里");
            StandIn.waitFor(() -> shown(a).contains("L 也在历史里"));
            // A hand-built live message whose msgid the server never stored. It carries the
            // sender, a text body and a timetag in seconds, and reaches the screen through the
            // broadcast it listens to.
            JSONObject live = JSON.parseObject("{\"type\":\"0\",\"body\":{\"msg\":\"只在线上\"},\"ext\":{\"isNotice\":\"0\",\"msgid\":\"m-live\"}}");
            live.put("from", customer);
            live.getJSONObject("ext").put("fromUserId", customer);
            live.getJSONObject("ext").put("timetag", String.valueOf(System.currentTimeMillis() / 1000));
            a.sendBroadcast(new Intent("peerMessageObserver.newchatFragment").putExtra("message", live.toJSONString()));
            shadowOf(Looper.getMainLooper()).idle();
        }
        StandIn.waitFor(() -> shown(a).contains("M 客服张三为您服务"));
        // A message present both live and in history shows once, and the broadcast-only one stays
        // after it.
        assertEquals(Arrays.asList("M 客服张三为您服务", "L 也在历史里", "L 只在线上"), shown(a));
    }

    /** The list's top item (older history: loading, retry or none left) bound as when the list is scrolled to the top. */
    private static TextView top(MyImActivity a) {
        RecyclerView list = a.findViewById(R.id.messageListView);
        BaseFetchLoadAdapter<?> adapter = (BaseFetchLoadAdapter<?>) list.getAdapter();
        // Position 0 is the fetch-more header. Binding it is what asks the adapter for an older
        // page, so calling this can also start a fetch.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView.findViewById(R.id.fetch_more_text);
    }

    // A history request that fails ends the pull-down refresh and offers a retry at the top.
    @Test
    public void failedHistoryRequestEndsTheRefreshAndOffersRetry() throws Exception {
        MyImActivity a = open(accept());
        StandIn.waitFor(() -> shown(a).contains("M 客服张三为您服务"));
        // Pointing history at a closed address makes the next history request fail to connect.
        NimUIKit.setHistoryUrl(StandIn.closedAddress() + "/history");
        TwinklingRefreshLayout refresh = a.findViewById(R.id.refreshLayout);
        refresh.startRefresh();
        // Child 0 of the refresh layout is its header, which is hidden again once the refresh has
        // ended.
        StandIn.waitFor(() -> refresh.getChildAt(0).getVisibility() == View.GONE);
        assertEquals("加载失败，点击重试", top(a).getText().toString());
    }

    // A full server page holding a guide message the list leaves out is not taken for the last page.
    @Test
    public void fullPageWithALeftOutGuideStillFetchesOlderHistory() throws Exception {
        JSONObject s = accept();
        MyImActivity live = open(s);
        StandIn.waitFor(() -> shown(live).contains("M 客服张三为您服务"));
        // The session holds 21 messages: the tip, a guide text the list leaves out, and 19
        // numbered texts. The newest page of 20 therefore shows 19, and because that page was
        // full, binding the top item must fetch once more and bring in the tip.
        server.customerSend(customer, "智能客服服务引导");
        for (int i = 0; i < 19; i++) {
            server.customerSend(customer, "消息" + i);
        }
        StandIn.waitFor(() -> shown(live).contains("L 消息18"));

        MyImActivity a = open(s);
        StandIn.waitFor(() -> shown(a).contains("L 消息18"));
        assertEquals(19, shown(a).size());
        top(a);
        StandIn.waitFor(() -> shown(a).size() == 20);
        assertEquals("M 客服张三为您服务", shown(a).get(0));
    }

    // A send reply of code 200 without extdata still shows the text and the picture that were sent.
    @Test
    public void sendRepliesWithoutExtdataStillShowWhatWasSent() throws Exception {
        JSONObject s = accept();
        MyImActivity a = open(s);
        // The reply has code 200 and data.chatId but no extdata, served by a local HTTP server on
        // a free port that finally stops.
        byte[] reply = ("{\"code\":\"200\",\"msg\":\"成功\",\"data\":{\"chatId\":\"" + s.getString("chatId") + "\"}}").getBytes("UTF-8");
        HttpServer send = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        send.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        send.start();
        try {
            NimUIKit.setSendUrl("http://127.0.0.1:" + send.getAddress().getPort() + "/send");
            ((EditText) a.findViewById(R.id.kit_input_edit)).setText("你好");
            a.findViewById(R.id.kit_input_send).performClick();
            StandIn.waitFor(() -> shown(a).contains("R 你好"));

            File png = new File(a.getCacheDir(), "pick.png");
            Files.copy(Paths.get("stubs/figure.png"), png.toPath());
            button(a.findViewById(R.id.kit_input_actions), "视频").performClick();
            ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
            Intent result = new Intent();
            result.setClipData(ClipData.newRawUri("", Uri.fromFile(png)));
            shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, result);
            StandIn.waitFor(() -> shown(a).contains("R [图]"));
        } finally {
            send.stop(0);
        }
    }

    @Test
    public void endingTheSessionEndsItForTheCustomer() throws Exception {
        MyImActivity a = open(accept());
        a.findViewById(R.id.more).performClick();
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's menu is its last child, and item 1 ends the session.
        ListView menu = (ListView) popup.getChildAt(popup.getChildCount() - 1);
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        StandIn.waitFor(() -> "本次咨询已结束".equals(ShadowToast.getTextOfLatestToast()));
        // Once the session has ended, the server lists no current chats for the agent.
        assertTrue(post(BaseApp.getInstance().nowChatQuery, "userId", NimUIKit.getFromUserId()).getJSONObject("data").getJSONArray("chats").isEmpty());
    }

    @Test
    public void knowledgeActionOpensTheCustomersKnowledgeBase() throws Exception {
        MyImActivity a = open(accept());
        button(a.findViewById(R.id.kit_input_actions), "知识库").performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(KnowledgeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("kb01", next.getStringExtra("customerId"));
    }

    @Test
    public void fileAndPictureBubblesOpenTheirViewers() throws Exception {
        MyImActivity a = open(accept());
        StandIn.waitFor(() -> shown(a).contains("M 客服张三为您服务"));
        server.customerSendFile(customer, "guide.pdf", Files.readAllBytes(Paths.get("stubs/guide.pdf")));
        server.customerSendFile(customer, "notes.txt", "备忘".getBytes("UTF-8"));
        server.customerSendFile(customer, "figure.png", Files.readAllBytes(Paths.get("stubs/figure.png")));
        StandIn.waitFor(() -> shown(a).size() == 4);
        List<Class<?>> opened = new ArrayList<>();
        // Item 0 is the tip, so items 1 to 3 are the pdf, the text file and the picture. Each
        // one's viewer is built from the started intent and waited on until it has stopped loading
        // or offers to open the file.
        for (int i = 1; i < 4; i++) {
            views(a).get(i).findViewById(R.id.message_item_content).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            Activity viewer = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            StandIn.waitFor(() -> viewer.findViewById(R.id.kit_watch_loading).getVisibility() != View.VISIBLE
                    || viewer.findViewById(R.id.kit_watch_open).getVisibility() == View.VISIBLE);
            opened.add(viewer.getClass());
        }
        assertEquals(Arrays.asList(WatchPdfActivity.class, WatchFileActivity.class, WatchPicAndVideoActivity.class), opened);
    }
}

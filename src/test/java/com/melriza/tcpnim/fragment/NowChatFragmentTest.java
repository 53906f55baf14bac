/*
 * Robolectric tests that drive the current-session list in MainActivity against the server from
 * StandIn.start(). Sessions opened, messaged, ended or transferred on the server must show up as
 * rows that are added, reordered, updated or removed. Each test starts the server, logs in, and
 * then polls the list through the helpers rows, row, text and accepted. These helpers read the
 * srv_dqhh RecyclerView and run the main looper first, so that pending binds are applied. tearDown
 * removes the fragments before stopping IMService and the server, and it assumes the test set
 * server.
 */
package com.melriza.tcpnim.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.MainActivity;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.StandIn;
import com.melriza.tcpnim.util.StoreUtils;
import com.netease.nim.uikitKf.NimDemo;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.imSdk.IMService;
import com.netease.nim.uikitKf.instantMessage.MyImActivity;
import com.netease.nim.uikitKf.roomdao.HisChat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import okhttp.OkHttpUtils;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NowChatFragmentTest {
    /**
     * Customer ids passed to openSession, customerSend and endSession. The same value becomes
     * NimUIKit's session id, and, appended to the account, it keys that customer's stored
     * messages.
     */
    private static final String A = "330100199001010011", B = "330100199001010022", C = "330100199001010033",
            D = "330100199001010044", E = "330100199001010055";
    private StandInServer server;
    /**
     * Set by StandIn.login. It stays null if a test fails before logging in, and tearDown checks
     * for that.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        // destroys this test's lists, so their IM observers go with them
        for (Fragment f : main == null ? List.<Fragment>of() : main.getSupportFragmentManager().getFragments()) {
            // commitNow makes the removal happen at once, so the fragments are gone before
            // IMService is stopped below.
            main.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        }
        IMService.getInstance().stop();
        server.stop();
    }

    /** The list loads, then stays live over the IM connection. */
    @Test
    public void listLoadsAndFollowsTheImConnection() throws Exception {
        server = StandIn.start();
        server.openSession("zhangsan", "2", B, "客户乙", "iosnew");
        main = StandIn.login("zhangsan", "123456");
        // A row's text is null until its holder is bound, so the wait checks the binding as well
        // as the row count.
        StandIn.waitFor(() -> rows() == 1 && text(0, R.id.txt_name) != null);
        assertEquals("客户乙", text(0, R.id.txt_name));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.img_new).getVisibility());
        assertEquals("您有一条新的视频会话", text(0, R.id.txt_lastmsg));
        // The row icon follows the session's last openSession argument; here "iosnew" gives
        // icon_ios.
        assertEquals(R.mipmap.icon_ios, shadowOf(row(0).findViewById(R.id.img_icon).getBackground()).getCreatedFromResId());

        // The tone count is a baseline, so the check below counts only the tone for the session
        // that arrives next.
        int tones = ShadowToneGenerator.getPlayedTones().size();
        server.openSession("zhangsan", "0", A, "客户甲", "weixin");
        // The newer pending session is expected at the top, at index 0, pushing the first one
        // down.
        StandIn.waitFor(() -> rows() == 2 && "客户甲".equals(text(0, R.id.txt_name)));
        assertEquals(tones + 1, ShadowToneGenerator.getPlayedTones().size());
        accept(0);
        // Waits for the reload after accepting, which shows the row at position 1 without its new
        // marker.
        StandIn.waitFor(() -> rows() == 2 && accepted(1));
        // reloads keep one observer, so each message counts once; the ongoing session is no history
        chatFragment().refreshNowFragment();
        chatFragment().refreshNowFragment();
        // Real-time wait so the two reloads' responses arrive before the history is read.
        idle(1000);
        assertTrue(BaseApp.getInstance().hisChatDao.queryHisChat(StoreUtils.getStringData("userId")).isEmpty());

        // Two messages, so the unread badge must read "2" and the store must hold two entries
        // under the account plus A.
        server.customerSend(A, "attach 里的发票收到了吗");
        server.customerSend(A, "订单没到");
        StandIn.waitFor(() -> "订单没到".equals(text(0, R.id.txt_lastmsg)));
        idle(500);
        assertEquals("客户甲", text(0, R.id.txt_name));
        assertEquals("2", text(0, R.id.txt_wdxx));
        // The time label must end in a space followed by H:MM, such as "x 9:05".
        assertTrue(text(0, R.id.txt_time).matches(".+ \\d+:\\d\\d"));
        assertEquals(2, NimDemo.getNimDemo().iMessageDao.queryNormalImg(NimUIKit.getAccount() + A).size());

        // Ending the session must both drop its row and write exactly one history record with the
        // customer's nickname.
        server.endSession(A);
        StandIn.waitFor(() -> rows() == 1);
        List<HisChat> his = BaseApp.getInstance().hisChatDao.queryHisChat(StoreUtils.getStringData("userId"));
        assertEquals(1, his.size());
        assertEquals("客户甲", his.get(0).getNickName());
    }

    /** Accepting a pending session opens its chat, also when another arrives meanwhile; tapping an ongoing row clears its unread count. */
    @Test
    public void acceptPendingSessionAndOpenIt() throws Exception {
        server = StandIn.start();
        // The chatId from the server's reply is kept to compare against the extras of the chat
        // screen that opens later.
        String chatId = server.openSession("zhangsan", "0", C, "客户丙", "weibo").getString("chatId");
        main = StandIn.login("zhangsan", "123456");
        StandIn.waitFor(() -> rows() == 1 && text(0, R.id.txt_name) != null);
        accept(0);
        StandIn.waitFor(() -> accepted(0));
        server.openSession("zhangsan", "0", D, "客户丁", "weixin"); // arrives before the chat opens
        StandIn.waitFor(() -> rows() == 2 && "客户丁".equals(text(0, R.id.txt_name)));
        // Advances the main looper's clock by 1.5 s so that work posted with a delay runs,
        // including the launch of the chat screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MyImActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(chatId, chat.getStringExtra("chatId"));
        // The room id is expected to be "room" followed by the chatId.
        assertEquals("room" + chatId, chat.getStringExtra("roomId"));
        assertEquals("0", chat.getStringExtra("chatType"));
        assertEquals(C, NimUIKit.getSessionId());

        server.customerSend(C, "你好");
        StandIn.waitFor(() -> "你好".equals(text(0, R.id.txt_lastmsg)));
        // One message since the chat opened gives an unread count of "1".
        assertEquals("1", text(0, R.id.txt_wdxx));
        idle(1000); // a second tap within 1 s is ignored
        row(0).findViewById(R.id.ll_item).performClick();
        // INVISIBLE rather than GONE: the badge is hidden but keeps its space in the row.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.txt_wdxx).getVisibility());
        assertEquals(chatId, shadowOf(main).getNextStartedActivity().getStringExtra("chatId"));
    }

    /** When the reload after accepting fails on the network, the loading dialog closes and says so. */
    @Test
    public void acceptWhoseReloadFailsClosesTheDialog() throws Exception {
        server = StandIn.start();
        server.openSession("zhangsan", "0", C, "客户丙", "weibo");
        main = StandIn.login("zhangsan", "123456");
        StandIn.waitFor(() -> rows() == 1 && text(0, R.id.txt_name) != null);
        // Points the list query at a closed address after login, so the first load succeeds and
        // only the reload after accepting fails.
        BaseApp.getInstance().nowChatQuery = StandIn.closedAddress() + "/nowChatQuery";
        accept(0);
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is expected to carry the exception's name.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Switching to the history list and back keeps the one current-session list, and so its unread counts, and reloads it. */
    @Test
    public void switchingListsKeepsOneCurrentList() throws Exception {
        server = StandIn.start();
        server.openSession("zhangsan", "0", C, "客户丙", "weibo");
        main = StandIn.login("zhangsan", "123456");
        StandIn.waitFor(() -> rows() == 1 && text(0, R.id.txt_name) != null);
        accept(0);
        StandIn.waitFor(() -> accepted(0));
        // Lets the delayed chat launch run before the message is sent, so the message counts as
        // unread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        server.customerSend(C, "你好");
        StandIn.waitFor(() -> "1".equals(text(0, R.id.txt_wdxx)));
        // Two rounds of switching, so a list re-added on each switch would show up as an extra
        // fragment below.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.ll_lshh).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.ll_dqhh).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly these three fragments in this order; chatFragment() relies on ChatFragment being
        // first.
        assertEquals(List.of("ChatFragment", "NowChatFragment", "HistoryChatFragment"),
                main.getSupportFragmentManager().getFragments().stream().map(f -> f.getClass().getSimpleName()).collect(Collectors.toList()));
        // the list on screen is the one that counted the message
        RecyclerView shown = NowChatFragment.srv_dqhh;
        StandIn.waitFor(() -> shown.getAdapter().getItemCount() == 1 && shown.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.VISIBLE, shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_wdxx).getVisibility());

        // a row dropped here, once the reloads are in, that the server still lists comes back when the list is shown again
        StandIn.waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // The broadcast drops the row for C in the app while the server still lists the session.
        main.sendBroadcast(new Intent("destory.videoAndAudio.chat").putExtra("orgUserId", C));
        StandIn.waitFor(() -> rows() == 0);
        // The two clicks are made without idling between them.
        main.findViewById(R.id.ll_lshh).performClick();
        main.findViewById(R.id.ll_dqhh).performClick();
        StandIn.waitFor(() -> "客户丙".equals(text(0, R.id.txt_name)));
    }

    /** Transfer from the list (a pending row, moved up by a message meanwhile) and from the chat screen's menu. */
    @Test
    public void transferFromListAndFromChat() throws Exception {
        server = StandIn.start();
        main = StandIn.login("zhangsan", "123456");
        // This session is opened after login, so it reaches the list over the live connection and
        // not through the first load.
        String chatE = server.openSession("zhangsan", "0", E, "客户戊", "weixin").getString("chatId");
        StandIn.waitFor(() -> rows() == 1 && text(0, R.id.txt_name) != null);
        String chatD = server.openSession("zhangsan", "0", D, "客户丁", "wangting").getString("chatId");
        StandIn.waitFor(() -> rows() == 2 && "客户丁".equals(text(0, R.id.txt_name)));
        // Starts a transfer for the pending row at index 1. The message sent next moves that row
        // to the top before the pick is confirmed, so the transfer must follow the session rather
        // than the row position.
        row(1).findViewById(R.id.txt_delete).performClick();
        server.customerSend(E, "还在吗");
        StandIn.waitFor(() -> "客户戊".equals(text(0, R.id.txt_name)));
        // Group 1, agent 1 in the picker; the name returned is the one the picker displays.
        assertEquals("王五", pick(1, 1));
        StandIn.waitFor(() -> rows() == 1);
        assertEquals("客户丁", text(0, R.id.txt_name));
        // After the transfer, the server lists chatE for agent id "1003".
        assertTrue(query("1003").contains(chatE));

        accept(0);
        StandIn.waitFor(() -> accepted(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        MyImActivity chat = StandIn.next(MyImActivity.class);
        chat.findViewById(R.id.more).performClick();
        // The menu is the second child of the popup's content view, and its first item starts the
        // transfer.
        ListView menu = (ListView) ((ViewGroup) popup().getContentView()).getChildAt(1);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertEquals("李四", pick(0, 0));
        StandIn.waitFor(() -> rows() == 0);
        // The chat transferred from the menu now shows up in agent "1002"'s query.
        assertTrue(query("1002").contains(chatD));
    }

    private ChatFragment chatFragment() {
        // Assumes ChatFragment is the first fragment, matching the order checked in
        // switchingListsKeepsOneCurrentList.
        return (ChatFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    /** Taps the pending row and confirms. */
    private void accept(int i) {
        row(i).findViewById(R.id.ll_item).performClick();
        // Confirms in the most recent dialog, which the tap on the row is expected to have opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.kit_dialog_yes).performClick();
    }

    /** Waits for the transfer picker, picks a group and an agent, confirms and answers the agent's name shown. */
    private String pick(int group, int agent) {
        // The picker is filled in after it opens, so the wait needs both the popup and its left
        // list.
        StandIn.waitFor(() -> popup() != null
                && popup().getContentView().findViewById(R.id.lv_left) != null);
        View picker = popup().getContentView();
        ListView left = picker.findViewById(R.id.lv_left), right = picker.findViewById(R.id.lv_right);
        // Clicks with a null view, using the position as the id; the adapters only need the
        // position.
        left.performItemClick(null, group, group);
        right.performItemClick(null, agent, agent);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // Reads the agent's name by asking the right adapter for a fresh view at that position.
        return ((TextView) right.getAdapter().getView(agent, null, right).findViewById(R.id.tv_right)).getText().toString();
    }

    private static PopupWindow popup() {
        // The latest popup recorded on the application shadow; this can be null before any popup
        // has opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Posts userId to the list query URL on a new client, synchronously, and returns the raw body.
     * Callers only check that a chatId appears in it.
     */
    private static String query(String agent) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(BaseApp.getInstance().nowChatQuery)
                .post(new FormBody.Builder().add("userId", agent).build()).build()).execute().body().string();
    }

    private RecyclerView list() {
        // Looked up in the activity on every call, so it follows whichever list is attached at
        // that moment.
        return main.findViewById(R.id.srv_dqhh);
    }

    private int rows() {
        return list().getAdapter().getItemCount();
    }

    private View row(int i) {
        // Idling first applies pending layout. The result is null when the position has no bound
        // holder yet.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder h = list().findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    /** The row is shown and no longer marked new; looked up once, as each lookup runs the looper, which may rebind it. */
    private boolean accepted(int i) {
        View row = row(i);
        return row != null && row.findViewById(R.id.img_new).getVisibility() == View.GONE;
    }

    private String text(int i, int id) {
        View row = row(i);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Measures wall-clock time rather than looper time, so network replies on other threads
        // have real time to arrive.
        long end = System.currentTimeMillis() + ms;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
    }
}

/*
 * Tests MainActivity's tabs after a login against StandInServer. They cover the online state
 * chosen in the chat header's popup, refused and late state answers, the My tab's cache, password
 * and logout actions, and the statistics counts. The tests read and change the server's private
 * agents map by reflection inside synchronized(server), so the server's threads never see it
 * half-changed. Holding that lock also delays the server's answer, and one test uses this to order
 * events.
 */
package com.melriza.tcpnim.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.ChangePwdActivity;
import com.melriza.tcpnim.LoginActivity;
import com.melriza.tcpnim.MainActivity;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.StandIn;
import com.melriza.tcpnim.util.StoreUtils;
import com.netease.nim.uikitKf.imSdk.IMService;
import com.netease.nim.uikitKf.roomdao.HisChat;
import com.netease.nim.uikitKf.roomdao.IMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import standin.StandInServer;

/** The online state in both headers, the My tab and the statistics tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AgentTabsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        IMService.getInstance().stop();
        server.stop();
    }

    @Test
    public void stateChosenInThePopupIsSentStoredAndDrawnAlike() throws Exception {
        MainActivity main = StandIn.login("zhangsan", "123456");
        // Opening the My tab once creates its header, so both headers exist while the state
        // changes; tab 0 brings back the chat header with ll_state.
        tab(main, 3);
        TextView chatState = main.findViewById(R.id.tv_main_state);
        TextView myState = main.findViewById(R.id.tv_state);
        assertEquals("张三", ((TextView) main.findViewById(R.id.tv_zuoxi)).getText().toString());
        assertEquals("在线", myState.getText().toString());
        tab(main, 0);
        // icons[n] follows the order of the picks below: offline, rest, online.
        int[] icons = {R.mipmap.icon_off_line, R.mipmap.icon_rest, R.mipmap.icon_on_line_white};
        int n = 0;
        // Each pick is {state code, label}, and the popup entry is chosen from the code: "1"
        // offline, "2" rest, "0" online.
        for (String[] pick : new String[][]{{"1", "离线"}, {"2", "休息"}, {"0", "在线"}}) {
            main.findViewById(R.id.ll_state).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById("2".equals(pick[0]) ? R.id.tv_rest
                    : "1".equals(pick[0]) ? R.id.tv_offline : R.id.tv_online).performClick();
            // The answer arrives asynchronously; once the chat header shows the label, the other
            // checks can run at once.
            StandIn.waitFor(() -> pick[1].equals(chatState.getText().toString()));
            assertFalse(popup.isShowing());
            assertEquals(pick[1], myState.getText().toString());
            assertEquals(pick[0], StoreUtils.getStringData("onlineState"));
            assertEquals(pick[0], agent("1001").getString("state"));
            // Both headers must show the same icon for the state just picked.
            assertEquals(icons[n], shadowOf(main.findViewById(R.id.iv_main_state).getBackground()).getCreatedFromResId());
            assertEquals(icons[n++], shadowOf(main.findViewById(R.id.iv_state).getBackground()).getCreatedFromResId());
        }
    }

    /** A state change the server refuses (the agent is gone there) leaves the state as it was and says why. */
    @Test
    public void refusedStateChangeKeepsTheState() throws Exception {
        MainActivity main = StandIn.login("zhangsan", "123456");
        synchronized (server) {
            // Without agent 1001 the server refuses the change that follows.
            agents().remove("1001");
        }
        main.findViewById(R.id.ll_state).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_offline).performClick();
        // The dialog closing marks the arrival of the answer.
        StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("在线", ((TextView) main.findViewById(R.id.tv_main_state)).getText().toString());
        assertEquals("0", StoreUtils.getStringData("onlineState"));
    }

    /** A state change answered after both headers' tabs are gone, and a later state broadcast, reach no gone tab. */
    @Test
    public void stateAnswerAndBroadcastAfterTheTabsAreGone() throws Exception {
        MainActivity main = StandIn.login("zhangsan", "123456");
        tab(main, 3);
        tab(main, 0);
        main.findViewById(R.id.ll_state).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The click sends the request, but the server cannot answer until the lock is released,
        // which happens only after commitNow has removed both tabs.
        synchronized (server) { // the answer waits until the tabs are removed
            popup.getContentView().findViewById(R.id.tv_offline).performClick();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChatFragment || f instanceof MyFragment) {
                    main.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
                }
            }
        }
        StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The server still applied the change even though no tab was left to show it.
        assertEquals("1", agent("1001").getString("state"));
        // No assertion follows, so this part fails only if delivering the broadcast to the gone
        // tabs throws.
        main.sendBroadcast(new Intent("onlineState.broadcast").setPackage(main.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void myTabClearsCacheChangesPasswordAndLogsOut() throws Exception {
        MainActivity main = StandIn.login("lisi", "123456");
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "c.bin"))) {
            // 3072 bytes are 3 KB, which the My tab shows as "3KB".
            out.write(new byte[3072]);
        }
        tab(main, 3);
        assertEquals("登录用户名：lisi", ((TextView) main.findViewById(R.id.tv_yhm)).getText().toString());
        assertEquals("售前咨询组、售后服务组", ((TextView) main.findViewById(R.id.tv_ks)).getText().toString());
        TextView cache = main.findViewById(R.id.tv_cache);
        assertEquals("3KB", cache.getText().toString());
        main.findViewById(R.id.ll_qlhc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.kit_dialog_yes).performClick();
        assertEquals("0KB", cache.getText().toString());
        assertEquals(0, main.getCacheDir().listFiles().length);

        main.findViewById(R.id.ll_mmxg).performClick();
        // started skips any activity of another class that was started before ChangePwdActivity.
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, started(ChangePwdActivity.class)).setup().get();
        ((EditText) change.findViewById(R.id.et_old)).setText("123456");
        ((EditText) change.findViewById(R.id.et_new)).setText("654321");
        ((EditText) change.findViewById(R.id.et_confirm)).setText("654320");
        change.findViewById(R.id.btn_submit).performClick();
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.et_confirm)).setText("654321");
        change.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(change::isFinishing);
        // The server's record now holds the new password.
        assertEquals("654321", agent("1002").getString("password"));

        main.findViewById(R.id.tv_tcdl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.kit_dialog_yes).performClick();
        started(LoginActivity.class);
        assertFalse(StoreUtils.getFalseData("loginState"));
        // started is a private flag of IMService, and logout must have turned it off.
        Field f = IMService.class.getDeclaredField("started");
        f.setAccessible(true);
        assertFalse((Boolean) f.get(IMService.getInstance()));
        // Logging in again with the new password shows the change took effect end to end.
        StandIn.login("lisi", "654321");
        assertTrue(StoreUtils.getFalseData("loginState"));
    }

    @Test
    public void statisticsTabCountsTheAgentsHistorySessionsAndMessages() {
        MainActivity main = StandIn.login("wangwu", "123456");
        // wangwu is agent 1003: the tab must count 1 ended session (only 1003's "true" row) and 3
        // messages (2 + 1 from both of 1003's rows), ignoring 1002's 4.
        hisChat("1003", "customer000000000001", "true", 2);
        hisChat("1003", "customer000000000002", "false", 1);
        hisChat("1002", "customer000000000003", "true", 4);
        // The rows are stored before the tab opens, because the statistics fragment is made anew
        // on each visit.
        tab(main, 2);
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_his_count)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_msg_count)).getText().toString());
    }

    private static void tab(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.bottomview)).getChildAt(position).performClick();
        // Runs the fragment transaction that the click started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The intent of the next started activity of the given class (others, e.g. system settings, are skipped). */
    private static Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        StandIn.waitFor(() -> {
            Intent i;
            // Drains started intents and drops those of other classes; returning false when the
            // queue is empty lets waitFor poll again.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A session row of the agent with messages stored under the same key the chat screens use. */
    private static void hisChat(String agent, String customer, String isHistory, int messages) {
        HisChat h = new HisChat();
        // The session id has no kf prefix, while its messages are keyed "kf" + agent + customer.
        h.setUserId(agent + customer);
        h.setOrgUserId(agent);
        h.setIsHistory(isHistory);
        BaseApp.getInstance().hisChatDao.addChat(h);
        for (int i = 0; i < messages; i++) {
            IMessage m = new IMessage();
            // Gives each message its own id: customer + 0, customer + 1, and so on.
            m.setMsgid(customer + i);
            m.setHisChatId("kf" + agent + customer);
            BaseApp.getInstance().iMessageDao.addImg(m);
        }
    }

    private JSONObject agent(String userId) throws Exception {
        // Reads the server's map under the same lock its threads are expected to hold.
        synchronized (server) {
            return agents().get(userId);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, JSONObject> agents() throws Exception {
        Field f = StandInServer.class.getDeclaredField("agents");
        f.setAccessible(true);
        return (Map<String, JSONObject>) f.get(server);
    }
}

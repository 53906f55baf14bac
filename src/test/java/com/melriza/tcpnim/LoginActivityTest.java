/*
 * Drives LoginActivity under Robolectric against a StandInServer that is started fresh for each
 * test. One test logs in offline and follows the stored session through MainActivity to an IM
 * session. The other submits refused inputs and failing servers and checks each toast. setUp must
 * start the server before building the activity, because StandIn.start points the app's settings
 * at the server's ports. tearDown stops the IMService singleton, which outlives the test
 * application, and then the server.
 */
package com.melriza.tcpnim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melriza.tcpnim.util.StoreUtils;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.imSdk.IMService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StandInServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        IMService.getInstance().stop();
        server.stop();
    }

    /**
     * Fills both fields and taps the button without waiting, so callers check synchronous toasts
     * at once and wait on anything that needs the network.
     */
    private void submit(String account, String password) {
        ((EditText) login.findViewById(R.id.et_acc)).setText(account);
        ((EditText) login.findViewById(R.id.et_mm)).setText(password);
        login.findViewById(R.id.btn_dl).performClick();
    }

    @Test
    public void offlineLoginStoresSessionOpensMainAndConnects() throws Exception {
        // Stored beforehand so the server's agent record can later be checked for it as
        // mobile_token.
        StoreUtils.setStringData("deviceToken", "a1b2c3d4");
        // Clicking rl_lx before submitting is what the assertions below expect to end up as state
        // "1", both in onlineState and in the server's record.
        login.findViewById(R.id.rl_lx).performClick();
        // The padded account still logs in as agent 1002 (kf1002), which every assertion below
        // relies on.
        submit(" lisi ", "123456");
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the lambda keeps it in the
        // one-element array for the lines after the wait.
        StandIn.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(StoreUtils.getFalseData("loginState"));
        assertEquals("1", StoreUtils.getStringData("onlineState"));
        assertEquals("售前咨询组、售后服务组", StoreUtils.getStringData("ks"));
        assertEquals("false", StoreUtils.getStringData("isManager"));
        assertEquals("kf1002", NimUIKit.getAccount());
        assertEquals("李四", NimUIKit.getCustomerNickName());
        assertEquals("im-token-1002", NimUIKit.getImToken());
        // Reads the server's own record, so this checks what the server received rather than what
        // the app stored.
        JSONObject agent = agent("1002");
        assertEquals("1", agent.getString("state"));
        assertEquals("a1b2c3d4", agent.getString("mobile_token"));

        // the list of current sessions is loaded (its empty view shows); a session the customer opens comes over IM
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // The list registers its IM observer only after its first load answers (see
        // StandIn.login), so the session is opened only once the empty view shows.
        StandIn.waitFor(() -> main.findViewById(R.id.ll_noData).isShown());
        server.openSession("lisi", "0", "900000000000000001", "王客户", "androidnew");
        // Searches the whole window, because the customer's name may be drawn by any view in the
        // list.
        StandIn.waitFor(() -> shows(main.getWindow().getDecorView(), "王客户"));
    }

    @Test
    public void refusalsShowTheirMessage() {
        // Empty input is refused without a request, so the toast is already there; the wrong
        // password and the server failures need the network threads and are waited for.
        submit("", "123456");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        // A password made only of spaces is refused like an empty one.
        submit("lisi", "  ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        submit("lisi", "654321");
        StandIn.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // an error status with a plain-text body (not JSON) gets the generic message
        NimUIKit.setLoginUrl("http://127.0.0.1:" + server.getHttpPort() + "/user/none");
        submit("lisi", "123456");
        StandIn.waitFor(() -> "请求失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped the connection itself fails, which gives the network message
        // rather than the generic one.
        server.stop();
        submit("lisi", "123456");
        StandIn.waitFor(() -> "请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
        // None of the failures opened an activity or stored an IM token.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", StoreUtils.getStringData("imToken"));
    }

    /**
     * Depth-first search that matches a TextView only if it and all its ancestors are shown and
     * its text equals the given string exactly; contentEquals also accepts spanned text.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private JSONObject agent(String userId) throws Exception {
        // agents is a private map in StandInServer keyed by user id, so it is reached by
        // reflection.
        Field f = StandInServer.class.getDeclaredField("agents");
        f.setAccessible(true);
        return ((Map<String, JSONObject>) f.get(server)).get(userId);
    }
}

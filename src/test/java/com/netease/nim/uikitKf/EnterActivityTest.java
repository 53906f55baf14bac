/*
 * Drives EnterActivity and MyImActivity under Robolectric against a local server that setUp starts
 * fresh for each test, and talks to that server both through the activities and directly over HTTP
 * and the IM socket. The first test runs the visitor login cases in a fixed order, because each
 * later step depends on the visitorToken that earlier steps leave in the "nimkit" preferences. The
 * second test logs an agent in, opens a consultation from the text row, and plays the agent's side
 * over a raw length-prefixed socket. tearDown resets the shared IMService and NimUIKit statics so
 * that no sender id or pub map carries into the next test.
 */
package com.netease.nim.uikitKf;

import static com.melriza.tcpnim.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melriza.tcpnim.StandIn;
import com.melriza.tcpnim.encryption.AESUtil;
import com.melriza.tcpnim.encryption.RSAEncrypt;
import com.melriza.tcpnim.encryption.RSASignature;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.imSdk.IMService;
import com.netease.nim.uikitKf.instantMessage.MyImActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;

import standin.StandInServer;

/** The kit's customer entry: visitor login, a row opening the consultation, the chat with an agent. */
@RunWith(RobolectricTestRunner.class)
public class EnterActivityTest {

    /**
     * Identity number used as the visitor's userId. The second test expects it back as the
     * notice's fromUserId and uses it as the to field of the agent's reply.
     */
    private static final String ID = "110101199001011234";
    /**
     * Assigned in setUp and stopped last in tearDown. Its HTTP port feeds post and its IM port
     * feeds the agent socket.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        // Statics survive between tests in the same JVM, so the IM service, the sender id and the
        // pub map are all reset before the server is stopped.
        IMService.getInstance().stop();
        NimUIKit.setFromUserId(null);
        NimUIKit.setPubMap(new HashMap<>());
        server.stop();
    }

    @Test
    public void visitorLoginShowsRowsOrTheServersMsg() {
        // name and id: the stand-in decrypts userInfo, makes the visitor and enables video
        EnterActivity a = enter("张三", ID);
        // The row panel only turns visible after the login answer arrives, so the test waits for
        // it before checking the video row and the saved token.
        waitFor(() -> a.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sphh).getVisibility());
        // A non-empty token proves that this login stored one, and every later step of this test
        // depends on it.
        assertFalse(prefs().getString("visitorToken", "").isEmpty());
        // no name: the saved visitorToken finds the same visitor; voice and video stay hidden
        EnterActivity b = enter("", "");
        waitFor(() -> b.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, b.findViewById(R.id.ll_yyhh).getVisibility());
        // no name or id extras at all: the same, not a new visitor made from empty user data
        String token = prefs().getString("visitorToken", "");
        // Built with no Intent extras at all, unlike enter, which passes empty strings. An
        // unchanged token afterwards shows that no new visitor was made.
        EnterActivity d = Robolectric.buildActivity(EnterActivity.class).setup().get();
        waitFor(() -> d.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.findViewById(R.id.ll_yyhh).getVisibility());
        assertEquals(token, prefs().getString("visitorToken", ""));
        // a token the server doesn't know: its msg
        prefs().edit().putString("visitorToken", "vt-unknown").commit();
        EnterActivity c = enter("", "");
        waitFor(() -> "访客令牌无效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The row panel stays hidden when the server rejects the token.
        assertEquals(View.GONE, c.findViewById(R.id.layout).getVisibility());
        // NimDemo's entry opens the chat directly
        NimDemo.getNimDemo().getTokenLogin("李四", "110101199202022345", "c01", "13800000000");
        // started() waits for the next launch and asserts that it is MyImActivity; this entry is
        // expected to set an empty p2ptype extra.
        assertEquals("", started().getStringExtra("p2ptype"));
        assertEquals("110101199202022345", NimUIKit.getFromUserId());
        // and without name and id it sends the saved visitorToken of that login
        NimDemo.getNimDemo().getTokenLogin(null, null, "c01", "13800000000");
        // The launch is still consumed and checked. The sender id must stay the one from the
        // previous call, showing that the saved token resolved to that visitor.
        started();
        assertEquals("110101199202022345", NimUIKit.getFromUserId());
    }

    @Test
    public void textRowOpensConsultationWithAnAgent() throws Exception {
        // Builds the agent login body: the inner JSON is encrypted with AESUtil under data,
        // RSAEncrypt supplies key, and the whole outer string is signed into the sign header.
        JSONObject in = new JSONObject();
        in.put("userName", "zhangsan");
        in.put("password", "123456");
        in.put("states", "0");
        JSONObject outer = new JSONObject();
        outer.put("data", AESUtil.aesEncrypt(in.toJSONString()));
        outer.put("key", RSAEncrypt.encryptPublic());
        post("/user/login", outer.toJSONString(), "application/json", RSASignature.sign(outer.toJSONString()));

        EnterActivity a = enter("张三", ID);
        waitFor(() -> a.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
        // Clears the chat id, so the wait below can only pass once the consultation has set a new
        // one.
        NimUIKit.setChatId("");
        a.findViewById(R.id.ll_wzhh).performClick();
        // Robolectric records started activities without creating them, so the test builds
        // MyImActivity from the captured Intent itself.
        MyImActivity chat = Robolectric.buildActivity(MyImActivity.class, started()).setup().get();
        waitFor(() -> !"".equals(NimUIKit.getChatId()));
        ((EditText) chat.findViewById(R.id.kit_input_edit)).setText("你好，我想咨询公积金");
        chat.findViewById(R.id.kit_input_send).performClick();
        waitFor(() -> shows(chat, "你好，我想咨询公积金"));

        // the agent's IM connection: first the new session notice, then the visitor's text
        JSONObject notice, msg;
        // The 10-second read timeout makes a missing frame fail the test with an exception instead
        // of blocking forever. Each frame is a 4-byte big-endian length followed by that many
        // bytes of UTF-8 JSON, in both directions.
        try (Socket s = new Socket("127.0.0.1", server.getImPort())) {
            s.setSoTimeout(10000);
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            byte[] auth = "{\"op\":\"auth\",\"token\":\"im-token-1001\",\"device\":\"t\"}".getBytes(StandardCharsets.UTF_8);
            out.writeInt(auth.length);
            out.write(auth);
            DataInputStream fin = new DataInputStream(s.getInputStream());
            // The first frame after auth is read and dropped. The next two frames each carry a
            // content string that is itself JSON and must be parsed a second time.
            frame(fin);
            notice = JSON.parseObject(frame(fin).getString("content"));
            msg = JSON.parseObject(frame(fin).getString("content"));
        }
        assertEquals("0", notice.getJSONObject("attach").getString("type"));
        assertEquals(ID, notice.getJSONObject("ext").getString("fromUserId"));
        assertEquals("你好，我想咨询公积金", msg.getJSONObject("body").getString("msg"));

        // the agent accepts and replies; the reply reaches the visitor's chat
        String taskId = notice.getJSONObject("attach").getJSONObject("body").getString("taskId");
        // Confirming with the taskId taken from the notice accepts the session for nmc001. The
        // send that follows posts form fields, with body given as URL-encoded JSON.
        post("/chat/confirm", "nmcId=nmc001&taskId=" + taskId, "application/x-www-form-urlencoded", null);
        JSONObject sent = post("/chat/send", "from=1001&to=" + ID + "&nmcId=nmc001&type=0&body="
                + URLEncoder.encode("{\"msg\":\"您好，请讲\"}", "utf-8"), "application/x-www-form-urlencoded", null);
        assertEquals("200", sent.getString("code"));
        waitFor(() -> shows(chat, "您好，请讲"));
    }

    /**
     * Always passes all four extras. Empty strings for name and id select the token-login path
     * that the first test exercises.
     */
    private static EnterActivity enter(String userName, String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterActivity.class)
                .putExtra("userName", userName).putExtra("userId", userId).putExtra("centerId", "c01").putExtra("userTel", "13800000000");
        return Robolectric.buildActivity(EnterActivity.class, intent).setup().get();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("nimkit", Context.MODE_PRIVATE);
    }

    /**
     * The one-element array lets the lambda keep the Intent it fetched. getNextStartedActivity
     * removes the Intent from Robolectric's queue, so each launch is consumed exactly once.
     */
    private static Intent started() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MyImActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static boolean shows(Activity activity, String text) {
        // Advances the main looper by 100 ms before each look, so UI updates posted by message
        // callbacks get a chance to land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return contains(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search of the view tree. Only shown TextViews count, so hidden rows holding the
     * text don't match, and a substring match lets a bubble with surrounding text still count.
     */
    private static boolean contains(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * readFully blocks until the whole length has arrived, or throws once the socket timeout
     * expires or the stream ends early.
     */
    private static JSONObject frame(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return JSON.parseObject(new String(b, StandardCharsets.UTF_8));
    }

    /**
     * Posts body with the given Content-Type and an optional sign header, and parses the reply as
     * JSON. An error status makes getInputStream throw IOException, which fails the test.
     */
    private JSONObject post(String path, String body, String type, String sign) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (sign != null) {
            c.setRequestProperty("sign", sign);
        }
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}

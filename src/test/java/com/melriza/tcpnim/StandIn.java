/*
 * Shared support for the activity and fragment tests, built around one StandInServer per test.
 * start must run first: it clears what static fields and the IMService singleton carry over from
 * earlier tests, starts the server and rewrites the app's server and IM settings to its ports.
 * login drives LoginActivity and returns MainActivity only once the IM observer is registered.
 * endedSession and storeMessage write database rows with the keys the screens use, and
 * storeMessage reads NimUIKit's account, so both belong after login. waitFor is the polling loop
 * that every asynchronous check goes through.
 */
package com.melriza.tcpnim;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.melriza.tcpnim.util.ButtonUtils;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.imSdk.IMService;
import com.netease.nim.uikitKf.roomdao.HisChat;
import com.netease.nim.uikitKf.roomdao.IMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test support: starts the stand-in server in-process on free ports, points the app's settings at it,
 * runs the main looper until a condition holds, logs an agent in through the real LoginActivity, and stores
 * ended sessions and their messages as the chat screens do.
 */
public final class StandIn {

    private StandIn() {
    }

    public static StandInServer start() throws Exception {
        // the IM service outlives each test's application: drop the observers of earlier tests' screens
        observers().clear();
        // ButtonUtils keeps the last tap's time in a static field: an earlier test's tap must not swallow this test's first one
        Field lastTap = ButtonUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        // Resetting to 0 makes this test's first tap count as long after the last one.
        lastTap.setLong(null, 0);
        StandInServer server = new StandInServer();
        server.start(0, 0);
        Properties p = new Properties();
        // The path is relative to the working directory, so the tests must run from the module
        // directory.
        try (Reader r = new InputStreamReader(new FileInputStream("src/main/assets/settings.properties"), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        // Only these two keys are overridden; every other setting keeps its value from the asset
        // file.
        p.setProperty("server", "http://127.0.0.1:" + server.getHttpPort());
        p.setProperty("im", "127.0.0.1:" + server.getImPort());
        BaseApp.getInstance().applySettings(p);
        return server;
    }

    /** Runs the main looper (real time passes for the network threads) until the condition holds, 60 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        // The condition is checked before the first sleep, so a condition that already holds
        // returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The sleep lets the network threads progress in real time, and idle then runs
                // whatever they posted to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs in through LoginActivity and returns the MainActivity it opens, once its current-session list has loaded. */
    public static MainActivity login(String userName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_acc)).setText(userName);
        ((EditText) login.findViewById(R.id.et_mm)).setText(password);
        login.findViewById(R.id.btn_dl).performClick();
        Intent[] next = new Intent[1];
        // The intent is kept from the poll that found it, because getNextStartedActivity consumes
        // it.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // the list registers its IM observer when its first load has answered: a later answer would redo what a test stored
        waitFor(() -> !observers().isEmpty());
        return main;
    }

    /**
     * Returns the service's own list rather than a copy, so clear() in start empties it.
     */
    private static List<?> observers() {
        try {
            Field observers = IMService.class.getDeclaredField("observers");
            observers.setAccessible(true);
            return (List<?>) observers.get(IMService.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An ended session of agent 1001 with the customer (王女士, weixin), keyed as NowChatFragment stores it. */
    public static void endedSession(String customer) {
        HisChat chat = new HisChat();
        chat.setNickName("王女士");
        chat.setPlatformId("weixin");
        // The row's id is "1001" + customer without the kf prefix, while message keys use the
        // account, e.g. "kf1001" + customer.
        chat.setUserId("1001" + customer);
        chat.setOrgUserId("1001");
        chat.setIsHistory("true");
        BaseApp.getInstance().hisChatDao.addChat(chat);
    }

    /** A message stored as MyImActivity stores it: the sender's nickname, the chat's key account + customer id. */
    public static void storeMessage(String customer, String from, String sessionNickName, String type, String body) {
        IMessage m = new IMessage();
        m.setHisChatId(NimUIKit.getAccount() + customer);
        m.setFrom(from);
        // Senders shorter than 18 characters count as the agent: "1001" (4 characters) gets the
        // agent's nickname, while an 18-character customer id such as "c00000000000000001" gets
        // the session nickname.
        m.setNickName(from.length() < 18 ? NimUIKit.getCustomerNickName() : sessionNickName);
        m.setSessionNickName(sessionNickName);
        m.setPaltformId("weixin");
        m.setType(type);
        m.setCategory("1");
        m.setBody(body);
        // Type "0" is text: its JSON body's msg becomes msgContent, and a body that is not JSON
        // makes parseObject throw.
        if ("0".equals(type)) {
            m.setMsgContent(JSONObject.parseObject(body).getString("msg"));
        }
        m.setSendtime("1700050000");
        BaseApp.getInstance().iMessageDao.addImg(m);
    }

    /** An address on this machine where nothing listens: a port taken and closed again. */
    public static String closedAddress() throws IOException {
        // The socket is closed when the try block ends, so nothing listens at the returned port
        // unless something else takes it meanwhile.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    public static <T extends Activity> T next(Class<T> type) {
        // Consumes the next started intent and builds the activity of the given type from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

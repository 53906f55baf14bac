/*
 * Drives the video and audio call screens through a whole call against a StandIn server and the
 * NERtcEx engine. call() logs the agent in, has a customer open a session of the chosen type, and
 * confirms it over HTTP. It then opens MyImActivity, waits for it to launch the expected call
 * screen, builds that screen and checks that the engine joined the confirmed room with the
 * intent's uid. Each test toggles controls, minimises the call to a floating window, restores it
 * and ends the call. leftAndStopped then checks that the channel was left and that exactly one
 * stop broadcast named this customer.
 */
package com.netease.nim.uikitKf.instantMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.StandIn;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.imSdk.IMService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MeetingCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The engine is a single shared instance, so tearDown releases it to keep one test's joined
     * state and toggles out of the next.
     */
    private final NERtcEx engine = NERtcEx.getInstance();
    private StandInServer server;
    private String roomId, customer;
    private Intent callIntent;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Minimising adds a floating window to the window manager, which needs the draw-over-apps
        // permission granted here.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        IMService.getInstance().stop();
        engine.release();
        server.stop();
    }

    @Test
    public void videoCallJoinsTogglesMinimisesAndLeaves() throws Exception {
        ActivityController<MeetingActivity> c = call("2", "customer-video-000001", MeetingActivity.class);
        MeetingActivity m = c.get();
        assertTrue(engine.isServerRecording(NERtcParameters.KEY_SERVER_RECORD_VIDEO));
        engine.remoteUserJoin(7);
        engine.remoteUserVideoStart(7, 0);
        // Idling the main looper runs the work posted by the remote join and video start before
        // the remote canvas is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View remote = m.findViewById(R.id.vv_remote_user);
        assertSame(remote, engine.getRemoteCanvas(7));

        m.findViewById(R.id.ib_audio).performClick();
        m.findViewById(R.id.ib_video).performClick();
        m.findViewById(R.id.img_camera_flip).performClick();
        // After muting, turning the camera off and flipping from the front camera, all three flags
        // must be false, so their OR must be false too.
        assertFalse(engine.isLocalAudioEnabled() || engine.isLocalVideoEnabled() || engine.isFrontCamera());
        assertEquals(R.drawable.selector_meeting_unmute, icon(m, R.id.ib_audio));
        assertEquals(R.drawable.selector_meeting_open_video, icon(m, R.id.ib_video));

        m.findViewById(R.id.video_zxh).performClick();
        // Minimising moves remote user 7's canvas into the floating preview. Clicking the
        // preview's root window then removes it and hands the canvas back to the same in-screen
        // view.
        View preview = engine.getRemoteCanvas(7);
        assertEquals(R.id.wn_size_preview, preview.getId());
        assertSame(preview.getRootView(), floatView(R.id.wn_size_preview));
        preview.getRootView().performClick();
        assertNull(floatView(R.id.wn_size_preview));
        assertSame(remote, engine.getRemoteCanvas(7));

        // An exit for another customer's session leaves this call alone and keeps its stop request.
        app.sendBroadcast(new Intent("exit.audioAndVideo").putExtra("fromUserId", "customer-other-000001"));
        shadowOf(Looper.getMainLooper()).idle();
        // The exit names another customer, so this screen must not start finishing.
        assertFalse(m.isFinishing());
        m.findViewById(R.id.ib_leave).performClick();
        leftAndStopped(c);
    }

    @Test
    public void audioCallJoinsTogglesMinimisesAndEndsWhenTheRemoteSideLeaves() throws Exception {
        ActivityController<MeetingAudioActivity> c = call("1", "customer-audio-000001", MeetingAudioActivity.class);
        MeetingAudioActivity m = c.get();
        // An audio call asks for server recording of audio only, never video.
        assertTrue(engine.isServerRecording(NERtcParameters.KEY_SERVER_RECORD_AUDIO));
        assertFalse(engine.isServerRecording(NERtcParameters.KEY_SERVER_RECORD_VIDEO));
        m.findViewById(R.id.ib_audio).performClick();
        m.findViewById(R.id.ib_audio_type).performClick();
        assertFalse(engine.isLocalAudioEnabled());
        // The earpiece toggle is checked by the engine's playback volume and by the selected icon
        // on the button.
        assertEquals(300, engine.getPlaybackSignalVolume());
        assertEquals(R.drawable.selector_meeting_unmute, icon(m, R.id.ib_audio));
        assertEquals(R.mipmap.btn_mt_sel, icon(m, R.id.ib_audio_type));

        m.findViewById(R.id.audio_zxh).performClick();
        View window = floatView(R.id.win_audio_time);
        assertNotNull(window);
        window.performClick();
        assertNull(floatView(R.id.win_audio_time));

        engine.remoteUserJoin(9);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the only remote user leaves, the screen is expected to leave the channel and finish
        // with no button press.
        engine.remoteUserLeave(9, 0);
        shadowOf(Looper.getMainLooper()).idle();
        leftAndStopped(c);
    }

    /** As the customer opens a session of the type; accepts it and opens the chat screen as NowChatFragment does. */
    private <T extends Activity> ActivityController<T> call(String type, String customer, Class<T> screen) throws Exception {
        StandIn.login("zhangsan", "123456");
        // The session JSON carries userId, taskId, nickName and chatId. taskId confirms the chat,
        // and the reply's data.imAccId is the room the engine must join.
        JSONObject session = server.openSession("zhangsan", type, customer, "访客", null);
        this.customer = session.getString("userId");
        String reply = new OkHttpClient().newCall(new Request.Builder().url(BaseApp.getInstance().confirmChat)
                .post(new FormBody.Builder().add("taskId", session.getString("taskId")).build()).build()).execute().body().string();
        roomId = JSON.parseObject(reply).getJSONObject("data").getString("imAccId");
        NimUIKit.setSessionId(this.customer);
        NimUIKit.setSessionNickname(session.getString("nickName"));
        Robolectric.buildActivity(MyImActivity.class, new Intent(app, MyImActivity.class).putExtra("chatType", type)
                .putExtra("roomId", roomId).putExtra("chatId", session.getString("chatId"))).setup();
        // getNextStartedActivity removes each intent it returns, so this polls past any other
        // started activity until one targets the wanted screen.
        StandIn.waitFor(() -> (callIntent = shadowOf(app).getNextStartedActivity()) != null
                && new ComponentName(app, screen).equals(callIntent.getComponent()));
        // Reusing the captured intent gives the call screen the same extras, including the uid
        // checked against the engine.
        ActivityController<T> c = Robolectric.buildActivity(screen, callIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.isJoined());
        assertEquals(roomId, engine.getChannelName());
        assertEquals(callIntent.getLongExtra("uid", -1), engine.getUid());
        return c;
    }

    /** The call has left the channel and closed; closing posted the stop request once and the stand-in ended the session. */
    private void leftAndStopped(ActivityController<? extends Activity> c) {
        assertFalse(engine.isJoined());
        assertTrue(c.get().isFinishing());
        // The lifecycle is driven to destroy so that the stop request can go out. The test waits
        // for one such request, lets another second of main-looper time pass, and checks that no
        // second request followed.
        c.pause().stop().destroy();
        StandIn.waitFor(() -> stops() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, stops());
    }

    private long stops() {
        // Counts every broadcast the app has sent with the stop action whose orgUserId is this
        // test's customer. Requests for other customers are not counted.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "destory.videoAndAudio.chat".equals(i.getAction())
                && customer.equals(i.getStringExtra("orgUserId"))).count();
    }

    private static int icon(Activity a, int id) {
        // getCreatedFromResId gives the drawable resource the button currently shows, so icon
        // changes can be compared with resource ids.
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private View floatView(int childId) {
        // Scans every root view added to the window manager and returns the one holding the child
        // id, or null once that floating window has been removed.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(childId) != null) {
                return v;
            }
        }
        return null;
    }
}

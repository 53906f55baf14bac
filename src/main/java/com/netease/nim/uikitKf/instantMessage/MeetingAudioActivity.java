/*
 * Runs a one-to-one audio call on the NERtc engine and lets the user shrink it into a floating
 * window. onCreate builds the views, then configures and starts the engine with this activity as
 * its callback, joins the room named by the launching intent and registers a receiver for the
 * end-call broadcast. Engine callbacks record the channel id and keep the first remote user's uid
 * in the remote view's tag. exit() leaves the channel, hides the floating window, stops both
 * chronometers and finishes. onDestroy may ask the server to end the chat, runs exit() again and
 * releases the engine last.
 */
package com.netease.nim.uikitKf.instantMessage;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.nertc.sdk.watermark.NERtcCanvasWatermarkConfig;
import com.netease.lava.nertc.sdk.watermark.NERtcTimestampWatermarkConfig;
import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.common.ToastHelper;
import com.netease.nim.uikitKf.floatwindow.FloatConfig;
import com.netease.nim.uikitKf.floatwindow.FloatPermission;
import com.netease.nim.uikitKf.floatwindow.FloatWindow;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp.OkHttpUtils;
import okhttp.builder.PostFormBuilder;
import okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频通话，可缩小为悬浮窗
 */
public class MeetingAudioActivity extends AppCompatActivity implements NERtcCallback {

    private static final String TAG = "MeetingActivity";

    /**
     * Track what was last passed to the engine; the setLocal*Enable methods write them, so toggles
     * flip from the real state.
     */
    private boolean enableLocalVideo = true;
    private boolean enableLocalAudio = true;

    /**
     * True means normal playback volume (100); false means boosted playback (300).
     */
    private boolean enableAudioType = true;

    private NERtcVideoView localUserVv;
    private NERtcVideoView remoteUserVv;

    private ImageButton enableAudioIb;
    private ImageButton audioType;
    private ImageButton leaveIb;
    private ImageView cameraFlipImg;
    private View localUserBgV;

    /**
     * Set true only by a successful onJoinChannel (result 0) and cleared by leaveChannel, so
     * exit() calls leave only once and only after a real join.
     */
    private boolean joinedChannel = false;
    /**
     * Uid of the remote user whose video stream was subscribed in onUserVideoStart.
     */
    private long userUid;


    private ImageView audio_zxh;
    /**
     * Ticks in the floating view, while chrom_audio ticks on the full screen; both start in
     * initViews and stop in exit().
     */
    private Chronometer mChronometer;
    private Chronometer chrom_audio;
    private TextView tv_audio;
    private TextView tv_audio_type;

    /**
     * Filled by onJoinChannel and posted to the server when the chat ends; it stays 0 if the join
     * callback never arrives.
     */
    private long channelId;
    private String token = "";

    //结束通话广播接收
    private ExitAudioAndVideoReceiver exitAudioAndVideoReceiver;
    private String audioAndVideoChatId = "";//用作结束视音频
    private String sessionId = ""; //结束接受结果

    /**
     * An exit broadcast for this session overwrites this. The server end-chat request in onDestroy is sent only
     * while it still holds this initial value.
     */
    String MyImActivityDestroy = ""; //为空时销毁页面会通知服务端结束会话

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_meeting_audio);
        // initViews must run before setupNERtc, because setupNERtc calls setLocalAudioEnable,
        // which sets the icon on enableAudioIb.
        initViews();
        setupNERtc();
        String roomID = getIntent().getStringExtra("roomId");
        // Without a "uid" extra, a random id from 0 to 99999 is used.
        long userId = getIntent().getLongExtra("uid", generateRandomUserID());
        token = getIntent().getStringExtra("token");
        audioAndVideoChatId = getIntent().getStringExtra("audioAndVideoChatId");
        sessionId = getIntent().getStringExtra("sessionId");
        // Not when the engine's init failed and the screen is finishing.
        if (!isFinishing()) {
            joinChannel(userId, roomID);
        }


        //注册结束通话广播监听
        exitAudioAndVideoReceiver = new ExitAudioAndVideoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("exit.audioAndVideo");
        // Not exported, so other apps cannot send this end-call action to the receiver.
        ContextCompat.registerReceiver(this, exitAudioAndVideoReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Sets server recording to audio only, then starts the engine. If the first init throws, the
     * engine is released and init is retried once. A second failure shows a toast and finishes,
     * skipping the mic, camera and watermark setup. Otherwise it turns on the mic and camera and
     * adds a timestamp watermark to the main stream.
     */
    private void setupNERtc() {
        NERtcParameters parameters = new NERtcParameters();
        parameters.set(NERtcParameters.KEY_SERVER_RECORD_VIDEO, false);
        parameters.set(NERtcParameters.KEY_SERVER_RECORD_AUDIO, true);
        parameters.set(NERtcParameters.KEY_SERVER_RECORD_MODE, 1);
        NERtcEx.getInstance().setParameters(parameters);

        NERtcOption option = new NERtcOption();
        option.logLevel = 2;

        try {
            NERtcEx.getInstance().init(
                    getApplicationContext(),
                    NimUIKit.getAppkey(),
                    this,
                    option);
        } catch (Exception ex) {
            /**
             * 如果引擎已存在（比如之前调用过NERtcEx.getInstance().init但是没有调用release）
             * 需要先release再重新初始化
             */
            NERtcEx.getInstance().release();
            try {
                NERtcEx.getInstance().init(
                        getApplicationContext(),
                        NimUIKit.getAppkey(),
                        this,
                        option);
            } catch (Exception exception) {
                Toast.makeText(this, "SDK初始化失败", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        // The call starts unmuted; this also sets the mute button's icon.
        setLocalAudioEnable(true);
        setLocalVideoEnable(true);

        // 时间戳水印
        NERtcCanvasWatermarkConfig watermarkConfig = new NERtcCanvasWatermarkConfig();
        watermarkConfig.timestampWatermark = new NERtcTimestampWatermarkConfig();
        watermarkConfig.timestampWatermark.fontSize = 10;
        watermarkConfig.timestampWatermark.fontColor = 0xFFFFFFFF;
        watermarkConfig.timestampWatermark.offsetX = 0;
        watermarkConfig.timestampWatermark.offsetY = 0;
        watermarkConfig.timestampWatermark.wmColor = 0x88888888;
        watermarkConfig.timestampWatermark.wmWidth = 0;
        watermarkConfig.timestampWatermark.wmHeight = 0;

        NERtcVideoStreamType stream_type = NERtcVideoStreamType.kNERtcVideoStreamTypeMain;
        NERtcEx.getInstance().setLocalCanvasWatermarkConfigs(stream_type, watermarkConfig);
    }

    /**
     * The outcome arrives later through onJoinChannel. The local canvas is drawn above other media
     * surfaces, though the view itself stays hidden.
     */
    private void joinChannel(long userId, String roomID) {
        Log.i(TAG, "joinChannel userId: " + userId);
        Log.i(TAG, "joinChannel roomID: " + roomID);

        NERtcEx.getInstance().joinChannel("" + token, roomID, userId);
        localUserVv.setZOrderMediaOverlay(true);
        localUserVv.setScalingType(0);
        NERtcEx.getInstance().setupLocalVideoCanvas(localUserVv);
    }

    private int generateRandomUserID() {
        Random random = new Random();
        return random.nextInt(100000);
    }

    /**
     * Order matters: the receiver is removed first so no late broadcast runs exit(); exit() leaves
     * the channel while the engine is still alive; release comes last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(exitAudioAndVideoReceiver);
        if (MyImActivityDestroy == "") {
            getDestoryAvChat();
        }
        exit();
        NERtcEx.getInstance().release();
    }

    /**
     * Back does not end the call; it shrinks it to the floating window, or asks for overlay
     * permission.
     */
    @Override
    public void onBackPressed() {
        onCloseScree();
    }

    private void initViews() {
        localUserVv = (NERtcVideoView) findViewById(R.id.vv_local_user);
        remoteUserVv = (NERtcVideoView) findViewById(R.id.vv_remote_user);
        enableAudioIb = (ImageButton) findViewById(R.id.ib_audio);
        audioType = (ImageButton) findViewById(R.id.ib_audio_type);
        leaveIb = (ImageButton) findViewById(R.id.ib_leave);
        cameraFlipImg = (ImageView) findViewById(R.id.img_camera_flip);
        localUserBgV = findViewById(R.id.v_local_user_bg);

        audio_zxh = findViewById(R.id.audio_zxh);
        chrom_audio = findViewById(R.id.chrom_audio);
        tv_audio_type = findViewById(R.id.tv_audio_type);
        tv_audio = findViewById(R.id.tv_audio);
        // Audio-only screen, so the local preview stays hidden.
        localUserVv.setVisibility(View.GONE);

        enableAudioIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAudioEnable();
            }
        });

        audioType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAudioTypeEnable();
            }
        });

        leaveIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });

        cameraFlipImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NERtcEx.getInstance().switchCamera();
            }
        });
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The floating content is inflated once here and reused when onCloseScree first creates
        // the window.
        mContentView = layoutInflater.inflate(R.layout.float_view, null);
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the floating view hides it, tells the listener false and brings this
                // task back to the front.
                if (floatWindow != null) {
                    floatWindow.hidden();
                    if (mOnWindowChangeListener != null) {
                        mOnWindowChangeListener.onWindowChange(false);
                    }
                    moveTaskToFront();
                }
            }
        });
        mChronometer = mContentView.findViewById(R.id.win_audio_time);
        // Both chronometers count from when the views are built, not from the channel join.
        mChronometer.start();
        chrom_audio.start();
        //缩小屏幕
        audio_zxh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseScree();
            }
        });

    }


    /**
     * 销毁会话
     */
    private void getDestoryAvChat() {
        // Posts userId, nmcId, chatId and channelId as form fields to the stop URL. A "200" code
        // broadcasts "destory.videoAndAudio.chat" with sessionId as orgUserId. Any other code
        // shows the server's msg, and a body that is not JSON is only printed.
        Map mapTemp = new HashMap<>();
        mapTemp.put("userId", NimUIKit.getFromUserId()); //发起方id
        mapTemp.put("nmcId", NimUIKit.getNmcId());
        mapTemp.put("chatId", audioAndVideoChatId);
        mapTemp.put("channelId", channelId);
        pfb = OkHttpUtils.post().url(NimUIKit.getStopUrl());
        pfb.params(mapTemp);
        System.out.println("-------------->" + mapTemp.toString());
        // 300000 ms is a 5-minute limit for connect, write and read. A failed request shows a toast.
        pfb.build().connTimeOut(300000L).writeTimeOut(300000L).
                readTimeOut(300000L).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastHelper.showToast(MeetingAudioActivity.this, "请求失败，请稍后再试！");
            }

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "mapTemp=结束==" + response);
                try {
                    String code = "";
                    String msg = "";
                    JSONObject object = new JSONObject(response);
                    // A missing "code" leaves code empty, so a body such as {"msg":"x"} counts as
                    // a failure and shows "x".
                    if (object.has("code")) code = object.getString("code");
                    if (object.has("msg")) msg = object.getString("msg");
                    if ("200".equals(code)) {
                        Intent intent = new Intent();
                        intent.setAction("destory.videoAndAudio.chat");
                        intent.putExtra("orgUserId", sessionId);

                        MeetingAudioActivity.this.sendBroadcast(intent);
                    } else {
                        ToastHelper.showToast(MeetingAudioActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    @Override
    public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
        // Stored even when result is nonzero, so the end-chat request carries whatever channel the
        // engine reported.
        this.channelId = channelId;
        Log.i(TAG, "onJoinChannel result: " + result + " channelId: " + channelId + " elapsed: " + elapsed);
        if (result == 0) {
            joinedChannel = true;
            localUserVv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLeaveChannel(int result) {
        Log.i(TAG, "onLeaveChannel result: " + result);
    }

    @Override
    public void onUserJoined(long uid) {
        Log.i(TAG, "onUserJoined uid: " + uid);
        // The first remote user to join claims the tag; later joins are ignored, so only one
        // remote uid is tracked.
        if (remoteUserVv.getTag() != null) {
            return;
        }
        remoteUserVv.setTag(uid);
    }

    @Override
    public void onUserLeave(long uid, int reason) {
        Log.i(TAG, "onUserLeave uid: " + uid + " reason: " + reason);
        // Any user leaving, tracked or not, clears the tag and ends this call.
        remoteUserVv.setTag(null);
        NERtcEx.getInstance().subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, false);
        remoteUserVv.setVisibility(View.GONE);
        exit();
    }

    @Override
    public void onUserAudioStart(long uid) {
        Log.i(TAG, "onUserAudioStart uid: " + uid);
    }

    @Override
    public void onUserAudioStop(long uid) {
        Log.i(TAG, "onUserAudioStop, uid=" + uid);
    }

    @Override
    public void onUserVideoStart(long uid, int maxProfile) {
        Log.i(TAG, "onUserVideoStart uid: " + uid + " profile: " + maxProfile);

        // Video callbacks are ignored for any uid other than the tagged one.
        if (!isCurrentUser(uid)) {
            return;
        }

        userUid = uid;

        NERtcEx.getInstance().subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true);

        remoteUserVv.setScalingType(0);
        NERtcEx.getInstance().setupRemoteVideoCanvas(remoteUserVv, uid);

        // The remote stream is subscribed and bound, but the view stays hidden on this audio
        // screen.
        remoteUserVv.setVisibility(View.GONE);
    }

    @Override
    public void onUserVideoStop(long uid) {
        Log.i(TAG, "onUserVideoStop, uid=" + uid);
        if (!isCurrentUser(uid)) {
            return;
        }

        remoteUserVv.setVisibility(View.GONE);
    }

    @Override
    public void onDisconnect(int reason) {
        Log.i(TAG, "onDisconnect reason: " + reason);
        // Reason 0 keeps the screen. Any other reason finishes it, and onDestroy then leaves the
        // channel through exit().
        if (reason != 0) {
            finish();
        }
    }

    @Override
    public void onClientRoleChange(int oldRole, int newRole) {
        Log.i(TAG, "onUserAudioStart old: " + oldRole + ", newRole : " + newRole);
    }

    /**
     * The tag holds the boxed Long from setTag(uid); equals(uid) boxes the argument too, so 42L
     * matches only a tag of 42L. A null tag always gives false.
     */
    private boolean isCurrentUser(long uid) {
        final Object tag = remoteUserVv.getTag();

        Log.i(TAG, "isCurrentUser tag=" + tag);

        return tag != null && tag.equals(uid);
    }

    private void changeAudioEnable() {
        enableLocalAudio = !enableLocalAudio;
        setLocalAudioEnable(enableLocalAudio);
    }

    private void changeAudioTypeEnable() {
        enableAudioType = !enableAudioType;
        setAudioTypeEnable(enableAudioType);
    }

    private void changeVideoEnable() {
        enableLocalVideo = !enableLocalVideo;
        setLocalVideoEnable(enableLocalVideo);
    }

    /**
     * Stores the flag, applies it to the engine and swaps the button icon to match.
     */
    private void setLocalAudioEnable(boolean enable) {
        enableLocalAudio = enable;
        NERtcEx.getInstance().enableLocalAudio(enableLocalAudio);
        enableAudioIb.setImageResource(enable ? R.drawable.selector_meeting_mute : R.drawable.selector_meeting_unmute);
    }

    /**
     * The icon and volume follow the flag: true plays at 100, false boosts playback to 300.
     */
    private void setAudioTypeEnable(boolean enable) {
        enableAudioType = enable;
        audioType.setImageResource(enable ? R.drawable.selector_meeting_audio_type : R.mipmap.btn_mt_sel);
        if (enable) {
            NERtcEx.getInstance().adjustPlaybackSignalVolume(100);
        } else {
            NERtcEx.getInstance().adjustPlaybackSignalVolume(300);
        }
    }

    private void setLocalVideoEnable(boolean enable) {
        enableLocalVideo = enable;
        NERtcEx.getInstance().enableLocalVideo(enableLocalVideo);
    }

    /**
     * Clears joinedChannel before anything else, so a second exit() skips leaving. It turns off
     * mic and camera, then returns true when the engine's leave returns 0.
     */
    private boolean leaveChannel() {
        joinedChannel = false;
        setLocalAudioEnable(false);
        setLocalVideoEnable(false);
        return NERtcEx.getInstance().leaveChannel() == 0;
    }

    /**
     * Reached from the leave button, a remote leave, the end-call broadcast and onDestroy. For
     * example, after the leave button, onDestroy runs it again; joinedChannel is already false, so
     * the channel is not left twice.
     */
    private void exit() {
        if (joinedChannel) {
            leaveChannel();
        }
        if (floatWindow != null && floatWindow.isShowing()) {
            floatWindow.hidden();
        }
        mChronometer.stop();
        chrom_audio.stop();
        finish();
    }


    /**
     * Created on the first shrink in onCloseScree and reused afterwards.
     */
    private FloatWindow floatWindow;
    /**
     * May stay null; every notification checks it first.
     */
    private OnWindowChangeListener mOnWindowChangeListener;
    private View mContentView;
    PostFormBuilder pfb;

    //收到结束会话广播后退出
    private class ExitAudioAndVideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String fromUserId = intent.getStringExtra("fromUserId");
            if (action.equals("exit.audioAndVideo")) { //结束会话
                if (fromUserId.equals(sessionId)) {
                    MyImActivityDestroy = intent.getStringExtra("MyImActivityDestroy");
                    exit();
                }
            }
        }
    }

    /**
     * With overlay permission, it builds the window once near the top-right, shows it, tells the
     * listener true and sends the task to the back while the call keeps running. Without
     * permission it only opens the permission request and stays on screen.
     */
    public void onCloseScree() {
        FloatPermission floatPermission = new FloatPermission();
        /**
         *   需要权限
         */
        if (floatPermission.isHavePermission(this)) {

            if (floatWindow == null) {
                FloatConfig config = new FloatConfig();
                config.setContentView(mContentView);
                config.setContext(this);
                // NimUIKit.getWidth() is converted as dp. For example, at density 2 with width
                // 360, x = 720 - 180 = 540 px; y = 100 px.
                config.setStartX(dip2px(NimUIKit.getWidth()) - dip2px(90));
                config.setStartY(dip2px(50));
                floatWindow = new FloatWindow(config);
            }
            floatWindow.show();
            if (mOnWindowChangeListener != null) {
                mOnWindowChangeListener.onWindowChange(true);
            }
            onMoveTaskToBack();
        } else {
            //做下权限申请的工作
            floatPermission.gotoPermission(this);
        }

    }

    /**
     * Hides the floating window and tells the listener false, without moving the task forward.
     */
    public void showAvChatAudioUI() {
        if (floatWindow != null && floatWindow.isShowing()) {
            floatWindow.hidden();
        }
        if (mOnWindowChangeListener != null) {
            mOnWindowChangeListener.onWindowChange(false);
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 90 dp at density 2.75 is 247.5 +
     * 0.5, which gives 248.
     */
    public int dip2px(float dpValue) {
        final float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setOnWindowChangeListener(OnWindowChangeListener mOnWindowChangeListener) {
        this.mOnWindowChangeListener = mOnWindowChangeListener;
    }

    public void onMoveTaskToBack() {
        // true moves the whole task back, even when this activity is not the task's root.
        moveTaskToBack(true);
    }

    /**
     * Brings this activity's task forward again after the floating view is tapped.
     */
    public void moveTaskToFront() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.moveTaskToFront(getTaskId(), 0);
    }
}

/*
 * Runs a one-to-one video call screen on the NERtc engine. onCreate builds the views, initialises
 * the engine with cloud recording, beauty and local media, and then joins the room named in the
 * launching intent. Engine callbacks delivered to this activity track the first remote user in the
 * remote view's tag, show that user's video with a looping image watermark, and close the screen
 * when any remote user leaves. A floating window can show the remote video while the task sits in
 * the background, and tapping it brings the task back. The call ends through exit(), a matching
 * exit broadcast or onDestroy, which may also post a stop request to a server.
 */
package com.netease.nim.uikitKf.instantMessage;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.nertc.sdk.video.NERtcBeautyEffectType;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.nertc.sdk.watermark.NERtcCanvasWatermarkConfig;
import com.netease.lava.nertc.sdk.watermark.NERtcImageWatermarkConfig;
import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.common.ToastHelper;
import com.netease.nim.uikitKf.floatwindow.FloatConfig;
import com.netease.nim.uikitKf.floatwindow.FloatPermission;
import com.netease.nim.uikitKf.floatwindow.FloatWindow;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp.OkHttpUtils;
import okhttp.builder.PostFormBuilder;
import okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线会议
 */
public class MeetingActivity extends AppCompatActivity implements NERtcCallback {
    private final static String TAG = "MeetingActivity";

    private NERtcVideoView localUserVv;
    private NERtcVideoView remoteUserVv; // 对方的画面
    /**
     * Remote-video view inside the floating window's content. onMoveTaskToBack binds the remote
     * stream here.
     */
    private NERtcVideoView wn_size_preview;

    private ImageButton enableAudioIb;
    private ImageButton enableVideoIb;
    private ImageButton leaveIb;
    private ImageView cameraFlipImg;
    private View localUserBgV;
    private ImageView video_zxh;
    private Chronometer chrom_video;
    private TextView tv_audio,tv_video;

    /**
     * The local video and audio flags mirror the state last sent to the engine by
     * setLocalVideoEnable and setLocalAudioEnable. The toggle buttons flip them.
     */
    private boolean enableLocalVideo = true;
    private boolean enableLocalAudio = true;
    /**
     * Set to true only when onJoinChannel reports result 0, and cleared by leaveChannel. exit()
     * checks it to decide whether to leave the channel.
     */
    private boolean joinedChannel = false;//有无加入房间
    /**
     * Read from the intent in onCreate. joinChannel passes it as token + "", so a missing extra is
     * sent as the text "null".
     */
    private String token = "";
    private String audioAndVideoChatId = "";//获取会话ID
    /**
     * Matched against the fromUserId extra of exit broadcasts, and sent as orgUserId in the stop
     * broadcast.
     */
    private String sessionId = "";//获取会话ID
    /**
     * Filled by onJoinChannel with the id the engine reports, and posted to the stop URL. It stays
     * 0 if that callback never ran.
     */
    private long channelId;
    /**
     * Uid of the remote user whose video is shown. It is set in onUserVideoStart and reused when
     * the stream moves between the full-screen and floating views. It stays 0 until that callback
     * runs.
     */
    private long userUid;

    /**
     * Created the first time onCloseScree finds overlay permission, then reused.
     */
    private FloatWindow floatWindow;
    /**
     * Inflated once in initViews and handed to the floating window config. A tap on it restores
     * the full-screen call.
     */
    private View mContentView;
    /**
     * Optional. It is told true when the floating window appears, and false when a tap or
     * showAvChatVideoUI hides it.
     */
    private OnWindowChangeListener mOnWindowChangeListener;
    private ExitAudioAndVideoReceiver exitAudioAndVideoReceiver;

    /**
     * Closes the call when an exit.audioAndVideo broadcast names this session. It stores the
     * MyImActivityDestroy extra before exit(), so onDestroy, reached after finish(), sees it. A
     * broadcast without that extra leaves the field null, so onDestroy skips the stop request.
     */
    private class ExitAudioAndVideoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String orgUserId = intent.getStringExtra("fromUserId");
            if (action.equals("exit.audioAndVideo")) {
                if (orgUserId.equals(sessionId)) {
                    MyImActivityDestroy = intent.getStringExtra("MyImActivityDestroy");
                    exit();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_meeting);
        initViews();
        setupNERtc();
        String roomId = getIntent().getStringExtra("roomId");
        // When the intent has no uid extra, a random id from 0 to 99999 is used. roomId serves as
        // the channel name.
        long userId = getIntent().getLongExtra("uid", generateRandomUserID());
        token = getIntent().getStringExtra("token");
        audioAndVideoChatId = getIntent().getStringExtra("audioAndVideoChatId");
        sessionId = getIntent().getStringExtra("sessionId");
        // Runs after setupNERtc so the engine is initialised (not when its init failed and the
        // screen is finishing), and after token is read because joinChannel uses that field.
        if (!isFinishing()) {
            joinChannel(userId, roomId);
        }
        // Registered as not exported, so only this app's broadcasts reach it. onDestroy
        // unregisters it.
        exitAudioAndVideoReceiver = new ExitAudioAndVideoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("exit.audioAndVideo");
        androidx.core.content.ContextCompat.registerReceiver(this, exitAudioAndVideoReceiver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Asks the engine to join and binds the local camera view straight away. Whether the join
     * worked arrives later in onJoinChannel, which sets joinedChannel. setZOrderMediaOverlay puts
     * the local view above the remote view's surface.
     */
    private void joinChannel(long uid, String channelName) {
        Log.i(TAG, "joinChannel uid: " + uid);
        Log.i(TAG, "joinChannel roomID: " + channelName);
        Log.i(TAG, "joinChannel token: " + token);
        NERtcEx.getInstance().joinChannel(token + "", channelName, uid);
        localUserVv.setZOrderMediaOverlay(true);
        localUserVv.setScalingType(0);
        NERtcEx.getInstance().setupLocalVideoCanvas(localUserVv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stop request is sent only while MyImActivityDestroy is still the empty string, that
        // is, when no exit broadcast replaced it.
        if ("".equals(MyImActivityDestroy)){
            getDestoryAvChat();
        }
        unregisterReceiver(exitAudioAndVideoReceiver);
        // exit() runs again here, so a channel that is still joined is left and a floating window
        // is hidden before the engine is released.
        exit();
        NERtcEx.getInstance().release();
    }

    @Override
    public void onBackPressed() {
        // Back does not end the call. It shrinks the call into the floating window, or opens the
        // permission screen.
        onCloseScree();
    }

    private void initViews() {
        localUserVv = findViewById(R.id.vv_local_user);
        remoteUserVv = findViewById(R.id.vv_remote_user);
        enableAudioIb = findViewById(R.id.ib_audio);
        enableVideoIb = findViewById(R.id.ib_video);
        leaveIb = findViewById(R.id.ib_leave);
        cameraFlipImg = findViewById(R.id.img_camera_flip);
        localUserBgV = findViewById(R.id.v_local_user_bg);
        video_zxh = findViewById(R.id.video_zxh);
        chrom_video = findViewById(R.id.chrom_video);
        tv_audio = findViewById(R.id.tv_audio);
        tv_video = findViewById(R.id.tv_video);
        // Hidden here, but setLocalVideoEnable(true) in setupNERtc shows it again once the engine
        // initialises.
        localUserVv.setVisibility(View.INVISIBLE);
        enableAudioIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAudioEnable();
            }
        });
        enableVideoIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeVideoEnable();
            }
        });
        leaveIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The leave button goes through exit(), which leaves the channel only if the join
                // callback reported success.
                exit();
            }
        });
        cameraFlipImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NERtcEx.getInstance().switchCamera();
            }
        });

        // Inflated with no parent because the floating window, not this layout, hosts it.
        mContentView = LayoutInflater.from(this).inflate(R.layout.float_video_view, null);
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap hides the floating window, tells the listener false, and brings the task
                // forward with the remote stream rebound to the full-screen view.
                if (floatWindow != null) {
                    floatWindow.hidden();
                    if (mOnWindowChangeListener != null) {
                        mOnWindowChangeListener.onWindowChange(false);
                    }
                    moveTaskToFront();
                }
            }
        });
        wn_size_preview = mContentView.findViewById(R.id.wn_size_preview);

        // The call timer starts once the views are built, not when the join succeeds.
        chrom_video.start();//开始计时
        video_zxh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseScree();
            }
        });
    }

    /**
     * Recording parameters are applied before init. Beauty and local media run only after an init
     * attempt has succeeded, which is why a failed retry returns early.
     */
    private void setupNERtc() {
        //① 设置录制服务
        NERtcParameters nertcParameters = new NERtcParameters();
        nertcParameters.set(NERtcParameters.KEY_SERVER_RECORD_VIDEO, true);//开启视频云端录制
        nertcParameters.set(NERtcParameters.KEY_SERVER_RECORD_AUDIO, true);//开启音频云端录制
        nertcParameters.set(NERtcParameters.KEY_SERVER_RECORD_MODE, 1);//设置云端录制模式
        NERtcEx.getInstance().setParameters(nertcParameters);
        NERtcOption option = new NERtcOption();
        option.logLevel = 2;
        try {
            NERtcEx.getInstance().init(getApplicationContext(), NimUIKit.getAppkey(), this, option);
        } catch (Exception e) {
            // A failed init gets one retry after release. If the retry also fails, the screen
            // closes before beauty and local media are set.
            NERtcEx.getInstance().release();
            try {
                NERtcEx.getInstance().init(getApplicationContext(), NimUIKit.getAppkey(), this, option);
            } catch (Exception exception) {
                Toast.makeText(this, "SDK初始化失败", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        //② 其它功能,比如美颜/裁剪等
        NERtcEx.getInstance().startBeauty();
        NERtcEx.getInstance().setBeautyEffect(NERtcBeautyEffectType.kNERtcBeautyWhiten, 0.5f);
        NERtcEx.getInstance().setBeautyEffect(NERtcBeautyEffectType.kNERtcBeautySmooth, 0.5f);
        NERtcEx.getInstance().setBeautyEffect(NERtcBeautyEffectType.kNERtcBeautyFaceRuddy, 0.5f);
        NERtcEx.getInstance().setBeautyEffect(NERtcBeautyEffectType.kNERtcBeautyFaceSharpen, 0.5f);
        NERtcEx.getInstance().enableBeauty(true);
        //③ 开启本地音视频
        setLocalAudioEnable(true);
        setLocalVideoEnable(true);
    }

    /**
     * Posts the end-of-call request with the current user, nmcId, chat id and the channel id from
     * onJoinChannel. Connect, write and read timeouts are each 5 × 60000 ms = 300000 ms.
     */
    private void getDestoryAvChat() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", NimUIKit.getFromUserId());
        params.put("nmcId", NimUIKit.getNmcId());
        params.put("chatId", audioAndVideoChatId);
        params.put("channelId", channelId);
        pfb = OkHttpUtils.post().url(NimUIKit.getStopUrl());
        pfb.params(params);
        pfb.build().connTimeOut(5 * 60000L).writeTimeOut(5 * 60000L).readTimeOut(5 * 60000L).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastHelper.showToast(MeetingActivity.this, "请求失败，请稍后再试！");
            }
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing code or msg becomes "", so a body without code counts as a failure
                    // and the toast shows an empty message.
                    String code = object.has("code") ? object.getString("code") : "";
                    String msg = object.has("msg") ? object.getString("msg") : "";
                    // The code is compared as the string "200". On a match, the app broadcasts
                    // destory.videoAndAudio.chat with sessionId as orgUserId. Any other code shows
                    // msg.
                    if ("200".equals(code)) {
                        Intent intent = new Intent();
                        intent.setAction("destory.videoAndAudio.chat");
                        intent.putExtra("orgUserId",sessionId);
                        sendBroadcast(intent);
                    } else {
                        ToastHelper.showToast(MeetingActivity.this, msg);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged, and no toast is shown.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns a value from 0 to 99999. It is used only as the uid default when the intent has
     * none.
     */
    private int generateRandomUserID() {
        Random random = new Random();
        return random.nextInt(100000);
    }

    /**
     * Clears joinedChannel first, turns off local media and beauty, then leaves the channel. It
     * returns true when the engine's leaveChannel returns 0, but exit() ignores the result.
     */
    private boolean leaveChannel() {
        joinedChannel = false;//未加入房间
        setLocalAudioEnable(false);
        setLocalVideoEnable(false);
        NERtcEx.getInstance().stopBeauty();
        int ret = NERtcEx.getInstance().leaveChannel();
        return ret == 0;
    }

    /**
     * Shared teardown for the leave button, the exit broadcast, a remote user leaving and
     * onDestroy. It can run twice, once from the trigger and once from onDestroy. The
     * joinedChannel check keeps the second run from leaving again.
     */
    private void exit() {
        if (joinedChannel) {
            leaveChannel();
        }
        if (floatWindow != null && floatWindow.isShowing()) {
            floatWindow.hidden();
        }
        chrom_video.stop();
        finish();
    }

    // NERtcCallback

    @Override
    public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
        // The channel id is stored before the result check, so it is kept even when the join
        // failed.
        this.channelId = channelId;
        Log.i(TAG, "onJoinChannel result: " + result + " channelId: " + channelId + " elapsed: " + elapsed);
        if (result == 0) {
            //加入房间成功，表示可以成功发布/接受流
            joinedChannel = true;
            localUserVv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLeaveChannel(int result) {
        Log.i(TAG, "onLeaveChannel result: " + result);
    }

    @Override
    public void onUserJoined(long uid) {
        Log.i(TAG, "onUserJoined uid: " + uid);
        // Only the first remote uid is recorded in remoteUserVv's tag. Later joiners are ignored
        // until onUserLeave clears the tag. isCurrentUser reads the tag to filter the video
        // callbacks.
        if (remoteUserVv.getTag() != null) {
            //如果目前已经在展示一个对端用户画面，就不能展示新的对端用户画面
            return;
        }
        remoteUserVv.setTag(uid);
    }

    @Override
    public void onUserLeave(long uid, int reason) {
        Log.i(TAG, "onUserLeave uid: " + uid + " reason: " + reason);
        // Any remote user leaving, even one not held in the tag, clears the tag, unsubscribes that
        // uid and ends the call through exit().
        remoteUserVv.setTag(null);
        NERtcEx.getInstance().subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, false);
        remoteUserVv.setVisibility(View.INVISIBLE);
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
        // Video callbacks for any uid other than the tagged one are ignored, so only the first
        // joiner is shown.
        if (!isCurrentUser(uid)) {
            return;
        }
        userUid = uid;
        //对方用户打开了摄像头，可以订阅用户视频流并将图像展示在界面上
        NERtcEx.getInstance().subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true);
        remoteUserVv.setScalingType(0);
        NERtcEx.getInstance().setupRemoteVideoCanvas(remoteUserVv, uid);
        // The watermark is attached for this uid each time that user's video starts.
        setWatermark(uid);
        remoteUserVv.setVisibility(View.VISIBLE);
    }

    /**
     * Loads four asset images into one image watermark that cycles through them at fps 1, in a
     * loop, at offset 0,0. It attaches the watermark to the remote user's main-stream canvas.
     */
    private void setWatermark(long uid) {
        NERtcCanvasWatermarkConfig config = new NERtcCanvasWatermarkConfig();
        NERtcImageWatermarkConfig[] imageWatermarkList = new NERtcImageWatermarkConfig[1];
        List<String> imgList = new ArrayList<>();
        imgList.add("waters/1.png");
        imgList.add("waters/2.png");
        imgList.add("waters/3.png");
        imgList.add("waters/4.png");

        NERtcImageWatermarkConfig watermarkConfig = new NERtcImageWatermarkConfig();
        Bitmap[] bitmaps = new Bitmap[imgList.size()];
        for (int i = 0; i < imgList.size(); i++) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                InputStream stream = this.getAssets().open(imgList.get(i));
                // If opening an asset throws, the error is logged and that slot in the array stays
                // null. The watermark is still given all four slots.
                bitmaps[i] = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        watermarkConfig.images = bitmaps;
        // Width and height come from the default display, so the watermark is sized to the screen
        // in pixels.
        watermarkConfig.imageWidth = getWindowManager().getDefaultDisplay().getWidth();
        watermarkConfig.imageHeight = getWindowManager().getDefaultDisplay().getHeight();
        watermarkConfig.offsetX = 0;
        watermarkConfig.offsetY = 0;
        watermarkConfig.fps = 1;
        watermarkConfig.loop = true;

        imageWatermarkList[0] = watermarkConfig;
        config.imageWatermarks = imageWatermarkList;
        NERtcVideoStreamType type = NERtcVideoStreamType.kNERtcVideoStreamTypeMain;
        NERtcEx.getInstance().setRemoteCanvasWatermarkConfigs(uid, type, config);
    }

    @Override
    public void onUserVideoStop(long uid) {
        Log.i(TAG, "onUserVideoStop, uid=" + uid);
        if (!isCurrentUser(uid)) {
            return;
        }
        //对方用户关闭了摄像头
        remoteUserVv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDisconnect(int reason) {
        Log.i(TAG, "onDisconnect reason: " + reason);
        // Reason 0 keeps the screen open. Any other reason finishes it directly, without exit(),
        // and onDestroy then runs exit().
        if (reason != 0) {
            //非正常退出，此时退出当前界面
            finish();
        }
    }

    @Override
    public void onClientRoleChange(int oldRole, int newRole) {
        Log.i(TAG, "onUserAudioStart old: " + oldRole + ", newRole : " + newRole);
    }

    private boolean isCurrentUser(long uid) {
        // The tag holds the uid boxed as a Long by setTag, so equals(uid) autoboxes the long and
        // compares values. A null tag means no remote user is tracked.
        Object tag = remoteUserVv.getTag();
        Log.i(TAG, "isCurrentUser tag=" + tag);
        if (tag == null || !tag.equals(uid)) {
            return false;
        }
        return true;
    }

    private void changeAudioEnable() {
        setLocalAudioEnable(!enableLocalAudio);
    }

    private void changeVideoEnable() {
        setLocalVideoEnable(!enableLocalVideo);
    }

    private void setLocalAudioEnable(boolean enable) {
        // Keeps enableLocalAudio in step with the engine, which changeAudioEnable relies on to
        // toggle.
        enableLocalAudio = enable;
        NERtcEx.getInstance().enableLocalAudio(enableLocalAudio);
        enableAudioIb.setImageResource(enable ? R.drawable.selector_meeting_mute : R.drawable.selector_meeting_unmute);
    }

    private void setLocalVideoEnable(boolean enable) {
        enableLocalVideo = enable;
        //关闭时不会发布自己的视频流，但是仍然会接受对方的视频流
        NERtcEx.getInstance().enableLocalVideo(enableLocalVideo);
        //开启视频预览
        if (enable) {
            // The preview starts only when enabling. Disabling does not stop the preview here.
            NERtcEx.getInstance().startVideoPreview();
        }
        enableVideoIb.setImageResource(enable ? R.drawable.selector_meeting_close_video : R.drawable.selector_meeting_open_video);
        localUserVv.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        // The background behind the local view is white while video is on and black while it is
        // off.
        localUserBgV.setBackgroundColor(getResources().getColor(enable ? R.color.white : R.color.black));
    }

    //滑窗的处理

    public void onCloseScree() {
        // Without overlay permission, it only opens the permission screen and the call stays full
        // screen. With permission, the window is built once at x = dip2px(width) − dip2px(90) and
        // y = dip2px(50). For example, a width of 360 at density 2 gives 720 − 180 = 540 px. The
        // window is then shown, and the task moves back after the remote stream is bound to the
        // small view.
        FloatPermission floatPermission = new FloatPermission();
        if (floatPermission.isHavePermission(this)) {
            if (floatWindow == null) {
                FloatConfig config = new FloatConfig();
                config.setContentView(mContentView);
                config.setContext(this);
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
            floatPermission.gotoPermission(this);
        }
    }

    public int dip2px(float dpValue) {
        final float scale = this.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncation to round to the nearest pixel. For example, 90dp at density
        // 2.75 gives 247.5 + 0.5 = 248.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setOnWindowChangeListener(OnWindowChangeListener mOnWindowChangeListener) {
        this.mOnWindowChangeListener = mOnWindowChangeListener;
    }

    public void showAvChatVideoUI() {
        // Hides the floating window and tells the listener, but unlike a tap on the window it
        // neither rebinds the remote stream nor raises the task.
        if (floatWindow != null && floatWindow.isShowing()) {
            floatWindow.hidden();
            if (mOnWindowChangeListener != null) {
                mOnWindowChangeListener.onWindowChange(false);
            }
        }
    }

    public void onMoveTaskToBack() {
        // Re-subscribes the remote user's high stream and renders it into the floating view before
        // sending the whole task back. userUid is 0 if no remote video has started.
        NERtcEx.getInstance().subscribeRemoteVideoStream(userUid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true);
        wn_size_preview.setScalingType(0);
        NERtcEx.getInstance().setupRemoteVideoCanvas(wn_size_preview, userUid);
        moveTaskToBack(true);
    }

    public void moveTaskToFront() {
        // Moves the remote stream back to the full-screen view, then asks ActivityManager to raise
        // this task.
        NERtcEx.getInstance().subscribeRemoteVideoStream(userUid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true);
        remoteUserVv.setScalingType(0);
        NERtcEx.getInstance().setupRemoteVideoCanvas(remoteUserVv, userUid);
        ActivityManager mAm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        mAm.moveTaskToFront(getTaskId(), 0);
    }

    /**
     * pfb holds the builder of the latest stop request. MyImActivityDestroy below starts as "", so
     * onDestroy sends the stop request unless an exit broadcast replaced it.
     */
    PostFormBuilder pfb;
    //    结束会话
    String MyImActivityDestroy = "";
}

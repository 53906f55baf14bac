// Stand-in for the NERtc SDK's engine: an in-process media "server" keeping the call state and calling back on the main thread (no media flows).
package com.netease.lava.nertc.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.lava.nertc.sdk.video.NERtcBeautyEffectType;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.nertc.sdk.watermark.NERtcCanvasWatermarkConfig;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NERtcEx {
    /** Returned when a call does not fit the engine's state or its arguments. */
    private static final int ERR = -1;
    private static final NERtcEx INSTANCE = new NERtcEx();
    /** Channel ids the "server" hands out, one per channel name, kept for the process. */
    private static final Map<String, Long> CHANNEL_IDS = new HashMap<>();

    private Handler main;
    private NERtcCallback callback;
    private NERtcParameters parameters;
    private String channelName;
    private long uid;
    private boolean joined;
    private boolean localAudio = true;
    private boolean localVideo;
    private boolean previewing;
    private boolean frontCamera = true;
    private boolean beautyStarted;
    private boolean beautyEnabled;
    private final Map<NERtcBeautyEffectType, Float> beautyEffects = new EnumMap<>(NERtcBeautyEffectType.class);
    private int playbackVolume = 100;
    private NERtcVideoView localCanvas;
    private NERtcCanvasWatermarkConfig localWatermark;
    /** Remote users in the channel; the value says whether their video has started. */
    private final Map<Long, Boolean> remoteUsers = new HashMap<>();
    private final Set<Long> subscribed = new HashSet<>();
    private final Map<Long, NERtcVideoView> remoteCanvases = new HashMap<>();
    private final Map<Long, NERtcCanvasWatermarkConfig> remoteWatermarks = new HashMap<>();

    public static NERtcEx getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appKey, NERtcCallback callback, NERtcOption option)
            throws Exception {
        if (this.callback != null) {
            throw new IllegalStateException("engine already initialised, release it first");
        }
        if (context == null || callback == null || appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("context, appKey and callback are required");
        }
        this.callback = callback;
        main = new Handler(Looper.getMainLooper());
    }

    /** Drops the callback, every pending event and the whole call state. */
    public synchronized void release() {
        if (main != null) {
            main.removeCallbacksAndMessages(null);
        }
        main = null;
        callback = null;
        parameters = null;
        leaveState();
        localAudio = true;
        localVideo = false;
        previewing = false;
        frontCamera = true;
        beautyStarted = false;
        beautyEnabled = false;
        beautyEffects.clear();
        playbackVolume = 100;
        localCanvas = null;
        localWatermark = null;
    }

    /** The engine takes the parameters set before init; later ones do not apply. */
    public synchronized void setParameters(NERtcParameters parameters) {
        if (callback == null) {
            this.parameters = parameters;
        }
    }

    public synchronized int joinChannel(String token, String channelName, long uid) {
        if (callback == null || joined || channelName == null || channelName.isEmpty()) {
            return ERR;
        }
        long start = SystemClock.elapsedRealtime();
        Long id = CHANNEL_IDS.get(channelName);
        if (id == null) {
            // Ids are counted locally: the first name gets 10000, the next new one 10001, and a
            // name seen before gets its old id back, even after release; the SDK's ids come from
            // its server.
            id = 10000L + CHANNEL_IDS.size();
            CHANNEL_IDS.put(channelName, id);
        }
        this.channelName = channelName;
        this.uid = uid;
        joined = true;
        final long cid = id;
        // elapsed is measured up to delivery on the main thread, so it shows only that queue's
        // delay, not the time of a network join.
        post(cb -> cb.onJoinChannel(0, cid, SystemClock.elapsedRealtime() - start, uid));
        return 0;
    }

    public synchronized int leaveChannel() {
        if (!joined) {
            return ERR;
        }
        leaveState();
        post(cb -> cb.onLeaveChannel(0));
        return 0;
    }

    public synchronized int setupLocalVideoCanvas(NERtcVideoView canvas) {
        localCanvas = canvas;
        return 0;
    }

    /** A null canvas unbinds the user's stream. */
    public synchronized int setupRemoteVideoCanvas(NERtcVideoView canvas, long uid) {
        if (canvas == null) {
            remoteCanvases.remove(uid);
        } else {
            remoteCanvases.put(uid, canvas);
        }
        return 0;
    }

    public synchronized int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType type, boolean subscribe) {
        if (!remoteUsers.containsKey(uid)) {
            return ERR;
        }
        if (subscribe) {
            subscribed.add(uid);
        } else {
            subscribed.remove(uid);
        }
        return 0;
    }

    public synchronized int enableLocalAudio(boolean enable) {
        localAudio = enable;
        return 0;
    }

    public synchronized int enableLocalVideo(boolean enable) {
        localVideo = enable;
        return 0;
    }

    public synchronized int startVideoPreview() {
        previewing = true;
        return 0;
    }

    public synchronized int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public synchronized int startBeauty() {
        beautyStarted = true;
        return 0;
    }

    public synchronized void stopBeauty() {
        beautyStarted = false;
        beautyEnabled = false;
    }

    public synchronized void enableBeauty(boolean enable) {
        beautyEnabled = beautyStarted && enable;
    }

    public synchronized int setBeautyEffect(NERtcBeautyEffectType type, float level) {
        if (level < 0 || level > 1) {
            return ERR;
        }
        beautyEffects.put(type, level);
        return 0;
    }

    /** volume 0..400, 100 = as received. */
    public synchronized int adjustPlaybackSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return ERR;
        }
        playbackVolume = volume;
        return 0;
    }

    public synchronized int setLocalCanvasWatermarkConfigs(NERtcVideoStreamType type, NERtcCanvasWatermarkConfig config) {
        localWatermark = config;
        return 0;
    }

    public synchronized int setRemoteCanvasWatermarkConfigs(long uid, NERtcVideoStreamType type,
                                                            NERtcCanvasWatermarkConfig config) {
        remoteWatermarks.put(uid, config);
        return 0;
    }

    // The other side of the call, for an in-process caller (the call tests). Each returns false
    // when it does not fit the state (not in a channel, unknown user).

    public synchronized boolean remoteUserJoin(long uid) {
        if (!joined || uid == this.uid || remoteUsers.containsKey(uid)) {
            return false;
        }
        remoteUsers.put(uid, false);
        post(cb -> cb.onUserJoined(uid));
        return true;
    }

    public synchronized boolean remoteUserVideoStart(long uid, int maxProfile) {
        if (!remoteUsers.containsKey(uid)) {
            return false;
        }
        remoteUsers.put(uid, true);
        post(cb -> cb.onUserVideoStart(uid, maxProfile));
        return true;
    }

    public synchronized boolean remoteUserLeave(long uid, int reason) {
        if (remoteUsers.remove(uid) == null) {
            return false;
        }
        subscribed.remove(uid);
        remoteCanvases.remove(uid);
        remoteWatermarks.remove(uid);
        post(cb -> cb.onUserLeave(uid, reason));
        return true;
    }

    /** The connection to the media server is lost: the channel is left and onDisconnect(reason) follows. */
    public synchronized boolean disconnect(int reason) {
        if (!joined) {
            return false;
        }
        leaveState();
        post(cb -> cb.onDisconnect(reason));
        return true;
    }

    // State, for in-process callers.

    public synchronized boolean isJoined() {
        return joined;
    }

    public synchronized String getChannelName() {
        return channelName;
    }

    public synchronized long getUid() {
        return uid;
    }

    public synchronized boolean isLocalAudioEnabled() {
        return localAudio;
    }

    public synchronized boolean isLocalVideoEnabled() {
        return localVideo;
    }

    public synchronized boolean isFrontCamera() {
        return frontCamera;
    }

    /** Whether the media server records this call's stream of the given KEY_SERVER_RECORD_* key. */
    public synchronized boolean isServerRecording(NERtcParameters.Key<Boolean> key) {
        return parameters != null && Boolean.TRUE.equals(parameters.values.get(key.name));
    }

    public synchronized int getPlaybackSignalVolume() {
        return playbackVolume;
    }

    public synchronized NERtcVideoView getRemoteCanvas(long uid) {
        return remoteCanvases.get(uid);
    }

    private void leaveState() {
        joined = false;
        channelName = null;
        uid = 0;
        remoteUsers.clear();
        subscribed.clear();
        remoteCanvases.clear();
        remoteWatermarks.clear();
    }

    private interface Event {
        void deliver(NERtcCallback cb);
    }

    /** Delivers to the callback of the moment on the main thread; release() cancels what is pending. */
    private void post(Event event) {
        final NERtcCallback cb = callback;
        main.post(() -> event.deliver(cb));
    }
}

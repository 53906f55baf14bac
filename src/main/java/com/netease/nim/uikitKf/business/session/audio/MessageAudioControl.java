/*
 * Application-wide singleton that plays one voice message at a time. startPlayAudio releases any
 * current player and picks a source: the local file if it exists, otherwise the url. It prepares a
 * new MediaPlayer asynchronously and starts it once it is ready; completion or the next stopAudio
 * releases it. Ear-phone mode chooses the audio usage and switches AudioManager to communication
 * mode with the speaker off, and stopAudio sets the mode back to normal.
 */
package com.netease.nim.uikitKf.business.session.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Plays one audio message at a time with MediaPlayer: its local file when there is one, otherwise
 * its url. In ear-phone mode the sound goes to the receiver instead of the speaker while it plays.
 */
public class MessageAudioControl {

    private static MessageAudioControl instance;

    private final AudioManager audioManager;
    private MediaPlayer player;
    /**
     * This flag is read again in stopAudio, so changing it while a clip plays decides whether the
     * mode gets reset.
     */
    private boolean earPhoneMode;

    private MessageAudioControl(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized MessageAudioControl getInstance(Context context) {
        if (instance == null) {
            // Only the application context is used, so the singleton does not hold on to an
            // activity.
            instance = new MessageAudioControl(context.getApplicationContext());
        }
        return instance;
    }

    public void setEarPhoneModeEnable(boolean earPhoneMode) {
        this.earPhoneMode = earPhoneMode;
    }

    /**
     * Stops whatever plays and starts this message; returns false when it cannot be played.
     */
    public boolean startPlayAudio(IMMessage message) {
        // Stopping first releases the earlier player and resets the mode, even if the new message
        // then fails to play.
        stopAudio();
        // The message must carry a FileAttachment, or this cast throws.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String source = attachment.getPath();
        if (source == null || !new File(source).exists()) {
            source = attachment.getUrl();
            // Example: the url "a/b.aac" has no "http", so it becomes NimUIKit.getHisPic() +
            // "a/b.aac". A null url is passed on unchanged.
            if (source != null && !source.contains("http")) {
                source = NimUIKit.getHisPic() + source;
            }
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(earPhoneMode ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            mediaPlayer.setDataSource(source);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // On completion, stopAudio releases this player and restores the normal mode.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            return false;
        }
        // The receiver route is set only after setup has succeeded.
        if (earPhoneMode) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
        }
        // This reference is kept so that stopAudio can release it.
        player = mediaPlayer;
        return true;
    }

    public void stopAudio() {
        if (player != null) {
            player.release();
            player = null;
            if (earPhoneMode) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
    }
}

/*
 * One process-wide instance, created lazily under a lock, owns at most one ToneGenerator at a
 * time.
 */
package com.melriza.tcpnim.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Rings for an incoming chat (a generated ring tone of 3 s on the notification stream, so no sound
 * file is needed); stop() silences it.
 */
public class ChatSoundPlayer {
    private static ChatSoundPlayer instance;
    private ToneGenerator tone;

    public static synchronized ChatSoundPlayer instance() {
        if (instance == null) {
            instance = new ChatSoundPlayer();
        }
        return instance;
    }

    public synchronized void play() {
        // The previous generator is released before a new one is made, so repeated play() calls
        // restart the ring instead of stacking tones.
        stop();
        tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        tone.startTone(ToneGenerator.TONE_SUP_RINGTONE, 3000);
    }

    public synchronized void stop() {
        if (tone != null) {
            tone.stopTone();
            tone.release();
            // Nulled so a second stop(), or the one inside play(), does nothing.
            tone = null;
        }
    }
}

package com.melriza.tcpnim.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * Plays the device's default notification sound for incoming chats; stop() silences it.
 */
public class ChatSoundPlayer {
    private static ChatSoundPlayer instance;
    private Ringtone ringtone;

    public static synchronized ChatSoundPlayer instance() {
        if (instance == null) {
            instance = new ChatSoundPlayer();
        }
        return instance;
    }

    public synchronized void play(Context context) {
        stop();
        ringtone = RingtoneManager.getRingtone(context.getApplicationContext(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public synchronized void stop() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }
}

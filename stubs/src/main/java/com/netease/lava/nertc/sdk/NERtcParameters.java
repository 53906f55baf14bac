// Stand-in for the NERtc SDK's typed engine parameters (server-side recording settings).
package com.netease.lava.nertc.sdk;

import java.util.HashMap;
import java.util.Map;

public class NERtcParameters {

    public static final class Key<T> {
        final String name;

        Key(String name) {
            this.name = name;
        }
    }

    public static final Key<Boolean> KEY_SERVER_RECORD_VIDEO = new Key<>("server_record_video");
    public static final Key<Boolean> KEY_SERVER_RECORD_AUDIO = new Key<>("server_record_audio");
    /** 1 = one mixed recording of the whole channel. */
    public static final Key<Integer> KEY_SERVER_RECORD_MODE = new Key<>("server_record_mode");

    final Map<String, Object> values = new HashMap<>();

    public <T> void set(Key<T> key, T value) {
        values.put(key.name, value);
    }
}

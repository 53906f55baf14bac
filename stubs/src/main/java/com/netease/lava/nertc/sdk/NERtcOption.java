// Stand-in for the NERtc SDK's engine options given to init.
package com.netease.lava.nertc.sdk;

public class NERtcOption {
    /** 2 = warnings and errors only. */
    public int logLevel;
}

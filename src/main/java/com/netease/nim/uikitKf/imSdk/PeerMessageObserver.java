/*
 * Callbacks split by event: a plain peer message, an acknowledgement with its result code, a
 * failed message and a secret message.
 */
package com.netease.nim.uikitKf.imSdk;

/**
 * Receives what the IM long connection delivers, on the looper IMService was given.
 */
public interface PeerMessageObserver {

    void onPeerMessage(IMMessage msg);

    void onPeerMessageACK(IMMessage msg, int code);

    void onPeerMessageFailure(IMMessage msg);

    void onPeerSecretMessage(IMMessage msg);
}

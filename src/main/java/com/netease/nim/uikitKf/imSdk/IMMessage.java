/*
 * Carries one pushed message to the peer message observers.
 */
package com.netease.nim.uikitKf.imSdk;

/**
 * A message pushed over the IM long connection. content is the message JSON text as the server
 * sent it.
 */
public class IMMessage {
    public String content;
}

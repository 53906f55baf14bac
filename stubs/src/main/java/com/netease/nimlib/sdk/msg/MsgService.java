// Stand-in for the NetEase IM SDK's MsgService: keeps messages in memory and downloads attachments.
package com.netease.nimlib.sdk.msg;

import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MsgService {
    private static final String TAG = "MsgService";

    /** Messages by uuid, in the order they were stored. */
    private final Map<String, IMMessage> store = Collections.synchronizedMap(new LinkedHashMap<String, IMMessage>());
    /** Per session, the time of the newest message a read receipt was sent for. */
    private final Map<String, Long> receipts = Collections.synchronizedMap(new HashMap<String, Long>());

    /** There is no cloud behind this stand-in: the message is stored locally and counts as sent. */
    public void sendMessage(IMMessage message, boolean resend) {
        message.setStatus(MsgStatusEnum.success);
        store.put(message.getUuid(), message);
    }

    public void updateIMMessageStatus(IMMessage message) {
        store.put(message.getUuid(), message);
    }

    public void deleteChattingHistory(IMMessage message) {
        store.remove(message.getUuid());
        if (message instanceof LocalMessage) {
            ((LocalMessage) message).deleted = true;
        }
    }

    public void sendMessageReceipt(String sessionId, IMMessage message) {
        // Only the message time is recorded for the session and nothing reaches the other side,
        // whereas the SDK sends a read receipt to it.
        receipts.put(sessionId, message.getTime());
    }

    /**
     * Fetches the attachment's url on a background thread into its path (or, when it has none,
     * into a file under the temp dir), then records the path and marks the attachment transferred.
     */
    public void downloadAttachment(final IMMessage message, boolean thumb) {
        // The thumb flag is ignored, nothing is returned and no progress is reported, unlike the
        // SDK, which returns an abortable future and reports progress to observers; here a failed
        // download only logs and leaves the attach status as it was.
        if (!(message.getAttachment() instanceof FileAttachment)) {
            return;
        }
        final FileAttachment attachment = (FileAttachment) message.getAttachment();
        if (TextUtils.isEmpty(attachment.getUrl())) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = TextUtils.isEmpty(attachment.getPath()) ? attachment.getPathForSave() : attachment.getPath();
                try {
                    download(attachment.getUrl(), new File(path));
                } catch (IOException e) {
                    Log.w(TAG, "download failed: " + attachment.getUrl(), e);
                    return;
                }
                attachment.setPath(path);
                message.setAttachStatus(AttachStatusEnum.transferred);
                store.put(message.getUuid(), message);
            }
        }, "nim-download").start();
    }

    private static void download(String url, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}

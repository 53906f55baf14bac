/*
 * One shared instance owns a single connection thread. connect reads host, token and device afresh
 * on each attempt, so new values take effect on the next connection, which start forces. start and
 * stop may be called from any thread; they coordinate with run and connect through lock, which
 * guards started, reconnectNow, thread and socket. Closing the socket is how other threads break a
 * blocking connect or read, after which run decides whether to wait, reconnect at once or exit.
 */
package com.netease.nim.uikitKf.imSdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM long connection: a TCP client on its own thread. Each frame is a 4-byte big-endian
 * length and UTF-8 JSON. After connecting it sends {"op":"auth","token","device"}, then takes
 * {"op":"msg","id","content"} pushes, acknowledges each with {"op":"ack","id"} on the looper and
 * hands it to the observers on the main thread, where they update the screens. While started, a
 * dropped or refused connection is retried every 2 s.
 */
public class IMService {
    private static final String TAG = "IMService";
    private static final long RETRY_MS = 2000;
    private static final IMService instance = new IMService();

    /**
     * Copy-on-write, so observers may add or remove themselves while a message is being handed
     * out.
     */
    private final List<PeerMessageObserver> observers = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    private String host = "";
    private String deviceID = "";
    private String token = "";
    /**
     * Looper thread that sends acks; stays null until setLooper is called or the first message
     * arrives, which falls back to the main looper.
     */
    private Handler handler;
    private volatile boolean started;
    /**
     * Makes the loop skip its 2 s wait once; cleared when an attempt takes its socket or the loop
     * comes back round.
     */
    private boolean reconnectNow;
    private Thread thread;
    /**
     * The current attempt's socket, null between attempts; the network receiver uses that null to
     * detect a loop that is waiting.
     */
    private Socket socket;

    public static IMService getInstance() {
        return instance;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setLooper(Looper looper) {
        handler = new Handler(looper);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void addPeerObserver(PeerMessageObserver observer) {
        observers.add(observer);
    }

    public void removePeerObserver(PeerMessageObserver observer) {
        observers.remove(observer);
    }

    /** Connects with the current token; when already started, reconnects with it. */
    public void start() {
        synchronized (lock) {
            started = true;
            reconnectNow = true;
            if (thread == null) {
                // Only one connection thread ever exists; run clears thread when it exits, so a
                // later start creates a new one.
                thread = new Thread(this::run, "im_connection");
                thread.start();
            } else {
                // Closing the socket breaks the thread's blocking call, and with reconnectNow set
                // the loop skips the wait and connects again at once.
                closeSocket();
                lock.notifyAll();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            started = false;
            closeSocket();
            lock.notifyAll();
        }
    }

    /** Reconnects at once when the network comes back, instead of waiting for the next retry. */
    public void registerConnectivityChangeReceiver(Context context) {
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    synchronized (lock) {
                        // Acts only while the loop is waiting between attempts; a live connection
                        // is left alone.
                        if (started && socket == null) {
                            reconnectNow = true;
                            lock.notifyAll();
                        }
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void run() {
        while (true) {
            try {
                connect();
            } catch (IOException | RuntimeException e) {
                Log.i(TAG, "connection lost: " + e);
            }
            synchronized (lock) {
                closeSocket();
                // Example: the server refuses, connect throws, and the thread waits up to 2000 ms
                // before trying again, unless start or the network receiver wakes it early.
                if (started && !reconnectNow) {
                    try {
                        lock.wait(RETRY_MS);
                    } catch (InterruptedException e) {
                        // An interrupt stops the service as if stop had been called.
                        started = false;
                    }
                }
                reconnectNow = false;
                if (!started) {
                    thread = null;
                    return;
                }
            }
        }
    }

    private void connect() throws IOException {
        int colon = host.lastIndexOf(':');
        Socket s = new Socket();
        synchronized (lock) {
            // Registering the socket under lock before connecting lets stop or start close it
            // mid-connect; a stop that came first ends the attempt here.
            if (!started) {
                return;
            }
            reconnectNow = false;
            socket = s;
        }
        // host is split at its last colon, so "h:9000" connects to h on port 9000, with a 10 s
        // timeout.
        s.connect(new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1))), 10000);
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        JSONObject auth = new JSONObject();
        auth.put("op", "auth");
        auth.put("token", token);
        auth.put("device", deviceID);
        write(out, auth);
        JSONObject reply = read(in);
        // Any reply without a true ok, including one that lacks the field, refuses the connection.
        if (!reply.getBooleanValue("ok")) {
            throw new IOException("auth refused");
        }
        while (true) {
            JSONObject frame = read(in);
            if (!"msg".equals(frame.getString("op"))) {
                continue;
            }
            JSONObject ack = new JSONObject();
            ack.put("op", "ack");
            ack.put("id", frame.getLongValue("id"));
            IMMessage msg = new IMMessage();
            msg.content = frame.getString("content");
            Handler h = handler != null ? handler : (handler = new Handler(Looper.getMainLooper()));
            // Observers are told after the ack has been tried, even if it failed. Both hops are
            // posted in turn, so messages keep their arrival order.
            h.post(() -> {
                try {
                    write(out, ack);
                } catch (IOException e) {
                    Log.i(TAG, "ack lost: " + e);
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    for (PeerMessageObserver observer : observers) {
                        observer.onPeerMessage(msg);
                    }
                });
            });
        }
    }

    private static void write(DataOutputStream out, JSONObject frame) throws IOException {
        byte[] bytes = frame.toJSONString().getBytes(StandardCharsets.UTF_8);
        // DataOutputStream writes the length big-endian, so a 19-byte body goes out as 00 00 00 13
        // followed by the bytes.
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    private static JSONObject read(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        // readFully blocks until the whole body has arrived and throws if the stream ends first.
        in.readFully(bytes);
        return JSONObject.parseObject(new String(bytes, StandardCharsets.UTF_8));
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}

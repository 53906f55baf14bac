/*
 * sendPost and sendGet only build a Request; send owns the enqueue and the hop to the main thread,
 * so any new kind of request should go through send to keep that guarantee. Exactly one of the
 * three callback methods runs per request.
 */
package com.melriza.tcpnim.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP calls to its server. Requests run on OkHttp's background threads; the callback
 * always runs on the main thread: HTTP 200 gives onSuccess(body), any other status onError(body),
 * and no answer at all (no connection, timeout) onNetFailure().
 */
public class NetWork {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client for all calls, so connections and OkHttp's thread pool are shared between
     * requests.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper; every callback is posted through it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface NetCallBack {
        void onNetFailure();

        void onSuccess(String result);

        void onError(String result);
    }

    /** POSTs body as JSON, with the body's signature in the header "sign". */
    public static void sendPost(String body, String url, String sign, NetCallBack callBack) {
        Request request = new Request.Builder()
                .url(url)
                .header("sign", sign)
                .post(RequestBody.create(JSON, body))
                .build();
        send(request, callBack);
    }

    public static void sendGet(String url, NetCallBack callBack) {
        send(new Request.Builder().url(url).get().build(), callBack);
    }

    private static void send(Request request, final NetCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(callBack::onNetFailure);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The status and body are copied into finals so the posted lambda never touches
                // the response, which is closed before it runs.
                final int status = response.code();
                final String result;
                try {
                    // A failure while reading the body is reported like a lost connection, so the
                    // caller gets onNetFailure and never a partial body.
                    result = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                mainHandler.post(() -> {
                    // Only exactly 200 counts as success; 201, 204 or 404 all go to onError with
                    // whatever body came back.
                    if (status == 200) {
                        callBack.onSuccess(result);
                    } else {
                        callBack.onError(result);
                    }
                });
            }
        });
    }
}

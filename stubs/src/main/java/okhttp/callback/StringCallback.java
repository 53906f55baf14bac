// Stand-in for the okhttp-utils wrapper's callback: the reply body as text, or the failure, on the main thread.
package okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    /** No connection, or a reply whose HTTP status is not 2xx. */
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);
}

// Stand-in for the okhttp-utils wrapper's entry point: form POST requests run by one shared okhttp3 client.
package okhttp;

import okhttp.builder.PostFormBuilder;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient client;

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** The shared client; a request with its own timeouts runs on a copy of it. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}

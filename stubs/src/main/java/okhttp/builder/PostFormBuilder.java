// Stand-in for the okhttp-utils wrapper's POST builder: url, form values and files, built into a RequestCall.
package okhttp.builder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp.request.RequestCall;

public class PostFormBuilder {
    private String url;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final List<Object[]> files = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** Adds the values; each is sent as its String.valueOf text, null ones are left out. */
    public PostFormBuilder params(Map<String, Object> params) {
        this.params.putAll(params);
        return this;
    }

    /** With a file the request is sent as multipart/form-data. */
    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new Object[]{name, filename, file});
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url, params, files);
    }
}

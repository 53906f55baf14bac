/*
 * Shows a voice message's text in an overlay that is added once to the activity's content view.
 * voiceToText shows the box first. It then uses the cached text, or posts the message content as
 * fileId, together with the shared public parameters, to the to-text address. A successful reply
 * is stored in NimUIKit.textMap, so later calls and MsgViewHolderAudio can show the text without a
 * new request. hide only makes the overlay gone; the view stays attached for reuse.
 */
package com.netease.nim.uikitKf.business.session.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp.OkHttpUtils;
import okhttp.builder.PostFormBuilder;
import okhttp.callback.StringCallback;
import okhttp3.Call;

/**
 * A box over the chat screen that shows the text of an audio message. Text already fetched is
 * taken from NimUIKit.textMap (keyed by the message content, its fileId); otherwise it is asked
 * from the to-text address like the list's long-press item does.
 */
public class VoiceTrans {

    private final Activity activity;
    private View rootView;
    private TextView textView;

    public VoiceTrans(Activity activity) {
        this.activity = activity;
    }

    public void voiceToText(final IMMessage message) {
        // show() must come first, because it creates textView on the first call.
        show();
        final String fileId = message.getContent();
        String text = NimUIKit.textMap.get(fileId);
        if (text != null) {
            textView.setText(text);
            return;
        }
        // The placeholder stays until the request ends.
        textView.setText(R.string.kit_voice_converting);
        Map<String, Object> map = new HashMap<>();
        // The public parameters are copied first, so the fileId put afterwards replaces any fileId
        // key they contain.
        if (NimUIKit.getPubMap() != null) {
            map.putAll(NimUIKit.getPubMap());
        }
        map.put("fileId", fileId);
        PostFormBuilder builder = OkHttpUtils.post().url(NimUIKit.getToTextUrl());
        builder.params(map);
        // Each of the three timeouts is 300000 ms, which is 5 minutes.
        builder.build().connTimeOut(300000L).writeTimeOut(300000L).readTimeOut(300000L).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                textView.setText(R.string.kit_voice_failed);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.optJSONObject("data");
                    // optString turns a numeric code into text, so both "200" and 200 pass. For
                    // example, {"code":"200","data":{"Result":"hello"}} caches and shows "hello";
                    // any other code, or a missing data or Result, falls through to the failure
                    // text.
                    if ("200".equals(object.optString("code")) && data != null && data.has("Result")) {
                        NimUIKit.textMap.put(fileId, data.getString("Result"));
                        textView.setText(data.getString("Result"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is reached after a JSON parse error or any reply that does not meet the
                // success condition.
                textView.setText(R.string.kit_voice_failed);
            }
        });
    }

    /**
     * The overlay is inflated once, without attaching, and then added to the content view by hand,
     * so it is never added twice. Later calls only make it visible again.
     */
    private void show() {
        if (rootView == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            rootView = LayoutInflater.from(activity).inflate(R.layout.kit_voice_trans, content, false);
            textView = rootView.findViewById(R.id.kit_voice_text);
            rootView.findViewById(R.id.kit_voice_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            content.addView(rootView);
        }
        rootView.setVisibility(View.VISIBLE);
    }

    public boolean isShow() {
        // This is false before the first show, since rootView is still null.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }
}

/*
 * Downloads the file named by the url extra into a folder on external storage, shows it in a
 * FileReaderView, and lets the user share it into one of their current chats. onCreate either
 * posts message 0 for a copy already on disk or starts a thread running download, which reports
 * through handler: 2 for progress, 0 when finished, 1 on failure. The share button asks the server
 * for the chat list, fills mList and opens a bottom popup; tapping a chat runs uploadFile and then
 * sendFileMessage, a chain of POSTs that share promptDialog. isSuccess, set only by message 0,
 * decides in onDestroy whether the local copy survives.
 */
package com.netease.nim.uikitKf.detail;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melriza.mypublic.AppService;
import com.melriza.tcpnim.bean.DqhhChatBean;
import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.ShareChatAdapter;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.common.ToastHelper;
import com.melriza.tcpnim.progress.PromptDialog;
import com.melriza.tcpnim.util.ButtonUtils;
import com.melriza.tcpnim.util.PhotoUtils;

import io.github.prototypez.appjoint.AppJoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp.OkHttpUtils;
import okhttp.builder.PostFormBuilder;
import okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;

/**
 * Implements OnDismissListener so that closing the share popup returns the window alpha, dimmed by
 * showPopupWindow, to full opacity.
 */
public class ShareWatchPdfActivity extends Activity implements PopupWindow.OnDismissListener {

    /**
     * Filled from intent extras in onCreate; getStringExtra gives null for a missing extra.
     */
    String url = "";
    String ext = "";
    /**
     * Shown in tv_name, and its last path element names the local copy.
     */
    String fileName = "";

    /**
     * Local path of the document. It is set once in onCreate and read by the handler, the upload
     * click and onDestroy. When fileName is null, string concatenation makes the stored name the
     * text null.
     */
    String filePath ;

    private FileReaderView documentReaderView;
    private TextView tv_title;
    private ImageView share_file;
    private PopupWindow popupWindow;
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private TextView tv_name;
    private PromptDialog promptDialog;
    /**
     * Written only on the main thread by handler message 0 and read in onDestroy, so it stays
     * false after a failed or interrupted download.
     */
    private boolean isSuccess = false;

    /**
     * Running byte count and last percentage. Both are written by the download thread and progress
     * is also read by the handler on the main thread. hasRead is never reset, so each instance of
     * this screen counts one download.
     */
    private int hasRead = 0;
    private int progress = 0;
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main Looper. That lets the download thread touch views only through these
     * messages.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // isSuccess is set before the file is shown so that onDestroy keeps it. msg.obj is
                // ignored and the field filePath is shown instead.
                case 0:
                    isSuccess = true;
                    loadingLayout.setVisibility(View.GONE);
                    documentReaderView.show(filePath);
                    break;

                // Only the progress bar is hidden; the loading layout and the file name stay on
                // screen, and isSuccess stays false, so onDestroy deletes whatever was written.
                case 1:
                    Toast.makeText(ShareWatchPdfActivity.this,"文件下载失败",Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                case 2:
                    // This reads the field progress at handling time, not msg.obj. A burst of queued
                    // messages can therefore all show the latest value.
                    progressBar.setProgress(progress);
                    Log.d("TAG","setProgress index:" +progress);
                    // The loading layout is hidden once the value reaches 99, which may happen
                    // before the message 0 that shows the document. The file counts as complete
                    // only with message 0.
                    if(progress  >=99){
                        loadingLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_pdf);
        PhotoUtils.translucentStatusBar(new WeakReference<Activity>(this), true);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText("浏览附件");
        share_file = findViewById(R.id.pdf_share);
        documentReaderView = (FileReaderView) findViewById(R.id.documentReaderView);
        promptDialog = new PromptDialog(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll);
        tv_name = (TextView) findViewById(R.id.tv_name);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        // These extras are the screen's only input; the url is used only when no local copy exists
        // yet.
        url = getIntent().getStringExtra("url");
        ext = getIntent().getStringExtra("ext");
        fileName = getIntent().getStringExtra("fileName");
        tv_name.setText(fileName);
        // mkdir creates only the last directory level and its result is not checked. If it fails,
        // the FileOutputStream in download cannot open the path, and the catch there posts message
        // 1.
        String savePath = Environment.getExternalStorageDirectory() + "/新媒体文件夹/";
        File savePathFile = new File(savePath);
        if (!savePathFile.exists()) {
            //若不存在，创建目录，可以在应用启动的时候创建
            savePathFile.mkdir();
        }
        // getName keeps only the last path element, so a fileName of docs/a.pdf is saved as a.pdf
        // directly inside savePath.
        filePath = savePath + (fileName == null ? null : new File(fileName).getName());

        File file = new File(filePath);
        // A file already in the folder is shown at once without downloading. The share button
        // listener below is set in both cases.
        if(file.exists()){
            //文件存在
            Message msg = new Message();
            msg.what = 0;
            msg.obj = filePath;
            handler.sendMessage(msg);
        }else{
            loadingLayout.setVisibility(View.VISIBLE);
            // The download runs on its own thread because Android forbids network I/O on the main
            // thread. The thread is not tracked; download stops itself through isDestroyed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(url,filePath);
                }
            }).start();
        }
        // Sharing does not wait for the download, so the button can be tapped while filePath is
        // still incomplete.
        share_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ButtonUtils.isFastDoubleClick(R.id.pdf_share)) {
                    return;
                }
                getNowChatList(v);
            }
        });

    }

    /**
     * Writes the stream to filePath in 1024-byte chunks and posts message 2 after each chunk.
     * Message 0 is posted after the last chunk. Any exception posts message 1 instead. Once the
     * screen is destroyed it stops and posts nothing more.
     */
    public void download(String urlStr,String filePath) {
        try {
            // openConnection and getInputStream perform the request; a bad URL, including a null
            // urlStr, throws into the outer catch and ends as message 1.
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            InputStream inStream = conn.getInputStream();

            // getContentLength returns -1 when the server sends no length header; that value feeds
            // the percentage below.
            int contentLength = conn.getContentLength();
            Log.e("TAG", "contentLength = " + contentLength);
            // Same folder as in onCreate, checked again just before the output file is opened.
            String savePath = Environment.getExternalStorageDirectory() + "/新媒体文件夹/";
            File savePathFile = new File(savePath);
            if (!savePathFile.exists()) {
                //若不存在，创建目录，可以在应用启动的时候创建
                savePathFile.mkdir();
            }
            // Both streams are closed however the loop ends.
            try (inStream; OutputStream outStream = new FileOutputStream(filePath)) {
                byte[] buffer = new byte[1024];
                // Each read returns up to 1024 bytes, or -1 at end of stream, which ends the loop.
                int len = -1;
                while ((len = inStream.read(buffer)) != -1) {
                    // The screen was closed: onDestroy has dropped the partial file, so stop here.
                    if (isDestroyed()) {
                        return;
                    }
                    outStream.write(buffer, 0, len);
                    hasRead = hasRead + len;
                    // Integer percentage of bytes received so far. For example, 262144 of 524288
                    // bytes gives 50. Integer division truncates, so the value reaches 100 only
                    // when hasRead equals contentLength. The product is a long, so files past
                    // 21 MB do not overflow. A contentLength of 0 throws ArithmeticException,
                    // which the catch turns into message 1; an unknown one (-1) gives a negative
                    // value, and message 0 then hides the loading layout.
                    progress = (int) (hasRead * 100L / contentLength);
                    // One progress message is posted per chunk, so a 524288-byte file queues 512
                    // of them before message 0.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = progress;
                    handler.sendMessage(msg);
                }
                // Reached only when the stream ends normally; the early return on isDestroyed
                // skips it.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = filePath;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            e.printStackTrace();
        }
    }
    /**
     * Shared by three steps: getNowChatList rebuilds it, the adapter in setOnPopupViewClick
     * displays it, and the item click reads the chat at the tapped position. It is cleared only on
     * a 200 response.
     */
    private List<DqhhChatBean> mList = new ArrayList<>();

    /**
     * Posts nmcId and userId to the chat-query URL. On a 200 response it rebuilds mList and opens
     * the popup anchored on the tapped view. The loading dialog opened here is closed by either
     * callback before anything else happens.
     */
    private void getNowChatList(final View view) {
        promptDialog.showLoading("请稍后...",600000);
        PostFormBuilder builder = OkHttpUtils.post().url(NimUIKit.getNowChatQuery());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("nmcId", NimUIKit.getNmcId());
        params.put("userId", NimUIKit.getFromUserId());
        builder.params(params);
        builder.build()
                .connTimeOut(300000)
                .writeTimeOut(300000)
                .readTimeOut(300000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                        if(promptDialog.isShowing)
                            promptDialog.dismiss();
                        ToastHelper.showToast(ShareWatchPdfActivity.this, "请求失败，请稍后再试！");

                    }

                    @Override
                    public void onResponse(String respon) {
                        // Dismissing first means every path below, including the early return and
                        // a non-200 code, leaves the dialog closed. A non-200 code ends with no
                        // popup and no toast.
                        if(promptDialog.isShowing)
                            promptDialog.dismiss();
                        String code = "";
                        String msg = "";
                        // An empty body or one that is not JSON (an error page) lists nothing.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = JSONObject.parseObject(respon);
                        } catch (com.alibaba.fastjson.JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject == null) {
                            return;
                        }
                        if (jsonObject.containsKey("code")) {
                            code = jsonObject.getString("code");
                        }
                        if (jsonObject.containsKey("msg")) {
                            msg = jsonObject.getString("msg");
                        }
                        // Only code 200 replaces the list; any other code keeps the previous
                        // contents of mList.
                        if ("200".equals(code)) {
                            mList.clear();
                            if (jsonObject.containsKey("data")) {
                                com.alibaba.fastjson.JSONObject content = jsonObject.getJSONObject("data");
                                if (content.containsKey("chats")) {
                                    JSONArray chatsarray = content.getJSONArray("chats");
                                    if (chatsarray.size() != 0) {
                                        for (int i = 0; i < chatsarray.size(); i++) {
                                            com.alibaba.fastjson.JSONObject o = chatsarray.getJSONObject(i);
                                            // Chats with no lastMsgBody are left out. For example,
                                            // three chats with one missing body give two rows,
                                            // each marked isNewChat false.
                                            if(o.getString("lastMsgBody") != null){
                                                DqhhChatBean b = new DqhhChatBean();
                                                b.setNickName(o.getString("nickName"));
                                                b.setAppName(o.getString("appName"));
                                                b.setPlatformId(o.getString("platformId"));
                                                b.setLastMsgBody(o.getString("lastMsgBody"));
                                                b.setUserId(o.getString("userId"));
                                                b.setIsNewChat("false");
                                                mList.add(b);
                                            }
                                        }
                                    }
                                }
                            }
                            // Called for every 200 response, even when no chat qualified, so the
                            // popup can open with an empty list.
                            showPopupWindow(view);
                        }
                    }
                });

    }

    /**
     * Returns early while a popup is open, so a second successful query does not stack another
     * one. Otherwise a new view, adapter and PopupWindow are built each time.
     */
    private void showPopupWindow(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        // 获取自定义布局文件的视图
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.view_popupwindow_share, null,
                false);

        // 创建PopupWindow实例,宽度MATCH_PARENT,高度WRAP_CONTENT
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        // A background drawable plus outside-touchable lets a tap outside the popup dismiss it,
        // which fires onDismiss.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 点击其他地方消失
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // Shown at the bottom of the screen with the PopupWindow animation style.
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        // 在屏幕底部显示PopupWindow
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // 监听
        popupWindow.setOnDismissListener(this);
        // 设置
        setOnPopupViewClick(popupWindow_view);
        // Dimming the window here pairs with onDismiss, which sets it back to 1.0.
        setBackgroundAlpha(0.5f);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    private void setOnPopupViewClick(View v) {
        // The list has no header, so the click position i indexes mList directly.
        ListView lv_chat = (ListView) v.findViewById(R.id.lv_chat);
        ShareChatAdapter adapter = new ShareChatAdapter(this, mList);
        lv_chat.setAdapter(adapter);
        lv_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Map<String, Object> map = new HashMap<>();
                // uploadFile checks this type value before it builds the message body; the same
                // map later carries the body into sendFileMessage.
                map.put("type", "6");
                map.put("from", NimUIKit.getFromUserId());
                map.put("to", mList.get(i).getUserId());
                map.put("nmcId", NimUIKit.getNmcId());
                // This uploads the local copy at filePath, whether it was just downloaded or
                // already present.
                uploadFile(map, new File(filePath));
            }
        });
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1.0f);
    }

    /**
     * Posts paramsMap with the file as the multipart part content. On a 200 response with data, it
     * builds a JSON body from fileId and the file name, adds it to the same map and hands that map
     * to sendFileMessage. On that path the loading dialog is left open for sendFileMessage to
     * close.
     */
    public void uploadFile(final Map<String, Object> paramsMap, final File file) {
        promptDialog.showLoading("请稍后...",600000);
        PostFormBuilder builder = OkHttpUtils.post().url(NimUIKit.getUploadFileUrl());
        builder.params(paramsMap);
        builder.addFile("content", file.getName(), file);
        builder.build()
                .connTimeOut(300000)
                .writeTimeOut(300000)
                .readTimeOut(300000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(promptDialog.isShowing)
                            promptDialog.dismiss();
                        ToastHelper.showToast(ShareWatchPdfActivity.this, "请求失败，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String s) {
                        System.out.println("------------->>文件" + s);

                        try {
                            org.json.JSONObject jobj = new org.json.JSONObject(s);
                            String code = "";
                            String msg = "";
                            if (jobj.has("code")) {
                                code = jobj.getString("code");
                            }
                            if (jobj.has("msg")) {
                                msg = jobj.getString("msg");
                            }
                            if ("200".equals(code)) {
                                if (jobj.has("data")) {
                                    org.json.JSONObject result = jobj.getJSONObject("data");
                                    String fileId = "";
                                    // fileId defaults to the empty string when data has no fileId.
                                    if (result.has("fileId")) {
                                        fileId = result.getString("fileId");
                                    }
                                    //发送文件
                                    JSONObject body = new JSONObject();
                                    if ("6".equals(paramsMap.get("type"))) {
                                        body.put("fileId", fileId);
                                        body.put("name", file.getName());
                                        // The body is stored as a string so it travels as an
                                        // ordinary form field next to type, from, to and nmcId.
                                        paramsMap.put("body", body.toString());
                                        sendFileMessage(paramsMap, file);
                                    }
                                }
                            } else {
                                if(promptDialog.isShowing)
                                    promptDialog.dismiss();
                                // The server's msg is shown as the toast; it is empty when the
                                // response had no msg.
                                ToastHelper.showToast(ShareWatchPdfActivity.this, msg);
                            }

                        } catch (JSONException e) {
                            if(promptDialog.isShowing)
                                promptDialog.dismiss();
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Posts the map built by uploadFile to the send URL. On a 200 response it closes the dialog
     * and the popup, hands this activity to the AppService obtained through AppJoint via
     * toMainActivity, and toasts success; any other code shows the server's msg.
     */
    public void sendFileMessage(Map<String, Object> paramsMap, final File file) {
        PostFormBuilder builder = OkHttpUtils.post().url(NimUIKit.getSendUrl());
        builder.params(paramsMap);
        builder.build()
                .connTimeOut(300000)
                .writeTimeOut(300000)
                .readTimeOut(300000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(promptDialog.isShowing)
                            promptDialog.dismiss();
                        ToastHelper.showToast(ShareWatchPdfActivity.this, "请求失败，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String s) {
                        try {
                            // A response that is not a JSON object throws JSONException, which
                            // closes the dialog without a toast.
                            org.json.JSONObject jobj = new org.json.JSONObject(s);
                            String code = "";
                            String msg = "";
                            if (jobj.has("code")) {
                                code = jobj.getString("code");
                            }
                            if (jobj.has("msg")) {
                                msg = jobj.getString("msg");
                            }
                            if (jobj.has("data")) {
                                jobj.getJSONObject("data");
                            }
                            if (jobj.has("extdata")) {
                                org.json.JSONObject extdata = jobj.getJSONObject("extdata");
                                if (extdata.has("msgs")) {
                                    extdata.getJSONArray("msgs");
                                }
                            }
                            if ("200".equals(code)) {
                                if(promptDialog.isShowing)
                                    promptDialog.dismiss();
                                // The popup may already be gone if the user tapped outside it
                                // during the upload, hence the check.
                                if(popupWindow != null && popupWindow.isShowing()){
                                    popupWindow.dismiss();
                                }
                                AppService myService = AppJoint.service(AppService.class);
                                myService.toMainActivity(ShareWatchPdfActivity.this);
                                ToastHelper.showToast(ShareWatchPdfActivity.this,"分享成功");
                            }else{
                                if(promptDialog.isShowing)
                                    promptDialog.dismiss();
                                ToastHelper.showToast(ShareWatchPdfActivity.this,msg);
                            }

                        } catch (JSONException e) {
                            if(promptDialog.isShowing)
                                promptDialog.dismiss();
                            e.printStackTrace();
                        }

                    }
                });
    }


    @Override
    protected void onDestroy() {
        // Runs after the download thread's next isDestroyed check can see the destroyed state,
        // which makes it return and close both streams.
        super.onDestroy();
        if(null != documentReaderView){
            documentReaderView.stop();
        }
        // A file left behind by an unfinished or failed download is deleted here. Otherwise the
        // exists() check in onCreate would treat the partial file as complete on the next open.
        // isSuccess is set only by handler message 0.
        if(!isSuccess){
            File file = new File(filePath);
            if(file.exists()){
                file.delete();
            }
        }
    }
}

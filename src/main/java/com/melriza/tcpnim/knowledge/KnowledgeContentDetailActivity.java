/*
 * Shows one knowledge article in a BridgeWebView and lets the user save images from it. onCreate
 * finds the views and calls initParams, which sets up the WebView before it sends an encrypted and
 * signed POST for the article's HTML. The response body is loaded directly into the page, and
 * tapped links are handed to ShareWatchPdfActivity instead of being followed in place. A long
 * press on an image asks for confirmation, then downloads the image on a background thread. The
 * result goes back through handler to the UI thread; filePath is the shared field that links the
 * long press, the download and the handler.
 */
package com.melriza.tcpnim.knowledge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.encryption.AESUtil;
import com.melriza.tcpnim.encryption.RSAEncrypt;
import com.melriza.tcpnim.encryption.RSASignature;
import com.melriza.tcpnim.network.NetWork;
import com.melriza.tcpnim.progress.PromptDialog;
import com.melriza.tcpnim.util.PhotoUtils;
import com.melriza.tcpnim.util.ToastUtils;
import com.netease.nim.uikitKf.MyDialog;
import com.netease.nim.uikitKf.detail.ShareWatchPdfActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

/**
 * 知识内容
 */
public class KnowledgeContentDetailActivity extends Activity {

    private ImageView iv_back;

    private PromptDialog promptDialog;

    /**
     * Inner request payload holding id, key and keyMode; it is encrypted before it goes into obj,
     * which is the body actually posted and signed.
     */
    private JSONObject jsonObject = null;
    private JSONObject obj;

    private BridgeWebView wb_detail;

    /**
     * Article id taken from the "contentId" extra, which KnowledgeTabActivity fills from the
     * chosen node's node_id.
     */
    private String contentId;

    /**
     * Running byte count and percentage written by download on its worker thread; nothing in this
     * class reads index.
     */
    private int hasRead = 0, index = 0;
    /**
     * Destination of the image chosen by the last long press; it is set on the UI thread and read
     * later by handler when the save succeeds.
     */
    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_detail);
        PhotoUtils.translucentStatusBar(new WeakReference<>(this), true);
        promptDialog = new PromptDialog(this);
        wb_detail = findViewById(R.id.wb_detail);
        // Must run after wb_detail is assigned, because setWebView and the later page load both
        // use it.
        initParams();
    }

    protected void initParams() {
        contentId = getIntent().getStringExtra("contentId");

        iv_back = (ImageView) findViewById(R.id.iv_back);//返回
        iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The WebView is configured before the request is sent, so the HTML loaded in onSuccess
        // already gets these settings and clients.
        setWebView();
        queryEssayDetail();
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        WebSettings webSettings = wb_detail.getSettings();
        // 启用javaScript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(true);//页面放大缩小
        // Network images stay blocked while the settings are applied, and the block is lifted
        // again near the end of this method.
        webSettings.setBlockNetworkImage(true);
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setSaveFormData(true); // 保存表单数据
        webSettings.setGeolocationEnabled(true); // 启用地理定位
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //加载网页
        wb_detail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        wb_detail.setWebChromeClient(new WebChromeClient());
        // Mixed content mode only exists from API 21 on, so it is applied only on versions above
        // LOLLIPOP.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            wb_detail.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //解决图片不显示
        wb_detail.getSettings().setBlockNetworkImage(false);
        CookieManager webCookieManager = CookieManager.getInstance();
        //设置允许cookie
        webCookieManager.setAcceptCookie(true);
        //允许第三方cookie
        webCookieManager.setAcceptThirdPartyCookies(wb_detail, true);

        //链接交给文档预览页打开
        wb_detail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation from the loaded HTML opens the preview screen with the raw url,
                // and the extension is chosen by a substring test on the url.
                Intent intent = new Intent(KnowledgeContentDetailActivity.this, ShareWatchPdfActivity.class);
                intent.putExtra("url", url);
                // The order of these checks matters, because contains("xls") also matches "xlsx"
                // and contains("doc") also matches "docx". For example, "report.xlsx" stops at the
                // xlsx branch. If no type matches, only "url" is sent.
                if (url.contains("pdf")) {
                    intent.putExtra("ext", "pdf");
                    intent.putExtra("fileName", System.currentTimeMillis() + ".pdf");
                } else if (url.contains("xlsx")) {
                    intent.putExtra("ext", "xlsx");
                    intent.putExtra("fileName", System.currentTimeMillis() + ".xlsx");
                } else if (url.contains("xls")) {
                    intent.putExtra("ext", "xls");
                    intent.putExtra("fileName", System.currentTimeMillis() + ".xls");
                } else if (url.contains("docx")) {
                    intent.putExtra("ext", "docx");
                    intent.putExtra("fileName", System.currentTimeMillis() + ".docx");
                } else if (url.contains("doc")) {
                    intent.putExtra("ext", "doc");
                    intent.putExtra("fileName", System.currentTimeMillis() + ".doc");
                }
                startActivity(intent);
                // Returning true stops the WebView from loading the url itself.
                return true;
            }
        });

        /**
         * 长按保存
         * */
        wb_detail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The hit test reports what lay under the last touch, and this is what lets the
                // long press tell images apart from other content.
                final WebView.HitTestResult htr = wb_detail.getHitTestResult();
                if (htr == null) {
                    return false;
                }
                int type = htr.getType();

                // Only plain images and images inside links start a save; for any other hit the
                // long press does nothing here.
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                    final String imgurl = htr.getExtra();
                    // 保存图片到相册
                    String path = Environment.getExternalStorageDirectory() + "/新媒体文件夹/";

                    File destDir = new File(path);
                    if (!destDir.exists()) {
                        destDir.mkdir();
                    }
                    System.out.println("-------------->" + imgurl);
                    // The file name comes from the last 17 characters of the url, and getName
                    // drops anything up to the last slash. For example, an ending of
                    // "ges/pic_0042.jpeg" gives "pic_0042.jpeg". Urls shorter than 17 characters
                    // are used whole.
                    filePath = path + new File(imgurl.substring(Math.max(0, imgurl.length() - 17))).getName();

                    final MyDialog myDialog = new MyDialog(KnowledgeContentDetailActivity.this);
                    myDialog.setMessage("是否保存图片到相册！");
                    myDialog.setNoOnclickListener("否", new MyDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            myDialog.dismiss();
                        }
                    });
                    myDialog.setYesOnclickListener("是", new MyDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            // download does blocking network and file I/O, so it runs off the UI
                            // thread and reports back only through handler.
                            new Thread(new Runnable() {
                                public void run() {
                                    download(imgurl, filePath);
                                }
                            }).start();
                            myDialog.dismiss();
                        }
                    });
                    myDialog.show();


                }
                // Returning false leaves the long press unconsumed, so the default handling still
                // runs after the dialog is shown.
                return false;
            }
        });
    }

    /**
     * 查询知识详情
     */
    public void queryEssayDetail() {
        // The loading prompt is dismissed in each of the three callbacks below.
        promptDialog.showLoading("请稍后...", 600000L);
        obj = new JSONObject();
        jsonObject = new JSONObject();

        jsonObject.put("id", contentId);

        jsonObject.put("key", "");
        jsonObject.put("keyMode", "");

        // Only the inner payload is encrypted with AESUtil; RSAEncrypt.encryptPublic supplies the
        // "key" field that goes next to it.
        obj.put("data", AESUtil.aesEncrypt(jsonObject.toString()));
        obj.put("key", RSAEncrypt.encryptPublic());

        // The signature covers the exact serialized body that is posted, so obj must not change
        // between signing and sending.
        String sign = RSASignature.sign(obj.toString());

        NetWork.sendPost(obj.toString(), BaseApp.getInstance().queryEssayDetail, sign, new NetWork.NetCallBack() {
            @Override
            public void onNetFailure() {
                promptDialog.dismiss();
                ToastUtils.showLong(KnowledgeContentDetailActivity.this, "请检查您的网络");
            }

            @Override
            public void onSuccess(String response) {
                promptDialog.dismiss();
                JSONObject resultJson = JSONObject.parseObject(response);
                String code = "", msg = "";
                if (resultJson.containsKey("code")) {
                    code = resultJson.getString("code");
                }
                if (resultJson.containsKey("msg")) {
                    msg = resultJson.getString("msg");
                }

                // The code is compared as a string, so a missing "code" stays "" and ends in the
                // error toast that shows msg.
                if ("200".equals(code)) {
                    if (resultJson.containsKey("data")) {
                        JSONObject jsonObject = JSONObject.parseObject(resultJson.getString("data"));
                        // The "txt" field is rendered as HTML with no base URL, so any link inside
                        // it reaches shouldOverrideUrlLoading as written in the HTML.
                        wb_detail.loadDataWithBaseURL(null, jsonObject.getString("txt"), "text/html", "utf-8", null);
                    }
                } else {
                    ToastUtils.showLong(KnowledgeContentDetailActivity.this, msg);
                }
            }

            @Override
            public void onError(String error) {
                promptDialog.dismiss();
                ToastUtils.showLong(KnowledgeContentDetailActivity.this, "请求失败，请稍后再试！");
            }

        });
    }

    /**
     * Streams urlStr into filePath in 1 KB chunks, then posts what=0 on success or what=1 on any
     * exception to handler.
     */
    public void download(String urlStr, String filePath) {

        try {
            URL url = new URL(urlStr);
            URLConnection connection = url.openConnection();

            // The length the server reports; it is used only for the percentage below.
            int contentLength = connection.getContentLength();
            Log.e("TAG", "contentLength = " + contentLength);

            String path = Environment.getExternalStorageDirectory() + "/新媒体文件夹/";

            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdir();
            }

            byte[] bs = new byte[1024];
            int len;
            // 读取完毕或出错时都关闭所有链接
            try (InputStream is = connection.getInputStream();
                 OutputStream os = new FileOutputStream(filePath)) {
                // 开始读取
                while ((len = is.read(bs)) != -1) {
                    os.write(bs, 0, len);
                    hasRead += len;
                    // Integer percentage of the bytes read so far. For example, 512 bytes read out
                    // of 2048 gives 512*100/2048 = 25.
                    index = hasRead * 100 / contentLength;
                }
            }
            // 文件已写完并关闭后才报告成功
            Message msg = new Message();
            msg.what = 0;
            msg.obj = filePath;
            handler.sendMessage(msg);
        } catch (Exception e) {
            // Every exception, from a malformed url to a failed write, ends here and is reported
            // the same way.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The media scanner broadcast makes the new file show up in the gallery. It
                    // uses the filePath field, not msg.obj.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(filePath));
                    intent.setData(uri);
                    sendBroadcast(intent);
                    Toast.makeText(KnowledgeContentDetailActivity.this, "图片保存成功", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(KnowledgeContentDetailActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}

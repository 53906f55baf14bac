package com.netease.nim.uikitKf.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melriza.tcpnim.StandIn;
import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.imSdk.IMService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareWatchPdfActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        IMService.getInstance().stop();
        server.stop();
    }

    @Test
    public void attachmentDownloadsShowsAndIsSharedIntoACurrentSession() throws Exception {
        server = StandIn.start();
        String base = "http://127.0.0.1:" + server.getHttpPort();
        StandIn.login("zhangsan", "123456");
        JSONObject customer = server.openSession("zhangsan", "0", "110101199001011234", "客户甲", "weixin");
        HttpURLConnection confirm = (HttpURLConnection) new URL(base + "/chat/confirm").openConnection();
        confirm.setDoOutput(true);
        try (OutputStream out = confirm.getOutputStream()) {
            out.write(("nmcId=nmc001&taskId=" + customer.getString("taskId")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, confirm.getResponseCode());

        String name = System.currentTimeMillis() + ".pdf";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareWatchPdfActivity.class)
                .putExtra("url", base + "/file?id=kb-0001-guide.pdf").putExtra("ext", "pdf").putExtra("fileName", name);
        ShareWatchPdfActivity share = Robolectric.buildActivity(ShareWatchPdfActivity.class, intent).setup().get();
        FileReaderView reader = share.findViewById(R.id.documentReaderView);
        StandIn.waitFor(() -> reader.getChildCount() > 0);
        assertEquals(100, ((ProgressBar) share.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.GONE, share.findViewById(R.id.ll).getVisibility());
        byte[] pdf = Files.readAllBytes(new File("stubs/guide.pdf").toPath());
        assertArrayEquals(pdf, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "新媒体文件夹/" + name).toPath()));

        share.findViewById(R.id.pdf_share).performClick();
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView chats = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_chat);
        assertEquals(1, chats.getAdapter().getCount());
        assertEquals("客户甲", ((TextView) chats.getAdapter().getView(0, null, chats).findViewById(R.id.tv_name)).getText().toString());
        shadowOf(chats).performItemClick(0);
        StandIn.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        try (Socket im = new Socket("127.0.0.1", server.getImPort())) {
            DataOutputStream out = new DataOutputStream(im.getOutputStream());
            DataInputStream in = new DataInputStream(im.getInputStream());
            byte[] auth = ("{\"op\":\"auth\",\"token\":\"" + customer.getString("imToken") + "\",\"device\":\"t\"}").getBytes(StandardCharsets.UTF_8);
            out.writeInt(auth.length);
            out.write(auth);
            JSONObject content;
            do {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                JSONObject f = JSON.parseObject(new String(frame, StandardCharsets.UTF_8));
                content = "msg".equals(f.getString("op")) ? JSON.parseObject(f.getString("content")) : new JSONObject();
            } while (!"6".equals(content.getString("type")));
            assertEquals(name, content.getJSONObject("body").getString("name"));
            assertEquals(pdf.length, content.getJSONObject("body").getLongValue("size"));
        }
    }
}

/*
 * Opens ShareWatchPdfActivity with url, ext and fileName extras, and checks how it downloads,
 * shows and shares a PDF. The file is expected under the 新媒体文件夹 folder of external storage and is
 * shown in a FileReaderView. The share button leads to a popup listing current sessions; picking
 * one sends a type-6 file message that the customer's IM socket receives. Extra HttpServers serve
 * oversized, unsized and empty responses for the edge cases. Each test starts its own server,
 * which tearDown stops after the IM service.
 */
package com.netease.nim.uikitKf.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.imSdk.IMService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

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
        // Opens a session for a customer and then confirms its taskId for nmc001, so that it is
        // the one session the share popup should list.
        JSONObject customer = server.openSession("zhangsan", "0", "110101199001011234", "客户甲", "weixin");
        HttpURLConnection confirm = (HttpURLConnection) new URL(base + "/chat/confirm").openConnection();
        confirm.setDoOutput(true);
        try (OutputStream out = confirm.getOutputStream()) {
            out.write(("nmcId=nmc001&taskId=" + customer.getString("taskId")).getBytes(StandardCharsets.UTF_8));
        }
        // The confirm must answer 200 before sharing, or the popup would have nothing to list.
        assertEquals(200, confirm.getResponseCode());

        // A millisecond-based name keeps the saved file distinct from files left by other tests or
        // earlier runs.
        String name = System.currentTimeMillis() + ".pdf";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareWatchPdfActivity.class)
                .putExtra("url", base + "/file?id=kb-0001-guide.pdf").putExtra("ext", "pdf").putExtra("fileName", name);
        ShareWatchPdfActivity share = Robolectric.buildActivity(ShareWatchPdfActivity.class, intent).setup().get();
        FileReaderView reader = share.findViewById(R.id.documentReaderView);
        // The reader only gets a child once the file is shown. At that point the progress must
        // read 100 and the ll overlay must be gone.
        StandIn.waitFor(() -> reader.getChildCount() > 0);
        assertEquals(100, ((ProgressBar) share.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.GONE, share.findViewById(R.id.ll).getVisibility());
        byte[] pdf = Files.readAllBytes(new File("stubs/guide.pdf").toPath());
        // Byte-for-byte equal to the served stub, which shows that the whole body was written to
        // the folder under fileName.
        assertArrayEquals(pdf, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "新媒体文件夹/" + name).toPath()));

        share.findViewById(R.id.pdf_share).performClick();
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView chats = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_chat);
        // Exactly one entry: the session confirmed above.
        assertEquals(1, chats.getAdapter().getCount());
        assertEquals("客户甲", ((TextView) chats.getAdapter().getView(0, null, chats).findViewById(R.id.tv_name)).getText().toString());
        shadowOf(chats).performItemClick(0);
        StandIn.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        // Reads frames as the customer until a msg frame whose content has type 6 arrives. Frames
        // with other ops map to an empty object, so the loop skips them.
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
            // The size in the message must equal the PDF's byte length.
            assertEquals(pdf.length, content.getJSONObject("body").getLongValue("size"));
        }
    }

    /**
     * Shared opener for the later tests: builds the activity and waits until the reader shows
     * something.
     */
    private static ShareWatchPdfActivity open(String url, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareWatchPdfActivity.class)
                .putExtra("url", url).putExtra("ext", "pdf").putExtra("fileName", name);
        ShareWatchPdfActivity share = Robolectric.buildActivity(ShareWatchPdfActivity.class, intent).setup().get();
        FileReaderView reader = share.findViewById(R.id.documentReaderView);
        StandIn.waitFor(() -> reader.getChildCount() > 0);
        return share;
    }

    @Test
    public void attachmentAlreadyInTheFolderShowsAndCanBeShared() throws Exception {
        server = StandIn.start();
        StandIn.login("zhangsan", "123456");
        String name = System.currentTimeMillis() + ".pdf";
        File folder = new File(Environment.getExternalStorageDirectory(), "新媒体文件夹");
        folder.mkdirs();
        // The file is copied in under the expected name first, and the URL asks for id none, so
        // showing and sharing have to work from the saved copy.
        Files.copy(new File("stubs/guide.pdf").toPath(), new File(folder, name).toPath());
        ShareWatchPdfActivity share = open("http://127.0.0.1:" + server.getHttpPort() + "/file?id=none", name);
        share.findViewById(R.id.pdf_share).performClick();
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
    }

    @Test
    public void downloadPast21MbOrWithoutALengthUncoversTheDocument() throws Exception {
        server = StandIn.start();
        // 22,000,000 zero bytes, served below with a fixed length.
        byte[] big = new byte[22_000_000];
        byte[] pdf = Files.readAllBytes(new File("stubs/guide.pdf").toPath());
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/big", ex -> {
            // The fixed length equals the array size, so the client does see a content length for
            // this body.
            ex.sendResponseHeaders(200, big.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(big);
            }
        });
        // length 0: sent chunked, so the client sees no content length
        files.createContext("/unsized", ex -> {
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(pdf);
            }
        });
        files.start();
        try {
            String base = "http://127.0.0.1:" + files.getAddress().getPort();
            ShareWatchPdfActivity large = open(base + "/big", System.currentTimeMillis() + "big.pdf");
            // Even for this body, the bar must reach 100 and the overlay must hide once the reader
            // shows.
            assertEquals(100, ((ProgressBar) large.findViewById(R.id.progressBar)).getProgress());
            assertEquals(View.GONE, large.findViewById(R.id.ll).getVisibility());
            ShareWatchPdfActivity unsized = open(base + "/unsized", System.currentTimeMillis() + "unsized.pdf");
            // Without a length only the hidden overlay is checked; progress is not asserted.
            assertEquals(View.GONE, unsized.findViewById(R.id.ll).getVisibility());
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void emptyAnswerToTheSessionListOpensNoList() throws Exception {
        server = StandIn.start();
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            // A length of -1 sends no body at all: a 200 status with an empty answer.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        try {
            // Points the current-session query at the empty server, so the share click gets that
            // empty answer.
            NimUIKit.setNowChatQuery("http://127.0.0.1:" + empty.getAddress().getPort() + "/now");
            ShareWatchPdfActivity share = open("http://127.0.0.1:" + server.getHttpPort() + "/file?id=kb-0001-guide.pdf",
                    System.currentTimeMillis() + ".pdf");
            share.findViewById(R.id.pdf_share).performClick();
            // The share click shows a dialog. Once it is dismissed, no popup may have been opened.
            StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        } finally {
            empty.stop(0);
        }
    }
}

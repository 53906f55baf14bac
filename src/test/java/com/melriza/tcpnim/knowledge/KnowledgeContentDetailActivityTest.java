/*
 * Opens the article detail for content id "a101" and checks that its HTML is loaded into the
 * WebView with picture and attachment URLs made absolute against the server's HTTP port.
 * Long-pressing a picture, from the server or a local file, asks for confirmation, saves it under
 * a folder in external storage, and shows a success toast. Following a PDF link starts
 * ShareWatchPdfActivity with the URL and a file name.
 */
package com.melriza.tcpnim.knowledge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.melriza.tcpnim.R;
import com.melriza.tcpnim.StandIn;
import com.netease.nim.uikitKf.detail.ShareWatchPdfActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeContentDetailActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void articleShowsSavesItsPictureAndOpensItsAttachment() throws Exception {
        server = StandIn.start();
        // Base for the absolute URLs the article is expected to contain.
        String base = "http://127.0.0.1:" + server.getHttpPort();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowledgeContentDetailActivity.class).putExtra("contentId", "a101");
        KnowledgeContentDetailActivity detail = Robolectric.buildActivity(KnowledgeContentDetailActivity.class, intent).setup().get();
        WebView web = detail.findViewById(R.id.wb_detail);
        // The HTML goes through loadDataWithBaseURL once the server responds, so the wait is for
        // that call.
        StandIn.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String img = base + "/file?id=kb-0001-figure.png";
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img src=\"" + img + "\""));

        // Sets the hit test result the long-click listener reads, so the press looks like it
        // landed on this picture.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        assertEquals("是否保存图片到相册！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.kit_dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.kit_dialog_yes).performClick();
        StandIn.waitFor(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The saved name is the URL's last 17 characters. "kb-0001-figure.png" has 18, so the file
        // is "b-0001-figure.png".
        File saved = new File(Environment.getExternalStorageDirectory(), "新媒体文件夹/" + img.substring(img.length() - 17));
        assertArrayEquals(Files.readAllBytes(new File("stubs/figure.png").toPath()), Files.readAllBytes(saved.toPath()));

        // a picture with a short name: the URL's last 17 characters take in the folder before it
        String local = new File("stubs/figure.png").getAbsoluteFile().toURI().toString();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, local));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        ShadowDialog.getLatestDialog().findViewById(R.id.kit_dialog_yes).performClick();
        // The count of 2 separates this save's toast from the first one.
        StandIn.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        // Despite the 17-character cut, the local picture is expected under its bare name in the
        // same folder.
        File savedLocal = new File(Environment.getExternalStorageDirectory(), "新媒体文件夹/figure.png");
        assertArrayEquals(Files.readAllBytes(new File("stubs/figure.png").toPath()), Files.readAllBytes(savedLocal.toPath()));

        String pdf = base + "/file?id=kb-0001-guide.pdf";
        // Calls the client hook directly, as if the page had followed the PDF link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pdf);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareWatchPdfActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pdf, next.getStringExtra("url"));
        // Only the extension of the file name is checked.
        assertTrue(next.getStringExtra("fileName").endsWith(".pdf"));
    }
}

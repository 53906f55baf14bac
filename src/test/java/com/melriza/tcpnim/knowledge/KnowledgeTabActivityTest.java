/*
 * Walks a knowledge tree opened for id "n101". The root shows three entries; an empty entry only
 * toasts, folders open a level below, and back (through onKeyDown) climbs one level. A leaf starts
 * KnowledgeContentDetailActivity with its content id, and back at the root finishes the activity.
 */
package com.melriza.tcpnim.knowledge;

import static com.melriza.tcpnim.fragment.KnowledgeBaseFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melriza.tcpnim.R;
import com.melriza.tcpnim.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeTabActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void treeOpensFoldersClimbsBackInTheBranchAndOpensLeaves() throws Exception {
        server = StandIn.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowledgeTabActivity.class)
                .putExtra("knowledgeId", "n101").putExtra("knowledgeName", "常见问题");
        KnowledgeTabActivity tab = Robolectric.buildActivity(KnowledgeTabActivity.class, intent).setup().get();
        View root = tab.getWindow().getDecorView();
        RecyclerView list = tab.findViewById(R.id.list_dh);
        // The tree loads from the server, so the wait is for the three root rows.
        StandIn.waitFor(() -> rows(root, R.id.list_dh, R.id.tv_name).size() == 3);
        assertEquals(List.of("账户与安全", "支付与配送", "发票（整理中）"), rows(root, R.id.list_dh, R.id.tv_name));

        // The third entry is empty; it toasts and leaves the list unchanged.
        list.getChildAt(2).performClick();
        assertEquals("该项内容为空", ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).performClick();
        assertEquals(List.of("支付方式", "订单多久可以发货"), rows(root, R.id.list_dh, R.id.tv_name));
        list.getChildAt(0).performClick();
        assertEquals(List.of("支持哪些支付方式"), rows(root, R.id.list_dh, R.id.tv_name));

        // onKeyDown is called directly; back returns to the previous level and does not close the
        // screen.
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("支付方式", "订单多久可以发货"), rows(root, R.id.list_dh, R.id.tv_name));
        // The second entry at this level is a leaf, so it opens the detail screen instead of a new
        // level.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(tab).getNextStartedActivity();
        assertEquals(KnowledgeContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a103", detail.getStringExtra("contentId"));

        // Opening a leaf keeps the level, so one back returns to the three root rows and the next
        // one finishes.
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(3, rows(root, R.id.list_dh, R.id.tv_name).size());
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(tab.isFinishing());
    }
}

package com.melriza.tcpnim.knowledge;

import static com.melriza.tcpnim.fragment.KnowledgeBaseFragmentTest.rows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melriza.tcpnim.R;
import com.melriza.tcpnim.StandIn;
import com.melriza.mypublic.AppService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.github.prototypez.appjoint.AppJoint;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void knowledgeForACustomerShowsThatAppAndSearches() throws Exception {
        server = StandIn.start();
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AppJoint.service(AppService.class).toKnowledge(chat, "kb02");
        KnowledgeActivity k = StandIn.next(KnowledgeActivity.class);
        View root = k.getWindow().getDecorView();
        StandIn.waitFor(() -> rows(root, R.id.navi_list, R.id.tv_name).equals(List.of("售后政策"))
                && rows(root, R.id.list_essay, R.id.tv_title).equals(List.of("七天无理由退货说明")));
        assertEquals(List.of("退换货"), rows(root, R.id.list_label, R.id.name_value));

        EditText search = k.findViewById(R.id.et_search);
        search.setText("没有这篇");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.waitFor(() -> rows(root, R.id.list_essay, R.id.tv_title).isEmpty());
        k.findViewById(R.id.iv_qc).performClick();
        StandIn.waitFor(() -> rows(root, R.id.list_essay, R.id.tv_title).size() == 1);
        k.findViewById(R.id.ll_knowledge).performClick();
        assertEquals(View.VISIBLE, k.findViewById(R.id.ll_dh_bottom).getVisibility());
        assertEquals(View.GONE, k.findViewById(R.id.ll_all_bottom).getVisibility());
    }
}

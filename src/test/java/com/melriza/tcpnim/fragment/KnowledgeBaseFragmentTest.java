package com.melriza.tcpnim.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriza.tcpnim.MainActivity;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.StandIn;
import com.melriza.tcpnim.knowledge.KnowledgeTabActivity;
import com.netease.nim.uikitKf.imSdk.IMService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeBaseFragmentTest {

    private StandInServer server;

    @After
    public void tearDown() {
        IMService.getInstance().stop();
        if (server != null) {
            server.stop();
        }
    }

    /** The texts of view id in each shown row of the list. */
    public static List<String> rows(View root, int listId, int textId) {
        RecyclerView list = root.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void knowledgeTabLoadsSearchesFiltersAndSwitchesApps() throws Exception {
        server = StandIn.start();
        MainActivity main = StandIn.login("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.bottomview)).getChildAt(1).performClick();
        StandIn.waitFor(() -> main.findViewById(R.id.ll_all_bottom) != null);
        View root = main.findViewById(R.id.ll_all_bottom).getRootView();
        TextView app = root.findViewById(R.id.tv_app);
        StandIn.waitFor(() -> rows(root, R.id.navi_list, R.id.tv_name).size() == 1 && rows(root, R.id.list_essay, R.id.tv_title).size() == 3
                && rows(root, R.id.list_label, R.id.name_value).size() == 3);
        assertEquals("产品知识库", app.getText().toString());
        assertEquals(List.of("账户", "支付", "配送"), rows(root, R.id.list_label, R.id.name_value));

        EditText search = root.findViewById(R.id.et_search);
        search.setText("密码");
        root.findViewById(R.id.tv_search).performClick();
        StandIn.waitFor(() -> rows(root, R.id.list_essay, R.id.tv_title).equals(List.of("如何修改登录密码")));
        ((RecyclerView) root.findViewById(R.id.list_label)).getChildAt(1).performClick();
        StandIn.waitFor(() -> rows(root, R.id.list_essay, R.id.tv_title).equals(List.of("支持哪些支付方式")));
        assertEquals("支付", search.getText().toString());
        root.findViewById(R.id.iv_qc).performClick();
        StandIn.waitFor(() -> rows(root, R.id.list_essay, R.id.tv_title).size() == 3);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入您要搜索的内容", ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.ll_knowledge).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_dh_bottom).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_all_bottom).getVisibility());
        ((RecyclerView) root.findViewById(R.id.navi_list)).getChildAt(0).performClick();
        assertEquals(KnowledgeTabActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        app.performClick();
        ListView apps = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_app);
        shadowOf(apps).performItemClick(1);
        StandIn.waitFor(() -> rows(root, R.id.navi_list, R.id.tv_name).equals(List.of("售后政策"))
                && rows(root, R.id.list_essay, R.id.tv_title).equals(List.of("七天无理由退货说明"))
                && rows(root, R.id.list_label, R.id.name_value).equals(List.of("退换货")));
        assertEquals("售后知识库", app.getText().toString());
    }
}

/*
 * Exercises the knowledge tab against the data seeded in StandInServer. The tests cover loading an
 * app's catalogue, articles and labels, searching by text or by label, clearing the search, the
 * catalogue view, and switching apps in a popup. The second test puts an app without labels or
 * catalogue in front, to show that switching to it empties the lists instead of keeping the
 * previous app's. Lists are read through rows, which forces a layout so the RecyclerView creates
 * its children.
 */
package com.melriza.tcpnim.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeBaseFragmentTest {

    private StandInServer server;

    @After
    public void tearDown() {
        IMService.getInstance().stop();
        // server stays null if StandIn.start threw before returning it.
        if (server != null) {
            server.stop();
        }
    }

    /** The texts of view id in each shown row of the list. */
    public static List<String> rows(View root, int listId, int textId) {
        RecyclerView list = root.findViewById(listId);
        // Measuring and laying out a 1000 × 4000 px area makes the RecyclerView bind its rows
        // without a window; only rows that fit are counted.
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
        // The fragment's views exist only after the tab's transaction has run.
        StandIn.waitFor(() -> main.findViewById(R.id.ll_all_bottom) != null);
        View root = main.findViewById(R.id.ll_all_bottom).getRootView();
        TextView app = root.findViewById(R.id.tv_app);
        // The first app shows 1 catalogue entry, 3 articles and 3 labels.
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
        // Clearing the search brings back all three articles.
        StandIn.waitFor(() -> rows(root, R.id.list_essay, R.id.tv_title).size() == 3);
        // Searching with the box now empty is refused at once with a toast.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入您要搜索的内容", ShadowToast.getTextOfLatestToast());

        // Switches the bottom area from the article list to the catalogue.
        root.findViewById(R.id.ll_knowledge).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_dh_bottom).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_all_bottom).getVisibility());
        ((RecyclerView) root.findViewById(R.id.navi_list)).getChildAt(0).performClick();
        assertEquals(KnowledgeTabActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        app.performClick();
        ListView apps = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_app);
        // Item 1 is the second app in the popup.
        shadowOf(apps).performItemClick(1);
        StandIn.waitFor(() -> rows(root, R.id.navi_list, R.id.tv_name).equals(List.of("售后政策"))
                && rows(root, R.id.list_essay, R.id.tv_title).equals(List.of("七天无理由退货说明"))
                && rows(root, R.id.list_label, R.id.name_value).equals(List.of("退换货")));
        assertEquals("售后知识库", app.getText().toString());
    }

    /** An app answered with no labels (none at all, then an empty list) and no catalogue shows none, not the last app's. */
    @Test
    public void appWithoutLabelsOrCatalogueShowsNone() throws Exception {
        server = StandIn.start();
        JSONObject bare = new JSONObject();
        bare.put("app_name", "新建知识库");
        bare.put("kbs_custid", "kb00");
        Field seed = StandInServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        synchronized (server) {
            ((JSONObject) seed.get(server)).getJSONArray("apps").add(0, bare);
        }
        MainActivity main = StandIn.login("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.bottomview)).getChildAt(1).performClick();
        StandIn.waitFor(() -> main.findViewById(R.id.ll_all_bottom) != null);
        View root = main.findViewById(R.id.ll_all_bottom).getRootView();
        Fragment tab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof KnowledgeBaseFragment).findFirst().get();
        // the lists the answers were read into tell when they have come
        StandIn.waitFor(() -> field(tab, "labelList") != null && field(tab, "navIdList") != null);
        // The first app's labels are missing entirely, and the list shows none.
        assertEquals(List.of(), rows(root, R.id.list_label, R.id.name_value));

        // Switching to the original app fills the lists, so the next switch must empty them rather
        // than keep them.
        pickApp(root, 1);
        StandIn.waitFor(() -> rows(root, R.id.navi_list, R.id.tv_name).size() == 1 && rows(root, R.id.list_label, R.id.name_value).size() == 3);
        synchronized (server) {
            // Now the labels exist but are empty, the second case under test.
            bare.put("labels", new JSONArray());
        }
        pickApp(root, 0);
        StandIn.waitFor(() -> ((List<?>) field(tab, "labelList")).isEmpty() && ((List<?>) field(tab, "navIdList")).isEmpty());
        assertEquals(List.of(), rows(root, R.id.list_label, R.id.name_value));
        assertEquals(List.of(), rows(root, R.id.navi_list, R.id.tv_name));
    }

    private static void pickApp(View root, int i) {
        root.findViewById(R.id.tv_app).performClick();
        ListView apps = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_app);
        shadowOf(apps).performItemClick(i);
    }

    /**
     * Reads a private field that the fragment declares by name, so renaming that field breaks
     * these waits.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Two tests. The first opens the knowledge screen through AppJoint's AppService.toKnowledge for id
 * "kb02", waits for its navigation, article and label lists, and then searches for something with
 * no match and clears the search. The second checks that MultiLayoutRecyclerAdapter creates the
 * right view type for a footer that moves into a removed header's position. rows, borrowed from
 * KnowledgeBaseFragmentTest, returns each row's text for a list under a root view.
 */
package com.melriza.tcpnim.knowledge;

import static com.melriza.tcpnim.fragment.KnowledgeBaseFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melriza.tcpnim.R;
import com.melriza.tcpnim.StandIn;
import com.melriza.tcpnim.adapter.MultiLayoutRecyclerAdapter;
import com.melriza.tcpnim.adapter.MultiLayoutViewHolder;
import com.melriza.mypublic.AppService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.github.prototypez.appjoint.AppJoint;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        // The adapter test never starts a server, so server can be null here.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void knowledgeForACustomerShowsThatAppAndSearches() throws Exception {
        server = StandIn.start();
        // A plain set-up Activity acts as the caller that toKnowledge starts from.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AppJoint.service(AppService.class).toKnowledge(chat, "kb02");
        KnowledgeActivity k = StandIn.next(KnowledgeActivity.class);
        View root = k.getWindow().getDecorView();
        // Both lists load on their own schedule, so the wait covers the navigation and the article
        // list together.
        StandIn.waitFor(() -> rows(root, R.id.navi_list, R.id.tv_name).equals(List.of("售后政策"))
                && rows(root, R.id.list_essay, R.id.tv_title).equals(List.of("七天无理由退货说明")));
        assertEquals(List.of("退换货"), rows(root, R.id.list_label, R.id.name_value));

        EditText search = k.findViewById(R.id.et_search);
        search.setText("没有这篇");
        // The search runs on the IME search action, not on text changes.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.waitFor(() -> rows(root, R.id.list_essay, R.id.tv_title).isEmpty());
        // iv_qc clears the search, which brings back the single article.
        k.findViewById(R.id.iv_qc).performClick();
        StandIn.waitFor(() -> rows(root, R.id.list_essay, R.id.tv_title).size() == 1);
        // Switching to the knowledge tab shows its bottom bar and hides the "all" bar.
        k.findViewById(R.id.ll_knowledge).performClick();
        assertEquals(View.VISIBLE, k.findViewById(R.id.ll_dh_bottom).getVisibility());
        assertEquals(View.GONE, k.findViewById(R.id.ll_all_bottom).getVisibility());
    }

    @Test
    public void listAdapterMakesTheFooterThatTakesARemovedHeadersPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The anonymous subclass binds nothing; only view creation is under test.
        MultiLayoutRecyclerAdapter<String> adapter = new MultiLayoutRecyclerAdapter<String>(R.layout.view_essay, activity, new ArrayList<>()) {
            @Override
            public void onBindBodyView(MultiLayoutViewHolder holder, String data, int position) {
            }
        };
        adapter.addHeaderView(R.layout.view_essay);
        adapter.addHeaderView(R.layout.view_navi);
        adapter.addHeaderView(R.layout.view_label);
        // Asks for the type of each header position while all three headers are present, so those
        // types exist before the removal.
        for (int i = 0; i < 3; i++) {
            adapter.getItemViewType(i);
        }
        adapter.removeHeaderView(R.layout.view_label);
        adapter.addFooterView(R.layout.view_history);
        // After the label header is removed and a footer is added, position 2 is the footer. The
        // holder made for its type must contain name_value.
        MultiLayoutViewHolder footer = adapter.onCreateViewHolder(new RecyclerView(activity), adapter.getItemViewType(2));
        assertNotNull(footer.itemView.findViewById(R.id.name_value));
    }
}

/*
 * Logs in, stores six messages for two customers, opens the search screen from the history tab,
 * and checks text hits grouped by sender and count. It also checks opening a hit, the empty and
 * cleared states, and the picture and file shortcut screens. The groups helper turns an
 * ExpandableListView into a set of "name count" strings, so group order does not matter.
 */
package com.melriza.tcpnim.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriza.tcpnim.MainActivity;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.StandIn;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.historyMessage.HistoryChatActivity;
import com.netease.nim.uikitKf.imSdk.IMService;
import com.netease.nim.uikitKf.roomdao.IMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {
    /**
     * Customer ids used as session ids; a message sent by "1001" in one of these sessions comes
     * from the agent's side.
     */
    private static final String A = "c00000000000000001", B = "c00000000000000002";
    private StandInServer server;

    @After
    public void tearDown() {
        IMService.getInstance().stop();
        server.stop();
    }

    @Test
    public void searchesTextListsPicturesAndFiles() throws Exception {
        server = StandIn.start();
        MainActivity main = StandIn.login("zhangsan", "123456");
        // Type "0" carries a msg body; types "1" and "6" carry a name and url. The picture and
        // file screens later count "1" and "6" respectively.
        StandIn.storeMessage(A, A, "王女士", "0", "{\"msg\":\"我想退货\"}");
        StandIn.storeMessage(A, "1001", "王女士", "0", "{\"msg\":\"可以退货\"}");
        StandIn.storeMessage(A, A, "王女士", "1", "{\"name\":\"a.png\",\"url\":\"file?id=f1\"}");
        StandIn.storeMessage(B, B, "李先生", "0", "{\"msg\":\"退货运费谁出\"}");
        StandIn.storeMessage(B, B, "李先生", "1", "{\"name\":\"b.png\",\"url\":\"file?id=f2\"}");
        StandIn.storeMessage(B, "1001", "李先生", "6", "{\"name\":\"c.pdf\",\"url\":\"file?id=f3\",\"ext\":\"pdf\"}");

        main.findViewById(R.id.ll_lshh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_search).performClick();
        SearchListActivity search = StandIn.next(SearchListActivity.class);
        EditText box = search.findViewById(R.id.list_search_et);
        ExpandableListView results = search.findViewById(R.id.ex_listView);
        box.setText("退货");
        // Three text hits: one from each customer, and the agent's reply in A's session grouped
        // under the agent's display name. Hits are grouped by sender, not by session.
        assertEquals(new HashSet<>(Arrays.asList("王女士 1", "张三 1", "李先生 1")), groups(results));
        ExpandableListAdapter hits = results.getExpandableListAdapter();
        // Group order is not fixed, so the customer's group is found by the nickname of its first
        // child.
        for (int g = 0; g < hits.getGroupCount(); g++) {
            if ("李先生".equals(((IMessage) hits.getChild(g, 0)).getNickName())) {
                hits.getChildView(g, 0, true, null, results).findViewById(R.id.ll).performClick();
            }
        }
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(HistoryChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("{\"msg\":\"退货运费谁出\"}", opened.getStringExtra("body"));
        // Opening a hit also sets NimUIKit's session id to that customer.
        assertEquals(B, NimUIKit.getSessionId());

        // A query with no hits hides both the results and the top section.
        box.setText("换货");
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.ll_top).getVisibility());
        // An empty query brings back the top section, while the results stay hidden.
        box.setText("");
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_top).getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        // Shortcut 0 opens the picture list and shortcut 1 the file list.
        RecyclerView shortcuts = search.findViewById(R.id.import_list);
        shortcuts.getChildAt(0).performClick();
        Activity pictures = StandIn.next(SearchPicListActivity.class);
        assertEquals("历史图片", ((TextView) pictures.findViewById(R.id.title)).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("王女士 1", "李先生 1")), groups(pictures.findViewById(R.id.ex_listView)));
        shortcuts.getChildAt(1).performClick();
        Activity files = StandIn.next(SearchFileListActivity.class);
        assertEquals("历史文件", ((TextView) files.findViewById(R.id.title)).getText().toString());
        // The PDF was sent by "1001", so it is grouped under the agent's display name.
        assertEquals(new HashSet<>(Arrays.asList("张三 1")), groups(files.findViewById(R.id.ex_listView)));
    }

    /** Each group as the screen shows it: sender name and hit count. */
    private static Set<String> groups(ExpandableListView list) {
        Set<String> shown = new HashSet<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View group = adapter.getGroupView(g, false, null, list);
            shown.add(((TextView) group.findViewById(R.id.tv_name)).getText() + " " + ((TextView) group.findViewById(R.id.tv_count)).getText());
        }
        return shown;
    }
}

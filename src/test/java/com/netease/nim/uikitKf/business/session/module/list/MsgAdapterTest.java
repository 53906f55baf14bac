/*
 * Writes stored messages through NimDemo's iMessageDao, opens HistoryChatActivity, and checks what
 * MsgAdapter renders for each message kind. Each row carries hisChatId as account "kf1001"
 * followed by the customer id, matching the account and session that each test sets first. The
 * first test scans the whole decor view tree for shown texts and thumbnails. The second binds a
 * single view holder to successive rows, to check that each bind replaces what the previous row
 * left behind. The tall screen qualifier lets all rows be laid out at once.
 */
package com.netease.nim.uikitKf.business.session.module.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikitKf.NimDemo;
import com.netease.nim.uikitKf.R;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.historyMessage.HistoryChatActivity;
import com.netease.nim.uikitKf.roomdao.IMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The message list shows one message of each kind through its view holder (the history screen's stored messages). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MsgAdapterTest {

    /**
     * Customer id used as the session id, as the sender of every row, and as the tail of
     * hisChatId.
     */
    private static final String CUSTOMER = "310101199203040011";

    @Test
    public void showsEachKindThroughItsViewHolder() {
        NimUIKit.setAccount("kf1001");
        NimUIKit.setFromUserId("1001");
        NimUIKit.setSessionId(CUSTOMER);
        NimUIKit.setSessionNickname("顾客A");
        // Category 1 with type 0 is a plain text. Type 100 carries a nested answer JSON as its msg
        // string, escaped twice; its Content is joined with |@relative@| separators, and the test
        // expects the parts after the first separator as separate shown lines.
        row("1", "0", "{\"msg\":\"你好，在吗\"}");
        row("1", "100", "{\"msg\":\"{\\\"Type\\\":\\\"Knowledge\\\",\\\"Knowledge\\\":{\\\"Content\\\":"
                + "\\\"账户|@relative@|如何修改登录密码|@relative@|忘记密码怎么办\\\"}}\"}");
        // The image and the video both carry w and h, and they account for the two shown
        // thumbnails asserted below.
        row("1", "1", "{\"url\":\"file?id=p.png\",\"name\":\"p.png\",\"w\":40,\"h\":30,\"ext\":\"png\",\"md5\":\"a\"}");
        row("1", "3", "{\"url\":\"file?id=v.mp4\",\"w\":40,\"h\":30,\"ext\":\"mp4\",\"md5\":\"b\",\"dur\":3000,\"size\":2048}");
        row("1", "6", "{\"name\":\"guide.pdf\",\"url\":\"file?id=guide.pdf\",\"ext\":\"pdf\",\"md5\":\"c\",\"size\":2048}");
        // A category 0 row with type 3 is a notice whose text sits in body.msg. Unlike the
        // category 1 video above, it is expected to show that text.
        row("0", "3", "{\"body\":{\"msg\":\"客户已结束会话\"}}");

        HistoryChatActivity activity = Robolectric.buildActivity(HistoryChatActivity.class).setup().get();
        // Gives the main looper 200 ms for the list to load and bind before the tree is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        RecyclerView list = null;
        List<String> texts = new ArrayList<>();
        int thumbnails = 0;
        // A single pass picks out the RecyclerView, the text of every shown TextView, and shown
        // thumbnail ImageViews identified by their id.
        for (View v : views) {
            if (v instanceof RecyclerView) {
                list = (RecyclerView) v;
            } else if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            } else if (v instanceof ImageView && v.getId() == R.id.message_item_thumb_thumbnail && v.isShown()) {
                thumbnails++;
            }
        }
        assertTrue(list.getAdapter() instanceof MsgAdapter);
        // Matches the six rows written above.
        assertEquals(6, ((MsgAdapter) list.getAdapter()).getDataSize());
        assertTrue(texts.toString(), texts.contains("你好，在吗"));
        assertTrue(texts.toString(), texts.contains("如何修改登录密码") && texts.contains("忘记密码怎么办"));
        assertEquals(2, thumbnails);
        assertTrue(texts.toString(), texts.contains("▶ 视频"));
        assertTrue(texts.toString(), texts.contains("guide.pdf"));
        assertTrue(texts.toString(), texts.contains("客户已结束会话"));
    }

    @Test
    public void answerRowsShowTheirOwnContent() {
        NimUIKit.setAccount("kf1001");
        NimUIKit.setFromUserId("1001");
        NimUIKit.setSessionId(CUSTOMER);
        NimUIKit.setSessionNickname("顾客A");
        robot("{\"Type\":\"Knowledge\",\"Knowledge\":{\"Content\":\"账户|@link@|修改密码|@link_page@|PwdActivity\"}}");
        robot("{\"Type\":\"Recommend\",\"Recommends\":[{\"Title\":\"忘记密码怎么办\"}]}");
        robot("{\"Type\":\"Knowledge\",\"Knowledge\":{\"Content\":\"<p>提取比例 50%，见 #3 条</p>\"}}");
        robot("{\"Type\":\"Text\",\"Text\":{\"AnswerSource\":\"KB\",\"Content\":\"请选择您要办理的业务【】\"}}");

        HistoryChatActivity activity = Robolectric.buildActivity(HistoryChatActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView list = activity.findViewById(R.id.messageListView);
        MsgAdapter adapter = (MsgAdapter) list.getAdapter();
        // Data rows begin after any header views, so every position is offset by the header count.
        int first = adapter.getHeaderLayoutCount();
        // a holder that showed the link list, bound again to the recommendation: its item opens no page
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, first + 1);
        ListView items = holder.itemView.findViewById(R.id.listView);
        // Clicks the first list item. No started activity means that the link page from the first
        // row's |@link_page@| part did not survive the rebind.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the HTML answer reaches the web view as it is
        adapter.bindViewHolder(holder, first + 2);
        WebView web = holder.itemView.findViewById(R.id.nim_message_item_wv_body);
        // The % and # characters must reach loadDataWithBaseURL unchanged.
        assertEquals("<p>提取比例 50%，见 #3 条</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // an answer ending in an empty 【】 shows its text
        adapter.bindViewHolder(holder, first + 3);
        TextView text = holder.itemView.findViewById(R.id.nim_message_item_text_body);
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("请选择您要办理的业务"));
    }

    /**
     * Wraps an answer JSON as the msg string of a category 1, type 100 row, and lets fastjson do
     * the escaping.
     */
    private static void robot(String json) {
        com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
        body.put("msg", json);
        row("1", "100", body.toJSONString());
    }

    /**
     * Never reset, so msgid values stay distinct across both tests.
     */
    private static int seq;

    private static void row(String category, String type, String body) {
        IMessage m = new IMessage();
        m.setCategory(category);
        m.setType(type);
        m.setBody(body);
        m.setFrom(CUSTOMER);
        // The first row gets m1 and sendtime 1700000060, the second m2 and 1700000120, so sendtime
        // rises in the order the rows are written.
        m.setMsgid("m" + (++seq));
        m.setSendtime(String.valueOf(1700000000 + seq * 60));
        m.setHisChatId("kf1001" + CUSTOMER);
        NimDemo.getNimDemo().iMessageDao.addImg(m);
    }

    /**
     * Pre-order walk that adds every view, groups included, so the scan sees the RecyclerView
     * itself as well as its children.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}

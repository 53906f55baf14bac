/*
 * Tests the stored-chat screen as the host app reaches it: seeded history opened from
 * MainActivity, search within one chat, voice-to-text on a stored audio row, and failure toasts on
 * sends. Each test starts a local server, logs an agent in, and marks the customer's session ended
 * through StandIn.endedSession before the history is read. StandIn.next is used to get the
 * activity that each click opens. tearDown stops IMService before stopping the server.
 */
package com.netease.nim.uikitKf.historyMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriza.tcpnim.MainActivity;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.StandIn;
import com.alibaba.fastjson.JSONObject;
import com.melriza.tcpnim.search.SearchListActivity;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.business.session.module.Container;
import com.netease.nim.uikitKf.business.session.module.ModuleProxy;
import com.netease.nim.uikitKf.imSdk.IMService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryChatActivityTest {
    /**
     * Assigned inside each test, and tearDown relies on it.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        IMService.getInstance().stop();
        server.stop();
    }

    @Test
    public void showsStoredChatSearchesItAndOpensAtTheHit() throws Exception {
        server = StandIn.start();
        MainActivity main = StandIn.login("zhangsan", "123456");
        String customer = "c00000000000000001";
        StandIn.endedSession(customer);
        // Twenty texts that alternate by the parity of i: even i comes from the customer, odd i
        // from 1001. Only i = 5 holds the searched text, so the hit sits at position 5.
        for (int i = 0; i < 20; i++) {
            StandIn.storeMessage(customer, i % 2 == 0 ? customer : "1001", "王女士", "0", "{\"msg\":\"" + (i == 5 ? "订单号是12345" : "消息" + i) + "\"}");
        }
        // Then an image, a PDF and a final text follow, at positions 20, 21 and 22.
        StandIn.storeMessage(customer, "1001", "王女士", "1", "{\"name\":\"a.png\",\"url\":\"file?id=f1\",\"ext\":\"png\",\"md5\":\"m\",\"size\":10,\"w\":40,\"h\":30}");
        StandIn.storeMessage(customer, customer, "王女士", "6", "{\"name\":\"b.pdf\",\"url\":\"file?id=f2\",\"ext\":\"pdf\",\"md5\":\"m\",\"size\":2048}");
        StandIn.storeMessage(customer, customer, "王女士", "0", "{\"msg\":\"谢谢\"}");
        // A second customer's matching text, which the in-chat search must leave out.
        StandIn.storeMessage("c00000000000000002", "c00000000000000002", "王女士", "0", "{\"msg\":\"订单号是67890\"}");

        main.findViewById(R.id.ll_lshh).performClick();
        // idle runs the posted work, so the history list is bound before its first row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) main.findViewById(R.id.srv_hischat)).getChildAt(0).findViewById(R.id.ll_item).performClick();
        HistoryChatActivity history = StandIn.next(HistoryChatActivity.class);
        assertEquals("王女士", ((TextView) history.findViewById(R.id.title)).getText().toString());
        RecyclerView list = history.findViewById(R.id.messageListView);
        // the whole chat, oldest first, each message by its kind; the newest in view
        assertEquals(23, list.getAdapter().getItemCount());
        assertEquals("谢谢", ((TextView) row(list, 22).findViewById(R.id.nim_message_item_text_body)).getText().toString());
        assertEquals("b.pdf", ((TextView) row(list, 21).findViewById(R.id.message_item_unsupport_title)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 20).findViewById(R.id.message_item_thumb_thumbnail).getVisibility());

        // search in this chat only, then open the hit
        history.findViewById(R.id.search).performClick();
        SearchListActivity search = StandIn.next(SearchListActivity.class);
        ((EditText) search.findViewById(R.id.list_search_et)).setText("订单号");
        ExpandableListView hits = search.findViewById(R.id.ex_listView);
        // One group holding one child: only this chat's match, not the other customer's.
        assertEquals(1, hits.getExpandableListAdapter().getGroupCount());
        assertEquals(1, hits.getExpandableListAdapter().getChildrenCount(0));
        hits.getExpandableListAdapter().getChildView(0, 0, true, null, hits).findViewById(R.id.ll).performClick();
        RecyclerView atHit = StandIn.next(HistoryChatActivity.class).findViewById(R.id.messageListView);
        LinearLayoutManager layout = (LinearLayoutManager) atHit.getLayoutManager();
        // Position 5 must be fully on screen in the list reopened at the hit.
        assertTrue(layout.findFirstCompletelyVisibleItemPosition() <= 5 && layout.findLastCompletelyVisibleItemPosition() >= 5);
        assertEquals("订单号是12345", ((TextView) row(atHit, 5).findViewById(R.id.nim_message_item_text_body)).getText().toString());
    }

    @Test
    public void voiceToTextOnAStoredAudioShowsItsWords() throws Exception {
        server = StandIn.start();
        StandIn.login("zhangsan", "123456");
        String customer = "c00000000000000001";
        server.openSession("zhangsan", "0", customer, "王女士", "weixin");
        // The customer sends a 3-byte voice file lasting 3000 ms. Its body is then stored as a
        // type-2 row, whose text the test expects to see after conversion.
        JSONObject voice = server.customerSendFile(customer, "voice.mp3", new byte[]{1, 2, 3}, 3000L, "我想查一下物流");
        StandIn.endedSession(customer);
        StandIn.storeMessage(customer, customer, "王女士", "2", voice.getString("body"));
        NimUIKit.setSessionId(customer);
        HistoryChatActivity history = Robolectric.buildActivity(HistoryChatActivity.class).setup().get();
        // the panel in a host that takes long presses (the history screen turns them off)
        ModuleProxy host = new ModuleProxy() {
            public boolean sendMessage(IMMessage msg, File file, String datas) {
                return false;
            }

            public void onInputPanelExpand() {
            }

            public void shouldCollapseInputPanel() {
            }

            public boolean isLongClickEnabled() {
                return true;
            }

            public void onItemFooterClick(IMMessage message) {
            }
        };
        // Building the panel over the activity's decor view with this host binds the list with
        // long presses turned on.
        new HistoryMessageListPanelEx(history, "nickName", new Container(history, customer, SessionTypeEnum.P2P, host, true),
                history.getWindow().getDecorView(), null, false, false, "");
        RecyclerView list = history.findViewById(R.id.messageListView);
        shadowOf(Looper.getMainLooper()).idle();
        row(list, 0).findViewById(R.id.message_item_content).performLongClick();
        ArrayList<View> found = new ArrayList<>();
        // Finds the menu entry by its text in the latest dialog, then clicks the first match.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "转文字", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        StandIn.waitFor(() -> "我想查一下物流".equals(((TextView) row(list, 0).findViewById(R.id.message_item_audio_text)).getText().toString()));
    }

    @Test
    public void sendsThatFailOnTheNetworkSaySo() throws Exception {
        server = StandIn.start();
        StandIn.login("zhangsan", "123456");
        String customer = "c00000000000000001";
        StandIn.endedSession(customer);
        NimUIKit.setSessionId(customer);
        HistoryChatActivity history = Robolectric.buildActivity(HistoryChatActivity.class).setup().get();
        File png = new File(history.getCacheDir(), "pick.png");
        Files.copy(new File("stubs/figure.png").toPath(), png.toPath());
        // Only the send URL is pointed at StandIn.closedAddress at first, so the image's upload
        // still goes to the server and its send is what fails.
        String closed = StandIn.closedAddress();
        NimUIKit.setSendUrl(closed + "/send");
        // the text, then the picture's send after its upload
        history.sendMessage(MessageBuilder.createTextMessage(customer, SessionTypeEnum.P2P, "你好"), null, "");
        StandIn.waitFor(() -> "请求失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        // Reset so that each wait only sees the toast produced by its own send.
        ShadowToast.reset();
        history.sendMessage(MessageBuilder.createImageMessage(customer, SessionTypeEnum.P2P, png, "pick.png"), png, "");
        StandIn.waitFor(() -> "请求失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // the picture's upload
        NimUIKit.setUploadFileUrl(closed + "/upload");
        history.sendMessage(MessageBuilder.createImageMessage(customer, SessionTypeEnum.P2P, png, "pick.png"), png, "");
        StandIn.waitFor(() -> "请求失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        // None of the failed sends leaves a row in the list.
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.messageListView)).getAdapter().getItemCount());
    }

    /**
     * Only valid for positions that have a bound holder. For any other position,
     * findViewHolderForAdapterPosition returns null and this line throws.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}

/*
 * Follows an ended session through the history list. After login it stores a session row and two
 * messages through StandIn, then opens the history tab and checks the row's name, last-message
 * text, time and platform icon. It then opens HistoryChatActivity from the row and finally deletes
 * the row, which must remove the session and its messages and show the empty view.
 */
package com.melriza.tcpnim.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.MainActivity;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.StandIn;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.historyMessage.HistoryChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.netease.nim.uikitKf.imSdk.IMService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryChatFragmentTest {
    private StandInServer server;

    @After
    public void tearDown() {
        IMService.getInstance().stop();
        server.stop();
    }

    @Test
    public void listsEndedSessionOpensItAndDeletesIt() throws Exception {
        server = StandIn.start();
        MainActivity main = StandIn.login("zhangsan", "123456");
        // an ended session of agent 1001 and its messages, keyed as NowChatFragment and MyImActivity store them
        String customer = "c00000000000000001";
        StandIn.endedSession(customer);
        // The same key that storeMessage uses for the messages.
        String key = NimUIKit.getAccount() + customer;
        // A customer text message first (its 18-character sender gets the session nickname), then
        // an image message from agent 1001, which becomes the last message.
        StandIn.storeMessage(customer, customer, "王女士", "0", "{\"msg\":\"我想退货\"}");
        StandIn.storeMessage(customer, "1001", "王女士", "1", "{\"name\":\"a.png\",\"url\":\"file?id=f1\",\"ext\":\"png\",\"md5\":\"m\"}");

        main.findViewById(R.id.ll_lshh).performClick();
        // Lets the tab's transaction and the list's layout run before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.srv_hischat)).getChildAt(0);
        assertEquals("王女士", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        // The last message is the image, so the row shows "[图片]" rather than text.
        assertEquals("[图片]", ((TextView) row.findViewById(R.id.txt_lastmsg)).getText().toString());
        assertEquals("2023-11-15", ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
        // platformId "weixin" selects this icon.
        assertEquals(R.mipmap.icon_weixin, shadowOf(row.findViewById(R.id.img_icon).getBackground()).getCreatedFromResId());

        row.findViewById(R.id.ll_item).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryChatActivity.class.getName(), opened.getComponent().getClassName());
        // Opening the row also sets the session nickname for the chat screen.
        assertEquals("王女士", NimUIKit.getSessionNickname());

        row.findViewById(R.id.txt_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete removes the messages under the key as well as the session row.
        assertTrue(BaseApp.getInstance().iMessageDao.queryImg(key).isEmpty());
        assertTrue(BaseApp.getInstance().hisChatDao.queryChat().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_noHisData).getVisibility());
    }
}

package com.melriza.tcpnim.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.MainActivity;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.StandIn;
import com.melriza.tcpnim.util.StoreUtils;
import com.netease.nim.uikitKf.NimDemo;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.imSdk.IMService;
import com.netease.nim.uikitKf.roomdao.HisChat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NowChatFragmentTest {
    private static final String A = "330100199001010011", B = "330100199001010022", C = "330100199001010033";
    private StandInServer server;
    private MainActivity main;

    @After
    public void tearDown() {
        IMService.getInstance().stop();
        server.stop();
    }

    /** Job 7: the list loads, then stays live over the IM connection. */
    @Test
    public void listLoadsAndFollowsTheImConnection() throws Exception {
        server = StandIn.start();
        server.openSession("zhangsan", "2", B, "客户乙", "iosnew");
        main = StandIn.login("zhangsan", "123456");
        StandIn.waitFor(() -> rows() == 1 && text(0, R.id.txt_name) != null);
        assertEquals("客户乙", text(0, R.id.txt_name));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.img_new).getVisibility());
        assertEquals("您有一条新的视频会话", text(0, R.id.txt_lastmsg));

        int tones = ShadowToneGenerator.getPlayedTones().size();
        server.openSession("zhangsan", "0", A, "客户甲", "weixin");
        StandIn.waitFor(() -> rows() == 2 && "客户甲".equals(text(0, R.id.txt_name)));
        assertEquals(tones + 1, ShadowToneGenerator.getPlayedTones().size());
        accept(0);
        StandIn.waitFor(() -> rows() == 2 && row(1) != null && row(1).findViewById(R.id.img_new).getVisibility() == View.GONE);
        // reloads keep one observer, so each message counts once; the ongoing session is no history
        chatFragment().getNowFragment();
        chatFragment().getNowFragment();
        idle(1000);
        assertTrue(BaseApp.getInstance().hisChatDao.queryHisChat(StoreUtils.getStringData("userId")).isEmpty());

        server.customerSend(A, "在吗");
        server.customerSend(A, "订单没到");
        StandIn.waitFor(() -> "订单没到".equals(text(0, R.id.txt_lastmsg)));
        idle(500);
        assertEquals("客户甲", text(0, R.id.txt_name));
        assertEquals("2", text(0, R.id.txt_wdxx));
        assertEquals(2, NimDemo.getNimDemo().iMessageDao.queryNormalImg(NimUIKit.getAccount() + A).size());

        server.endSession(A);
        StandIn.waitFor(() -> rows() == 1);
        List<HisChat> his = BaseApp.getInstance().hisChatDao.queryHisChat(StoreUtils.getStringData("userId"));
        assertEquals(1, his.size());
        assertEquals("客户甲", his.get(0).getNickName());
    }

    private ChatFragment chatFragment() {
        return (ChatFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    /** Taps the pending row and confirms. */
    private void accept(int i) {
        row(i).findViewById(R.id.ll_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.kit_dialog_yes).performClick();
    }

    private RecyclerView list() {
        return main.findViewById(R.id.srv_dqhh);
    }

    private int rows() {
        return list().getAdapter().getItemCount();
    }

    private View row(int i) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder h = list().findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    private String text(int i, int id) {
        View row = row(i);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
    }
}

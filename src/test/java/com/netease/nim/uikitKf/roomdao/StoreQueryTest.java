/*
 * Fills the message store with seven rows over two chats and the chat store with three chats, then
 * checks each search and history query against them. The exact counts assume that both shared
 * BaseApp stores start empty, and the later checks see the earlier deletions.
 */
package com.netease.nim.uikitKf.roomdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melriza.tcpnim.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The store's search and history queries, called as the search and history screens call them. */
@RunWith(RobolectricTestRunner.class)
public class StoreQueryTest {
    private static final String A = "kf1001" + "c00000000000000001", B = "kf1001" + "c00000000000000002";

    @Test
    public void searchAndHistoryQueries() {
        IMessageDao dao = BaseApp.getInstance().iMessageDao;
        // The keyword appears in three chat texts, which have category "1", and in one category
        // "0" notice; every keyword query below must leave the notice out.
        add(dao, A, "客户甲", "0", "1", "我想退货");
        add(dao, A, "张三", "0", "1", "可以退货");
        add(dao, A, "客户甲", "1", "1", null);
        add(dao, A, "系统", "0", "0", "退货通知");
        add(dao, A, "客户甲", "6", "1", null);
        add(dao, B, "客户乙", "0", "1", "退货运费");
        add(dao, B, "客户乙", "1", "1", null);

        // keyword, all chats or one: chat text only (no notices), newest first
        assertEquals(Arrays.asList("退货运费", "可以退货", "我想退货"), contents(dao.queryTextImg("退货")));
        // The expected order is the reverse of the adds: B's row, added last, leads the all-chats
        // list above, and A's second text comes before its first.
        assertEquals(Arrays.asList("可以退货", "我想退货"), contents(dao.queryTextImg("退货", A)));
        assertEquals(new HashSet<>(Arrays.asList(A, B)), new HashSet<>(dao.queryTextImgHisChatId("退货")));
        // This is a list compare, so although A has two matching rows its id must come back once;
        // the set compares around it check neither order nor repeats.
        assertEquals(Arrays.asList(A), dao.queryTextImgHisChatId("退货", A));
        assertEquals(new HashSet<>(Arrays.asList("客户甲", "张三", "客户乙")), new HashSet<>(dao.queryTextImgNickName("退货")));
        assertEquals(new HashSet<>(Arrays.asList("客户甲", "张三")), new HashSet<>(dao.queryTextImgNickName("退货", A)));
        assertTrue(dao.queryTextImg("换货").isEmpty());
        // message type "1" pictures / "6" files, all chats or one
        assertEquals(2, dao.queryPicImg("1").size());
        assertEquals(B, dao.queryPicImg("1", B).get(0).getHisChatId());
        assertEquals(new HashSet<>(Arrays.asList("客户甲", "客户乙")), new HashSet<>(dao.queryImgNickName("1")));
        assertEquals(Arrays.asList("客户甲"), dao.queryImgNickName("6", A));
        assertTrue(dao.queryPicImg("6", B).isEmpty());
        // history: a chat's rows newest first; its last chat message; deleting a chat's rows
        assertEquals(5, dao.queryImg(A).size());
        // The type "6" row is A's last add, so it leads, and a file row counts as a chat message
        // here.
        assertEquals("6", dao.queryNormalImg(A).get(0).getType());
        dao.deleteImg(A);
        assertTrue(dao.queryImg(A).isEmpty());
        assertEquals(2, dao.queryImg(B).size());

        HisChatDao chats = BaseApp.getInstance().hisChatDao;
        chat(chats, "1001c00000000000000001", "1001", "true");
        chat(chats, "1001c00000000000000002", "1001", "false");
        chat(chats, "1002c00000000000000003", "1002", "true");
        // Only the 1001 chat marked "true" comes back, so the query needs both the org id and the
        // flag to match.
        List<HisChat> ended = chats.queryHisChat("1001");
        assertEquals(1, ended.size());
        assertEquals("1001c00000000000000001", ended.get(0).getUserId());
        chats.deleteChat("1001c00000000000000001");
        assertTrue(chats.queryHisChat("1001").isEmpty());
        // Both remaining chats come back, whatever their org id or flag.
        assertEquals(2, chats.queryChat().size());
    }

    private static void add(IMessageDao dao, String hisChatId, String nickName, String type, String category, String text) {
        IMessage m = new IMessage();
        m.setHisChatId(hisChatId);
        m.setNickName(nickName);
        m.setType(type);
        m.setCategory(category);
        m.setMsgContent(text);
        dao.addImg(m);
    }

    private static void chat(HisChatDao dao, String userId, String orgUserId, String isHistory) {
        HisChat c = new HisChat();
        c.setUserId(userId);
        c.setOrgUserId(orgUserId);
        c.setIsHistory(isHistory);
        dao.addChat(c);
    }

    private static List<String> contents(List<IMessage> list) {
        // Keeps the query's order, so the list compares above also test the ordering.
        return Arrays.asList(list.stream().map(IMessage::getMsgContent).toArray(String[]::new));
    }
}

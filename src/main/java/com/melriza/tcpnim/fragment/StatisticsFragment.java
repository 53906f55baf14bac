/*
 * Counts the local data of the agent whose id is stored under "userId": the number of history
 * chats the DAO returns for that id, and the total number of stored messages across that agent's
 * chats. Both are read on the calling thread while the view is created, so the numbers stay fixed
 * until the fragment's view is rebuilt.
 */
package com.melriza.tcpnim.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.util.StoreUtils;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.roomdao.HisChat;

/**
 * 数据统计：当前坐席本地保存的历史会话数和消息数
 */
public class StatisticsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);
        String userId = StoreUtils.getStringData("userId");
        int hisChatCount = BaseApp.getInstance().hisChatDao.queryHisChat(userId).size();
        int messageCount = 0;
        for (HisChat hisChat : BaseApp.getInstance().hisChatDao.queryChat()) {
            // Chats of other agents are skipped; only rows whose org user id equals the stored id
            // add to the message count.
            if (userId.equals(hisChat.getOrgUserId())) {
                // 消息以 账号+客户id 保存，与历史会话列表相同
                messageCount += BaseApp.getInstance().iMessageDao.queryImg(NimUIKit.getAccount()
                        + hisChat.getUserId().replace(NimUIKit.getFromUserId(), "")).size();
            }
        }
        ((TextView) view.findViewById(R.id.tv_his_count)).setText(String.valueOf(hisChatCount));
        ((TextView) view.findViewById(R.id.tv_msg_count)).setText(String.valueOf(messageCount));
        return view;
    }
}

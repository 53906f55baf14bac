/*
 * Lists stored messages found by passing "1" to the DAO, grouped by sender nickname, using
 * ExpandablePicListViewAdapter and the same result layout as the file screen. onCreate reads an
 * optional hisChatId extra and binds views before initParams runs. initParams picks the query
 * overloads with or without a chat id, builds the groups and shows the list, or hides it when the
 * groups come back empty.
 */
package com.melriza.tcpnim.search;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.bean.PicBean;
import com.netease.nim.uikitKf.roomdao.IMessage;

import java.util.ArrayList;
import java.util.List;

public class SearchPicListActivity extends FragmentActivity {

    private TextView tv_title;
    private ExpandableListView ex_listView;
    private String hisChatId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_pic_result);
        getWindow().setStatusBarColor(getResources().getColor(R.color.color_blue_0090FF));
        // May be null; null and empty both select the queries that take no chat id.
        hisChatId = getIntent().getStringExtra("hisChatId");
        findView();
        initParams();
    }

    protected void findView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchPicListActivity.this.finish();
            }
        });
        tv_title = findViewById(R.id.title);
        ex_listView = findViewById(R.id.ex_listView);
    }

    protected void initParams() {

        tv_title.setText("历史图片");

        List<IMessage> messageList;
        List<String> nickNameList;
        if (hisChatId == null || "".equals(hisChatId)) {
            // The argument "1" is the only difference from the file screen, which passes "6" to
            // the same two queries.
            messageList = BaseApp.getInstance().iMessageDao.queryPicImg("1");
            nickNameList = BaseApp.getInstance().iMessageDao.queryImgNickName("1");
        } else {
            messageList = BaseApp.getInstance().iMessageDao.queryPicImg("1", hisChatId);
            nickNameList = BaseApp.getInstance().iMessageDao.queryImgNickName("1", hisChatId);
        }

        List<PicBean> mList = new ArrayList<>();
        PicBean bean;

        // Each message is checked against each nickname, so 4 names and 25 messages make 100
        // comparisons. Messages with no listed nickname are dropped, and an empty nickname list
        // yields no groups.
        for (int i = 0; i < nickNameList.size(); i++) {
            bean = new PicBean();
            List<IMessage> messages = new ArrayList<>();
            for (int j = 0; j < messageList.size(); j++) {
                String nickName = messageList.get(j).getNickName();
                // Calling equals on the list entry means a null message nickname just fails to
                // match.
                if (nickNameList.get(i).equals(nickName)) {
                    messages.add(messageList.get(j));
                }
            }
            bean.setNickName(nickNameList.get(i));
            bean.setMessageList(messages);
            mList.add(bean);
        }

        if (mList.size() != 0) {
            ex_listView.setVisibility(View.VISIBLE);
            ExpandablePicListViewAdapter expandableListViewAdapter = new ExpandablePicListViewAdapter(this, mList);
            ex_listView.setAdapter(expandableListViewAdapter);
            // Safe to expand index 0 because this branch requires at least one group.
            ex_listView.expandGroup(0);     //默认展开
        } else {
            ex_listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

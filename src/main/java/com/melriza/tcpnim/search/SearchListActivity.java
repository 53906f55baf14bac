/*
 * Search screen with two modes. While the box is empty it shows a three-column grid of two
 * shortcuts that open the picture and file history screens. Once text is typed it hides the grid
 * and shows matching text messages in an expandable list. Each text change calls
 * setExListViewData, which groups the DAO results by nickname, splits the customer's own group by
 * chat id and hands the result to ExpandableTextListViewAdapter. The optional hisChatId extra read
 * in onCreate goes to the DAO queries and to both shortcut screens.
 */
package com.melriza.tcpnim.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.adapter.MultiLayoutRecyclerAdapter;
import com.melriza.tcpnim.adapter.MultiLayoutViewHolder;
import com.melriza.tcpnim.bean.PicBean;
import com.melriza.tcpnim.util.PhotoUtils;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.roomdao.IMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchListActivity extends FragmentActivity {

    private EditText list_search_et;
    private RecyclerView          import_list;
    private MultiLayoutRecyclerAdapter<String>  remAdapter;

    /**
     * Shortcut labels; their order matters because the click handler opens the picture screen for
     * position 0 and the file screen for any other position.
     */
    private List<String> remList = new ArrayList<>();

    private LinearLayout ll_top;

    private ExpandableListView ex_listView;

    private String keyword = "";
    /**
     * Null when no extra was sent; null and empty both select the DAO overloads that take no chat
     * id.
     */
    private String hisChatId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        hisChatId = getIntent().getStringExtra("hisChatId");
        findView();
        initParams();
    }

    protected void findView() {
        list_search_et   = findViewById(R.id.list_search_et);
        ll_top = findViewById(R.id.ll_top);
        ex_listView = findViewById(R.id.ex_listView);
        import_list   = findViewById(R.id.import_list);

        // Asks for dark status bar icons, then makes the status bar translucent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        PhotoUtils.translucentStatusBar(new WeakReference<>(this), true);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchListActivity.this.finish();
            }
        });

        findViewById(R.id.cancle_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchListActivity.this.finish();
            }
        });

        list_search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence keyword, int i, int i1, int i2) {
                // Any text hides the shortcuts and shows the results; clearing the text restores
                // the shortcuts. setExListViewData still runs on empty text but returns at once,
                // so the previous adapter stays attached while hidden.
                if (keyword.length() != 0) {
                    ll_top.setVisibility(View.GONE);
                    ex_listView.setVisibility(View.VISIBLE);
                } else {
                    ll_top.setVisibility(View.VISIBLE);
                    ex_listView.setVisibility(View.GONE);
                }
                setExListViewData(keyword.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Runs three DAO queries on every keystroke: the matching messages, their distinct chat ids
     * and their nicknames.
     */
    private void setExListViewData(String keyword) {
        if (!"".equals(keyword)) {
            List<IMessage> messageList;
            List<String> hisChatIds;
            List<String> nickNameList;
            if (hisChatId == null || "".equals(hisChatId)) {
                messageList = BaseApp.getInstance().iMessageDao.queryTextImg(keyword);
                hisChatIds = BaseApp.getInstance().iMessageDao.queryTextImgHisChatId(keyword);
                nickNameList = BaseApp.getInstance().iMessageDao.queryTextImgNickName(keyword);
            } else {
                messageList = BaseApp.getInstance().iMessageDao.queryTextImg(keyword, hisChatId);
                hisChatIds = BaseApp.getInstance().iMessageDao.queryTextImgHisChatId(keyword, hisChatId);
                nickNameList = BaseApp.getInstance().iMessageDao.queryTextImgNickName(keyword, hisChatId);
            }

            List<PicBean> mList = new ArrayList<>();
            PicBean bean;

            // For each nickname, collects the messages that have that nickname and a chat id in
            // hisChatIds, ordered by chat id first. The cost is names × ids × messages, so 2
            // names, 3 ids and 50 messages make 300 checks. A chat id listed twice adds its
            // messages twice.
            for (int i = 0; i < nickNameList.size(); i++) {
                bean = new PicBean();
                List<IMessage> messages = new ArrayList<>();
                for (int j = 0; j < hisChatIds.size(); j++) {
                    for (int k = 0; k < messageList.size(); k++) {
                        String nickName = messageList.get(k).getNickName();
                        // This local shadows the field: inside the loop it is the message's chat
                        // id, not the intent extra.
                        String hisChatId = messageList.get(k).getHisChatId();
                        if (nickNameList.get(i).equals(nickName) && hisChatIds.get(j).equals(hisChatId)) {
                            messages.add(messageList.get(k));
                        }
                    }
                }
                bean.setNickName(nickNameList.get(i));
                bean.setMessageList(messages);
                mList.add(bean);
            }

            // the customer's own messages are split into one group per conversation
            List<PicBean> beans = new ArrayList<>();
            PicBean bean_group;
            for (int i = 0; i < mList.size(); i++) {
                String me = NimUIKit.getCustomerNickName();
                String others = mList.get(i).getNickName();
                // Only the group whose nickname equals the customer nickname is split; every other
                // group is added unchanged. A null customer nickname would throw here.
                if (me.equals(others)) {
                    for (int j = 0; j < hisChatIds.size(); j++) {
                        List<IMessage> messages = new ArrayList<>();
                        bean_group = new PicBean();
                        for (int k = 0; k < mList.get(i).getMessageList().size(); k++) {
                            String chatId = hisChatIds.get(j);
                            String messageChatId = mList.get(i).getMessageList().get(k).getHisChatId();

                            // If the customer's group holds messages from chats A and B, it
                            // becomes two groups, both titled with the customer nickname, one per
                            // chat in hisChatIds order.
                            if (chatId.equals(messageChatId)) {
                                messages.add(mList.get(i).getMessageList().get(k));
                            }
                        }

                        // Chat ids with no customer message in them produce no group, so no empty
                        // groups are shown.
                        if (messages.size() != 0) {
                            bean_group.setNickName(mList.get(i).getNickName());
                            bean_group.setMessageList(messages);
                            beans.add(bean_group);
                        }
                    }
                } else {
                    beans.add(mList.get(i));
                }
            }

            if (beans.size() != 0) {
                ex_listView.setVisibility(View.VISIBLE);
                // A new adapter replaces the old one on each search instead of updating it, so the
                // expanded state resets each time.
                ExpandableTextListViewAdapter expandableListViewAdapter = new ExpandableTextListViewAdapter(this, beans);
                ex_listView.setAdapter(expandableListViewAdapter);
                ex_listView.expandGroup(0);     //默认展开
            } else {
                ex_listView.setVisibility(View.GONE);
            }
        }
    }

    protected void initParams() {
        // Only the shortcut grid is set up here; the result list gets its adapter only after text
        // is typed.
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initAdapter() {
        remList.add("图片");
        remList.add("文件");

        remAdapter = new MultiLayoutRecyclerAdapter<String>(R.layout.view_history,SearchListActivity.this,remList) {
            @Override
            public void onBindBodyView(MultiLayoutViewHolder holder, String item, int position) {
                holder.setViewText(R.id.name_value,item);
            }
        };
        // Three columns but only two labels, so one row with an empty third cell.
        import_list.setLayoutManager(new GridLayoutManager(this, 3));
        import_list.setAdapter(remAdapter);

        remAdapter.setmAdapterItemClickListener(new MultiLayoutRecyclerAdapter.AdapterItemClickListener() {
            @Override
            public void adapterItemClick(Object Item, int position) {
                // The same hisChatId is forwarded so the opened screen searches the same scope as
                // this one.
                if (position == 0) {
                    Intent intent = new Intent(SearchListActivity.this, SearchPicListActivity.class);
                    intent.putExtra("hisChatId", hisChatId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SearchListActivity.this, SearchFileListActivity.class);
                    intent.putExtra("hisChatId", hisChatId);
                    startActivity(intent);
                }
            }
        });
    }
}

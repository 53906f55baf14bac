/*
 * Shows a knowledge navigation tree one level at a time, then opens KnowledgeContentDetailActivity
 * when the user taps a document leaf. A single GET fetches every node as a flat list in mList.
 * mAllList holds the level on screen and floor tracks the current depth. Tapping a directory node
 * moves down a level by refilling mAllList with that node's children. The back key moves back up
 * by refilling it with the siblings of the current level's parent, and at the top level it closes
 * the screen.
 */
package com.melriza.tcpnim.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.adapter.MultiLayoutRecyclerAdapter;
import com.melriza.tcpnim.adapter.MultiLayoutViewHolder;
import com.melriza.tcpnim.bean.KnowledgeTabBean;
import com.melriza.tcpnim.network.NetWork;
import com.melriza.tcpnim.progress.PromptDialog;
import com.melriza.tcpnim.util.PhotoUtils;
import com.melriza.tcpnim.util.ToastUtils;
import com.melriza.tcpnim.util.ButtonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 知识导航目录
 */
public class KnowledgeTabActivity extends Activity {

    private ImageView iv_back;
    private TextView tv_title;

    private PromptDialog promptDialog;
    private RecyclerView list_dh;

    /**
     * Every node from the response. Nodes are linked by node_tree_id and node_tree_pid, and each
     * one carries its depth in floor.
     */
    private List<KnowledgeTabBean> mList = null;
    /**
     * The nodes now shown. The adapter is built on this list, which is always cleared and refilled
     * in place rather than replaced.
     */
    private List<KnowledgeTabBean> mAllList = new ArrayList<>();
    private MultiLayoutRecyclerAdapter<KnowledgeTabBean> remAdapter;

    /**
     * Depth of the level on screen, starting at 1. A tap into a directory adds one and the back
     * key takes one away.
     */
    private int floor = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_tab);
        PhotoUtils.translucentStatusBar(new WeakReference<>(this), true);
        promptDialog = new PromptDialog(this);
        initParams();
    }

    protected void initParams() {
        iv_back = (ImageView) findViewById(R.id.iv_back);//返回
        iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = findViewById(R.id.tv_title);
        list_dh = findViewById(R.id.list_dh);

        tv_title.setText(getIntent().getStringExtra("knowledgeName"));

        // The "knowledgeId" extra is added to the knowledgePlugin path to form the GET url.
        getKnowledgeTab(getIntent().getStringExtra("knowledgeId"));
    }

    /***
     * 查询知识导航目录
     */
    public void getKnowledgeTab(String id) {
        promptDialog.showLoading("请稍后...", 600000L);

        NetWork.sendGet(BaseApp.getInstance().knowledgePlugin + id, new NetWork.NetCallBack() {
            @Override
            public void onNetFailure() {
                promptDialog.dismiss();
                ToastUtils.showLong(KnowledgeTabActivity.this, "请检查您的网络");
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("-------------->>" + response);

                promptDialog.dismiss();
                // mList is rebuilt from each response before any node is read from it.
                mList = new ArrayList<>();
                JSONObject resultJson = JSONObject.parseObject(response);
                String code = "", msg = "";
                if (resultJson.containsKey("code")) {
                    code = resultJson.getString("code");
                }
                if (resultJson.containsKey("msg")) {
                    msg = resultJson.getString("msg");
                }

                if ("200".equals(code)) {
                    if (resultJson.containsKey("data")) {
                        JSONObject jsonObject = JSONObject.parseObject(resultJson.getString("data"));

                        if (jsonObject.containsKey("datas")) {
                            JSONArray array = jsonObject.getJSONArray("datas");
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject jb = array.getJSONObject(i);
                                // Each array element is converted back to JSON text and mapped to
                                // KnowledgeTabBean with Gson.
                                KnowledgeTabBean bean = new Gson().fromJson(jb.toString(), new TypeToken<KnowledgeTabBean>() {
                                }.getType());
                                mList.add(bean);
                            }

                            if (mList.size() != 0) {

                                // The first level shown is every node whose floor is 1, whatever
                                // its parent.
                                for (int i = 0; i < mList.size(); i++) {
                                    if (mList.get(i).getFloor() == 1) {
                                        mAllList.add(mList.get(i));
                                    }
                                }

                                // Each row shows only the node's name.
                                remAdapter = new MultiLayoutRecyclerAdapter<KnowledgeTabBean>(R.layout.view_navi, KnowledgeTabActivity.this, mAllList) {
                                    @Override
                                    public void onBindBodyView(MultiLayoutViewHolder holder, KnowledgeTabBean model, int position) {

                                        holder.setViewText(R.id.tv_name, model.getNode_name());

                                    }
                                };
                                list_dh.setLayoutManager(new LinearLayoutManager(KnowledgeTabActivity.this));
                                list_dh.setAdapter(remAdapter);

                                if (mAllList.size() != 0) {
                                    // The click listener is attached only when the first level has
                                    // at least one node.
                                    remAdapter.setmAdapterItemClickListener(new MultiLayoutRecyclerAdapter.AdapterItemClickListener() {
                                        @Override
                                        public void adapterItemClick(Object data, int position) {
                                            List<KnowledgeTabBean> relist = new ArrayList<>();

                                            // Collects the direct children of the tapped node. A
                                            // child is any node whose node_tree_pid equals the
                                            // tapped node's node_tree_id.
                                            for (int i = 0; i < mList.size(); i++) {
                                                if (mAllList.get(position).getNode_tree_id().equals(mList.get(i).getNode_tree_pid())) {
                                                    relist.add(mList.get(i));
                                                }
                                            }

                                            // 目录节点下没有子项
                                            if (relist.size() == 0 && "0".equals(mAllList.get(position).getLeaf_doc())) {
                                                ToastUtils.showLong(KnowledgeTabActivity.this, "该项内容为空");
                                                return;
                                            }

                                            if ("0".equals(mAllList.get(position).getLeaf_doc())) {

                                                // After the empty check above, a directory is only
                                                // entered when it has at least one child, so
                                                // mAllList is never empty after a move down.
                                                // onKeyDown relies on this when it reads
                                                // mAllList.get(0).
                                                floor = floor + 1;

                                                // The id is read before clear, because clearing
                                                // mAllList drops the tapped item at position.
                                                String id = mAllList.get(position).getNode_tree_id();
                                                mAllList.clear();
                                                for (int i = 0; i < mList.size(); i++) {
                                                    if (id.equals(mList.get(i).getNode_tree_pid())) {
                                                        mAllList.add(mList.get(i));
                                                        remAdapter.notifyDataSetChanged();
                                                    }
                                                }

                                            } else {
                                                // Taps that ButtonUtils.isFastDoubleClick reports as
                                                // repeats are ignored, so one tap cannot open the
                                                // article twice.
                                                if (ButtonUtils.isFastDoubleClick((int) remAdapter.getItemId(position))) {
                                                    return;
                                                } else {
                                                    Intent intent = new Intent(KnowledgeTabActivity.this, KnowledgeContentDetailActivity.class);
                                                    // The node's node_id becomes the contentId that
                                                    // KnowledgeContentDetailActivity sends in its detail
                                                    // request.
                                                    intent.putExtra("contentId", mAllList.get(position).getNode_id());
                                                    startActivity(intent);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                } else {
                    ToastUtils.showLong(KnowledgeTabActivity.this, msg);
                }
            }

            @Override
            public void onError(String error) {
                promptDialog.dismiss();
                ToastUtils.showLong(KnowledgeTabActivity.this, "请求失败，请稍后再试！");
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Below the top level, the back key moves up one level instead of closing the screen.
            if (floor != 1) {
                floor = floor - 1;
                String pid = "";
                // Finds the parent of the nodes now shown and takes that parent's own pid. For
                // example, if the screen shows children of A and A's pid is R, then pid becomes R.
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getNode_tree_id().equals(mAllList.get(0).getNode_tree_pid())) {
                        pid = mList.get(i).getNode_tree_pid();
                    }
                }
                mAllList.clear();
                for (int i = 0; i < mList.size(); i++) {
                    // Rebuilds the higher level from the nodes at the new floor whose pid matches.
                    // In the example, these are the floor-1 siblings of A under R.
                    if (mList.get(i).getFloor() == floor && pid.equals(mList.get(i).getNode_tree_pid())) {
                        mAllList.add(mList.get(i));
                    }
                }
                remAdapter.notifyDataSetChanged();
            } else {
                // At the top level, the back key closes the activity.
                finish();
            }

            // The back key is always consumed here, so the system default back handling never runs
            // for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

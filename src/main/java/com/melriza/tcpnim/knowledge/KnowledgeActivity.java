/*
 * Shows a knowledge base screen for the customer id passed in the intent, with two tabs: an "all"
 * tab holding a horizontal label strip, a search box and an article list, and a navigation tab
 * holding a list of knowledge sections. initParams binds the views first and then fires three
 * independent requests: two GETs for labels and navigation, and one encrypted, signed POST for
 * articles. All three share one loading dialog. Each success callback parses the fastjson
 * envelope, requires code "200", maps entries to beans with Gson and installs a fresh adapter.
 * Label taps and searches rerun the article query, and a counter drops answers overtaken by a
 * newer query, while article and navigation taps open further screens.
 */
package com.melriza.tcpnim.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.melriza.tcpnim.bean.EssayBean;
import com.melriza.tcpnim.bean.LabelBean;
import com.melriza.tcpnim.bean.NavigationBean;
import com.melriza.tcpnim.encryption.AESUtil;
import com.melriza.tcpnim.encryption.RSAEncrypt;
import com.melriza.tcpnim.encryption.RSASignature;
import com.melriza.tcpnim.network.NetWork;
import com.melriza.tcpnim.progress.PromptDialog;
import com.melriza.tcpnim.util.PhotoUtils;
import com.melriza.tcpnim.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 知识库
 */
public class KnowledgeActivity extends Activity implements View.OnClickListener{

    private RecyclerView list_label,list_essay;
    private LinearLayout ll_all_bottom,ll_dh_bottom;
    /**
     * jsonObject and obj hold the inner parameters and the outer request body of the latest
     * article query; both are replaced on every queryEssayList call, and the parsing loops shadow
     * jsonObject with a local of the same name.
     */
    private JSONObject jsonObject = null,obj;
    private ImageView iv_back,iv_qc;
    private EditText et_search;
    private TextView tv_search;
    private MultiLayoutRecyclerAdapter<LabelBean> remAdapter; // 标签适配器
    private MultiLayoutRecyclerAdapter<EssayBean> essayAdapter; // 文章适配器
    private MultiLayoutRecyclerAdapter<NavigationBean> naviAdapter; // 导航适配器
    private LinearLayout ll_all,ll_knowledge; //全部；知识库
    private TextView tv_all,tv_knowledge; // 全部文字；知识库文字
    private View line_all,line_knowledge; //全部下划线；知识库下划线
    private RecyclerView navi_list;
    /**
     * Overwritten in initParams from the intent extra, so the empty default lasts only until then;
     * every request appends or embeds it.
     */
    private String customerId = ""; //客户号
    private PromptDialog promptDialog; // 加载中弹框
    /**
     * Stays null until a label response carries a datas key; the label click handler indexes into
     * whichever list is current at tap time.
     */
    private List<LabelBean> labelList = null; //标签列表数据
    private List<EssayBean> essayList = null; //文章数据
    private List<NavigationBean> navIdList = null; //导航数据
    /**
     * Incremented once per article query; each success callback compares its own number with this
     * to tell whether a newer query has started since.
     */
    private int essaySearch = 0; //最近一次文章查询的序号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_knowledge);
            PhotoUtils.translucentStatusBar(new WeakReference<>(this), true);
            promptDialog = new PromptDialog(this);
            // initParams must run after setContentView, since every findViewById in it reads the
            // layout set above.
            initParams();
    }

    /**
     * 初始化变量
     */
    protected void initParams() {
        // The back arrow just finishes this screen, returning to whatever started it.
        iv_back = (ImageView)findViewById(R.id.iv_back);
        // 返回钮
        iv_back.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                        finish();
                }
        });

        // 全部；知识库；点击改变样式
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ll_knowledge = (LinearLayout) findViewById(R.id.ll_knowledge);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_knowledge = (TextView) findViewById(R.id.tv_knowledge);
        line_all = findViewById(R.id.line_all);
        line_knowledge = findViewById(R.id.line_knowledge);
        ll_all.setOnClickListener(this);
        ll_knowledge.setOnClickListener(this);

        // 获取客户号
        customerId = getIntent().getStringExtra("customerId");

        // Views are bound before any request is sent, because the success callbacks write into
        // list_label, list_essay, navi_list and et_search.
        setKnowledgeAll(); // 全部
        setKnowledgeDh(); // 导航


        // The three requests run independently and may finish in any order; each one dismisses the
        // shared dialog when it finishes, whichever comes first.
        getKnowledgeLabel(customerId); // 获取标签列表
        // An empty key asks for the unfiltered article list; both the first load and the clear
        // button use it.
        queryEssayList(customerId,""); // 获取文章列表
        getKnowledgeId(customerId); // 获取导航列表
    }

    /**
     * 设置全部
     */
    private void setKnowledgeAll() {
        // Binds the views of the all tab and wires its three search triggers: the clear icon, the
        // search text and the keyboard search action.
        ll_all_bottom = (LinearLayout) findViewById(R.id.ll_all_bottom);
        list_label = (RecyclerView) findViewById(R.id.list_label);
        list_essay = (RecyclerView) findViewById(R.id.list_essay);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        iv_qc = (ImageView) findViewById(R.id.iv_qc);

        iv_qc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.setText(""); //清空
                // Clearing the box also reloads the full list, so the list does not stay filtered
                // by a term no longer shown.
                queryEssayList(customerId,""); // 获取文章列表
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only box does nothing here, without the toast that the
                // keyboard path shows.
                if(!TextUtils.isEmpty(et_search.getText().toString().trim())) {
                    queryEssayList(customerId,et_search.getText().toString().trim()); // 按照关键字搜索文章列表
                }
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard search action is handled; returning true consumes it,
                // including the blank case, which gets a toast instead of a query. Any other
                // action returns false so default handling goes on.
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    if(TextUtils.isEmpty(et_search.getText().toString().trim())){
                        ToastUtils.showShort(KnowledgeActivity.this,"请输入您要搜索的内容");
                        return true;
                    }else if(!TextUtils.isEmpty(et_search.getText().toString().trim())) {
                        queryEssayList(customerId,et_search.getText().toString().trim()); // 按照关键字搜索文章列表
                        return true;
                    }

                }
                return false;
            }
        });
    }

    /**
     * 设置导航
     */
    private void setKnowledgeDh() {
        // The navigation tab only binds its views here; its list is filled later by
        // getKnowledgeId.
        ll_dh_bottom = (LinearLayout) findViewById(R.id.ll_dh_bottom);
        navi_list = (RecyclerView) findViewById(R.id.navi_list);
    }


    @Override
    public void onDestroy() {
            super.onDestroy();
    }

    /**
     * 按钮点击监听
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The two tabs are mutually exclusive: each branch highlights one tab's text and
        // underline, resets the other, and shows only its own bottom panel.
        switch (view.getId()){
            case R.id.ll_all:

                setChecked(tv_all,line_all);
                setUnChecked(tv_knowledge,line_knowledge);

                ll_all_bottom.setVisibility(View.VISIBLE);
                ll_dh_bottom.setVisibility(View.GONE);

                break;
            case R.id.ll_knowledge:

                setChecked(tv_knowledge,line_knowledge);
                setUnChecked(tv_all,line_all);

                ll_all_bottom.setVisibility(View.GONE);
                ll_dh_bottom.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * 设置选中样式
     * @param textView
     * @param view
     */
    private void setChecked(TextView textView, View view){
        // The selected style paints the text and the underline bar the same colour; setUnChecked
        // hides the bar by painting it white.
        textView.setTextColor(getResources().getColor(R.color.color_0090FF));
        view.setBackgroundColor(getResources().getColor(R.color.color_0090FF));
    }

    /**
     * 设置未选中样式
     * @param textView
     * @param view
     */
    private void setUnChecked(TextView textView, View view){
        textView.setTextColor(getResources().getColor(R.color.color_666666));
        view.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * 获取知识库标签接口
     * @param customerId
     */
    public void getKnowledgeLabel(String customerId) {
        // Shares promptDialog with the other two loaders started in initParams.
        promptDialog.showLoading("请稍后...",60*10000);
        NetWork.sendGet(BaseApp.getInstance().getKnowledgeLabel + customerId, new NetWork.NetCallBack() {
            @Override
            public void onNetFailure() { // 网络失败回调
                promptDialog.dismiss();
                ToastUtils.showLong(KnowledgeActivity.this,"请检查您的网络");
            }

            @Override
            public void onSuccess(String result) { // 接口调用成功回调
                promptDialog.dismiss();

                // The response envelope carries code, msg and data, with data itself a JSON string
                // that is parsed again below.
                JSONObject object = JSONObject.parseObject(result);

                String code = object.containsKey("code")?object.getString("code"):"";
                String msg = object.containsKey("msg")?object.getString("msg"):"";

                // Any code other than "200", including a missing one read as an empty string,
                // leaves the label strip untouched; msg is read but not shown.
                if ("200".equals(code)){

                    if(object.containsKey("data")){

                        JSONObject data = JSONObject.parseObject(object.getString("data"));
                        if(data.containsKey("datas")) {
                            // The list is replaced only when datas is present; an empty array
                            // leaves an empty list, which the size check below turns into no
                            // adapter at all.
                            labelList = new ArrayList();
                            JSONArray jsonArray = data.getJSONArray("datas");
                            if(jsonArray.size() != 0) {
                                for(int i=0;i<jsonArray.size();i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Gson gson = new Gson();
                                    // Each entry is reserialised by fastjson and read back by
                                    // Gson, so LabelBean fields bind by Gson's name matching.
                                    LabelBean labelBean = gson.fromJson(jsonObject.toString(),new TypeToken<LabelBean>(){}.getType());
                                    labelList.add(labelBean);
                                }
                            }
                        }
                    }

                    // Also covers the first response arriving without datas, which leaves
                    // labelList null.
                    if(labelList != null && labelList.size() != 0) {
                        remAdapter = new MultiLayoutRecyclerAdapter<LabelBean>(R.layout.view_label, KnowledgeActivity.this,labelList) {
                            @Override
                            public void onBindBodyView(MultiLayoutViewHolder holder, LabelBean labelBean, int position) {
                                holder.setViewText(R.id.name_value, labelBean.getTagname());
                            }
                        };

                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(KnowledgeActivity.this);
                        // Horizontal, so labels form a single scrollable row.
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        list_label.setLayoutManager(linearLayoutManager);
                        list_label.setAdapter(remAdapter);
                        remAdapter.setmAdapterItemClickListener(new MultiLayoutRecyclerAdapter.AdapterItemClickListener() {
                            @Override
                            public void adapterItemClick(Object o, int position) {
                                // Tapping a label both fills the search box and queries by the tag
                                // name, so the box shows the term the list is filtered by.
                                et_search.setText(labelList.get(position).getTagname()); // 点击标签,标签显示在输入框内
                                queryEssayList(customerId,labelList.get(position).getTagname()); // 按标签搜索文章列表

                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String error) {
                promptDialog.dismiss();
            }
        });
    }


    /**
     * 获取知识库文章列表接口
     * @param customerId
     */
    public void queryEssayList(String customerId,String key) {
        promptDialog.showLoading("请稍后...",60*10000);
        // Each query takes a new number: the first load gets 1; if the user taps a label before it
        // answers, that query gets 2, and when answer 1 arrives essaySearch is 2, so it is dropped
        // and only answer 2 fills the list.
        final int search = ++essaySearch;

        obj = new JSONObject();

        // currentPage and pageSize are sent as empty strings; only custid and key carry values.
        jsonObject = new JSONObject();
        jsonObject.put("custid", customerId);
        jsonObject.put("key", key);
        jsonObject.put("currentPage", "");
        jsonObject.put("pageSize", "");

        // data 为 AES 加密后的请求参数，key 由 RSAEncrypt.encryptPublic 生成，signature 为对请求体的签名
        obj.put("data", AESUtil.aesEncrypt(jsonObject.toString()));
        obj.put("key",RSAEncrypt.encryptPublic());
        // The signature is taken after both data and key are put, over the same obj.toString()
        // that is then posted, so a field added after this point would not be covered by it.
        String signature = RSASignature.sign(obj.toString());

        NetWork.sendPost(obj.toString(),BaseApp.getInstance().queryEssayList, signature,new NetWork.NetCallBack() {
            @Override
            public void onNetFailure() { //网络失败回调
                promptDialog.dismiss();
                ToastUtils.showLong(KnowledgeActivity.this,"请检查您的网络");
            }

            @Override
            public void onSuccess(String result) {
                // The dialog is dismissed before the staleness check, so even a dropped answer
                // closes it, possibly while a newer query is still running; the failure and error
                // callbacks do no staleness check at all.
                promptDialog.dismiss();
                // The answer to a search that a later one has overtaken is dropped, so the list
                // matches the last search.
                if (search != essaySearch) {
                    return;
                }

                JSONObject object = JSONObject.parseObject(result);

                String code = object.containsKey("code")?object.getString("code"):""; // 成功码
                String msg = object.containsKey("msg")?object.getString("msg"):""; // 信息

                if ("200".equals(code)){

                    if(object.containsKey("data")) {
                        // Article items sit under data.data, unlike the datas key that labels and
                        // navigation use.
                        JSONObject data = JSONObject.parseObject(object.getString("data"));

                        if(data.containsKey("data")) {
                            // A new list is built only when the inner data key exists; an empty
                            // array yields an empty list and so an empty article view.
                            essayList = new ArrayList();
                            JSONArray jsonArray = data.getJSONArray("data");
                            if(jsonArray.size() != 0) {
                                for(int i=0;i<jsonArray.size();i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Gson gson = new Gson();
                                    EssayBean essayBean = gson.fromJson(jsonObject.toString(),new TypeToken<EssayBean>(){}.getType());
                                    essayList.add(essayBean);
                                }
                            }
                        }
                    }

                    // The adapter is rebuilt on every accepted answer over whatever essayList now
                    // holds, which is the previous list if this response lacked the inner data
                    // key.
                    essayAdapter = new MultiLayoutRecyclerAdapter<EssayBean>(R.layout.view_essay, KnowledgeActivity.this,essayList) {
                        @Override
                        public void onBindBodyView(MultiLayoutViewHolder holder, EssayBean essayBean, int position) {
                            holder.setViewText(R.id.tv_title, essayBean.getPureTitle());
                            holder.setViewText(R.id.tv_time, essayBean.getCreatetime());
                        }
                    };

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(KnowledgeActivity.this);
                    list_essay.setLayoutManager(linearLayoutManager);
                    list_essay.setAdapter(essayAdapter);
                    essayAdapter.notifyDataSetChanged();

                    essayAdapter.setmAdapterItemClickListener(new MultiLayoutRecyclerAdapter.AdapterItemClickListener() {
                        @Override
                        public void adapterItemClick(Object o, int position) {
                            // 标题和文章内容
                            Intent intent = new Intent(KnowledgeActivity.this,KnowledgeContentDetailActivity.class);
                            // essayList is read at tap time; since the adapter is replaced
                            // together with the list on each accepted answer, the position indexes
                            // the list being shown.
                            intent.putExtra("contentId",essayList.get(position).getContentid()); // 进入下一个界面，文章id
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                promptDialog.dismiss();
            }
        });
    }

    /**
     * 获取知识库导航的id接口
     * @param customerId
     */
    public void getKnowledgeId(String customerId) {
        promptDialog.showLoading("请稍后...",60*10000);
        // Unlike the article query, this is a plain GET with the customer id appended to the URL,
        // and it has no staleness check; it runs once from initParams.
        NetWork.sendGet(BaseApp.getInstance().knowledgeId + customerId, new NetWork.NetCallBack() {
            @Override
            public void onNetFailure() { // 网络失败回调
                promptDialog.dismiss();
                ToastUtils.showLong(KnowledgeActivity.this,"请检查您的网络");
            }

            @Override
            public void onSuccess(String result) { // 接口调用成功回调
                promptDialog.dismiss();

                JSONObject object = JSONObject.parseObject(result);

                String code = object.containsKey("code")?object.getString("code"):""; // 成功码
                String msg = object.containsKey("msg")?object.getString("msg"):""; // 信息

                if ("200".equals(code)){

                    if(object.containsKey("data")) {
                        JSONObject data = JSONObject.parseObject(object.getString("data"));
                        if(data.containsKey("datas")) {

                            JSONArray jsonArray = data.getJSONArray("datas");
                            // No empty check precedes the loop; an empty datas array leaves
                            // navIdList empty, and the size check below then skips building the
                            // adapter.
                            navIdList = new ArrayList();
                            for(int i=0;i<jsonArray.size();i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Gson gson = new Gson();
                                NavigationBean navBean = gson.fromJson(jsonObject.toString(),new TypeToken<NavigationBean>(){}.getType());
                                navIdList.add(navBean);
                            }

                            if(navIdList.size() != 0) {
                                naviAdapter = new MultiLayoutRecyclerAdapter<NavigationBean>(R.layout.view_navi, KnowledgeActivity.this,navIdList) {
                                    @Override
                                    public void onBindBodyView(MultiLayoutViewHolder holder, NavigationBean navIdBean, int position) {
                                        holder.setViewText(R.id.tv_name, navIdBean.getKnowledgeName());
                                    }
                                };

                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(KnowledgeActivity.this);
                                navi_list.setLayoutManager(linearLayoutManager);
                                navi_list.setAdapter(naviAdapter);

                                naviAdapter.setmAdapterItemClickListener(new MultiLayoutRecyclerAdapter.AdapterItemClickListener() {
                                    @Override
                                    public void adapterItemClick(Object o, int position) {
                                        Intent intent = new Intent(KnowledgeActivity.this,KnowledgeTabActivity.class);
                                        // Both the id and the display name of the tapped section
                                        // go to KnowledgeTabActivity as extras.
                                        intent.putExtra("knowledgeId",navIdList.get(position).getKnowledgeId()); // 导航id
                                        intent.putExtra("knowledgeName",navIdList.get(position).getKnowledgeName()); // 导航名称
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                promptDialog.dismiss();
            }
        });
    }

}

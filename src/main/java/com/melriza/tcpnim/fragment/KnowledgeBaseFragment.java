/*
 * Builds a knowledge-base screen that lists articles, labels and a navigation catalogue for one
 * app picked from a server-supplied list. On creation it fetches the app list, selects the first
 * app, stores its customer id in customerId, and from that id starts three requests: labels by
 * GET, articles by an encrypted and signed POST, and catalogue entries by GET. Picking another app
 * in the bottom popup sets customerId and runs the same three requests again. Search, clear and
 * label taps query articles for the current customerId. All requests share one loading dialog,
 * which each shows before sending and hides when its reply arrives.
 */
package com.melriza.tcpnim.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.LoginActivity;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.adapter.MultiLayoutRecyclerAdapter;
import com.melriza.tcpnim.adapter.MultiLayoutViewHolder;
import com.melriza.tcpnim.adapter.PickAppAdapter;
import com.melriza.tcpnim.bean.AppBean;
import com.melriza.tcpnim.bean.EssayBean;
import com.melriza.tcpnim.bean.LabelBean;
import com.melriza.tcpnim.bean.NavigationBean;
import com.melriza.tcpnim.encryption.AESUtil;
import com.melriza.tcpnim.encryption.RSAEncrypt;
import com.melriza.tcpnim.encryption.RSASignature;
import com.melriza.tcpnim.knowledge.KnowledgeContentDetailActivity;
import com.melriza.tcpnim.knowledge.KnowledgeTabActivity;
import com.melriza.tcpnim.network.NetWork;
import com.melriza.tcpnim.progress.PromptDialog;
import com.melriza.tcpnim.util.ToastUtils;
import com.melriza.tcpnim.util.ButtonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives clicks for the two tab headers and the app label through onClick. It also restores the
 * window's dimming through onDismiss when the app picker closes.
 */
public class KnowledgeBaseFragment extends Fragment implements View.OnClickListener, PopupWindow.OnDismissListener {
    protected boolean isInit = false;

    /**
     * One dialog instance is shared by the app, label, article and catalogue requests, so each
     * request shows and hides the same object.
     */
    private PromptDialog promptDialog;
    private TextView tv_all, tv_knowledge, tv_app, tv_search;
    private View line_all, line_knowledge;
    /**
     * ll_all_bottom holds the search box, labels and articles, and ll_dh_bottom holds the
     * catalogue. A tab click makes one of them visible and hides the other.
     */
    private LinearLayout ll_all, ll_knowledge, ll_all_bottom, ll_dh_bottom;

    private EditText et_search;
    private RecyclerView list_label, list_essay, navi_list;

    private PopupWindow popupWindow;
    /**
     * Replaced with a new list on every app reply. The picker adapter and its item clicks index
     * into it by row position, so row i is mList.get(i).
     */
    private List<AppBean> mList = null;

    /**
     * Empty until an app is selected. Search, clear and label taps read it at tap time, so they
     * always query the app shown in tv_app.
     */
    private String customerId = "";
    /**
     * The label, article and catalogue lists are read by their item click listeners at click time.
     * A position is therefore looked up in whatever list the latest reply built.
     */
    private List<LabelBean> labelList = null;
    private MultiLayoutRecyclerAdapter<LabelBean> remAdapter;
    private List<EssayBean> essayList = null;
    private MultiLayoutRecyclerAdapter<EssayBean> essayAdapter;
    private List<NavigationBean> navIdList = null;
    private MultiLayoutRecyclerAdapter<NavigationBean> naviAdapter;


    private ImageView iv_qc;

    /**
     * Both are rebuilt on each queryEssayList call: jsonObject is the plain request payload and
     * obj is the envelope that is sent. The callbacks declare their own local jsonObject, which
     * hides this field.
     */
    private JSONObject obj, jsonObject = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_knowledge, container, false);

        // Created before initParams, because getKnowledgeApp shows the dialog straight away.
        promptDialog = new PromptDialog(getActivity());

        // Views must be found before initParams starts any request, since the replies bind
        // adapters to these views.
        findView(view);

        initParams();

        return view;
    }

    /**
     * Wires the tab headers and app label first, then looks up the views of both bottom panels.
     */
    private void findView(View view) {
        ll_all = view.findViewById(R.id.ll_all);
        ll_knowledge = view.findViewById(R.id.ll_knowledge);
        tv_all = view.findViewById(R.id.tv_all);
        tv_knowledge = view.findViewById(R.id.tv_knowledge);
        line_all = view.findViewById(R.id.line_all);
        line_knowledge = view.findViewById(R.id.line_knowledge);
        tv_app = view.findViewById(R.id.tv_app);
        ll_all.setOnClickListener(this);
        ll_knowledge.setOnClickListener(this);
        tv_app.setOnClickListener(this);

        setKnowledgeAll(view);
        setKnowledgeDh(view);
    }

    protected void initParams() {
        // Only the app list is fetched here. The label, article and catalogue requests are chained
        // from that reply once a customer id is known.
        getKnowledgeApp();
    }

    private void setKnowledgeAll(View view) {
        ll_all_bottom = view.findViewById(R.id.ll_all_bottom);
        list_label = view.findViewById(R.id.list_label);
        list_essay = view.findViewById(R.id.list_essay);
        et_search = view.findViewById(R.id.et_search);
        tv_search = view.findViewById(R.id.tv_search);
        iv_qc = view.findViewById(R.id.iv_qc);

        // Clearing acts only when the box holds non-blank text. It empties the box and queries
        // with an empty key, which restores the unfiltered article list.
        iv_qc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(et_search.getText().toString().trim())) {
                    et_search.setText("");
                    queryEssayList(customerId, "");
                }
            }
        });

        // Blank input after trimming shows a toast. Otherwise the trimmed text is the key, so
        // typing "  tax " sends "tax".
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(et_search.getText().toString().trim())) {
                    ToastUtils.showShort(getActivity(), "请输入您要搜索的内容");
                } else {
                    queryEssayList(customerId, et_search.getText().toString().trim());
                }
            }
        });
        // Handles the keyboard's search action with the same blank check as the button. Returning
        // true consumes the action, and any other action returns false so the keyboard handles it
        // normally.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:

                        if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
                            ToastUtils.showShort(getActivity(), "请输入您要搜索的内容");
                            return true;
                        } else if (!"".equals(et_search.getText().toString().trim())) {
                            queryEssayList(customerId, et_search.getText().toString().trim());
                            return true;
                        }

                        return false;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void setKnowledgeDh(View view) {
        ll_dh_bottom = view.findViewById(R.id.ll_dh_bottom);
        navi_list = view.findViewById(R.id.navi_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_all://全部切换
                setChecked(tv_all, line_all);
                setUnChecked(tv_knowledge, line_knowledge);
                // Only the visibility of the panels changes. Neither panel's data is reloaded when
                // switching tabs.
                ll_all_bottom.setVisibility(View.VISIBLE);
                ll_dh_bottom.setVisibility(View.GONE);
                break;
            case R.id.ll_knowledge://导航切换
                setChecked(tv_knowledge, line_knowledge);
                setUnChecked(tv_all, line_all);
                ll_all_bottom.setVisibility(View.GONE);
                ll_dh_bottom.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_app:
                // The picker opens only when the last app reply produced at least one app.
                if (mList.size() != 0) {
                    showPopupWindow(v);
                }
                break;
        }
    }

    /**
     * 展示应用切换PopupWindow
     */
    private void showPopupWindow(View parent) {
        // Prevents a second popup from stacking on one that is still open.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        // The root is null because the popup supplies its own window for the inflated view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_popupwindow_pickapp, null);
        // Spans the full width and is only as tall as its content.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//点击window外面窗口消失
        // A focusable popup receives key events, so the back key closes it before it reaches the
        // activity.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow);//设置动画
        // Anchored to the bottom of the window that holds parent, with no offset.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Its dismiss callback is onDismiss, which undoes the dimming applied just below.
        popupWindow.setOnDismissListener(this);
        //点击事件
        setOnPopupViewClick(view);
        // Dims to half opacity. Every path that closes the popup goes through onDismiss, which
        // sets the opacity back to 1.
        setBackgroundAlpha(0.5f);
    }

    /**
     * Changes the alpha of the whole activity window, not just this fragment, so the dim covers
     * everything until it is set back.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    private void setOnPopupViewClick(View view) {
        // The adapter wraps mList itself, so the clicked row index matches the app at that index.
        ListView lv_app = view.findViewById(R.id.lv_app);
        PickAppAdapter pickAppAdapter = new PickAppAdapter(getActivity(), mList);
        lv_app.setAdapter(pickAppAdapter);
        lv_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The popup is closed before switching, which also triggers onDismiss to undo the
                // dim.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                tv_app.setText(mList.get(i).getApp_name());
                // customerId must be updated before the three requests, so later searches and
                // label taps target the newly picked app.
                customerId = mList.get(i).getKbs_custid();
                getKnowledgeLabel(customerId);
                queryEssayList(customerId, "");
                getKnowledgeId(customerId);
            }
        });
    }

    /**
     * The selected tab gets blue text and a blue underline. setUnChecked below uses grey text and
     * a white underline, which hides the line on a white background.
     */
    private void setChecked(TextView tv, View view) {
        tv.setTextColor(getActivity().getResources().getColor(R.color.color_0090FF));
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.color_0090FF));
    }

    private void setUnChecked(TextView tv, View view) {
        tv.setTextColor(getActivity().getResources().getColor(R.color.color_666666));
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
    }

    /**
     * 获取知识库应用
     */
    public void getKnowledgeApp() {
        // Uses the same loading text and timeout value as the other three requests.
        promptDialog.showLoading("请稍后...", 600000L);
        NetWork.sendGet(BaseApp.getInstance().getApplication, new NetWork.NetCallBack() {
            @Override
            public void onNetFailure() {
                // On network failure the dialog is hidden only if it is still up, and a toast asks
                // the user to check the network.
                if (promptDialog.isShowing) {
                    promptDialog.dismiss();
                }
                ToastUtils.showLong(getActivity(), "请检查您的网络");
            }

            @Override
            public void onSuccess(String result) {
                // The dialog is hidden before the activity check, so it is not left showing when
                // the screen has been closed.
                promptDialog.dismiss();
                // The screen may have been left before the reply came.
                if (getActivity() == null) {
                    return;
                }

                // The list is replaced before the code is checked, so any reply empties the
                // previous apps. After a 403, for example, the app label has nothing to open.
                mList = new ArrayList<AppBean>();
                JSONObject jsonObject = JSONObject.parseObject(result);
                // A missing "code" becomes an empty string, which matches neither branch, so such
                // a reply only clears the app list.
                String code = jsonObject.containsKey("code") ? jsonObject.getString("code") : "";
                String msg = jsonObject.containsKey("msg") ? jsonObject.getString("msg") : "";

                if ("200".equals(code)) {
                    if (jsonObject.containsKey("data")) {
                        JSONArray datas = jsonObject.getJSONArray("data");
                        if (datas.size() != 0) {
                            for (int i = 0; i < datas.size(); i++) {
                                JSONObject job = datas.getJSONObject(i);
                                // Each element is turned back into JSON text and parsed by Gson
                                // into an AppBean.
                                AppBean appBean = new Gson().fromJson(job.toString(), new TypeToken<AppBean>() {
                                }.getType());
                                mList.add(appBean);
                            }
                        }
                    }

                    // The first app becomes the default selection and drives the three follow-up
                    // requests, just as a pick in the popup does.
                    if (mList.size() != 0) {
                        tv_app.setVisibility(View.VISIBLE);
                        tv_app.setText(mList.get(0).getApp_name());
                        customerId = mList.get(0).getKbs_custid();

                        getKnowledgeLabel(mList.get(0).getKbs_custid());
                        queryEssayList(mList.get(0).getKbs_custid(), "");
                        getKnowledgeId(mList.get(0).getKbs_custid());
                    } else {
                        tv_app.setVisibility(View.GONE);
                    }
                } else if ("403".equals(code)) {
                    ToastUtils.showLong(getActivity(), msg);
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    tv_app.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String msg) {
                // A server error only hides the dialog and leaves the current lists unchanged.
                promptDialog.dismiss();
            }
        });
    }

    /**
     * 获取知识库应用标签
     */
    public void getKnowledgeLabel(String kbs_custid) {
        System.out.println("getKnowledgeLabel----------------->请求开始");
        promptDialog.showLoading("请稍后...", 600000L);
        // The customer id is appended directly to the label URL.
        NetWork.sendGet(BaseApp.getInstance().getKnowledgeLabel + kbs_custid, new NetWork.NetCallBack() {
            @Override
            public void onNetFailure() {
                if (promptDialog.isShowing) {
                    promptDialog.dismiss();
                }
                ToastUtils.showLong(getActivity(), "请检查您的网络");
            }

            @Override
            public void onSuccess(String result) {
                System.out.println("getKnowledgeLabel----------------->" + result);
                if (promptDialog.isShowing) {
                    promptDialog.dismiss();
                }
                // A non-200 code leaves labelList and the label strip as they were.
                JSONObject jsonObject = JSONObject.parseObject(result);
                String code = jsonObject.containsKey("code") ? jsonObject.getString("code") : "";
                String msg = jsonObject.containsKey("msg") ? jsonObject.getString("msg") : "";

                if ("200".equals(code)) {
                    // labelList is replaced on every answer, so one without "datas" leaves it
                    // empty rather than holding the labels of the app picked before.
                    labelList = new ArrayList<LabelBean>();
                    if (jsonObject.containsKey("data")) {
                        // "data" is read as text and parsed again into an object, and its "datas"
                        // array holds the labels.
                        JSONObject job = JSONObject.parseObject(jsonObject.getString("data"));
                        if (job.containsKey("datas")) {
                            JSONArray array = job.getJSONArray("datas");
                            if (array.size() != 0) {
                                for (int i = 0; i < array.size(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    LabelBean labelBean = new Gson().fromJson(object.toString(), new TypeToken<LabelBean>() {
                                    }.getType());
                                    labelList.add(labelBean);
                                }
                            }
                        }
                    }

                    // With no labels, the previous app's labels are taken off the screen.
                    if (labelList.size() != 0) {
                        // A new adapter is built on every reply with labels, replacing the
                        // previous app's adapter.
                        remAdapter = new MultiLayoutRecyclerAdapter<LabelBean>(R.layout.view_label, getActivity(), labelList) {

                            @Override
                            public void onBindBodyView(MultiLayoutViewHolder holder, LabelBean itemData, int position) {
                                holder.setViewText(R.id.name_value, itemData.getTagname());
                            }
                        };
                        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                        // Labels are shown as a horizontal strip.
                        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        list_label.setLayoutManager(manager);
                        list_label.setAdapter(remAdapter);
                        remAdapter.setmAdapterItemClickListener(new MultiLayoutRecyclerAdapter.AdapterItemClickListener() {
                            @Override
                            public void adapterItemClick(Object itemData, int position) {
                                // A tapped label is placed in the search box and used as the query
                                // key, so the box shows the active filter and the clear icon can
                                // reset it.
                                et_search.setText(labelList.get(position).getTagname());
                                queryEssayList(customerId, labelList.get(position).getTagname());
                            }
                        });
                    } else {
                        list_label.setAdapter(null);
                    }
                }
            }

            @Override
            public void onError(String msg) {
                if (promptDialog.isShowing) {
                    promptDialog.dismiss();
                }
            }
        });
    }

    /**
     * 根据知识库名称或标签分页查询文章列表信息
     */
    public void queryEssayList(String custid, String key) {
        System.out.println("queryEssayList----------------->请求开始");
        promptDialog.showLoading("请稍后...", 600000L);

        // The payload carries custid, key, and empty currentPage and pageSize values.
        obj = new JSONObject();
        jsonObject = new JSONObject();
        jsonObject.put("custid", custid);
        jsonObject.put("key", key);
        jsonObject.put("currentPage", "");
        jsonObject.put("pageSize", "");
        // The payload is AES-encrypted into "data", and "key" comes from RSAEncrypt.encryptPublic.
        // The signature must be computed after both fields are set, because it covers the exact
        // text of obj that is then posted together with it.
        obj.put("data", AESUtil.aesEncrypt(jsonObject.toString()));
        obj.put("key", RSAEncrypt.encryptPublic());
        String sign = RSASignature.sign(obj.toString());

        NetWork.sendPost(obj.toString(), BaseApp.getInstance().queryEssayList, sign, new NetWork.NetCallBack() {
            @Override
            public void onNetFailure() {
                if (promptDialog.isShowing) {
                    promptDialog.dismiss();
                }
                ToastUtils.showLong(getActivity(), "请检查您的网络");
            }

            @Override
            public void onSuccess(String result) {
                System.out.println("queryEssayList----------------->" + result);
                if (promptDialog.isShowing) {
                    promptDialog.dismiss();
                }
                JSONObject jsonObject = JSONObject.parseObject(result);
                String code = jsonObject.containsKey("code") ? jsonObject.getString("code") : "";
                String msg = jsonObject.containsKey("msg") ? jsonObject.getString("msg") : "";

                // A non-200 code leaves the article list on screen unchanged.
                if ("200".equals(code)) {
                    // essayList is replaced on every answer, so one without the inner "data"
                    // binds an empty list rather than none or the earlier one.
                    essayList = new ArrayList<EssayBean>();
                    if (jsonObject.containsKey("data")) {
                        // The outer "data" is parsed as text into an object whose own "data" array
                        // holds the articles.
                        JSONObject job = JSONObject.parseObject(jsonObject.getString("data"));
                        if (job.containsKey("data")) {
                            JSONArray array = job.getJSONArray("data");
                            if (array.size() != 0) {
                                for (int i = 0; i < array.size(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    EssayBean essayBean = new Gson().fromJson(object.toString(), new TypeToken<EssayBean>() {
                                    }.getType());
                                    essayList.add(essayBean);
                                }
                            }
                        }
                    }

                    // The adapter is rebuilt even when no articles came back, so an empty result
                    // clears the list on screen.
                    essayAdapter = new MultiLayoutRecyclerAdapter<EssayBean>(R.layout.view_essay, getActivity(), essayList) {

                        @Override
                        public void onBindBodyView(MultiLayoutViewHolder holder, EssayBean itemData, int position) {
                            holder.setViewText(R.id.tv_title, itemData.getPureTitle());
                            holder.setViewText(R.id.tv_time, itemData.getCreatetime());
                        }
                    };
                    // The layout manager is set again on every reply, together with the new
                    // adapter.
                    list_essay.setLayoutManager(new LinearLayoutManager(getActivity()));
                    list_essay.setAdapter(essayAdapter);
                    essayAdapter.notifyDataSetChanged();
                    essayAdapter.setmAdapterItemClickListener(new MultiLayoutRecyclerAdapter.AdapterItemClickListener() {
                        @Override
                        public void adapterItemClick(Object itemData, int position) {
                            // Taps are filtered by ButtonUtils.isFastDoubleClick, keyed on the
                            // item id cast to int, so a quick second tap does not open the detail
                            // screen twice.
                            if (ButtonUtils.isFastDoubleClick((int) essayAdapter.getItemId(position))) {
                                return;
                            }

                            Intent intent = new Intent(getActivity(), KnowledgeContentDetailActivity.class);
                            // The detail screen receives the article's content id under the
                            // "contentId" extra.
                            intent.putExtra("contentId", essayList.get(position).getContentid());
                            getActivity().startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
                if (promptDialog.isShowing) {
                    promptDialog.dismiss();
                }
            }
        });
    }

    /**
     * 获取知识库导航目录id
     */
    public void getKnowledgeId(String kbs_custid) {
        System.out.println("getKnowledgeId----------------->请求开始");
        promptDialog.showLoading("请稍后...", 600000L);
        // Requests the catalogue for the given customer id, appended to the URL as in
        // getKnowledgeLabel.
        NetWork.sendGet(BaseApp.getInstance().knowledgeId + kbs_custid, new NetWork.NetCallBack() {
            @Override
            public void onNetFailure() {
                // Unlike the label and article requests, this callback hides the dialog without
                // first checking whether it is showing.
                promptDialog.dismiss();
                ToastUtils.showLong(getActivity(), "请检查您的网络");
            }

            @Override
            public void onSuccess(String result) {
                System.out.println("getKnowledgeId----------------->" + result);
                promptDialog.dismiss();
                JSONObject jsonObject = JSONObject.parseObject(result);
                String code = jsonObject.containsKey("code") ? jsonObject.getString("code") : "";
                String msg = jsonObject.containsKey("msg") ? jsonObject.getString("msg") : "";

                if ("200".equals(code)) {
                    if (jsonObject.containsKey("data")) {
                        JSONObject job = JSONObject.parseObject(jsonObject.getString("data"));
                        // navIdList is rebuilt only when "datas" is present. Without it, both the
                        // list and the adapter from the earlier reply stay in place.
                        if (job.containsKey("datas")) {
                            JSONArray array = job.getJSONArray("datas");
                            navIdList = new ArrayList<NavigationBean>();
                            // navIdList is rebuilt from "datas" even when the array is empty. A
                            // non-empty list replaces the adapter; an empty one takes the previous
                            // app's catalogue off the screen.
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                NavigationBean navigationBean = new Gson().fromJson(object.toString(), new TypeToken<NavigationBean>() {
                                }.getType());
                                navIdList.add(navigationBean);
                            }

                            if (navIdList.size() != 0) {
                                naviAdapter = new MultiLayoutRecyclerAdapter<NavigationBean>(R.layout.view_navi, getActivity(), navIdList) {

                                    @Override
                                    public void onBindBodyView(MultiLayoutViewHolder holder, NavigationBean itemData, int position) {
                                        holder.setViewText(R.id.tv_name, itemData.getKnowledgeName());
                                    }
                                };
                                navi_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                                navi_list.setAdapter(naviAdapter);

                                naviAdapter.setmAdapterItemClickListener(new MultiLayoutRecyclerAdapter.AdapterItemClickListener() {
                                    @Override
                                    public void adapterItemClick(Object itemData, int position) {
                                        // Uses the same fast double-tap guard as the article list.
                                        if (ButtonUtils.isFastDoubleClick((int) naviAdapter.getItemId(position))) {
                                            return;
                                        }
                                        Intent intent = new Intent(getActivity(), KnowledgeTabActivity.class);
                                        // The tab screen receives both the catalogue entry's id
                                        // and its name as extras.
                                        intent.putExtra("knowledgeId", navIdList.get(position).getKnowledgeId());
                                        intent.putExtra("knowledgeName", navIdList.get(position).getKnowledgeName());
                                        getActivity().startActivity(intent);
                                    }
                                });
                            } else {
                                navi_list.setAdapter(null);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(String msg) {
                promptDialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDismiss() {
        // Undoes the 0.5 dim set when the popup opened, returning the activity window to full
        // opacity.
        setBackgroundAlpha(1f);
    }
}

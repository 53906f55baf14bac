/*
 * Hosts the chat screen: a header showing the agent's online state, nickname and user name, and
 * two tabs (current sessions and history) swapped inside R.id.hh_fragment by setTabSelection
 * through the activity's support FragmentManager. Tapping the state row opens a bottom popup whose
 * three options come back through onClick to pickOnLineState, which calls setStatus only when the
 * pick differs from the stored code. setStatus encrypts and signs a request. On a code-200 reply
 * it updates the header, stores the new code in StoreUtils and sends "onlineState.broadcast". The
 * inner receiver answers that broadcast by redrawing the header from storage; it is registered
 * from onCreateView via initParams and unregistered in onDestroyView.
 */
package com.melriza.tcpnim.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.encryption.AESUtil;
import com.melriza.tcpnim.encryption.RSAEncrypt;
import com.melriza.tcpnim.encryption.RSASignature;
import com.melriza.tcpnim.network.NetWork;
import com.melriza.tcpnim.progress.PromptDialog;
import com.melriza.tcpnim.util.StoreUtils;
import com.melriza.tcpnim.util.ToastUtils;
import com.netease.nim.uikitKf.api.NimUIKit;

/**
 *  聊天页面
 */

public class ChatFragment extends Fragment implements View.OnClickListener, PopupWindow.OnDismissListener {


    /**
     * Set in initParams from the activity rather than a child manager; it stays null until
     * onCreateView has run, so setTabSelection cannot be called before then.
     */
    private FragmentManager fragmentManager = null;    //fragment管理类
    /**
     * Created on the first selection of tab 0 and kept afterwards; later selections show the same
     * instance again.
     */
    private NowChatFragment nowChatFragment = null;    //默认的当前会话Fragment
    /**
     * Replaced by a new instance every time tab 1 is selected.
     */
    private HistoryChatFragment historyChatFragment = null; //默认的历史会话Fragment
    protected boolean isInit = false;  //标记是否第一次加载
    private LinearLayout ll_state; //状态布局
    private ImageView iv_main_state; //状态选择
    private TextView tv_main_state; //状态名称
    private LinearLayout ll_dqhh; //当前会话
    private TextView tv_dqhh; //当前会话文字
    private View line_dqhh; //当前会话下方线
    private LinearLayout ll_lshh; //历史会话
    private TextView tv_lshh; //历史会话文字
    private View line_lshh; //历史会话下方线
    /**
     * Rebuilt by each showPopupWindow call unless the previous one is still showing;
     * pickOnLineState dismisses it.
     */
    private PopupWindow popupWindow;//弹窗
    /**
     * Rebuilt by each setStatus call; holds the plain business fields before they are
     * AES-encrypted.
     */
    public JSONObject jsonObject;  //业务参数
    /**
     * Shown by setStatus and dismissed first thing in each of its three network callbacks.
     */
    private PromptDialog promptDialog;//加载提示框
    private TextView tv_zuoxi,tv_yhm;
    /**
     * Registered on the activity in initParams, so it receives broadcasts sent by setStatus;
     * unregistered there in onDestroyView.
     */
    private OnlineStateReceiver onlineStateReceiver;
    public ChatFragment() {

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        promptDialog = new PromptDialog(getActivity());
        // findView must run before initParams, because initParams writes into the header views
        // that findView looks up.
        findView(view);
        initParams();

        return view;
    }

    /**
     * Only the three header rows are wired here; the popup's option views are wired separately
     * each time the popup is built.
     */
    private void findView(View view) {
        ll_state = view.findViewById(R.id.ll_state);
        iv_main_state = view.findViewById(R.id.iv_main_state);
        tv_main_state = view.findViewById(R.id.tv_main_state);
        ll_dqhh = view.findViewById(R.id.ll_dqhh);
        tv_dqhh = view.findViewById(R.id.tv_dqhh);
        line_dqhh = view.findViewById(R.id.line_dqhh);
        ll_lshh = view.findViewById(R.id.ll_lshh);
        tv_lshh = view.findViewById(R.id.tv_lshh);
        line_lshh = view.findViewById(R.id.line_lshh);
        tv_zuoxi = view.findViewById(R.id.tv_zuoxi);
        tv_yhm = view.findViewById(R.id.tv_yhm);
        ll_state.setOnClickListener(this);
        ll_dqhh.setOnClickListener(this);
        ll_lshh.setOnClickListener(this);
    }

    /**
     * Order matters: the header is drawn from storage first, then tab 0 is selected (which needs
     * fragmentManager), then the receiver is registered.
     */
    protected void initParams() {
        //获取默认在线状态
        defaultOnlineState(StoreUtils.getStringData("onlineState"));
        tv_zuoxi.setText(StoreUtils.getStringData("nickName"));
        tv_yhm.setText("登录用户名："+StoreUtils.getStringData("userName"));
        fragmentManager = getActivity().getSupportFragmentManager();
        // 设置第一个页面为选项卡被选中状态
        setTabSelection(0);
        onlineStateReceiver = new OnlineStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("onlineState.broadcast");
        // Registered as not exported, so other apps cannot deliver this action to it; setStatus
        // sends it through the same activity.
        androidx.core.content.ContextCompat.registerReceiver(getActivity(), onlineStateReceiver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    public void onClick(View v) {
        // One handler serves the tab rows, the state row and the popup options, told apart by view
        // id; the popup maps tv_online to "0", tv_rest to "2" and tv_offline to "1", the codes
        // setStatus sends.
        switch (v.getId()) {
            case R.id.ll_dqhh: //当前会话
                // Only tab colours are swapped here; initParams selects tab 0 without calling
                // setChecked, so the starting look comes from the layout.
                setChecked(tv_dqhh, line_dqhh);
                setUnChecked(tv_lshh, line_lshh);
                // 当点击了消息tab时，选中第1个tab
                setTabSelection(0);

                break;
            case R.id.ll_lshh: //历史会话
                setChecked(tv_lshh, line_lshh);
                setUnChecked(tv_dqhh, line_dqhh);
                // 当点击了历史tab时，选中第2个tab
                setTabSelection(1);
                break;
            case R.id.ll_state: //状态选择
                showPopupWindow(v);
                break;
            case R.id.tv_online://在线
                pickOnLineState("0");
                break;
            case R.id.tv_rest://休息
                pickOnLineState("2");
                break;
            case R.id.tv_offline://离线
                pickOnLineState("1");
                break;
            default:
                break;
        }
    }

    /**
     * 选中的tabView
     *
     * @param textView 文本
     * @param lineView 下划线
     */
    @SuppressLint("ResourceAsColor")
    private void setChecked(TextView textView, View lineView) {
        // A selected tab uses color_0090FF for both the text and the underline; setUnChecked turns
        // the text color_666666 and the underline white.
        textView.setTextColor(getActivity().getResources().getColor(R.color.color_0090FF));
        lineView.setBackgroundColor(getActivity().getResources().getColor(R.color.color_0090FF));
    }

    /**
     * 默认未选中的tabView
     *
     * @param textView
     * @param lineView
     */
    @SuppressLint("ResourceAsColor")
    private void setUnChecked(TextView textView, View lineView) {
        textView.setTextColor(getActivity().getResources().getColor(R.color.color_666666));
        lineView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。
     */
    private void setTabSelection(int index) {
        // 开启一个Fragment事务
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(fragmentTransaction);
        // The current-session list is added once and shown again later, when it reloads; it stays live over IM.
        // The history list reads its rows when its view is made, so each click replaces it.
        switch (index) {
            case 0: //默认的当前会话
                // The first selection adds the fragment; later ones show it and call
                // refreshNowFragment to rerun its onResume.
                if(nowChatFragment ==null) {
                    nowChatFragment = new NowChatFragment();
                    fragmentTransaction.add(R.id.hh_fragment, nowChatFragment);
                }else {
                    fragmentTransaction.show(nowChatFragment);
                    refreshNowFragment();
                }
                if(historyChatFragment !=null) {
                    // Collapses any swiped-open row in the history list through the static view
                    // field that HistoryChatFragment sets when its view is created.
                    HistoryChatFragment.srv_hischat.closeMenu();
                }
                break;
            case 1: //历史会话
                if(historyChatFragment !=null) {
                    // The old instance is removed in the same transaction that adds the new one,
                    // so the container only ever holds one history fragment.
                    fragmentTransaction.remove(historyChatFragment);
                }
                historyChatFragment = new HistoryChatFragment();
                fragmentTransaction.add(R.id.hh_fragment,historyChatFragment);
                if(nowChatFragment !=null) {
                    // Likewise collapses any open slide menu in the current-session list through
                    // its static view field.
                    NowChatFragment.srv_dqhh.closeMenu();
                }
                break;
        }
        // commit is asynchronous, so the adds, hides and removes take effect after the current
        // main-thread work finishes.
        fragmentTransaction.commit();
    }

    /**
     * Calls onResume on the current-session fragment directly, outside the lifecycle, so whatever
     * that fragment does in onResume runs again; public so callers outside this class can trigger
     * it.
     */
    public void refreshNowFragment(){
        if(nowChatFragment !=null) {
            nowChatFragment.onResume();
        }
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param fragmentTransaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (nowChatFragment != null) {
            fragmentTransaction.hide(nowChatFragment);
        }
        if (historyChatFragment != null) {
            fragmentTransaction.hide(historyChatFragment);
        }
    }

    /**
     * 显示弹窗
     *
     * @param v
     */
    private void showPopupWindow(View v) {
        // A second tap while the popup is open is ignored, so popups and dimming do not stack.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.view_popupwindow, null);
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景透明
        // 设置按钮可以获得焦点
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow); //设置动画
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);//设置弹窗从哪里弹出
        // Every dismissal, whether from an option pick or an outside touch, reaches onDismiss and
        // restores the window alpha.
        popupWindow.setOnDismissListener(this);
        //状态选项点击事件
        setOnPopupViewClick(contentView);
        //背景变暗
        setBackgroundAlpha(0.5f);
    }


    // 设置窗口透明度  0.0-1.0   1为不透明
    public void setBackgroundAlpha(float bgAlpha) {

        // Changes the alpha of the whole activity window, not just this fragment: 0.5 while the
        // popup shows, 1.0 after it is dismissed.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 在线状态
     *
     * @param contentView
     */
    private void setOnPopupViewClick(View contentView) {
        // Each option is routed to this fragment's onClick, which switches on these ids.
        TextView tv_online = contentView.findViewById(R.id.tv_online);
        TextView tv_rest = contentView.findViewById(R.id.tv_rest);
        TextView tv_offline = contentView.findViewById(R.id.tv_offline);

        tv_online.setOnClickListener(this);
        tv_rest.setOnClickListener(this);
        tv_offline.setOnClickListener(this);
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1.0f);
    }

    /**
     * 选择在线状态
     * @param state 0 在线   1 离线  2休息
     */
    private void pickOnLineState(String state) {
        //选中同一个在线状态不做任何处理
        if(state.equals("0")&&!StoreUtils.getStringData("onlineState").equals("0")){
            // The popup code is the code sent and stored, so the guard compares against the pick.
            setStatus("0");
        }else if(state.equals("1")&&!StoreUtils.getStringData("onlineState").equals("1")){
            // The stored code only changes after the server accepts, so picking the current state
            // again, e.g. "1" while "1" is stored, sends nothing.
            setStatus("1");
        }else if(state.equals("2")&&!StoreUtils.getStringData("onlineState").equals("2")){
            setStatus("2");
        }
        // The popup is closed whether or not a request was sent.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 默认在线状态
     * @param state
     */
    private void defaultOnlineState(String state) {
        // The literal-first equals also handles a null stored value. Null or any unknown code is
        // drawn as online. Stored "1" and "2" are drawn the same way onSuccess draws sent "1" and
        // "2", and the two places must be kept in step.
        if("0".equals(state)){
            iv_main_state.setBackground(getActivity().getResources().getDrawable(R.mipmap.icon_on_line_white));
            tv_main_state.setText("在线");
        }else if("1".equals(state)){
            iv_main_state.setBackground(getActivity().getResources().getDrawable(R.mipmap.icon_off_line));
            tv_main_state.setText("离线");
        }else if("2".equals(state)){
            iv_main_state.setBackground(getActivity().getResources().getDrawable(R.mipmap.icon_rest));
            tv_main_state.setText("休息");
        }else{
            iv_main_state.setBackground(getActivity().getResources().getDrawable(R.mipmap.icon_on_line_white));
            tv_main_state.setText("在线");
        }
    }
    /**
     * 修改状态
     * @param status 0 在线   1 离线  2休息
     */
    public void setStatus(final String status) {
        promptDialog.showLoading("请稍后...",600000L);
        jsonObject = new JSONObject();
        //渠道id
        jsonObject.put("nmcId", NimUIKit.getNmcId());
        //登陆用户名
        jsonObject.put("userId", StoreUtils.getStringData("userId"));
        //默认的在线状态 0 在线   1 离线  2休息
        jsonObject.put("status", status);

        JSONObject httpParams = new JSONObject();
        // The business fields travel AES-encrypted under "data", with RSAEncrypt.encryptPublic()
        // under "key".
        httpParams.put("data", AESUtil.aesEncrypt(jsonObject.toString()));
        httpParams.put("key", RSAEncrypt.encryptPublic());
        // The signature is computed over exactly the string sent as the body, so the two stay
        // identical only if httpParams is not changed between this call and sendPost.
        String signature = RSASignature.sign(httpParams.toString());

        NetWork.sendPost(httpParams.toString(), BaseApp.getInstance().statusModify, signature, new NetWork.NetCallBack() {
            @Override
            public void onNetFailure() {
                promptDialog.dismiss();
                // The screen may have been left before the reply came.
                if (getActivity() == null) {
                    return;
                }
                ToastUtils.showLong(getActivity(), "请检查您的网络");
            }

            @Override
            public void onSuccess(String result) {
                // Only an answer with code 200 counts as accepted; any other leaves the state as it
                // was and shows the server's msg.
                promptDialog.dismiss();
                System.out.println("=--------------->"+result);
                // Views and toasts need an attached activity, so a reply that arrives after the
                // fragment is detached is dropped once the dialog is closed.
                if (getActivity() == null) {
                    return;
                }
                JSONObject json = JSONObject.parseObject(result);
                if (!"200".equals(json.getString("code"))) {
                    ToastUtils.showLong(getActivity(), json.getString("msg"));
                    return;
                }
                // Maps the codes to the same icon and label pairs as defaultOnlineState; any other
                // code changes nothing but still reaches the broadcast.
                if("0".equals(status)){
                    iv_main_state.setBackground(getActivity().getResources().getDrawable(R.mipmap.icon_on_line_white));
                    tv_main_state.setText("在线");
                    // Stored only after a code-200 reply, so pickOnLineState's guard always
                    // compares against the last accepted state.
                    StoreUtils.setStringData("onlineState", "0");
                }else if("1".equals(status)){
                    iv_main_state.setBackground(getActivity().getResources().getDrawable(R.mipmap.icon_off_line));
                    tv_main_state.setText("离线");
                    StoreUtils.setStringData("onlineState", "1");
                }else if("2".equals(status)){
                    iv_main_state.setBackground(getActivity().getResources().getDrawable(R.mipmap.icon_rest));
                    tv_main_state.setText("休息");
                    StoreUtils.setStringData("onlineState", "2");
                }
                Intent intent = new Intent("onlineState.broadcast");
                // Every receiver registered for this action, including this fragment's own,
                // redraws from the value just stored; the intent carries no extras.
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void onError(String errorMessage) {
                promptDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                ToastUtils.showLong(getActivity(), "请求失败，请稍后再试！");
            }
        });
    }

    /**
     * An inner class so it can reach the header views; it reads the state, nickname and user name
     * from StoreUtils rather than from the intent.
     */
    class OnlineStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("onlineState.broadcast")){
                //获取默认在线状态
                defaultOnlineState(StoreUtils.getStringData("onlineState"));
                tv_zuoxi.setText(StoreUtils.getStringData("nickName"));
                tv_yhm.setText("登录用户名："+StoreUtils.getStringData("userName"));
            }
        }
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
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in initParams, which each new view makes.
        getActivity().unregisterReceiver(onlineStateReceiver);
    }

}

/*
 * Shows the account tab: the stored nickname, login user name, the "ks" value, the cache size and
 * an online-state icon, plus password change, cache clearing and logout entries. onCreateView
 * inflates the layout, findView binds views and fills their text from StoreUtils, and initParams
 * wires clicks, paints the state and listens for "onlineState.broadcast" to repaint the header.
 * onClick opens ChangePwdActivity or a confirmation dialog; confirming logout runs doLogOut, which
 * posts a signed request and, unless the network fails, returns to LoginActivity. The receiver
 * registered per view is released in onDestroyView, so the two calls must stay paired.
 */
package com.melriza.tcpnim.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.ChangePwdActivity;
import com.melriza.tcpnim.LoginActivity;
import com.melriza.tcpnim.R;
import com.melriza.tcpnim.encryption.RSASignature;
import com.melriza.tcpnim.network.NetWork;
import com.melriza.tcpnim.progress.PromptDialog;
import com.melriza.tcpnim.util.DataCleanManager;
import com.melriza.tcpnim.util.StoreUtils;
import com.melriza.tcpnim.util.ToastUtils;
import com.netease.nim.uikitKf.MyDialog;
import com.netease.nim.uikitKf.imSdk.IMService;

public class MyFragment extends Fragment implements View.OnClickListener{
    /**
     * View fields are bound in findView and only hold live views between onCreateView and
     * onDestroyView.
     */
    private LinearLayout ll_mmxg,ll_qlhc;
    private TextView tv_tcdl,tv_state,tv_zuoxi,tv_yhm,tv_ks,tv_cache;
    private ImageView iv_state;
    private OnlineStateReceiver onlineStateReceiver;
    private PromptDialog promptDialog;
    /**
     * Shared by both confirmation dialogs; each tap builds a new one and overwrites this field, so
     * the listeners dismiss whichever dialog was created last.
     */
    private MyDialog myDialog;
    protected boolean isInit = false;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // Created per view; doLogOut relies on it for the loading indicator.
        promptDialog=new PromptDialog(getActivity());
        findView(view);
        // Must follow findView, since it dereferences the views bound there.
        initParams();// 设置初始数据和参数
        return view;
    }

    /**
     * findview
     */
    private void findView(View view) {
        ll_mmxg=(LinearLayout)view.findViewById(R.id.ll_mmxg);
        ll_qlhc=(LinearLayout)view.findViewById(R.id.ll_qlhc);
        tv_tcdl=(TextView)view.findViewById(R.id.tv_tcdl);
        iv_state=(ImageView)view.findViewById(R.id.iv_state);
        tv_state=(TextView)view.findViewById(R.id.tv_state);
        tv_zuoxi=(TextView)view.findViewById(R.id.tv_zuoxi);
        tv_yhm=(TextView)view.findViewById(R.id.tv_yhm);
        tv_ks=(TextView)view.findViewById(R.id.tv_ks);
        tv_cache=(TextView)view.findViewById(R.id.tv_cache);
        // Values are read once here; the broadcast receiver reads the same keys again later.
        tv_zuoxi.setText(StoreUtils.getStringData("nickName"));
        tv_yhm.setText("登录用户名："+StoreUtils.getStringData("userName"));
        tv_ks.setText(StoreUtils.getStringData("ks"));
    }

    /**
     * 设置初始数据和参数
     */
    protected void initParams() {
        ll_mmxg.setOnClickListener(this);
        ll_qlhc.setOnClickListener(this);
        tv_tcdl.setOnClickListener(this);
        // Paints the state from the stored code before any broadcast arrives; see
        // defaultOnlineState for the mapping.
        defaultOnlineState(StoreUtils.getStringData("onlineState"));
        onlineStateReceiver = new OnlineStateReceiver();//定义接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("onlineState.broadcast");
        // Registered on the host activity, not the fragment, each time the view is created, and
        // unregistered in onDestroyView; the receiver repaints the header from stored values.
        androidx.core.content.ContextCompat.registerReceiver(getActivity(), onlineStateReceiver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);

        // Any exception while measuring the cache is printed and swallowed, leaving tv_cache with
        // its layout text.
        try {
            tv_cache.setText(DataCleanManager.getTotalCacheSize(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_mmxg:
                startActivity(new Intent(getActivity(), ChangePwdActivity.class));
                break;
            case R.id.ll_qlhc:
                myDialog=new MyDialog(getActivity());
                myDialog.setMessage("是否清除缓存！");
                myDialog.setNoOnclickListener("否", new MyDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        myDialog.dismiss();
                    }
                });
                myDialog.setYesOnclickListener("是", new MyDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        // The label is set to "0KB" directly after cleaning instead of measuring
                        // the cache again.
                        DataCleanManager.cleanInternalCache(getActivity());
                        tv_cache.setText("0KB");
                        myDialog.dismiss();
                    }
                });
                myDialog.show();
                break;
            case R.id.tv_tcdl:
                myDialog=new MyDialog(getActivity());
                myDialog.setTitle("提示");
                myDialog.setMessage("您是否要退出登录？");
                myDialog.setNoOnclickListener("否", new MyDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        myDialog.dismiss();
                    }
                });
                myDialog.setYesOnclickListener("是", new MyDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        // Dismissed first so the loading prompt from doLogOut replaces the
                        // confirmation.
                        myDialog.dismiss();
                        doLogOut();
                    }
                });
                myDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 退出登录
     */
    private void doLogOut(){
        // Timeout is 600000 ms, i.e. ten minutes; every callback below dismisses it earlier.
        promptDialog.showLoading("请稍后...",600000L);
        // The body is an empty JSON object; the same string is both sent and passed to
        // RSASignature.sign, so the signature covers exactly the sent body.
        JSONObject object=new JSONObject();
        NetWork.sendPost(object.toString(), BaseApp.getInstance().logout, RSASignature.sign(object.toString()),
                new NetWork.NetCallBack() {
                    @Override
                    public void onNetFailure() {
                        // Only this path leaves "loginState" and IMService untouched, so the user
                        // stays signed in after a toast.
                        promptDialog.dismiss();
                        ToastUtils.showLong(getActivity(),"请检查您的网络");
                    }

                    @Override
                    public void onSuccess(String result) {
                        promptDialog.dismiss();
                        startActivity(new Intent(getActivity(),LoginActivity.class));
                        StoreUtils.setBooleanData("loginState",false);
                        IMService.getInstance().stop();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // Like onSuccess it returns to the login screen, clears "loginState" and
                        // stops IMService.
                        promptDialog.dismiss();
                        startActivity(new Intent(getActivity(),LoginActivity.class));
                        StoreUtils.setBooleanData("loginState",false);
                        IMService.getInstance().stop();
                    }
                });
    }

    /**
     * Maps the stored code to icon and label: "0" gives online, "1" offline, "2" rest; any other
     * value, including null (equals is called on the literal, so null is fine), falls back to
     * online.
     */
    private void defaultOnlineState(String onlineState) {
        if ("0".equals(onlineState)) {
            iv_state.setBackground(getActivity().getResources().getDrawable(R.mipmap.icon_on_line_white));
            tv_state.setText("在线");
        } else if ("1".equals(onlineState)) {
            iv_state.setBackground(getActivity().getResources().getDrawable(R.mipmap.icon_off_line));
            tv_state.setText("离线");
        } else if ("2".equals(onlineState)) {
            iv_state.setBackground(getActivity().getResources().getDrawable(R.mipmap.icon_rest));
            tv_state.setText("休息");
        } else {
            iv_state.setBackground(getActivity().getResources().getDrawable(R.mipmap.icon_on_line_white));
            tv_state.setText("在线");
        }
    }

    /**
     * 在线状态修改广播
     */
    class OnlineStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent filter admits only this action, so the check mirrors it.
            if (intent.getAction().equals("onlineState.broadcast")) {
                // Rereads all four stored values, so changes saved elsewhere and then broadcast
                // appear without rebuilding the view.
                defaultOnlineState(StoreUtils.getStringData("onlineState"));
                tv_zuoxi.setText(StoreUtils.getStringData("nickName"));
                tv_yhm.setText("登录用户名："+StoreUtils.getStringData("userName"));
                tv_ks.setText(StoreUtils.getStringData("ks"));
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
        // Unregisters from the host activity, matching where initParams registered it; each
        // onCreateView registration is undone here once.
        getActivity().unregisterReceiver(onlineStateReceiver);
    }

}

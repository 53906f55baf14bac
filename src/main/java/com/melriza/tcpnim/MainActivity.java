/*
 * Hosts four bottom-tab fragments in R.id.fragment and starts the IMService long connection.
 * onCreate builds the AppBottomView tabs, shows tab 0, and starts IMService when a non-empty
 * "imToken" is stored. It also registers LoginStateReceiver so that a later "loginState" broadcast
 * can start the service again; onDestroy unregisters the receiver. setTabSelection hides every
 * existing fragment and then shows or adds the chosen one. It keeps the tab 0, 1 and 3 fragments
 * alive and recreates the statistics fragment on each visit. As AppService it opens
 * KnowledgeActivity, MainActivity or SearchListActivity with the given extras.
 */
package com.melriza.tcpnim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melriza.mypublic.AppService;
import com.melriza.tcpnim.bottomView.AppBotViewAttribute;
import com.melriza.tcpnim.bottomView.AppBottomView;
import com.melriza.tcpnim.fragment.ChatFragment;
import com.melriza.tcpnim.fragment.KnowledgeBaseFragment;
import com.melriza.tcpnim.fragment.MyFragment;
import com.melriza.tcpnim.fragment.StatisticsFragment;
import com.melriza.tcpnim.knowledge.KnowledgeActivity;
import com.melriza.tcpnim.search.SearchListActivity;
import com.melriza.tcpnim.util.StoreUtils;
import com.netease.nim.uikitKf.imSdk.IMService;

import java.util.LinkedList;

/**
 * 主页面
 *
 */
public class MainActivity extends FragmentActivity implements AppService {

    private AppBottomView bottomview;
    private FragmentManager fragmentManager = null;
    private LoginStateReceiver loginStateReceiver;

    /**
     * Created the first time their tab is selected and reused afterwards; null means that tab has
     * not been opened yet, except thirdFragment, which is replaced on every visit.
     */
    private ChatFragment firstFragment = null;
    private KnowledgeBaseFragment secondFragment = null;
    private StatisticsFragment thirdFragment = null;
    private MyFragment fourthFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.color_blue_0090FF));
        setContentView(R.layout.activity_main);
        // init must precede initTab and setTabSelection, which use bottomview and fragmentManager.
        init();
        initTab();
        setTabSelection(0);

        //启动长连接
        if(!"".equals(StoreUtils.getStringData("imToken"))){
            // An empty stored token, as before any login, skips starting the service here;
            // LoginStateReceiver can start it later.
            IMService.getInstance().setToken(StoreUtils.getStringData("imToken"));
            IMService.getInstance().start();
        }

        loginStateReceiver = new LoginStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loginState");
        // Registered as not exported, so only broadcasts sent from within this app, such as
        // LoginActivity's "loginState", reach it.
        androidx.core.content.ContextCompat.registerReceiver(this, loginStateReceiver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);

        // Checked on every onCreate; the request is only made while BaseApp reports the app is not
        // yet ignoring battery optimizations.
        if(!BaseApp.getInstance().isIgnoringBatteryOptimizations()){
            BaseApp.getInstance().requestIgnoreBatteryOptimizations();
        }
    }

    private void init(){
        bottomview = findViewById(R.id.bottomview);
        fragmentManager = getSupportFragmentManager();
    }

    private  void initTab(){
        LinkedList<AppBotViewAttribute> attributes = new LinkedList<>();
        attributes.add(new AppBotViewAttribute(R.mipmap.icon_hhfw_, R.mipmap.icon_hhfw, "会话服务"));
        attributes.add(new AppBotViewAttribute(R.mipmap.icon_zsk_, R.mipmap.icon_zsk, "知识库"));
        attributes.add(new AppBotViewAttribute(R.mipmap.icon_sjtj_, R.mipmap.icon_sjtj, "数据统计"));
        attributes.add(new AppBotViewAttribute(R.mipmap.icon_wd_, R.mipmap.icon_wd, "我的"));
        // changeState(0) highlights the first tab to match setTabSelection(0) in onCreate. Click
        // positions follow the order the attributes were added: 0 ChatFragment, 1
        // KnowledgeBaseFragment, 2 StatisticsFragment, 3 MyFragment.
        bottomview.init(attributes).changeState(0).setAppBottomViewOnClickListener(new AppBottomView.AppBottomViewOnClickListener() {
            @Override
            public void appBottomViewClick(int position) {
                setTabSelection(position);
            }
        });
    }

    //设置选择页卡
    private void setTabSelection(int index)
    {
        // Every existing fragment is hidden first so only the selected one stays visible; an index
        // outside 0..3 leaves all of them hidden and commits only the hides.
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch(index)
        {
            case 0:
                if(firstFragment==null)
                {
                    firstFragment=new ChatFragment();
                    transaction.add(R.id.fragment,firstFragment);
                }else
                {
                    transaction.show(firstFragment);
                    // refreshNowFragment is called only when the chat fragment is shown again, not
                    // when it is first created.
                    firstFragment.refreshNowFragment();
                }
                break;
            case 1:
                if(secondFragment == null)
                {
                    secondFragment = new KnowledgeBaseFragment();
                    transaction.add(R.id.fragment,secondFragment);
                }else
                {
                    transaction.show(secondFragment);
                }
                break;
            case 2:
                //统计页每次切换都重新创建，上一次的移除
                if(thirdFragment != null)
                {
                    // Even a repeated tap on tab 2 drops the previous instance and whatever state
                    // it held.
                    transaction.remove(thirdFragment);
                }
                thirdFragment = new StatisticsFragment();
                transaction.add(R.id.fragment,thirdFragment);
                break;
            case 3:
                if(fourthFragment == null)
                {
                    fourthFragment = new MyFragment();
                    transaction.add(R.id.fragment,fourthFragment);
                }else
                {
                    transaction.show(fourthFragment);
                }
                break;
        }
        transaction.commit();
    }

    //隐藏fragment
    private void hideFragments(FragmentTransaction transactiion)
    {
        // The null checks skip tabs that were never created.
        if(firstFragment!=null)
        {
            transactiion.hide(firstFragment);
        }

        if(secondFragment!=null)
        {
            transactiion.hide(secondFragment);
        }

        if(thirdFragment!=null)
        {
            transactiion.hide(thirdFragment);
        }

        if(fourthFragment!=null)
        {
            transactiion.hide(fourthFragment);
        }
    }

    //退出
    private long exitTime = 0;
    /**
     * Same 2000 ms double-press rule as LoginActivity. The exit path finishes this activity and
     * then calls KActivityStack.appExit rather than BaseApp.finishAllActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                KActivityStack.getInstance().appExit(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate reached the registration.
        if(loginStateReceiver!=null) unregisterReceiver(loginStateReceiver);
    }

    //登录后启动长连接
    private class LoginStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String login = intent.getStringExtra("login");
            // Starts IMService only for the "loginState" action with extra login equal to "true"
            // and a non-empty stored token. The token is re-read from StoreUtils, where
            // LoginActivity wrote it before broadcasting.
            if(action.equals("loginState") && "true".equals(login) && !"".equals(StoreUtils.getStringData("imToken"))){
                IMService.getInstance().setToken(StoreUtils.getStringData("imToken"));
                IMService.getInstance().start();
            }
        }
    }

    //跳转到知识库
    @Override
    public void toKnowledge(Context context,String customerId) {
        // Starts from the caller's context, not this activity, passing the id as the "customerId"
        // extra.
        Intent intent = new Intent(context, KnowledgeActivity.class);
        intent.putExtra("customerId",customerId);
        context.startActivity(intent);
    }

    @Override
    public void toMainActivity(Context context) {
        // Starts MainActivity from the given context with no extras or intent flags.
        Intent toMainActivity = new Intent(context, MainActivity.class);
        context.startActivity(toMainActivity);
    }

    //跳转到历史会话
    @Override
    public void toSearchActivity(Context context,String hisChatId) {
        // Passes hisChatId under the extra key of the same name.
        Intent intent = new Intent(context, SearchListActivity.class);
        intent.putExtra("hisChatId", hisChatId);
        context.startActivity(intent);
    }
}

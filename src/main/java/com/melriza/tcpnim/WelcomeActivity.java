/*
 * Shows the welcome screen, fades its root view from full to 0.8 opacity over one second, and
 * routes the user when the fade ends. On first run, as reported by StoreUtils for the isFirst key,
 * a MyYsDialog asks for consent. Agreeing clears the flag, stores the device's ANDROID_ID as
 * deviceToken and routes on, while declining exits the app through KActivityStack. Routing opens
 * LoginActivity unless the stored loginState is true, in which case it opens MainActivity.
 */
package com.melriza.tcpnim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.melriza.tcpnim.util.PhotoUtils;
import com.melriza.tcpnim.util.StoreUtils;

import java.lang.ref.WeakReference;

public class WelcomeActivity extends Activity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 已有实例被带到前台时直接关闭
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            // Returning here skips setContentView and the fade, so the duplicate launch starts no
            // second routing.
            return;
        }
        setContentView(R.layout.activity_welcome);
        initParams();
    }

    /**
     * 开启欢迎页
     */
    protected void initParams() {
        //状态栏透明
        PhotoUtils.translucentStatusBar(new WeakReference<>(this), true);

        // All navigation happens in the end callback below, so nothing moves on until this
        // one-second animation has run.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.f, 0.8f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {

                // isFirst is only cleared in the agree handler, so declining, or leaving the
                // dialog any other way, means it shows again on the next launch.
                if (StoreUtils.getTrueData("isFirst")){
                    MyYsDialog myDialog = new MyYsDialog(WelcomeActivity.this);
                    myDialog.setTitle("全员客服App隐私政策协议");
                    myDialog.setYesOnclickListener("同意", new MyYsDialog.onYesOnclickListener() {
                        // Agreeing writes isFirst as false and the ANDROID_ID, then applies the
                        // same login-state routing as the returning-user branch below.
                        @Override
                        public void onYesClick() {
                            // 关闭对话框
                            myDialog.dismiss();
                            // 设置不是第一次
                            StoreUtils.setBooleanData("isFirst",false);
                            // 设备识别码
                            StoreUtils.setStringData("deviceToken", Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID));

                            //跳转相应 Activity
                            if (!StoreUtils.getFalseData("loginState")){
                                // 未登录
                                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                            } else {
                                // 获取启动 intent
                                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    myDialog.setNoOnclickListener("退出", new MyYsDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            myDialog.dismiss();
                            // 应用退出
                            KActivityStack.getInstance().appExit(WelcomeActivity.this);
                        }
                    });

                    myDialog.show();

                }else {
                    //跳转相应 Activity
                    if (!StoreUtils.getFalseData("loginState")){
                        // 未登录
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    } else {
                        // 获取启动 intent
                        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }


            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // setAnimation only attaches the animation, which begins with the view's first drawn
        // frame, so the end callback fires about a second after the layout first appears.
        findViewById(R.id.welcome).setAnimation(alphaAnimation);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}

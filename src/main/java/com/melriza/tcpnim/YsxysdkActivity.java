/*
 * Shows a privacy-policy page in a WebView under a translucent status bar, with a back icon that
 * closes the screen; the sdk intent extra picks which of two fixed pages loads.
 */
package com.melriza.tcpnim;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.melriza.tcpnim.util.PhotoUtils;

import java.lang.ref.WeakReference;

/**
 *  隐私协议
 */
public class YsxysdkActivity extends FragmentActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ysxy);
		findView();
		initParams();
	}

	private void findView(){
		//状态栏透明
		PhotoUtils.translucentStatusBar(new WeakReference<>(this), true);

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// 加载 SDK 隐私协议页面
		WebView wv = findViewById(R.id.wv);
		wv.setScrollContainer(false);
		wv.getSettings().setSupportZoom(true);
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		String sdk = getIntent().getStringExtra("sdk");
		// Only the exact string "0" selects the first page; any other value, including a missing
		// extra, loads the second.
		if ("0".equals(sdk)){
			wv.loadUrl("https://www.jiguang.cn/license/privacy");
		}else {
			wv.loadUrl("https://x5.tencent.com/docs/privacy-ad.html");
		}



	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initParams(){

	}



}

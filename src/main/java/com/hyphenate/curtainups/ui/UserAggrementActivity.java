/*
 * Shows the user agreement by loading the server's "userAgreement" address into a WebView, reusing
 * the user manual layout without setting its title.
 */
package com.hyphenate.curtainups.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.hyphenate.curtainups.R;
import com.hyphenate.easeui.utils.URL;

/**
 * 用户协议页面
 * 
 */
public class UserAggrementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manual);
		WebView webView = findViewById(R.id.tv_manual);
		webView.loadUrl(URL.getUrlWithRoot("userAgreement"));
	}

}

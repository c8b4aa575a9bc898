/*
 * Shows the operation manual by loading the server's "userManual" address into a WebView and
 * setting the page title text, in the layout the agreement page also uses.
 */
package com.hyphenate.curtainups.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.hyphenate.curtainups.R;
import com.hyphenate.easeui.utils.URL;

public class UserManualActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manual);
		WebView webView = findViewById(R.id.tv_manual);
		webView.loadUrl(URL.getUrlWithRoot("userManual"));
		((TextView)findViewById(R.id.tv_web_title)).setText("操作手册");
	}
	
}

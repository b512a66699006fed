/*
 * Shows one web page in a WebView, titled and addressed by the launching intent's WEB_TITLE and
 * WEB_URL extras. onCreate registers the activity with the application and reads both extras
 * before init wires the views and loads the page. Every exit goes through onBackPressed and
 * finishSelf, which unregisters the activity.
 */
package com.seldavo.qiba;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

public class WebActivity extends BaseActivity {
	public static final String WEB_TITLE = "web_title";
	public static final String WEB_URL = "web_url";
	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	private WebView mWebView = null;
	private String mWebTitle = null;
	private String mWebUrl = null;
	
	@Override
	protected void onPause() {
		super.onPause();  
		// Analytics page timing is keyed by the class name, and onResume starts the same key.
		MobclickAgent.onPageEnd(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();  
		MobclickAgent.onPageStart(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_protocol);
		setStatusBar();
		mWebTitle = getIntent().getStringExtra(WEB_TITLE);
		mWebUrl = getIntent().getStringExtra(WEB_URL);
		// A missing or empty title or address backs out at once and skips init.
		if (mWebTitle == null || mWebUrl == null
				|| mWebTitle.isEmpty() || mWebUrl.isEmpty()) {
			onBackPressed();
			return;
		}
		init();
	}
	
	protected void init(){
		mTVTitle = (TextView) findViewById(R.id.idTitle);
		mIVBack = (ImageView) findViewById(R.id.idBack);
		
		mWebView = (WebView) findViewById(R.id.idWVProtocol);
		mTVTitle.setText(mWebTitle);
		// Online, the cache is bypassed so the page is fetched fresh; offline, the default mode
		// lets cached content serve it.
		if (Utility.isNetworkConnected()) {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    } else {
	    	mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	    }
		
		mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});		
		mWebView.loadUrl(mWebUrl);
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		finishSelf();
	}
	
	@Override
	public void finishSelf(){
		QiBaApplication.getApplication().removeActivity(this);
		this.finish();
		super.finishSelf();
	}
	
}

/*
 * Launch step that registers itself in the application's activity list, immediately starts
 * StartActivity and finishes, so it does not remain behind that screen. Like the other screens, it
 * reports page start and end to the analytics agent in onResume and onPause.
 */
package com.seldavo.qiba;

import android.content.Intent;
import android.os.Bundle;

import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

/**
 * @description 应用启动前预处理活动
 */
public class PreStartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加到当前活动组
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_prestart);
		init();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Utility
				.getSplitClassName(this.getClass().getName()));		
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Utility
				.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onResume(this);
	}

	protected void init() {
		processStartActivity();
	}
	
	protected void processStartActivity(){
		//跳转到StartActivity
		Intent intent = new Intent(getApplicationContext(), StartActivity.class);
		startActivity(intent);
		// Finishing right after starting means back from StartActivity does not return here.
		finishSelf();
	}
	
	@Override
	public void finishSelf() {
		//从当前活动组删除
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
}

package com.seldavo.qiba;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavo.bean.LastestLoginedUserInfo;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.util.Logger;
import com.seldavo.util.MD5;
import com.seldavo.util.RegularUtil;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class ModifyPasswordActivity extends BaseActivity
{
	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	private TextView mTVSure = null;
	private EditText mETOriPwd = null;
	private EditText mETNewPwd = null;
	
	private Logger mLogger = Logger.getLogger(ModifyPasswordActivity.class); 

	private UserModule mUserModule = UserModule.getInstance();
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(Utility.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(Utility.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_modifypwd);
		setStatusBar();
		EventBus.getDefault().register(this);
		init();
	}
	
	@Override
	protected void onDestroy()
	{	
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	protected void init()
	{
		mTVTitle = (TextView)findViewById(R.id.idTitle);
		mIVBack = (ImageView)findViewById(R.id.idBack);
		mTVSure = (TextView)findViewById(R.id.idTVSure);
		mETOriPwd = (EditText)findViewById(R.id.idETOriginal);
		mETNewPwd = (EditText)findViewById(R.id.idETNew);
		
		mTVTitle.setText(getResources().getString(R.string.modifyPwdTitle));
		mIVBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!Utility.isFastClick())
				{
					onBackPressed();
				}
			}
		});
		
		mTVSure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!Utility.isFastClick())
				{
					onClickSure();
				}
			}
		});
	}
	
	protected void onClickSure()
	{
		String oriPwd = mETOriPwd.getText().toString();
		String newPwd = mETNewPwd.getText().toString();
		
		if(RegularUtil.isIlleagalPassword(oriPwd))
		{
			Toast.makeText(this, getResources().getString(R.string.oriPwdErr), Toast.LENGTH_SHORT).show();
		}
		else if(RegularUtil.isIlleagalPassword(newPwd))
		{
			Toast.makeText(this, getResources().getString(R.string.newPwdErr), Toast.LENGTH_SHORT).show();
		}
		else if(oriPwd.equals(newPwd))
		{
			Toast.makeText(this, getResources().getString(R.string.samePwdErr), Toast.LENGTH_SHORT).show();
		}
		else
		{
			showTimeOutLoadDialog("请求中...");
			mUserModule.modifyPwd(MD5.get32MD5(oriPwd), MD5.get32MD5(newPwd));
		}
	}
	
	public void onModifySucceed()
	{
		hideTimeOutLoadingDlg();
		Toast.makeText(this, getResources().getString(R.string.modifyPwdSucceed), Toast.LENGTH_SHORT).show();
		String newPwd = MD5.get32MD5(mETNewPwd.getText().toString());
		LastestLoginedUserInfo latestInfo = mUserModule.getLatestLoginedUserInfo();
		latestInfo.setPwdMd5(newPwd);
		mUserModule.saveLatestLoginedToDB(latestInfo);
		mETOriPwd.setText("");
		mETNewPwd.setText("");
	}
	
	public void onModifyFailed(String err)
	{
		hideTimeOutLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBackPressed() 
	{
		finishSelf();
		super.onBackPressed();
	}
	
	@Override
	public void finishSelf()
	{
		QiBaApplication.getApplication().removeActivity(this);
		this.finish();
		super.finishSelf();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev))
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
				{
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev))
		{
			return true;
		}
		return onTouchEvent(ev);
	}
	
	public boolean isShouldHideInput(View v, MotionEvent event)
	{
		if (v != null && (v instanceof EditText))
		{
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1];
			int bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)
			{
				return false;
			} else
			{
				return true;
			}
		}
		return false;
	}
	
	public void onEventMainThread(EventPkg event)
	{
		if(event.equals(EBEvent.EVENT_MODIFYPWD_FAILED))
		{
			mLogger.i("event modify pwd failed...");
			onModifyFailed(event.content);
		}
		else if(event.equals(EBEvent.EVENT_MODIFYPWD_SUCCEED))
		{
			mLogger.i("event modify pwd succeed...");
			onModifySucceed();
		}
		else if(event.equals(EBEvent.EVENT_MODIFYPWD_TIMEOUT))
		{
			mLogger.i("event modify pwd timeout...");
			onModifyFailed(getResources().getString(R.string.reqTimeout));
		}
	}
}

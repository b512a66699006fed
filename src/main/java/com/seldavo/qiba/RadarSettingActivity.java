/*
 * Screen for editing the radar settings: an on/off switch, a Bluetooth switch, a gender switch and
 * two welcome-text fields. On creation it shows a loading dialog and asks SystemModule for the
 * stored parameters; the result comes back through the EventBus handlers, which fill the UI and
 * keep the loaded RadarInfo as the baseline. Saving validates both texts and sends a request only
 * if something differs from that baseline. The radar switch writes the preference and sends the
 * radar command at once. Bluetooth switches flip the system adapter, and the bCurOperateOpenNear
 * flag ties later adapter-state events to that request.
 */
package com.seldavo.qiba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavo.beacon.BluetoothManager;
import com.seldavo.bean.RadarInfo;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.httpmsg.HttpUtil;
import com.seldavo.httpmsg.RadarParamHRsp;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.SystemModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.BtStateNotify;
import com.seldavo.util.Logger;
import com.seldavo.util.RegularUtil;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;
import com.zcw.togglebutton.ToggleButton;

import de.greenrobot.event.EventBus;

/**
 *
 *	ClassName : RadarSettingActivity
 *	Description : 雷达设置主页
 *
 */
public class RadarSettingActivity extends BaseActivity
{
	//标题
	private TextView mTVTitle = null;
	//返回
	private ImageView mIVBack = null;
	//保存
	private TextView mTVSave = null;
	//雷达说明的摘要部分
	private RelativeLayout mRLRadarDescrypt = null;
	//蓝牙开关
	private RelativeLayout mRLBlueTooth = null;
	//性别开关
	private RelativeLayout mRLGender = null;
	//欢迎语
	private RelativeLayout mRLWords1 = null;
	//欢迎语
	private RelativeLayout mRLWords2 = null;
	//性别
	private TextView mTVGender = null;
	
	//雷达开关
	private ToggleButton mBtnSetting = null;
	//蓝牙开关
	private ToggleButton mBtnBlueTooth = null;
	//推送性别开关
	private ToggleButton mBtnGender = null;
	//欢迎语
	private EditText mETWords1 = null;
	/**
	 * Second welcome text; loaded, validated and compared the same way as mETWords1.
	 */
	private EditText mETWords2 = null;
	//当前选择的性别
	private int mCurGender = 2;//初始默认为双向对称
	//原始数据
	private RadarInfo mOldInfo = null;
	//操作类型
	private boolean bCurOperateOpenNear = false;		//true:表示开启系统蓝牙，false:表示关闭蓝牙
	private Logger mLogger = Logger.getLogger(RadarSettingActivity.class);
	private SystemModule mSysModule = SystemModule.getInstance();
	private UserModule mUserModule = UserModule.getInstance();
	
	/**
	 * 生命周期函数
	 */
    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with onPageStart in onResume so the analytics page session ends when the screen
        // leaves the foreground.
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
		//加入销毁管理
		QiBaApplication.getApplication().addActivity(this);
		// setContentView must run before init(), whose findViewById calls would otherwise return
		// null.
		setContentView(R.layout.activity_radarsetting);
		setStatusBar();
		// Registered before init() because init() starts the parameter load, and its reply arrives
		// only as an EventBus event.
		EventBus.getDefault().register(this);
		init();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Without this the bus would keep delivering events to a destroyed activity.
		EventBus.getDefault().unregister(this);
	}
	
	
	/**
	 * 初始化
	 */
	protected void init()
	{
		mTVTitle = (TextView) findViewById(R.id.idTitle);
		mIVBack = (ImageView) findViewById(R.id.idBack);
		mTVSave = (TextView) findViewById(R.id.idTVSave);
		mRLRadarDescrypt = (RelativeLayout) findViewById(R.id.idRLRadarDescrpt);
		mRLBlueTooth = (RelativeLayout) findViewById(R.id.idRLBT);
		mRLGender = (RelativeLayout) findViewById(R.id.idRLGender);
		mRLWords1 = (RelativeLayout) findViewById(R.id.idRLEdit1);
		mRLWords2 = (RelativeLayout) findViewById(R.id.idRLEdit2);
		mBtnSetting = (ToggleButton) findViewById(R.id.idBtnRadarSwitch);
		mBtnBlueTooth = (ToggleButton) findViewById(R.id.idBtnBT);
		mTVGender = (TextView) findViewById(R.id.idTVGender);
		mBtnGender = (ToggleButton) findViewById(R.id.idBtnGender);
		mETWords1 = (EditText) findViewById(R.id.idETContent1);
		mETWords2 = (EditText) findViewById(R.id.idETContent2);
		
		mTVTitle.setText(getResources().getString(R.string.radarSettingTitle));
		mIVBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		mTVSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Ignores a quick repeated tap so one tap cannot fire two save requests.
				if(Utility.isFastClick())
				{
					return;
				}
				onClickSave();
			}
		});
		
		
		mRLRadarDescrypt.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(Utility.isFastClick())
				{
					return;
				}
				//URL
				Intent intent = new Intent(RadarSettingActivity.this, WebActivity.class);
				intent.putExtra("web_title", getResources().getString(R.string.radarSettingDescrypt));
				intent.putExtra("web_url", HttpUtil.getRadarDescryptUrl());
				startActivity(intent);
			}
		});
		
		
		//初始化参数
		int onoff = SharedPreferencesManager.getInstance().getNearNotify();
		// Only the stored value 1 counts as on; any other value, such as 0, shows the switch off
		// and hides the detail rows.
		if(onoff == 1)
		{
			mBtnSetting.setToggleOn();
			setSettingUI(true);
		}
		else
		{
			mBtnSetting.setToggleOff();
			setSettingUI(false);
		}

		mBtnGender.setOnToggleChanged(mBtnGenderChanged);
		mBtnSetting.setOnToggleChanged(mBtnSwitchChanged);
		// Listeners are attached after the initial setToggleOn/setToggleOff calls, so restoring
		// the state does not resend the radar command or touch Bluetooth.
		mBtnBlueTooth.setOnToggleChanged(mBtnBlueToothChanged);
		
		//请求获取
		showLoadingDlg("");
		// The dialog stays up until the success or failure event calls hideLoadingDlg.
		mSysModule.loadRadarParam();
	}
	
	/**
	 * 根据开启、关闭状态来进行隐藏显示操作
	 * @param bVisible
	 */
	protected void setSettingUI(boolean bVisible)
	{
		//false表示消失
		int i = bVisible == true ? View.VISIBLE : View.GONE;
		// GONE rather than INVISIBLE, so hidden rows take up no space in the layout.
		mRLBlueTooth.setVisibility(i);
		mRLGender.setVisibility(i);
		mRLWords1.setVisibility(i);
		mRLWords2.setVisibility(i);
	}
	
	/**
	 * 保存
	 */
	public void onClickSave()
	{
		String w1 = mETWords1.getText().toString().trim();
		String w2 = mETWords2.getText().toString().trim();
		//非法检查
		if(RegularUtil.isIlleagalWelcomeWords(w1) ||
				RegularUtil.isIlleagalWelcomeWords(w2))
		{
			Toast.makeText(RadarSettingActivity.this, getResources().getString(R.string.radarSettingWordsIllegal), 
					Toast.LENGTH_SHORT).show();
			return;
		}
		//未修改点击保存则直接返回
		if(isChanged(w1, w2) == false)
		{
			// Nothing to send, so the screen simply closes.
			onBackPressed();
		}
		else
		{
			//请求设置
			showLoadingDlg("正在保存...");
			// mCurGender is 2, 1 or 0, as set by the load handler or the gender toggle.
			mSysModule.setRadarParam(w1, w2, mCurGender);
		}
	}
	
	protected boolean isChanged(String w1, String w2)
	{
		// A missing baseline counts as changed, so if loading failed, every save sends a request.
		// Example: if the old words1 is "hi" and the field holds "hi " then trim gives "hi", which
		// matches. A null old value never equals the trimmed text, so it also counts as changed.
		if(mOldInfo == null 
				|| mOldInfo.getGender() != mCurGender
				|| !w1.equals(mOldInfo.getWelcomewords1())
				|| !w2.equals(mOldInfo.getWelcomewords2()))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 获取参数成功
	 */
	protected void onLoadRadarParamSucceed(RadarParamHRsp rsp)
	{
		hideLoadingDlg();
		RadarInfo info = rsp.getRadarparam();
		// Without parameters the baseline stays null and the controls keep their defaults.
		if(info == null)
		{
			return;
		}
		//保存原始的对象
		mOldInfo = info;
		//初始化ＵＩ界面
		mCurGender = info.getGender();
		// Only 2 shows the switch off with the "both" label; any other stored value shows it on
		// with the other-sex label.
		if(info.getGender() == 2)
		{
			mBtnGender.setToggleOff();
			mTVGender.setText(getResources().getString(R.string.radarSettingBoth));
		}
		else
		{
			mBtnGender.setToggleOn();
			mTVGender.setText(getResources().getString(R.string.radarSettingTheOther));
		}
		if(info.getWelcomewords1() != null)
		{
			mETWords1.setText(info.getWelcomewords1());
			// Puts the cursor at the end of the loaded text.
			mETWords1.setSelection(info.getWelcomewords1().length());
		}
		if(info.getWelcomewords2() != null)
		{
			mETWords2.setText(info.getWelcomewords2());
		}
	}
	
	/**
	 * 设置参数成功
	 */
	protected void onSetRadarParamSucceed(String err)
	{
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
		// After a successful save the screen closes, and the toast still shows.
		onBackPressed();
	}
	
	/**
	 * 设置参数失败
	 */
	protected void onSetRadarParamFailed(String err)
	{
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 获取参数失败
	 */
	protected void onLoadRadarParamFailed(String err)
	{
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 设置系统蓝牙开关成功了
	 */
	public void onBtStateChange(boolean isOpen)
	{
		// Bluetooth switch only follows an "on" event while bCurOperateOpenNear is set, which only
		// happens when this screen's openBluetooth call succeeded; the flag is then cleared.
		if(isOpen)
		{
			mLogger.i("onBtStateChange on");
			if(bCurOperateOpenNear)
    		{
    			mBtnBlueTooth.setToggleOn();
    			bCurOperateOpenNear = false;
    		}
		}
		else
		{
			mLogger.i("onBtStateChange off");
			//关闭系统蓝牙有可能就是此次操作引起的
    		if(bCurOperateOpenNear == false)
    		{
    			// While the flag is still set, an "off" event is ignored.
    			mBtnBlueTooth.setToggleOff();
    		}
		}
	}
	
	/**
	 * 返回操作
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// finishSelf removes the activity from the application's list and calls finish, so the
		// screen is also dropped from that list.
		finishSelf();
	}
	
	@Override
	public void finishSelf()
	{
		//移除管理
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
	
    /*****************************事件总线处理函数****************************************/
    public void onEventMainThread(EventPkg event)
    {
    	//获取雷达参数失败
    	if(event.equals(EBEvent.EVENT_GETRADARPARAM_FAILED))
    	{
    		// Events are told apart with equals against the EBEvent constants, and failure events
    		// carry their message in content.
    		mLogger.i("get radar param failed...");
    		onLoadRadarParamFailed(event.content);
    	}
    	//设置雷达参数失败
    	else if(event.equals(EBEvent.EVENT_SETRADARPARAM_FAILED))
    	{
    		mLogger.i("set radar param failed...");
    		onSetRadarParamFailed(event.content);
    	}
    	else if(event.equals(EBEvent.EVENT_SETRADARPARAM_SUCCEED))
    	{
    		mLogger.i("set radar param succeed...");
    		onSetRadarParamSucceed(getResources().getString(R.string.radarSettingSucceed));
    	}
    }
    
    public void onEventMainThread(BtStateNotify notify)
    {
    	mLogger.i("event bt sate changed notify...");
    	// Any state other than 1 is treated as Bluetooth off.
    	onBtStateChange((notify.getState() == 1) ? true : false);
    }
    
    public void onEventMainThread(RadarParamHRsp rsp)
    {
    	mLogger.i("get radar param succeed...");
    	// The successful load comes as a typed response object rather than an EventPkg, so it has
    	// its own handler.
    	onLoadRadarParamSucceed(rsp);
    }

    private ToggleButton.OnToggleChanged mBtnGenderChanged = new ToggleButton.OnToggleChanged()
    {
		@Override
		public void onToggle(boolean on)
		{
			if(on)
			{
				mTVGender.setText(getResources().getString(R.string.radarSettingTheOther));
				//只推送给异性
				if(mUserModule.getSelfSex() == 0)
				{
					// Example: if getSelfSex returns 0, mCurGender becomes 1; any other sex value
					// gives 0. Turning the switch off resets it to 2.
					mCurGender = 1;
				}
				else
				{
					mCurGender = 0;
				}
			}
			else
			{
				mTVGender.setText(getResources().getString(R.string.radarSettingBoth));
				mCurGender = 2;
			}
		}
	};
	
    private ToggleButton.OnToggleChanged mBtnSwitchChanged = new ToggleButton.OnToggleChanged()
    {
		@Override
		public void onToggle(boolean on)
		{
			if(on)
			{
				mLogger.i("on....");
				// The preference and radar command change as soon as the switch flips, without
				// waiting for Save, so leaving without saving keeps this change.
				SharedPreferencesManager.getInstance().setNearNotify(1);//开启
				BluetoothManager.getInstance().sendRadarCtl(true);
				setSettingUI(true);
				
				//开启系统蓝牙
				if(BluetoothManager.getInstance().isEnable() == false)
				{
					// If openBluetooth returns true, the flag is set so the later "on" event gets
					// matched. If it fails, the Bluetooth switch is turned back off.
					if(BluetoothManager.getInstance().openBluetooth())
					{
						bCurOperateOpenNear = true;
						mBtnBlueTooth.setToggleOn();
					}
					else
					{
						bCurOperateOpenNear = false;
						mBtnBlueTooth.setToggleOff();
					}
				}
				else
				{
					mBtnBlueTooth.setToggleOn();
				}
			}
			else
			{
				// Clears any pending open, so a later "off" event is again shown on the Bluetooth
				// switch.
				bCurOperateOpenNear = false;
				mLogger.i("off....");
				setSettingUI(false);
				SharedPreferencesManager.getInstance().setNearNotify(0);//关闭
				BluetoothManager.getInstance().sendRadarCtl(false);
			}
		}
	};
	
    private ToggleButton.OnToggleChanged mBtnBlueToothChanged = new ToggleButton.OnToggleChanged()
    {
		@Override
		public void onToggle(boolean on)
		{
			// Turning on while the adapter is already enabled does nothing more, because the
			// switch already shows on.
			if(on)
			{
				//开启系统蓝牙
				if(BluetoothManager.getInstance().isEnable() == false)
				{
					if(BluetoothManager.getInstance().openBluetooth())
					{
						bCurOperateOpenNear = true;
						mBtnBlueTooth.setToggleOn();
					}
					else
					{
						bCurOperateOpenNear = false;
						mBtnBlueTooth.setToggleOff();
					}
				}
			}
			else
			{
				// Turning off while the adapter is already disabled does nothing. If
				// closeBluetooth fails, the switch is set back on to match the adapter.
				if(BluetoothManager.getInstance().isEnable())
				{
					if(BluetoothManager.getInstance().closeBluetooth())
					{
						mBtnBlueTooth.setToggleOff();
					}
					else
					{
						mBtnBlueTooth.setToggleOn();
					}
				}
			}
		}
	};

}

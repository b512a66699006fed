/*
 * Collects the first profile details on a single screen: head photo, sex, nickname and birthday.
 * On Finish, processFinish checks the fields in a fixed order and shows a toast for the first one
 * missing. Once all are valid, a confirm dialog starts a head upload behind a loading dialog. The
 * flow then continues through EventBus: a head upload success stores the returned address and
 * submits the whole profile, and a profile success opens HomeActivity and finishes. Every failure
 * or timeout ends in onFinishState, which hides the loading dialog and shows a toast.
 */
package com.seldavo.qiba;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavo.bean.BaseInfoSettingInfo;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.util.CircleImageView;
import com.seldavo.util.CommonDialog;
import com.seldavo.util.DialogUtil;
import com.seldavo.util.DialogUtil.BirthdayDialogListenner;
import com.seldavo.util.DialogUtil.DialogListenner;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Logger;
import com.seldavo.util.RegularUtil;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class BaseInfoSettingActivity extends BaseActivity
{
	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	private CircleImageView mImageViewHead = null;
	private RadioButton mRadioMale = null;
	private RadioButton mRadioFemale = null;
	private Button mBtnFinish = null;
	private EditText mETNickname = null;
	private TextView mTVBirthday = null;
	
	private boolean mHeadSettingOK = false;
	
	private Logger mLogger = Logger.getLogger(BaseInfoSettingActivity.class);
	
	private UserModule mUserModule = UserModule.getInstance();
	private BaseInfoSettingInfo mCurBaseInfo = null;
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		MobclickAgent.onPageEnd(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume()
	{		
		super.onResume();
		
		MobclickAgent.onPageStart(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Registering with the application lets finishSelf remove this activity again and lets
		// exit(false) act on it.
		QiBaApplication.getApplication().addActivity(this);	

		setContentView(R.layout.activity_baseinfosetting);
		
		// Registration must happen before any request is sent, so that onEventMainThread receives
		// the result events; onDestroy unregisters.
		EventBus.getDefault().register(this);
		
		init();
	}
	
	@Override
	protected void onDestroy()
	{	
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onStart()
	{	
		super.onStart();
		
		// The temporary head path is read again each time the screen becomes visible, so a path
		// stored while another activity was in front is shown on return.
		setHeadImage();
	}
	
	protected void init()
	{
		mTVTitle = (TextView)findViewById(R.id.idTitle);
		mIVBack = (ImageView)findViewById(R.id.idBack);
		mImageViewHead = (CircleImageView)findViewById(R.id.idImgHead);
		mRadioMale = (RadioButton)findViewById(R.id.idRadioMale);
		mRadioFemale = (RadioButton)findViewById(R.id.idRadioFemale);
		mBtnFinish = (Button)findViewById(R.id.idBtnFinish);
		mETNickname = (EditText)findViewById(R.id.idEditTextNickname);
		mTVBirthday = (TextView)findViewById(R.id.idBirthday);
		
		mTVTitle.setText(getResources().getString(R.string.baseInfoSettingTitle));
		mIVBack.setVisibility(View.GONE);
		
		mImageViewHead.setOnClickListener(mOnHeadSettingListener);
		mBtnFinish.setOnClickListener(mOnFinishListener);
		
		mImageViewHead.setImageResource(R.drawable.default_head);
		
		// Each radio button clears the other by hand. processFinish still handles both or neither
		// being checked.
		mRadioMale.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mRadioFemale.setChecked(false);
			}
		});
		
		mRadioFemale.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mRadioMale.setChecked(false);
			}
		});
		
		mTVBirthday.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if( ! Utility.isFastClick())
				{
					onClickBirthday();
				}
			}
		});
		
		// Clearing the stored path at start means a head chosen in an earlier session does not
		// count as set.
		SharedPreferencesManager.getInstance().setTempHeadLocal("");
	}
	
	protected void onClickBirthday()
	{
		DialogUtil.birthdayDialog(BaseInfoSettingActivity.this, getResources().getString(R.string.modifyBirthday), new BirthdayDialogListenner() 
		{
			
			@Override
			public void confirm(final int year, final int month, 
					final int day) 
			{
				// Example: year 1990, month 3, day 7 gives "1990-03-07". The month is shown
				// exactly as the dialog passes it, with no offset added.
				String birthday = String.format(Locale.CHINA, "%d-%02d-%02d", year, month, day);
				mTVBirthday.setText(birthday);
			}
			
			@Override
			public void cancel() 
			{
				
			}
		});
	}
	
	/**
	 * mHeadSettingOK follows whether a non-empty temporary path exists. processFinish reads the
	 * path again only when this flag is true.
	 */
	protected void setHeadImage()
	{
		String head = SharedPreferencesManager.getInstance().getTempHeadLocal();
		if(head != null && ! head.isEmpty())
		{
			String headPath = ImageDownloader.Scheme.FILE.wrap(head);
			DisplayImageOptions options = ImageManager.getDisplayImageOptions(R.drawable.default_head);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(headPath, mImageViewHead, options);
			mHeadSettingOK = true;
		}
		else
		{
			mHeadSettingOK = false;
		}
	}
	
	/**
	 * Sex is coded as 1 for male only, 0 for female only, and 2 for both or neither, and 2 is then
	 * rejected. The checks run head, sex, nickname, birthday, and only the first failure is
	 * reported. mCurBaseInfo must be set before uploadHead, because the upload success event fills
	 * it in and submits it.
	 */
	protected void processFinish()
	{
		final BaseInfoSettingInfo info = new BaseInfoSettingInfo();
		info.setBirthday(mTVBirthday.getText().toString());
		info.setNickname(mETNickname.getText().toString().trim());
		
		if(mHeadSettingOK)
		{
			String head = SharedPreferencesManager.getInstance().getTempHeadLocal();
			info.setHeadAddr(head);
		}
		else
		{
			info.setHeadAddr("");
		}
		
		if(mRadioMale.isChecked() && ! mRadioFemale.isChecked())
		{
			info.setSex(new UnsignedByte((short) 1));
		}
		else if( ! mRadioMale.isChecked() && mRadioFemale.isChecked())
		{
			info.setSex(new UnsignedByte((short) 0));
		}
		else
		{
			info.setSex(new UnsignedByte((short) 2));
		}
		
		if(info.getHeadAddr().isEmpty())
		{
			final String content = getResources().getString(R.string.unFinishHead);
			onFinishState(content);
		}
		else if(info.getSex().getValue() != 0 && info.getSex().getValue() != 1)
		{
			final String content = getResources().getString(R.string.unFinishSex);
			onFinishState(content);
		}
		else if(RegularUtil.isIlleagalNickname(info.getNickname()))
		{
			final String content = getResources().getString(R.string.unFinishNickname);
			onFinishState(content);
		}
		else if(info.getBirthday().isEmpty())
		{
			final String content = getResources().getString(R.string.unFinishBirthday);
			onFinishState(content);
		}
		else
		{
			mCurBaseInfo = info;
			DialogUtil.customDialog(BaseInfoSettingActivity.this, getResources().getString(R.string.setSexTip), new DialogListenner()
			{
				
				@Override
				public void confirm() 
				{
					showTimeOutLoadDialog("正在提交...");
					mUserModule.uploadHead(info.getHeadAddr());
				}
				
				@Override
				public void cancel() 
				{
					
				}
			});
		}
	}
	
	protected void processHeadSetting()
	{
		// The sheet spans the full screen width and is 144 dp tall plus one pixel. It slides in
		// from the bottom with the style's animation.
		final int width = Utility.dp2Pix(Utility.getScreenWithInDp());
		final int height = Utility.dp2Pix(144) + 1;
		
		final CommonDialog dlg = new CommonDialog(BaseInfoSettingActivity.this,
				R.layout.dialog_choosephoto, R.style.PhotoDialogTheme, width, height);
		
		final Window wnd = dlg.getWindow();
		wnd.setGravity(Gravity.BOTTOM);
		wnd.setWindowAnimations(R.style.PhotoDialogAnim);
		
		TextView tvCamera = (TextView)dlg.findViewById(R.id.idTVCamera);
		TextView tvAlbum = (TextView)dlg.findViewById(R.id.idTVAlbum);
		TextView tvCancel = (TextView)dlg.findViewById(R.id.idTVCancel);
		
		// Camera support is checked once, when the sheet opens. Without a camera, the camera
		// option shows a toast instead of opening PhotoChooseActivity.
		final boolean bCamera = Utility.checkCamera();
		
		tvCamera.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				dlg.dismiss();
				
				if( ! bCamera)
				{
					Toast.makeText(BaseInfoSettingActivity.this, getResources().getString(R.string.notSupportCamera), Toast.LENGTH_SHORT).show();
				}
				else
				{
					final Intent camera = new Intent(getApplicationContext(), PhotoChooseActivity.class);
					camera.putExtra("photo_type", "photo_head");
					camera.putExtra("go_where", "go_camera");
					startActivity(camera);
				}
			}
		});	
		tvAlbum.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				dlg.dismiss();
				final Intent album = new Intent(getApplicationContext(), PhotoChooseActivity.class);
				album.putExtra("photo_type", "photo_head");
				album.putExtra("go_where", "go_album");
				startActivity(album);
			}
		});
		
		tvCancel.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				dlg.dismiss();
			}
		});
		
		dlg.show();
	}
	
	/**
	 * Utility.isFastClick filters out rapid repeated taps, so one burst of taps does not start two
	 * submissions.
	 */
	private OnClickListener mOnFinishListener = new OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			if( ! Utility.isFastClick())
			{
				processFinish();
			}
		}
	};
	
	private OnClickListener mOnHeadSettingListener = new OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			if( ! Utility.isFastClick())
			{
				processHeadSetting();
			}
		}
	};
	
	/**
	 * This hides the loading dialog and its timeout timer even when content is null or empty; in
	 * that case no toast appears.
	 */
	public void onFinishState(final String content)
	{
		hideTimeOutLoadingDlg();
		if(content != null && ! content.isEmpty())
		{
			Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onBaseInfoSettingSucceed()
	{
		final Intent home = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(home);
		
		finishSelf();
	}
	
	/**
	 * Leaving is confirmed through a dialog. The super call reaches BaseActivity's empty handler,
	 * so back alone never closes this screen.
	 */
	@Override
	public void onBackPressed()
	{
		DialogUtil.customDialog(BaseInfoSettingActivity.this, getResources().getString(R.string.sureToExit), new DialogListenner()
		{		
			@Override
			public void confirm() 
			{
				finishSelf();
				QiBaApplication.getApplication().exit(false);
			}
			
			@Override
			public void cancel() 
			{
				
			}
		});
		super.onBackPressed();	
	}
	
	@Override
	public void finishSelf()
	{	
		// Removing the activity from the application's list before finishing keeps that list from
		// holding a finished activity.
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		
		super.finishSelf();
	}
	
	/**
	 * Results arrive on the main thread as EventPkg values and are compared against EBEvent
	 * constants. Head upload success takes the address from
	 * EBEvent.EVENT_UPLOADHEAD_SUCCEED.content and relies on mCurBaseInfo having been set by
	 * processFinish. Only profile success leaves the screen, and every other handled outcome goes
	 * through onFinishState.
	 */
	public void onEventMainThread(final EventPkg event)
	{
		if(event.equals(EBEvent.EVENT_UPLOADHEAD_SUCCEED))
		{
			mLogger.i("upload head succeed...");
			mCurBaseInfo.setHeadAddr(EBEvent.EVENT_UPLOADHEAD_SUCCEED.content);
			mUserModule.perfectBaseInfo(mCurBaseInfo);
		}
		else if(event.equals(EBEvent.EVENT_UPLOADHEAD_FAILED))
		{
			mLogger.i("upload head failed...");
			onFinishState(getResources().getString(R.string.uploadHeadFailed));
		}
		else if(event.equals(EBEvent.EVENT_BASEINFOSETTING_FAILED))
		{
			mLogger.i("baseinfosetting failed...");
			onFinishState(EBEvent.EVENT_BASEINFOSETTING_FAILED.content);
		}
		else if(event.equals(EBEvent.EVENT_BASEINFOSETTING_TIMEOUT))
		{
			mLogger.i("baseinfosetting timeout...");
			onFinishState(getResources().getString(R.string.reqTimeout));
		}
		else if(event.equals(EBEvent.EVENT_BASEINFOSETTING_SUCCEED))
		{
			mLogger.i("baseinfosetting succeed...");
			onBaseInfoSettingSucceed();
		}
	}
	
	/**
	 * On ACTION_DOWN, the keyboard is hidden when the touch falls outside the focused EditText,
	 * and the event then goes through normal dispatch. Other actions go to the window first and
	 * fall back to onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean ret = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{		
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev))
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null)
				{
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);				
				}
			}
			ret = super.dispatchTouchEvent(ev);
		}
		else
		{
			ret = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
		}
		return ret;
	}
	
	/**
	 * The bounds are exclusive, so a touch exactly on an edge counts as outside. Example: an
	 * EditText at left 20, top 100, 200 wide and 50 high spans x 20–220 and y 100–150, so a touch
	 * at (10, 120) returns true. A focused view that is null or not an EditText always returns
	 * false.
	 */
	public boolean isShouldHideInput(final View v, final MotionEvent event)
	{
		boolean ret = false;
		if (v != null && (v instanceof EditText))
		{
			int[] leftTop = { 0, 0 };

			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();

			if ( ! (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom))
			{
				ret = true;
			}
		}
		
		return ret;
	}
}

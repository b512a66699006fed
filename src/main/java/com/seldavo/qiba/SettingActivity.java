/*
 * Settings screen. Notification, interaction, bottle and background radio toggles are stored
 * through SharedPreferencesManager as 1 or 0, while sound and vibrate are combined into one notify
 * style value. It also opens password change, an update check, the protocol web page and logout.
 * In initState each toggle's state is restored before its listener is attached, so restoring a
 * value does not write it back. An in-settings flag is set in onCreate and cleared in
 * onBackPressed.
 */
package com.seldavo.qiba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavo.bean.ApkInfo;
import com.seldavo.bean.LastestLoginedUserInfo;
import com.seldavo.config.ApkManager;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.httpmsg.HttpUtil;
import com.seldavo.qiba.module.RadioModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.util.ApkUpdate;
import com.seldavo.util.DialogUtil;
import com.seldavo.util.QBNotification;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;
import com.zcw.togglebutton.ToggleButton;

/**********************************************
 * 设置主页面
 * 
 **********************************************/
public class SettingActivity extends BaseActivity {
    /** 标题 */
    private TextView mTVTitle = null;
    /** 返回图标 */
    private ImageView mIVBack = null;
    /** 消息通知 */
    private ToggleButton mBtnMsgNotify = null;
    /** 互动通知 */
    private ToggleButton mBtnInteractionNotify = null;
    /** 声音 */
    private ToggleButton mBtnSound = null;
    /** 振动 */
    private ToggleButton mBtnVibrate = null;
    /** 瓶子界面提醒 */
    private ToggleButton mBtnBottle = null;
    /** 电台 */
    private ToggleButton mBtnRadio = null;
    /** 修改密码 */
    private RelativeLayout mRLModifyPwd = null;
    /** 检查更新 */
    private RelativeLayout mRLCheckVersion = null;
    /** 企吧协议 */
    private RelativeLayout mRLProtocol = null;
    /** 企吧版本 */
    private TextView mTVVersion = null;
    /** 退出登录 */
    private Button mBtnLogout = null;
    
    /** 是否声音 */
    private boolean mSound = false;
    /** 是否振动 */
    private boolean mVibrate = false;
    
    private UserModule mUserModule = UserModule.getInstance();
    private RadioModule mRadioModule = RadioModule.getInstance();
    
    @Override
    protected void onPause() {
        super.onPause();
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
        // Registered in the application's activity list; finishSelf removes it again.
        QiBaApplication.getApplication().addActivity(this);
        setContentView(R.layout.activity_setting); 
        setStatusBar();
        init();
        // 在设置界面
        SharedPreferencesManager.getInstance().setInSettingActivity(true);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    protected void init() {
        // 初始化视图
        mTVTitle = (TextView)findViewById(R.id.idTitle);
        mIVBack = (ImageView)findViewById(R.id.idBack);
        mBtnMsgNotify = (ToggleButton)findViewById(
                R.id.idBtnMsgNotify);
        mBtnInteractionNotify = (ToggleButton)findViewById(
                R.id.idBtnInteractionNotify);
        mBtnSound = (ToggleButton)findViewById(R.id.idBtnSound);
        mBtnVibrate = (ToggleButton)findViewById(R.id.idBtnVibrate);
        mBtnBottle = (ToggleButton)findViewById(R.id.idBtnBottle);
        mBtnRadio = (ToggleButton)findViewById(R.id.idBtnRadio);
        mRLModifyPwd = (RelativeLayout)findViewById(
                R.id.idPwdModifyLayout);
        mRLCheckVersion = (RelativeLayout)findViewById(
                R.id.idCheckVersionLayout);
        mRLProtocol = (RelativeLayout)findViewById(R.id.idProtocolLayout);
        mTVVersion = (TextView)findViewById(R.id.idCheckVersionValue);
        mBtnLogout = (Button)findViewById(R.id.idBtnLogout);
        
        mTVTitle.setText(getResources().getString(R.string.settingTitle));
        
        // 初始化各种点击
        // 返回按钮反应事件
        mIVBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Like every row here, the back button ignores taps that come too quickly after
                // the last one.
                if (!Utility.isFastClick()) {
                    onBackPressed();
                }
            }
        });
        // Restores the stored toggle states and attaches their listeners.
        initState();
        initVersion();
        // 修改密码
        mRLModifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!Utility.isFastClick()) {
                    onClickModifyPwd();
                }
            }
        });
        // 检测更新
        mRLCheckVersion.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (!Utility.isFastClick()) {
                    onClickCheckVersion();
                }
            }
        });
        // 企吧协议
        mRLProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!Utility.isFastClick()) {
                    // Opens the protocol in WebActivity, passing the page title and URL as extras.
                    Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                    intent.putExtra("web_title", getResources().getString(R.string.QBProtocol));
                    intent.putExtra("web_url", HttpUtil.getProtocolUrl());
                    startActivity(intent);
                }
            }
        });
        // 退出登录
        mBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!Utility.isFastClick()) {
                    onClickLogout();
                }
            }
        });
    }
     
    /**
     * Logout runs only after the user confirms; cancel does nothing.
     */
    protected void onClickLogout() {
        DialogUtil.customDialog(SettingActivity.this, getResources().getString(
                R.string.sureToLogout), new DialogUtil.DialogListenner() {
            @Override
            public void confirm() {
                doLogout();
            }

            @Override
            public void cancel() {
            }
        });
    }
    
    /**
     * Keeps the last logged-in account but stores an empty password hash, then opens LoginActivity
     * with the logout flag. This screen does not finish itself here.
     */
    protected void doLogout() {
        // 更新上一个登陆用户数据库信息(置空密码)
        LastestLoginedUserInfo info = mUserModule.getLatestLoginedUserInfo();
        info.setPwdMd5("");
        mUserModule.saveLatestLoginedToDB(info);
        
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("logout", true);
        startActivity(intent);
    }
    
    /**
     * 获取版本信息
     */
    protected void onClickCheckVersion() {
        // Compares the local version code with the cached ApkInfo. No info shows a failure toast.
        // A remote code equal to or lower than the local one, for example 12 against 12, shows the
        // latest-version toast. A higher code, such as 13, starts ApkUpdate with a callback that
        // does nothing.
        int localVer = Utility.getLocalVersionCode();
        ApkInfo info = ApkManager.getInstance().getVersionInfo();
        // 检查是否有版本信息
        if (info == null) {
            // 获取升级信息失败
            Toast.makeText(this, getResources().getString(R.string.settingCheckVersionFailed), 
                    Toast.LENGTH_SHORT).show();
        }
        else {
            // 判断是否需要升级
            if (info.getVersionCode() <= localVer) {
                Toast.makeText(this, getResources().getString(R.string.settingLatestVersion), 
                        Toast.LENGTH_SHORT).show();
            }
            else {
                // 需要升级
                ApkUpdate.getInstance().checkUpdate(this, new ApkUpdate.OnApkUpdateCallBack() {
                    @Override
                    public void onFinish() {}
                });
            }
        }
    }
    
    /**
     * 修改密码
     */
    protected void onClickModifyPwd() {
        // Opens the password change screen; this screen stays on the back stack.
        Intent intent = new Intent(this, ModifyPasswordActivity.class);
        startActivity(intent);
    }
    
    /**
     * 设置状态
     */
    protected void initState() {
        // 消息通知
        int onoff = SharedPreferencesManager.getInstance().getMsgNotify();
        // Only a stored value of 1 counts as on; any other value shows the toggle as off.
        if (onoff == 1) {
            mBtnMsgNotify.setToggleOn();
        }
        else {
            mBtnMsgNotify.setToggleOff();
        }
        // Attached after the initial state is set, so only changes the user makes are saved.
        mBtnMsgNotify.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                int i = on ? 1 : 0;
                SharedPreferencesManager.getInstance().setMsgNotify(i);
            }
        });
        // 互动通知
        if (SharedPreferencesManager.getInstance().getInteractionNotify() == 1) {
            mBtnInteractionNotify.setToggleOn();
        } else {
            mBtnInteractionNotify.setToggleOff();
        }
        mBtnInteractionNotify.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                int i = on ? 1 : 0;
                SharedPreferencesManager.getInstance().setInteractionNotify(i);
            }
        });
        // 通知瓶子界面
        if (SharedPreferencesManager.getInstance().getBottleNotify() == 1) {
            mBtnBottle.setToggleOn();
        }
        else {
            mBtnBottle.setToggleOff();
        }
        mBtnBottle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                int i = on ? 1 : 0;
                SharedPreferencesManager.getInstance().setBottleNotify(i);
            }
        });
        // 后台播放电台
        if (SharedPreferencesManager.getInstance().getRadioInBg() == 1) {
            mBtnRadio.setToggleOn();
        }
        else {
            mBtnRadio.setToggleOff();
        }
        // Turning background radio off also calls unintRadioPlayer at once, besides saving the
        // choice.
        mBtnRadio.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                int i = on ? 1 : 0;
                SharedPreferencesManager.getInstance().setRadioInBg(i);
                if (!on) {
                    mRadioModule.unintRadioPlayer();
                }
            }
        });
        
        // 声音，振动（103：无，101：声音，100：振动，102：声音+振动）
        onoff = SharedPreferencesManager.getInstance().getNotifyStyle();
        // mSound and mVibrate copy the restored toggles so the listeners below can combine them. A
        // stored value matching none of the four styles leaves both toggles as they are and both
        // flags false.
        if (onoff == QBNotification.NotifyStyle.NO_VIBRATE_SOUND) {
            mBtnSound.setToggleOff();
            mBtnVibrate.setToggleOff();
            mSound = false;
            mVibrate = false;
        }
        else if (onoff == QBNotification.NotifyStyle.ONLY_SOUND) {
            mBtnSound.setToggleOn();
            mBtnVibrate.setToggleOff();
            mSound = true;
            mVibrate = false;
        }
        else if (onoff == QBNotification.NotifyStyle.ONLY_VIBRATE) {
            mBtnSound.setToggleOff();
            mBtnVibrate.setToggleOn();
            mSound = false;
            mVibrate = true;
        }
        else if (onoff == QBNotification.NotifyStyle.VIBRATE_SOUND) {
            mBtnSound.setToggleOn();
            mBtnVibrate.setToggleOn();
            mSound = true;
            mVibrate = true;
        }
        // Each listener updates its own flag and combines it with the other flag's current value
        // into one of the four styles. With vibrate on, turning sound on stores VIBRATE_SOUND; if
        // vibrate is then turned off, ONLY_SOUND is stored.
        mBtnSound.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                mSound = on;
                if (on) {
                    // 之前是关闭的
                    if (mVibrate) {
                        // 铃声+ 开启振动
                        SharedPreferencesManager.getInstance().setNotifyStyle(QBNotification.NotifyStyle.VIBRATE_SOUND);
                    } else {
                        // 铃声
                        SharedPreferencesManager.getInstance().setNotifyStyle(QBNotification.NotifyStyle.ONLY_SOUND);
                    }
                }
                else {
                    if (mVibrate) {
                        // 振动
                        SharedPreferencesManager.getInstance().setNotifyStyle(QBNotification.NotifyStyle.ONLY_VIBRATE);
                    }
                    else {
                        // 无声音
                        SharedPreferencesManager.getInstance().setNotifyStyle(QBNotification.NotifyStyle.NO_VIBRATE_SOUND);
                    }
                }
            }
        });
        
        mBtnVibrate.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                mVibrate = on;
                if (on) {
                    if (mSound) {
                        // 有声音和振动通知
                        SharedPreferencesManager.getInstance().setNotifyStyle(QBNotification.NotifyStyle.VIBRATE_SOUND);
                    } else {
                        // 振动通知
                        SharedPreferencesManager.getInstance().setNotifyStyle(QBNotification.NotifyStyle.ONLY_VIBRATE);
                    }
                } else {
                    if (mSound) {
                        // 声音
                        SharedPreferencesManager.getInstance().setNotifyStyle(QBNotification.NotifyStyle.ONLY_SOUND);
                    }
                    else {
                        // 无声音
                        SharedPreferencesManager.getInstance().setNotifyStyle(QBNotification.NotifyStyle.NO_VIBRATE_SOUND);
                    }
                }
            }
        });
    }
    
    /**
     * 初始化企吧版本号
     */
    protected void initVersion() {
        // Shows the installed version name after the label text.
        mTVVersion.setText(getResources().getString(R.string.settingCurVersion) 
                + Utility.getLocalVersionName());
    }

    /**
     * Clears the in-settings flag first, because finishSelf does not clear it; then finishes
     * before the default back handling.
     */
    @Override
    public void onBackPressed() {
        // 退出设置界面
        SharedPreferencesManager.getInstance().setInSettingActivity(false);
        finishSelf();
        super.onBackPressed();
    }
    
    @Override
    public void finishSelf() {
        // Removes the screen from the application's activity list before finishing.
        QiBaApplication.getApplication().removeActivity(this);
        finish();
        super.finishSelf();
    }

}

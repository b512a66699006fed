/*
 * On request, asks ConfigManager to check for a configuration update and announces completion on
 * the EventBus, through one lazily created instance; init and uninit add only logging to the base
 * behaviour.
 */
package com.seldavo.qiba.module;

import android.content.Context;

import com.seldavo.config.ConfigManager;
import com.seldavo.util.Logger;

import de.greenrobot.event.EventBus;

public class ConfigModule extends BaseModule {
	
	private Logger mLogger = Logger.getLogger(ConfigModule.class);
	private static ConfigModule sIns = null;
	
	private ConfigModule(){
		mLogger.i("construct ConfigModule...");
	}
	
	public static ConfigModule getInstance() {
		synchronized (ConfigModule.class) {
			if (sIns == null) {
				sIns = new ConfigModule();
			}
			return sIns;
		}
	}
	
	@Override
	public void init(Context context){
		super.init(context);
		mLogger.i("ConfigModule init...");
	}
	
	@Override
	public void uninit(){
		super.uninit();
		mLogger.i("ConfigModule uninit...");
	}
	
	public void updateConfig(){
		mLogger.i("updateConfig...");
		// onFinish carries no result, so subscribers learn only that the check ended.
		ConfigManager.getInstance().checkUpdate(new ConfigManager.OnConfigUpdateFinish() {
			@Override
			public void onFinish() {
				mLogger.i("onFinish...");
				EventBus.getDefault().post(EBEvent.EVENT_UPDATE_CONFIG_FINISH);
			}
		});
	}
}

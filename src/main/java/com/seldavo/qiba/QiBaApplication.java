/*
 * Process-wide application object. On creation it installs a default uncaught-exception handler,
 * starts two services, initializes shared preferences, the image loader and analytics settings,
 * then publishes itself through the static getApplication(). It also keeps the list of activities
 * that screens add in onCreate and remove in finishSelf, plus the most recently added one. exit()
 * uses that list to finish all of them and logout() to finish all but LoginActivity instances.
 */
package com.seldavo.qiba;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.qiba.module.RadioModule;
import com.seldavo.qiba.module.TCPNetModule;
import com.seldavo.service.AssistService;
import com.seldavo.service.QBService;
import com.seldavo.util.Logger;
import com.seldavo.util.PathManager;
import com.seldavo.util.QBNotification;
import com.seldavo.util.UEHandler;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * @description app application
 */
public class QiBaApplication extends Application {
	
	/**
	 * Assigned only after init() returns, so getApplication() returns null to any code that runs
	 * inside init().
	 */
	private static QiBaApplication sApp = null;
	private Logger mLogger = Logger.getLogger(QiBaApplication.class);
	/**
	 * Created on the first addActivity call; holds activities in the order they were added.
	 */
	private ArrayList<Activity> mActivityList = null;
	/**
	 * Updated only by addActivity; removeActivity does not clear it, so it can point at a finished
	 * activity.
	 */
	private Activity mCurrentActivity = null;
	//未处理异常处理者
	private UEHandler mUEHandler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mLogger.i("onCreate...");
		// 注册我们自定义的异常处理器
		mUEHandler = new UEHandler(this);
		// Installed before init() so an uncaught exception thrown during initialization already
		// reaches it.
		Thread.setDefaultUncaughtExceptionHandler(mUEHandler);
		init();
		sApp = this;
	}

	protected void init() {
		mLogger.i("init...");
		startAssistService();
		startQBService();
		SharedPreferencesManager.getInstance().init(this);
		initImageLoader(this);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true);
	}
	
	public static QiBaApplication getApplication() {
		return sApp;
	}

	protected void startAssistService() {
		mLogger.i("start assist service...");
		Intent intent = new Intent();
		intent.setClass(this, AssistService.class);
		startService(intent);
	}

	protected void startQBService() {
		mLogger.i("start service...");
		Intent intent = new Intent();
		intent.setClass(this, QBService.class);
		startService(intent);
	}

	public void stopQBService() {
		// 停止qibaServ服务
		Intent intent = new Intent();
		intent.setClass(this, QBService.class);
		stopService(intent);
	}
	
	/**
	 * Three loader threads below normal priority, LIFO so the newest request is served first, an 8
	 * MiB LRU memory cache holding one size per image, 5000 ms connect and 30000 ms read timeouts.
	 */
	protected void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				.memoryCacheExtraOptions(800, 600)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(8 * 1024 * 1024))
				.memoryCacheSize(8 * 1024 * 1024)
				.diskCache(
						createImageDiskCache(new File(PathManager
								.getImageCacheDir())))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100)
				.imageDownloader(
						new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
				.build();
		ImageLoader.getInstance().init(config);
	}

	private DiskCache createImageDiskCache(File dir) {
		// LRU disk cache with MD5 file names, capped at 50 MiB and 100 files; if it cannot be
		// opened, an unbounded cache in the same directory is used instead.
		try {
			return new LruDiscCache(dir, null, new Md5FileNameGenerator(),
					50 * 1024 * 1024, 100);
		} catch (IOException e) {
			mLogger.e("create lru disc cache failed: " + e);
			return new UnlimitedDiscCache(dir);
		}
	}
	
	/**
	 * No duplicate check: adding the same activity twice stores it twice.
	 */
	public void addActivity(Activity act) {
		if (mActivityList == null)
			mActivityList = new ArrayList<Activity>();
		mCurrentActivity = act;
		mActivityList.add(act);
	}

	public void removeActivity(Activity act) {
		if (mActivityList == null || act == null) {
			return;
		}
		int pos = -1;
		for (int i = 0; i < mActivityList.size(); i++) {
			Activity temp = mActivityList.get(i);
			// Matches by equals and removes only the first match, so a duplicate entry would stay.
			if (temp.equals(act)) {
				mLogger.i("found activity %d : %s", i, temp.getClass().getName());
				pos = i;
				break;
			}
		}
		if (pos != -1) {
			mLogger.i("remove activity %d", pos);
			mActivityList.remove(pos);
		}
	}

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}
	
	/**
	 * Order: analytics shutdown, radio player release, chat notifications cancelled, every listed
	 * activity finished, then QBService stopped only when withService is true. finish() is called
	 * directly rather than finishSelf(), so the list is not changed while it is walked.
	 */
	public void exit(boolean withService) {
		MobclickAgent.onKillProcess(this);
		//释放播放器所申请的资源
		RadioModule.getInstance().unintRadioPlayer();
		QBNotification.getInstance(QBNotification.EnmNotifyType.ENM_CHATMSG_TYPE)
						.cancleAllNotification();
		if (mActivityList != null) {
			for (int i = 0; i < mActivityList.size(); i++) {
				Activity act = mActivityList.get(i);
				if (act != null) {
					mLogger.i("finish class %d : %s", i, act.getClass().getName());
					act.finish();
				}
			}
		}
		if (withService)
			stopQBService();
	}
	
	/**
	 * Cancels chat notifications, finishes every listed activity except LoginActivity instances so
	 * the login screen stays, then closes the TCP module.
	 */
	public void logout() {
		//取消所有聊天通知
		QBNotification.getInstance(QBNotification.EnmNotifyType.ENM_CHATMSG_TYPE)
		.cancleAllNotification();
		if (mActivityList != null) {
			for (int i = 0; i < mActivityList.size(); i++) {
				Activity act = mActivityList.get(i);
				if (act instanceof LoginActivity)
					continue;
				act.finish();
			}
		}
		TCPNetModule.getInstance().close();
	}
}

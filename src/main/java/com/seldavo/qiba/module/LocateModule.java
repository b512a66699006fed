/*
 * Turns location fixes into server position reports. startLocate starts a PositionLocation meant
 * for upload, and fixes come back as INNER_POS_UPSERVER_NOTIFY_ID messages through the observer
 * that init registers. Each usable fix is cached in SharedPreferencesManager and posted to the
 * server through HttpMsgModule. Every notification ends with one EVENT_LOCATION_FINISH post, sent
 * either directly when the fix or the request can't be used, or from the HTTP callback. isLocating
 * and mPosLocal together track whether a locator is running, and init must run before startLocate
 * so that mCtx is set.
 */
package com.seldavo.qiba.module;

import android.app.Activity;
import android.content.Context;

import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.httpmsg.HttpBaseResponse;
import com.seldavo.httpmsg.UpdatePositionHReq;
import com.seldavo.map.PositionLocation;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.Observer;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.qiba.UserManager;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.tcpmsg.PosLocationNotify;
import com.seldavo.util.Logger;

import de.greenrobot.event.EventBus;

public class LocateModule extends BaseModule{
	private static LocateModule sIns =  null;
	private Logger mLogger = Logger.getLogger(LocateModule.class);
	
	private PositionLocation mPosLocal = null;
	/**
	 * True from startLocate until stopLocate; a second startLocate while it is true only logs, so
	 * only one locator is started at a time.
	 */
	private boolean isLocating = false;
	
	private UserModule		   mUserModule = UserModule.getInstance();
	
	private LocateModule(){
		mLogger.i("construct LocateModule...");
		mPosLocal = null;
		isLocating = false;
	}
	
	public static LocateModule getInstance(){
		synchronized(LocateModule.class){
			if (sIns == null){
				sIns = new LocateModule();
			}
			
			return sIns;
		}
	}
	
	@Override
	public void init(Context ctx){
		super.init(ctx);
		mLogger.i("LocateModule init...");
		
		registerObserver();
	}
	
	@Override
	public void uninit(){
		super.uninit();
		mLogger.i("LocateModule uninit...");
		
		unregisterObserver();
	}
	
	/**
	 * The Activity parameter is not used; the locator is built from the module context.
	 */
	public void startLocate(Activity act){
		mLogger.i("start pos location...");
		if (isLocating) {
			mLogger.i("is locating...");
		}else{
			mPosLocal = new PositionLocation(mCtx, PositionLocation.EnmPosType.POS_FOR_UPSERVER);
			mPosLocal.startLocation();
			isLocating = true;
		}
	}
	
	public void stopLocate(){
		mLogger.i("stop pos location...");
		
		// Stopping when nothing was started does nothing and leaves isLocating unchanged.
		if (null != mPosLocal){
			mPosLocal.stopLocation();
			mPosLocal = null;
			isLocating = false;
		}
	}
	
	protected void registerObserver(){
		MessageObserver.getInstance().registerObserver(mPosNotifyObserver, new ObserverFilter(MsgId.INNER_POS_UPSERVER_NOTIFY_ID));
	}
	
	protected void unregisterObserver(){
		MessageObserver.getInstance().unregisterObserver(mPosNotifyObserver);
	}
	
	/**
	 * Returns null, so nothing is sent, when there is no self info, when the request token is
	 * empty, or when either coordinate is zero; for example, lon 0 with any lat gives null.
	 * Otherwise the request carries the account id, the token, and the coordinates with their
	 * type.
	 */
	protected UpdatePositionHReq getUpdatePosReq(long lon, long lat, String type){
		UpdatePositionHReq req = new UpdatePositionHReq();
		
		if (UserManager.getInstance().getSelfInfo() == null){
			req = null;
		}else{
			req.setAccountid(mUserModule.getSelfAccountid());
			String encryptPwd = mUserModule.getReqToken();
			if (encryptPwd.isEmpty()){
				req = null;
			}else if (lon == 0 || lat == 0){
				req = null;
			}else{
				req.setToken(encryptPwd);
				req.setParams(lon, lat, type);
			}
		}
		
		return req;
	}
	
	/**
	 * A null request still posts EVENT_LOCATION_FINISH, and so do both HTTP outcomes, so listeners
	 * learn that the attempt ended whatever happens.
	 */
	protected void reportPosition(long lon, long lat, String type){
		mLogger.i("report position...");
		UpdatePositionHReq req = getUpdatePosReq(lon, lat, type);
		if (req == null){
			mLogger.i("report position failed for req is null...");
			EventBus.getDefault().post(EBEvent.EVENT_LOCATION_FINISH);
		}else{
			HttpMsgModule.getInstance().reportPostion(req, new HttpMsgModule.OnHttpLoad() {
				
				@Override
				public void onLoadFailed(String err) {
					mLogger.i("report position failed for %s...", err);
					EventBus.getDefault().post(EBEvent.EVENT_LOCATION_FINISH);
				}
				
				@Override
				public void OnLoadSucceed(HttpBaseResponse hrsp) {
					mLogger.i("report position succeed...");
					EventBus.getDefault().post(EBEvent.EVENT_LOCATION_FINISH);
				}
			});
		}
	}
	
	private Observer mPosNotifyObserver = new Observer() {
		
		private static final long serialVersionUID = 6995122132799746907L;

		@Override
		public void notifyChanged(Object object) {
			PosLocationNotify notify = (PosLocationNotify)object;
			// Coordinates start at zero and the type at lbs; a non-zero result leaves them that
			// way, which sends the notification to the finish-only branch below.
			long lon = 0, lat = 0;
			String type = "lbs";
			
			// Result 0 is the only case that reads and stores the fix; city name and code are
			// written only when present, so an empty value never overwrites a stored one.
			if (notify.getResult() == 0){
				if (notify.getCity() != null && !notify.getCity().isEmpty()){
					SharedPreferencesManager.getInstance().setCityName(notify.getCity());
				}
				
				if (notify.getCityCode() != null && !notify.getCityCode().isEmpty()){
					SharedPreferencesManager.getInstance().setCityCode(notify.getCityCode());
				}
				
				lon = notify.getLongitude();
				lat = notify.getLatitude();
				type = notify.getType();
				SharedPreferencesManager.getInstance().setLocateType(notify.getType());
				SharedPreferencesManager.getInstance().setLongitude(notify.getLongitude());
				SharedPreferencesManager.getInstance().setLatitude(notify.getLatitude());
			}
			
			// Zero in either coordinate means there is no usable fix; getUpdatePosReq repeats the
			// same check.
			if (lon == 0 || lat == 0){
				EventBus.getDefault().post(EBEvent.EVENT_LOCATION_FINISH);
			}else{
				reportPosition(lon, lat, type);
			}
		}
	};
}

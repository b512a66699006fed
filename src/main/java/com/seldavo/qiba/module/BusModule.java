/*
 * Turns bus-related HTTP requests made through HttpMsgModule into EventBus posts. Each success
 * posts the typed response or a success event, and each failure posts a request-specific failure
 * event carrying the error text. There is one lazily created instance: init stores the context and
 * then calls registerObserver, and uninit calls unregisterObserver. loadSameLineUsers also keeps a
 * paging offset across calls.
 */
package com.seldavo.qiba.module;

import android.content.Context;

import com.seldavo.httpmsg.BusPosHRsp;
import com.seldavo.httpmsg.FollowedLinesHRsp;
import com.seldavo.httpmsg.HttpBaseResponse;
import com.seldavo.httpmsg.NearUserListHRsp;
import com.seldavo.util.Logger;

import de.greenrobot.event.EventBus;

public class BusModule extends BaseModule {
	private static BusModule sIns = null;
	private Logger mLogger = Logger.getLogger(BusModule.class);
	private int mSameLineUsersPos = 0;
	private int mSameLineUsersWantCount = 20;
	
	private BusModule(){
		mLogger.i("construct BusModule...");
	}
	
	public static BusModule getInstance() {
		synchronized (BusModule.class) {
			if (sIns == null) {
				sIns = new BusModule();
			}
			return sIns;
		}
	}
	
	@Override
	public void init(Context context){
		super.init(context);
		mLogger.i("BusModule init...");
		registerObserver();
	}
	
	@Override
	public void uninit(){
		super.uninit();
		mLogger.i("BusModule uninit...");
		unregisterObserver();
	}
	
	/**
	 * Empty here; init and uninit call these after the base work.
	 */
	protected void registerObserver(){
	}
	
	protected void unregisterObserver(){
	}
	
	public void loadFollowedLines(String targetid) {
		HttpMsgModule.getInstance().loadFollowedLines(targetid, new HttpMsgModule.OnHttpLoad() {
			@Override
			public void onLoadFailed(String err) {
				// The failure event is a shared EBEvent member, so its content is set just before
				// posting and each failure overwrites the previous text.
				EBEvent.EVENT_GETFOLLOWEDLINES_FAILED.setContent(err);
				EventBus.getDefault().post(EBEvent.EVENT_GETFOLLOWEDLINES_FAILED);
			}
			@Override
			public void OnLoadSucceed(HttpBaseResponse hrsp) {
				FollowedLinesHRsp rsp = (FollowedLinesHRsp) hrsp;
				EventBus.getDefault().post(rsp);
			}
		});
	}
	
	public void modifyFollowedLine(String cityid, String linename, String stationname, String direction, int opt) {
		HttpMsgModule.getInstance().modifyFollowedLine(cityid, linename, stationname, direction, opt, new HttpMsgModule.OnHttpLoad() {
			@Override
			public void onLoadFailed(String err) {
				EBEvent.EVENT_MODIFYFOLLOWEDLINE_FAILED.setContent(err);
				EventBus.getDefault().post(EBEvent.EVENT_MODIFYFOLLOWEDLINE_FAILED);
			}
			@Override
			public void OnLoadSucceed(HttpBaseResponse hrsp) {
				EventBus.getDefault().post(EBEvent.EVENT_MODIFYFOLLOWEDLINE_SUCCEED);
			}
		});
	}
	
	public void searchBus(String cityid, String linename, String stationname, String direction) {
		HttpMsgModule.getInstance().searchBus(cityid, linename, stationname, direction, new HttpMsgModule.OnHttpLoad() {
			@Override
			public void onLoadFailed(String err) {
				EBEvent.EVENT_SEARCHBUS_FAILED.setContent(err);
				EventBus.getDefault().post(EBEvent.EVENT_SEARCHBUS_FAILED);
			}
			@Override
			public void OnLoadSucceed(HttpBaseResponse hrsp) {
				BusPosHRsp rsp = (BusPosHRsp) hrsp;
				EventBus.getDefault().post(rsp);
			}
		});
	}
	
	public void loadSameLineUsers(boolean bFromBegin, String cityid, String linename, String direction, final String subscriber) {
		// Passing true restarts paging at offset 0; otherwise the request continues from where the
		// last success left off.
		if (bFromBegin) {
			mSameLineUsersPos = 0;
		}
		HttpMsgModule.getInstance().loadSameLineUsers(mSameLineUsersPos, mSameLineUsersWantCount, cityid, linename, direction, new HttpMsgModule.OnHttpLoad() {
			@Override
			public void onLoadFailed(String err) {
				EBEvent.EVENT_GETSAMELINEUSERS_FAILED.setContent(err);
				EventBus.getDefault().post(EBEvent.EVENT_GETSAMELINEUSERS_FAILED);
			}
			@Override
			public void OnLoadSucceed(HttpBaseResponse hrsp) {
				NearUserListHRsp rsp = (NearUserListHRsp) hrsp;
				// The offset advances by the number of users returned. For example, starting from
				// 0, a page of 20 sets it to 20, and the next call asks for 20 more starting at
				// 20. A failure leaves it unchanged, so a retry asks for the same page.
				mSameLineUsersPos += rsp.getCount();
				// The caller's subscriber string and the response are attached to the shared
				// success event before it is posted.
				EBEvent.EVENT_NEARUSERS_SUCCEED.setSubscriber(subscriber);
				EBEvent.EVENT_NEARUSERS_SUCCEED.setObj(rsp);
				EventBus.getDefault().post(EBEvent.EVENT_NEARUSERS_SUCCEED);
			}
		});
	}
	
}

/*
 * Loads nearby users page by page through HttpMsgModule, keeping the paging offset in a NearReqTag
 * between calls. Results and failures go out as EventBus events, and success events carry the
 * caller's subscriber tag. init must run first, because it creates the tag.
 */
package com.seldavo.qiba.module;

import android.content.Context;

import com.seldavo.httpmsg.HttpBaseResponse;
import com.seldavo.httpmsg.NearUserListHRsp;
import com.seldavo.util.Logger;

import de.greenrobot.event.EventBus;

public class NearModule extends BaseModule{
	private static NearModule sIns = null;
	private Logger mLogger = Logger.getLogger(NearModule.class);
	
	private NearReqTag mNearReqTag = null;

	private NearModule(){
		mLogger.i("construct NearModule...");
	}
	
	public static NearModule getInstance(){
		synchronized(NearModule.class){
			if (sIns == null){
				sIns = new NearModule();
			}
			
			return sIns;
		}
	}
	
	@Override
	public void init(Context ctx){
		super.init(ctx);
		mLogger.i("NearModule init...");
		
		mNearReqTag = new NearReqTag();
		registerObserver();
	}
	
	@Override
	public void uninit(){
		super.uninit();
		mLogger.i("NearModule uninit...");
		
		unregisterObserver();
	}
	
	protected void registerObserver(){
		
	}
	
	protected void unregisterObserver(){
		
	}
	
	public int getWantCount(){
		return mNearReqTag.wantcount;
	}
	
	/**
	 * fromBegin resets the offset to 0; otherwise the request continues from where the last
	 * successful page ended.
	 */
	public void loadNearPeople(boolean fromBegin, int sex, int appeartime, final String subscriber){
		if (fromBegin){
			mNearReqTag.pos = 0;
		}
		HttpMsgModule.getInstance().loadNearPeople(mNearReqTag.pos, mNearReqTag.wantcount, sex, appeartime, new HttpMsgModule.OnHttpLoad() {
			
			@Override
			public void onLoadFailed(String err) {
				mLogger.i("load near people failed...");
				EBEvent.EVENT_NEARPEOPLE_FAILED.setContent(err);
				EventBus.getDefault().post(EBEvent.EVENT_NEARPEOPLE_FAILED);
			}
			
			@Override
			public void OnLoadSucceed(HttpBaseResponse hrsp) {
				mLogger.i("load near people succeed...");
				NearUserListHRsp rsp = (NearUserListHRsp)hrsp;
				// The offset advances only when the response reports a positive count and carries
				// a non-empty list; from 0, a page with count 20 moves it to 20. Failures and
				// empty pages leave it unchanged.
				if (rsp.getCount() > 0 && mNearReqTag != null && rsp.getUserlist() != null && rsp.getUserlist().size() > 0){
					mNearReqTag.pos += rsp.getCount();
				}
				// The success event is one shared instance, and the subscriber tag lets receivers
				// tell which request it answers.
				EBEvent.EVENT_NEARUSERS_SUCCEED.setSubscriber(subscriber);
				EBEvent.EVENT_NEARUSERS_SUCCEED.setObj(rsp);
				EventBus.getDefault().post(EBEvent.EVENT_NEARUSERS_SUCCEED);
			}
		});
	}
	
	/**
	 * pos is the offset of the next page and wantcount is the page size requested, 20 unless
	 * changed.
	 */
	public class NearReqTag{
		public long pos = 0;
		public short wantcount = 20;
	}
}

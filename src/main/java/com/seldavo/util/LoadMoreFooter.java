/*
 * Manages a list footer that shows a load-more prompt, a loading animation or a no-more message,
 * and tells a listener as its state changes. setState is the entry point: it ignores a repeat of
 * the current state, records the new one and lets showState update the text, animation and
 * callbacks. A click only moves the footer from unloaded to loading, and the loaded state passes
 * straight on to unloaded or no-more. The view starts hidden and is made visible only when the
 * loaded state is set.
 */
package com.seldavo.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavo.qiba.R;

public class LoadMoreFooter {
	private Context mCtx = null;
	private View	mView = null;
	private TextView mTVState = null;
	private RelativeLayout mRLLoading = null;
	private AnimationDrawable mDrawable = null;	
	/**
	 * Starts true and changes only when LMF_LOADED is set with an argument, so the value carries
	 * over between loads.
	 */
	private boolean hasMore = true;
	
	public class LMFState{
		public static final int LMF_NONE		= -1;	// 隐藏不可见
		public static final int LMF_UNLOAD 		= 0;	// 未加载
		public static final int LMF_LOADING		= 1;	// 加载中
		public static final int LMF_LOADED		= 2;	// 已加载
		public static final int LMF_NOMORE 		= 3;	// 已无更多
	}
	
	/**
	 * Equal to LMF_NONE, so an early setState(LMF_NONE) does nothing.
	 */
	private int	mState = -1;	// 初始状处于不可见状态
	private OnLoadMore mCallback = null;
	public interface OnLoadMore{
		public void OnStartLoad();
		public void OnLoading();
		public void OnLoaded();
		public void OnNoMore();
	}
	public LoadMoreFooter(Context ctx, OnLoadMore callback){
		mCtx = ctx;
		mCallback = callback;
		
		mView = LayoutInflater.from(mCtx).inflate(R.layout.loadmore_footer_view, null);
		mTVState = (TextView) mView.findViewById(R.id.idTVMore);
		mRLLoading = (RelativeLayout) mView.findViewById(R.id.idRLLoading);  
		try { 			
			mRLLoading.setBackgroundResource(R.drawable.loadmore_anim);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		mRLLoading.setGravity(Gravity.CENTER);
		// The cast holds only if the background set above is an AnimationDrawable.
		mDrawable = (AnimationDrawable) mRLLoading.getBackground();
		 
		mView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickLoadMore();
			}
		});
		
		mView.setVisibility(View.GONE);
	}
	
	/**
	 * The optional flag is read only for LMF_LOADED; setState(LMF_LOADED, false) ends in
	 * LMF_NOMORE, while omitting it keeps the previous hasMore.
	 */
	public void setState(int state, boolean ...param){
		if (mState != state){
			if (state == LMFState.LMF_LOADED){
				if (mView.getVisibility() != View.VISIBLE){
					mView.setVisibility(View.VISIBLE);
				}
				if (param != null && param.length > 0){
					hasMore = param[0];
				}
			}			
			mState = state; 
			showState();
		}
	} 
	
	protected void showState(){
		switch (mState) {
		case LMFState.LMF_NONE:
			mTVState.setText(mCtx.getResources().getString(R.string.loadMoreUnload));
			showLoading(false);
			break;
		case LMFState.LMF_UNLOAD:
			mTVState.setText(mCtx.getResources().getString(R.string.loadMoreUnload));
			showLoading(false);
			if (mCallback != null){
				mCallback.OnStartLoad();
			}
			break;
		case LMFState.LMF_LOADING: 
			mTVState.setText(mCtx.getResources().getString(R.string.loadMoreLoading));	
			showLoading(true);
			if (mCallback != null){
				mCallback.OnLoading();
			}
			break;
		// The nested setState changes mState again, so setState(LMF_LOADED, true) fires OnLoaded,
		// then OnStartLoad, within one call and leaves mState at LMF_UNLOAD.
		case LMFState.LMF_LOADED:
			mTVState.setText(mCtx.getResources().getString(R.string.loadMoreLoaded));
			showLoading(false);
			if (mCallback != null){
				mCallback.OnLoaded();
			}
			if (hasMore){
				setState(LMFState.LMF_UNLOAD);
			}else{
				setState(LMFState.LMF_NOMORE);
			}
			break;
		case LMFState.LMF_NOMORE:
			mTVState.setText(mCtx.getResources().getString(R.string.loadMoreNoMore));
			showLoading(false);
			if (mCallback != null){
				mCallback.OnNoMore();
			}
			break;
		default:
			break;
		}
	}
	
	protected void showLoading(boolean bShow){
		if (bShow){
			mRLLoading.setVisibility(View.VISIBLE);
			if (mDrawable.isRunning()){
				mDrawable.stop();
			}
			// Start is posted to run after the view handles the visibility change rather than
			// inside this call.
			mRLLoading.post(new Runnable(){
				@Override
				public void run() {
					mDrawable.start();
				}
			});
		}else{
			if (mDrawable.isRunning()){
				mDrawable.stop();
			}
			mRLLoading.setVisibility(View.GONE);
		}	
	}
	
	public View getView(){
		return mView;
	}

	/**
	 * Clicks in any other state are ignored, so repeated taps while loading trigger only one
	 * OnLoading.
	 */
	protected void onClickLoadMore() {
		if (mState == LMFState.LMF_UNLOAD){
			setState(LMFState.LMF_LOADING);
		}
	}
}

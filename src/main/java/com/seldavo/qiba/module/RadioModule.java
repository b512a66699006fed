/*
 * Holds one lazily created Player for radio playback. initRadioPlayer and unintRadioPlayer act on
 * it only once getRadioPlayer has created it, and the observer hooks do nothing.
 */
package com.seldavo.qiba.module;

import android.content.Context;

import com.seldavo.audio.Player;
import com.seldavo.util.Logger;

public class RadioModule extends BaseModule{
	private static RadioModule sIns = null;
	private Logger mLogger = Logger.getLogger(RadioModule.class);
	
	private Player				mRadioPlayer;

	private RadioModule(){
		mLogger.i("construct RadioModule...");
		mRadioPlayer = null;
	}
	
	public static RadioModule getInstance(){
		synchronized(RadioModule.class){
			if (sIns == null){
				sIns = new RadioModule();
			}
			
			return sIns;
		}
	}
	
	@Override
	public void init(Context ctx){
		super.init(ctx);
		mLogger.i("RadioModule init...");
		
		registerObserver();
	}
	
	@Override
	public void uninit(){
		super.uninit();
		mLogger.i("RadioModule uninit...");
		
		unregisterObserver();
	}
	
	protected void registerObserver(){
		
	}
	
	protected void unregisterObserver(){
		
	}
	
	/**
	 * Creates the Player on the first call and returns that same instance afterwards.
	 */
	public Player getRadioPlayer(){
		if (mRadioPlayer == null){
			mRadioPlayer = new Player();
		}
		
		return mRadioPlayer;
	}
	
	/**
	 * Does nothing before getRadioPlayer has been called; the same holds for unintRadioPlayer.
	 */
	public void initRadioPlayer(){
		if (mRadioPlayer != null){
			mRadioPlayer.initPlayer();
		}
	}
	
	public void unintRadioPlayer(){
		if (mRadioPlayer != null){
			mRadioPlayer.unintPlayer();
		}
	}
	

}

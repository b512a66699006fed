/*
 * Reads and writes app settings through Android SharedPreferences, one key per call, using key
 * names from SharedPreferencesConfig. Each setter opens a preference file, writes one value and
 * calls commit(). Each getter opens the same file and returns the stored value or a fixed default.
 * Most keys live in the file "common_config". The temporary head, wall and topic paths and the
 * near notification go to a per-account file named by setUserInfoConfig. init must run before any
 * accessor, and setUserInfoConfig before the per-account ones.
 */
package com.seldavo.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {
    
    /**
     * Created when the class loads and never set back to null here, so getInstance always returns
     * this same object.
     */
    private static SharedPreferencesManager sInstance = new SharedPreferencesManager();
    
    /**
     * Reassigned by every accessor before use, so it only holds whichever file was opened last and
     * no method depends on its earlier value.
     */
    private SharedPreferences mSpf = null;
    /**
     * Set only by init; every accessor dereferences it, so a call made before init throws
     * NullPointerException.
     */
    private Context mCtx = null;
    /**
     * Stays null until setUserInfoConfig gets a non-empty id; the per-account accessors pass it
     * straight to getSharedPreferences.
     */
    private String mUserInfoFileName = null;
    
    private SharedPreferencesManager() {
        
    }
    
    public static SharedPreferencesManager getInstance() {
        if(sInstance == null) {
            sInstance = new SharedPreferencesManager();
        }
        
        return sInstance;
    }
    
    public void init(Context ctx) {
        mCtx = ctx;
    }
    
    /**
     * Returns early on a null or empty id, leaving any earlier file name in place. For example, id
     * "42" selects the file "user_info_42".
     */
    public void setUserInfoConfig(String accountid) {
        if (accountid == null || accountid.isEmpty())
            return;
        
        mUserInfoFileName = "user_info_" + accountid;
    }
    
    public void setShowCg(boolean bShowed){
   	 	// commit() writes synchronously and returns a success flag, which every setter in this
   	 	// class ignores.
   	 	mSpf = mCtx.getSharedPreferences("common_config",
				Context.MODE_PRIVATE);
   	 	mSpf.edit().putBoolean(SharedPreferencesConfig.getShowcg(), bShowed).commit();
    }
    
    public boolean getShowCg(){
    	mSpf = mCtx.getSharedPreferences("common_config",
				Context.MODE_PRIVATE);    	
    	// Returns false when the key has never been written.
    	return mSpf.getBoolean(SharedPreferencesConfig.getShowcg(), false);
    }
    
    public void setTempHeadLocal(String path) {
        // Uses the per-account file, so the stored path belongs to the account last set by
        // setUserInfoConfig.
        mSpf = mCtx.getSharedPreferences(mUserInfoFileName,
                                        Context.MODE_PRIVATE);
        mSpf.edit().putString(SharedPreferencesConfig.getTempHeadLocal(), path).commit();
    }
    
    public String getTempHeadLocal() {
        mSpf = mCtx.getSharedPreferences(mUserInfoFileName, Context.MODE_PRIVATE);
        // Returns the empty string, not null, when no path is stored, so callers should test for
        // emptiness.
        return mSpf.getString(SharedPreferencesConfig.getTempHeadLocal(), "");
    }
    
    public void setTempWallLocal(String path) {
        mSpf = mCtx.getSharedPreferences(mUserInfoFileName,
                                        Context.MODE_PRIVATE);
        mSpf.edit().putString(SharedPreferencesConfig.getTempWallLocal(), path).commit();
    }
    
    public String getTempWallLocal() {
        mSpf = mCtx.getSharedPreferences(mUserInfoFileName, Context.MODE_PRIVATE);
        return mSpf.getString(SharedPreferencesConfig.getTempWallLocal(), "");
    }
    
    public void setTempTopicLocal(String path) {
        mSpf = mCtx.getSharedPreferences(mUserInfoFileName,
                                        Context.MODE_PRIVATE);
        mSpf.edit().putString(SharedPreferencesConfig.getTempTopicLocal(), path).commit();
    }
    
    public String getTempTopicLocal() {
        mSpf = mCtx.getSharedPreferences(mUserInfoFileName, Context.MODE_PRIVATE);
        return mSpf.getString(SharedPreferencesConfig.getTempTopicLocal(), "");
    }
    
    public void setNotifyStyle(int style){
    	mSpf = mCtx.getSharedPreferences("common_config",
				Context.MODE_PRIVATE);
		mSpf.edit()
				.putInt(SharedPreferencesConfig.getNotifyStyle(), style)
				.commit();
    }
    
    public int getNotifyStyle(){
    	mSpf = mCtx.getSharedPreferences("common_config",
				Context.MODE_PRIVATE);
		// Defaults to 0 when unset, while the on/off getters below default to 2.
		return mSpf.getInt(SharedPreferencesConfig.getNotifyStyle(), 0);
    }
    
    public void setMsgNotify(int onoff){
    	mSpf = mCtx.getSharedPreferences("common_config",
				Context.MODE_PRIVATE);
		mSpf.edit()
				.putInt(SharedPreferencesConfig.getMsgNotify(), onoff)
				.commit();
    }
    
    public int getMsgNotify(){
    	mSpf = mCtx.getSharedPreferences("common_config",
				Context.MODE_PRIVATE);
		// Returns 2 when the key has never been written; getInteractionNotify, getBottleNotify,
		// getNearNotify and getRadioInBg use the same default.
		return mSpf.getInt(SharedPreferencesConfig.getMsgNotify(), 2);
    }
    
    public void setInteractionNotify(int onoff) {
    	mSpf = mCtx.getSharedPreferences("common_config",
				Context.MODE_PRIVATE);
		mSpf.edit()
				.putInt(SharedPreferencesConfig.getInteractionNotify(), onoff)
				.commit();
    }
    
    public int getInteractionNotify() {
    	mSpf = mCtx.getSharedPreferences("common_config",
				Context.MODE_PRIVATE);
		return mSpf.getInt(SharedPreferencesConfig.getInteractionNotify(), 2);
    }
    
    public void setBottleNotify(int onoff){
    	mSpf = mCtx.getSharedPreferences("common_config",
				Context.MODE_PRIVATE);
		mSpf.edit()
				.putInt(SharedPreferencesConfig.getBottleNotify(), onoff)
				.commit();
    }
    
    public int getBottleNotify() {
    	mSpf = mCtx.getSharedPreferences("common_config",
				Context.MODE_PRIVATE);
		return mSpf.getInt(SharedPreferencesConfig.getBottleNotify(), 2);
    }    
    
    public void setNearNotify(int onoff){
    	// Unlike the other notification switches, this one is stored in the per-account file, so
    	// each account keeps its own value.
    	mSpf = mCtx.getSharedPreferences(mUserInfoFileName,
				Context.MODE_PRIVATE);
		mSpf.edit()
				.putInt(SharedPreferencesConfig.getNearNotify(), onoff)
				.commit();
    }
    
    public int getNearNotify(){
    	mSpf = mCtx.getSharedPreferences(mUserInfoFileName,
				Context.MODE_PRIVATE);
		return mSpf.getInt(SharedPreferencesConfig.getNearNotify(), 2);
    }
    
    public void setRadioInBg(int onoff){
    	mSpf = mCtx.getSharedPreferences("common_config",
				Context.MODE_PRIVATE);
		mSpf.edit()
				.putInt(SharedPreferencesConfig.getRadioInBg(), onoff)
				.commit();
    }
    
    public int getRadioInBg(){
    	mSpf = mCtx.getSharedPreferences("common_config",
				Context.MODE_PRIVATE);
		return mSpf.getInt(SharedPreferencesConfig.getRadioInBg(), 2);
    }
    
    public void setInMessageFragment(boolean bIn){
    	// The value is persisted to disk, so it survives a process restart until it is set back to
    	// false.
    	mSpf = mCtx.getSharedPreferences("common_config",
    			Context.MODE_PRIVATE);
    		mSpf.edit()
    				.putBoolean(SharedPreferencesConfig.getInMessageFragment(), bIn)
    				.commit();
    }
    
    public boolean getInMessageFragment(){
    	mSpf = mCtx.getSharedPreferences("common_config",
    			Context.MODE_PRIVATE);
    		return mSpf.getBoolean(SharedPreferencesConfig.getInMessageFragment(), false);
    }
    
    public void setInSettingActivity(boolean bIn){
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	mSpf.edit()
    			.putBoolean(SharedPreferencesConfig.getInSettingActivity(), bIn)
    			.commit();
    }
    
    public boolean getInSettingActivity(){
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	return mSpf.getBoolean(SharedPreferencesConfig.getInSettingActivity(), false);
    }
    
    public void setChattingWithWhom(long uid) {
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	mSpf.edit()
    		.putLong(SharedPreferencesConfig.getChattingWithWhom(), uid)
    		.commit();
    }
    
    public long getChattingWithWhom() {
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	// Returns 0 when no id has been stored.
    	return mSpf.getLong(SharedPreferencesConfig.getChattingWithWhom(), 0);
    }
    
    public void setNearPeopleSexFilter(int sex) {
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	mSpf.edit()
    		.putInt(SharedPreferencesConfig.getNearPeopleSexFilter(), sex)
    		.commit();
    }
    
    public int getNearPeopleSexFilter() {
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	// Defaults to 2 when unset.
    	return mSpf.getInt(SharedPreferencesConfig.getNearPeopleSexFilter(), 2);
    }
    
    public void setNearPeopleTimeFilter(int time) {
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	mSpf.edit()
    		.putInt(SharedPreferencesConfig.getNearPeopleTimeFilter(), time)
    		.commit();
    }
    
    public int getNearPeopleTimeFilter() {
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	// Defaults to 4 when unset.
    	return mSpf.getInt(SharedPreferencesConfig.getNearPeopleTimeFilter(), 4);
    }
    
    public void setCityName(String cityname){
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	mSpf.edit()
    		.putString(SharedPreferencesConfig.getCityName(), cityname)
    		.commit();
    }
    
    public String getCityName() {
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	// Returns the empty string for both the city name and the city code when they have never
    	// been set.
    	return mSpf.getString(SharedPreferencesConfig.getCityName(), "");
    }
    
    public void setCityCode(String citycode){
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	mSpf.edit()
    		.putString(SharedPreferencesConfig.getCityCode(), citycode)
    		.commit();
    }
    
    public String getCityCode() {
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	return mSpf.getString(SharedPreferencesConfig.getCityCode(), "");
    }
    
    public void setLocateType(final String type){
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	mSpf.edit()
    		.putString(SharedPreferencesConfig.getLocateType(), type)
    		.commit();
    }
    
    public String getLocateType() {
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	// Falls back to "lbs" when no type has been stored.
    	return mSpf.getString(SharedPreferencesConfig.getLocateType(), "lbs");
    }
    
    /**
     * The parameter is a long, so whatever scale the caller uses is stored unchanged and has no
     * fractional part.
     */
    public void setLongitude(long lon) {
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	mSpf.edit()
    		.putLong(SharedPreferencesConfig.getLongitude(), lon)
    		.commit();
    }
    
    public long getLongitude() {
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	// Returns 0 for both longitude and latitude before they are first set.
    	return mSpf.getLong(SharedPreferencesConfig.getLongitude(), 0);
    }
    
    public void setLatitude(long lat) {
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	mSpf.edit()
    		.putLong(SharedPreferencesConfig.getLatitude(), lat)
    		.commit();
    }
    
    public long getLatitude() {
    	mSpf = mCtx.getSharedPreferences("common_config", Context.MODE_PRIVATE);
    	return mSpf.getLong(SharedPreferencesConfig.getLatitude(), 0);
    }
}

/*
 * Loads the list of real-time bus cities from an XML file in the version directory and answers
 * city and package lookups on it. A lazily created singleton holds the parsed list. getInfo parses
 * the file through initInfo only while the list is null, and each public lookup calls it first, so
 * callers need no setup call. reload drops the cached list and parses again. When the file is
 * absent the list stays null, and every lookup then returns false, null or 0.
 */
package com.seldavo.config;

import android.util.Xml;

import com.seldavo.bean.RTBusCityInfo;
import com.seldavo.util.PathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RTBusCityManager {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static RTBusCityManager sIns = null;
	
	/**
	 * City entries in file order; null means not loaded, which makes the next lookup try parsing
	 * again.
	 */
	private ArrayList<RTBusCityInfo> mInfoList = null;

	private RTBusCityManager() {
	
	}

	public static RTBusCityManager getInstance() {
		if (sIns == null) {
			sIns = new RTBusCityManager();
		}
		return sIns;
	}
	
	/**
	 * The old list is cleared and nulled so that getInfo sees null and re-parses straight away.
	 */
	public void reload(){
		if(null != mInfoList){
			mInfoList.clear();
		}
		mInfoList = null;
		getInfo();
	}
	
	/**
	 * Parses only while the list is null; any exception is printed and swallowed, so the result
	 * may be null or a list cut short where parsing stopped.
	 */
	protected ArrayList<RTBusCityInfo> getInfo(){
		if(null == mInfoList){
			try{
				initInfo();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return mInfoList;
	}
	
	/**
	 * Matches by substring in either direction and stops at the first hit: an entry named
	 * "Nanjing" matches both the query "Nanjing" and the query "Nanjing Shi".
	 */
	public boolean isSupportCity(String cityname){
		boolean b = false;
		if(null == cityname || cityname.isEmpty()){
			return b;
		}
		if(null == mInfoList){
			getInfo();
		}
		if(null == mInfoList || mInfoList.isEmpty()){
			return b;
		}
		for(RTBusCityInfo info : mInfoList){
			if(info.getName().contains(cityname) || cityname.contains(info.getName())){
				return true;
			}
		}
		return b;
	}
	
	/**
	 * Uses the same two-way substring rule as isSupportCity and returns the first matching entry
	 * in file order.
	 */
	public RTBusCityInfo getCurBusCityInfo(String cityname){
		if(null == cityname || cityname.isEmpty()){
			return null;
		}
		if(null == mInfoList){
			getInfo();
		}
		if(null == mInfoList || mInfoList.isEmpty()){
			return null;
		}
		for(RTBusCityInfo info : mInfoList){
			if(info.getName().contains(cityname) || cityname.contains(info.getName())){
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Matches the package name exactly and returns that entry's package version; the result is 0
	 * for empty input, missing data or no match.
	 */
	public int getCurBusLineVersion(String pkgname){
		if(null == pkgname || pkgname.isEmpty()){
			return 0;
		}
		if(null == mInfoList){
			getInfo();
		}
		if(null == mInfoList || mInfoList.isEmpty()){
			return 0;
		}
		for(RTBusCityInfo info : mInfoList){
			if(info.getPkname().equals(pkgname)){
				return info.getPkversion();
			}
		}
		return 0;
	}

	/**
	 * START_DOCUMENT creates the list, and an rtbus_cities start tag records the version that
	 * later city entries receive. A city start tag builds an entry from its attributes, and the
	 * city end tag appends it. A non-numeric version or pkversion makes Integer.valueOf throw,
	 * which getInfo catches.
	 */
	private void initInfo() throws Exception {
		String curpath = PathManager.getVersionDir()+"rtbuscity_config.xml";
		File configFile = new File(curpath);
		if (configFile.exists()) {
			InputStream input = new FileInputStream(configFile);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "UTF-8");
			int event = parser.getEventType();
			RTBusCityInfo info = null;
			// Stays 0 if the root tag has no version attribute.
			int curversion = 0;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					if(null == mInfoList){
						mInfoList = new ArrayList<RTBusCityInfo>();
					}
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("rtbus_cities")) {
						// version
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attrname = parser.getAttributeName(i);
							if (attrname.compareTo("version") == 0) {
								curversion = Integer.valueOf(parser.getAttributeValue(i));
							}
						}
						
					} else if(parser.getName().equals("city")){
						info = new RTBusCityInfo();
						info.setVersion(curversion);
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attrname = parser.getAttributeName(i);
							if(attrname.compareTo("name") == 0){
								info.setName(parser.getAttributeValue(i));
							} else if (attrname.compareTo("value") == 0) {
								info.setValue(parser.getAttributeValue(i));
							} else if (attrname.compareTo("id") == 0) {
								info.setId(parser.getAttributeValue(i));
							} else if (attrname.compareTo("pkname") == 0) {
								info.setPkname(parser.getAttributeValue(i));
							} else if (attrname.compareTo("pkversion") == 0) {
								info.setPkversion(Integer.valueOf(parser
										.getAttributeValue(i)));
							}
						}
					}
					break;
					
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("city")) {
						// Entries are stored only when their end tag is reached.
						mInfoList.add(info);
						info = null;
					}
					break;
					
				default:
				}
				event = parser.next();
			}
			input.close();
		}
	}


}

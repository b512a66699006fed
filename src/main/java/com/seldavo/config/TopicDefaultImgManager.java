/*
 * Picks a random default topic image file name from the number ranges listed in
 * topicimg_config.xml. The file is read from the version directory, or from the bundled asset when
 * there is no local copy. The singleton caches the parsed ranges; getVersionInfo parses while the
 * cache is null, and reload discards it to force a new parse. getRandomImg expands every range
 * into a pool of numbers and returns "topic_default<n>.jpg" for one drawn at random.
 */
package com.seldavo.config;

import android.content.Context;
import android.util.Xml;

import com.seldavo.bean.TopicDefaultImgInfo;
import com.seldavo.qiba.QiBaApplication;
import com.seldavo.util.PathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

public class TopicDefaultImgManager {

	private static TopicDefaultImgManager sIns = null;
	
	/**
	 * Parsed ranges in file order; null means not loaded.
	 */
	private ArrayList<TopicDefaultImgInfo> mInfoList = null;

	private TopicDefaultImgManager() {
	
	}

	public static TopicDefaultImgManager getInstance() {
		if (sIns == null) {
			sIns = new TopicDefaultImgManager();
		}
		return sIns;
	}
	
	/**
	 * Parses only while the list is null; exceptions are printed and swallowed.
	 */
	public ArrayList<TopicDefaultImgInfo> getVersionInfo(){
		if(null == mInfoList){
			try{
				initVersionInfo();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return mInfoList;
	}
	
	public String getRandomImg(){
		if(null == mInfoList || mInfoList.size() <= 0){
			getVersionInfo();
		}
		// Falls back to topic_default1.jpg when no ranges could be loaded.
		if(null == mInfoList || mInfoList.size() <= 0){
			return "topic_default"+"1.jpg";
		}
		// Ranges 1–3 and 7–8 give the pool [1,2,3,7,8], so each number has a 1 in 5 chance;
		// drawing 7 yields "topic_default7.jpg". Overlapping ranges add a number twice and raise
		// its odds. A range whose from is above its to adds nothing, and an empty pool makes
		// nextInt throw IllegalArgumentException.
		ArrayList<Integer> localList = new ArrayList<Integer>();
		for(int i=0;i<mInfoList.size();i++){
			TopicDefaultImgInfo info = mInfoList.get(i);
			for(int j=info.getFrom();j<=info.getTo();j++){
				localList.add(j);
			}
		}
		
		Random random = new Random();
		int num = random.nextInt(localList.size());
		
		return new StringBuilder("topic_default").append(String.valueOf(localList.get(num))).append(".jpg").toString();
	}
	
	/**
	 * Loads if needed and returns the first range's version, or 0.
	 */
	public int getVersion(){
		getVersionInfo();
		if(null != mInfoList && mInfoList.size() > 0){
			return mInfoList.get(0).getVersion();
		}
		return 0;
	}
	
	public void reload(){
		if(null != mInfoList){
			mInfoList.clear();
		}
		mInfoList = null;
		getVersionInfo();
		getVersion();
	}

	/**
	 * A topicimgs start tag sets the version for later ranges, a topicimg start tag reads its from
	 * and to bounds, and the topicimg end tag appends the range. Non-numeric values make
	 * Integer.valueOf throw, which getVersionInfo catches.
	 */
	private void initVersionInfo() throws Exception {
		String curpath = new StringBuilder(String.valueOf(PathManager.getVersionDir()))
		.append("topicimg_config.xml").toString();
		File configFile = new File(curpath);
		InputStream input = null;
		// The asset is reached through the application context because this singleton holds no
		// context of its own.
		if (!configFile.exists()) {
			Context ctx = QiBaApplication.getApplication().getApplicationContext();
			input = ctx.getResources().getAssets().open("topicimg_config.xml");
		} else {
			input = new FileInputStream(configFile);
		}

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(input, "UTF-8");
		int event = parser.getEventType();
		TopicDefaultImgInfo info = null;
		int curversion = 0;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				if(null == mInfoList){
					mInfoList = new ArrayList<TopicDefaultImgInfo>();
				}
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("topicimgs")) {
					// version
					int count = parser.getAttributeCount();
					for (int i = 0; i < count; i++) {
						String attrname = parser.getAttributeName(i);
						if (attrname.compareTo("version") == 0) {
							curversion = Integer.valueOf(parser.getAttributeValue(i));
						}
					}
					
				} else if(parser.getName().equals("topicimg")){
					info = new TopicDefaultImgInfo();
					info.setVersion(curversion);
					int count = parser.getAttributeCount();
					for (int i = 0; i < count; i++) {
						String attrname = parser.getAttributeName(i);
						if(attrname.compareTo("from") == 0){
							info.setFrom(Integer.valueOf(parser.getAttributeValue(i)));
						} else if (attrname.compareTo("to") == 0) {
							info.setTo(Integer.valueOf(parser.getAttributeValue(i)));
						} 
					}
				}
				break;
				
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("topicimg")) {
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

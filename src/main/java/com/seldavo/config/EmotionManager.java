/*
 * Loads emoticon definitions from the bundled emotion_config.xml asset once and caches them both
 * as a list and as a phrase-to-name map. getEmotionList runs the parse on its first call and
 * getEmotionMap triggers it if needed, so both views are filled in the same pass. Each emotions
 * element sets a type that is stamped on the emo elements after it until the next emotions
 * element.
 */
package com.seldavo.config;

import android.content.Context;
import android.util.Xml;

import com.seldavo.bean.EmotionInfo;
import com.seldavo.qiba.QiBaApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class EmotionManager {
	private static EmotionManager sIns = null;
	private Context mCtx;
	private ArrayList<EmotionInfo> mEmotionInfoList;
	private HashMap<String, String> mMapEmotion;
	
	private EmotionManager()
	{
		mCtx = null;
		mEmotionInfoList = null;
		mMapEmotion = null;
	}
	
	private EmotionManager(Context ctx)
	{
		mCtx = ctx;
		mEmotionInfoList = null;
		mMapEmotion = null;
	}

	public static EmotionManager getInstance()
	{
		if ( null == sIns )
			sIns = new EmotionManager(QiBaApplication.getApplication());
		
		return sIns;
	}
	
	public ArrayList<EmotionInfo> getEmotionList()
	{
		// The list is assigned before parsing, so after a thrown or partial parse the cached
		// result is returned and the parse is not retried.
		if ( mEmotionInfoList != null )
			return mEmotionInfoList;
		
		mEmotionInfoList = new ArrayList<EmotionInfo>();
		mMapEmotion = new HashMap<String, String>();
		try {
			parseEmotionFromCfg();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mEmotionInfoList;
	}
	
	public HashMap<String, String> getEmotionMap()
	{
		if ( null == mMapEmotion )
			getEmotionList();
		
		return mMapEmotion;
	}
	
	protected void parseEmotionFromCfg() throws Exception
	{
		// Without a context nothing is parsed and both collections stay empty.
		if ( mCtx != null )
		{
			InputStream in = mCtx.getResources().getAssets().open("emotion_config.xml");
			EmotionInfo info = null;
			String type = "";
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(in,"UTF-8");
			int eventCode = xmlParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
			 switch(eventCode) {
				 case XmlPullParser.START_DOCUMENT:
					 break;
				 case XmlPullParser.START_TAG: {
					 if ( xmlParser.getName().equals("emotions") )
					 {
						 // Only the first attribute is checked, so type must come first on an
						 // emotions element; otherwise the previous type carries over.
						 if ( xmlParser.getAttributeName(0).equals("type") )
						 {
							 type = xmlParser.getAttributeValue(0);
						 }
					 }
					 else if ( xmlParser.getName().equals("emo") )
					 {
						 info = new EmotionInfo();
						 info.setType(type);
						 final int count = xmlParser.getAttributeCount();
						 for ( int i = 0; i < count; ++i )
						 {
							 String node = xmlParser.getAttributeName(i);
							 if ( node.compareTo("id") == 0 )
								 info.setId(xmlParser.getAttributeValue(i));
							 else if ( node.compareTo("name") == 0 )
								 info.setName(xmlParser.getAttributeValue(i));
							 else if ( node.compareTo("phrase") == 0 )
								 info.setPhrase(xmlParser.getAttributeValue(i));
							 else if ( node.compareTo("url") == 0 )
								 info.setUrl(xmlParser.getAttributeValue(i));
						 }
					 }
					 break;
				 }
				 case XmlPullParser.END_TAG:
					 // An emo is recorded at its end tag, after all its attributes are read; a
					 // repeated phrase overwrites the earlier name in the map while the list keeps
					 // both entries.
					 if ( xmlParser.getName().compareTo("emo") == 0 )
					 {
						 mEmotionInfoList.add(info);
						 mMapEmotion.put(info.getPhrase(), info.getName());
						 info = null;
					 }
					 break;
				 case XmlPullParser.END_DOCUMENT:
					 break;
			 }
			 eventCode = xmlParser.next();
			}
			in.close();
		}
	}
}

/*
 * Loads the app package version info from apk_config.xml and caches it in a lazily created single
 * instance. A downloaded copy in the version directory is used if present, otherwise the bundled
 * asset. getVersionInfo parses on first use, getVersion reads the cached number, and reload drops
 * the cache and parses again, as ConfigManager.finishUpdate does after a config update. The
 * version attribute comes from the apks element and the remaining details from an apk element.
 */
package com.seldavo.config;

import android.content.Context;
import android.util.Xml;

import com.seldavo.bean.ApkInfo;
import com.seldavo.qiba.QiBaApplication;
import com.seldavo.util.PathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ApkManager {
	private ApkInfo mInfo;
	private static ApkManager sIns = null;
	private ApkManager()
	{
		mInfo = null;
	}
	
	public static ApkManager getInstance()
	{
		if ( null == sIns )
			sIns = new ApkManager();
		
		return sIns;
	}
	
	public ApkInfo getVersionInfo()
	{
		// If parsing throws before any apk element is reached, mInfo stays null, so the next call
		// tries again and callers get null meanwhile.
		if ( null == mInfo )
			try {
				initVersionInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		return mInfo;
	}
	
	public int getVersion()
	{
		getVersionInfo();
		// Yields 0 when no config could be parsed, so callers never need a null check here.
		return ( null == mInfo ) ? 0 : mInfo.getVersion();
	}
	
	public void reload()
	{
		mInfo = null;
		getVersionInfo();
		getVersion();
	}
	
	
	private void initVersionInfo() throws Exception
	{
		String path = PathManager.getVersionDir() + "apk_config.xml";
		File file = new File(path);
		InputStream in;
		if ( !file.exists() )
		{
			// no downloaded config yet, fall back to the bundled asset
			Context ctx = QiBaApplication.getApplication().getApplicationContext();
			in = ctx.getResources().getAssets().open("apk_config.xml");
		}
		else
		{
			in = new FileInputStream(file);
		}

		XmlPullParser xmlParser = Xml.newPullParser();
		xmlParser.setInput(in,"UTF-8");
		int eventCode = xmlParser.getEventType();
		// Holds the apks element's version attribute so that each apk element parsed after it
		// inherits that number; an apk element that comes before apks gets 0.
		int version_count = 0;
		while (eventCode != XmlPullParser.END_DOCUMENT) {
		 switch(eventCode) {
			 case XmlPullParser.START_DOCUMENT:
				 break;
			 case XmlPullParser.START_TAG: {
				 if ( xmlParser.getName().equals("apks") )
				 {
					 final int count = xmlParser.getAttributeCount();
					 for ( int i = 0; i < count; ++i )
					 {
						 String node = xmlParser.getAttributeName(i);
						 // A non-numeric value makes Integer.valueOf throw NumberFormatException,
						 // which ends the parse and is caught and printed in getVersionInfo.
						 if ( node.compareTo("version") == 0 )
							 version_count = Integer.valueOf(xmlParser.getAttributeValue(i));
					 }
				 }
				 else if ( xmlParser.getName().equals("apk") )
				 {
					 // Each apk element builds a new ApkInfo and replaces mInfo, so with several
					 // apk elements the last one in the file wins.
					 mInfo = new ApkInfo();
					 mInfo.setVersion(version_count);
					 final int count = xmlParser.getAttributeCount();
					 for ( int i = 0; i < count; ++i )
					 {
						 String node = xmlParser.getAttributeName(i);
						 if ( node.compareTo("version_code") == 0 )
							 mInfo.setVersionCode(Integer.valueOf(xmlParser.getAttributeValue(i)));
						 else if ( node.compareTo("version_name") == 0 )
							 mInfo.setVersionName(xmlParser.getAttributeValue(i));
						 else if ( node.compareTo("apk_name") == 0 )
							 mInfo.setApkName(xmlParser.getAttributeValue(i));
						 else if ( node.compareTo("necessary") == 0 )
							 mInfo.setVersionNecessary(Integer.valueOf(xmlParser.getAttributeValue(i)));
						 else if ( node.compareTo("description") == 0 )
						 {
							 // The description encodes line breaks as "::", e.g. "Fixes::Faster"
							 // becomes "Fixes" and "Faster" on two lines.
							 String temp = xmlParser.getAttributeValue(i).replaceAll("::", "\n");
							 mInfo.setVersionDescription(temp);
						 }
					 }
				 }
				 break;
			 }
			 case XmlPullParser.END_TAG:
				 break;
			 case XmlPullParser.END_DOCUMENT:
				 break;
		 }
		 eventCode = xmlParser.next();
		}
		in.close();
	}
}

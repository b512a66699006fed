/*
 * Reads version_config.xml from the version directory and caches its entries as VersionInfo
 * objects in a lazily created singleton. getVersionInfo parses the file on first use, getVersion
 * reads the version of the first cached entry, and reload drops the cache and parses again.
 */
package com.seldavo.config;

import android.util.Xml;

import com.seldavo.bean.VersionInfo;
import com.seldavo.util.PathManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 版本配置管理类
 */
public class VersionManager {
	private static VersionManager sIns = null;
	private VersionManager() { }
	public static VersionManager getInstance() {
		if (sIns == null) {
			sIns = new VersionManager();
		}
		return sIns;
	}
	
	/**
	 * Stays null when the file does not exist, so each later call tries to read it again; once
	 * parsing has started it holds a list, even an empty one.
	 */
	private ArrayList<VersionInfo> mInfoList = null;
	
	public ArrayList<VersionInfo> getVersionInfo () {
		if (mInfoList == null) {
			try {
				initVersionInfo();
			} catch (Exception e) {
				// A parse failure is only printed, and the entries added before it stay cached;
				// since the list is then non-null, it is not read again until reload.
				e.printStackTrace();
			}
		}
		return mInfoList;
	}
	
	public int getVersion () {
		getVersionInfo ();
		// Returns 0 when the file is missing or contains no version elements.
		return mInfoList != null && mInfoList.size() > 0 ? mInfoList.get(0).getVersion() : 0;
	}
	
	public void reload () {
		if (mInfoList != null) {
			mInfoList.clear();
			mInfoList = null;
		}
		
		getVersionInfo ();
		
		getVersion();
	}
	
	private void initVersionInfo () throws Exception {
		String filePath = new StringBuilder(String.valueOf(PathManager.getVersionDir())).append("version_config.xml").toString ();
		File file = new File (filePath);
		if (file.exists() == false) {
			return ;
		}
		
		FileInputStream is = new FileInputStream (file);
		XmlPullParser xmlParser = Xml.newPullParser();
		xmlParser.setInput(is, "UTF-8");
		int eventType = xmlParser.getEventType();
		VersionInfo info = null;
		int version = 0;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the parser's first event, so a file with no version
					// elements still gives an empty list instead of null.
					if (mInfoList == null) {
						mInfoList = new ArrayList<VersionInfo> ();
					}
					break;
				case XmlPullParser.START_TAG:
					if (xmlParser.getName().equals ("versions")) {
						int count = xmlParser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							if (xmlParser.getAttributeName(i).equals("version")) {
								// The versions attribute is kept and stamped onto every version
								// element after it. For example, <versions version="5"> with two
								// children gives both entries version 5.
								version = Integer.valueOf(xmlParser.getAttributeValue(i));
							}
						}
					}
					else if (xmlParser.getName().equals ("version")) {
						info = new VersionInfo();
						
						info.setVersion(version);
						
						int count = xmlParser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attrName = xmlParser.getAttributeName(i);
							if (attrName.equals("version_name")) {
								// The name gets ".xml" appended, so version_name="base" is stored
								// as "base.xml".
								info.setVersionName ((new StringBuilder (String.valueOf(xmlParser.getAttributeValue(i)))).append(".xml").toString());
							}
							else if (attrName.equals("version_value")) {
								info.setVersionValue(Integer.valueOf(xmlParser.getAttributeValue(i)));
							}
						}
					}
					break;
				
				case XmlPullParser.END_TAG:
					if (xmlParser.getName().equals("version")) {
						// An entry joins the list only at its closing tag, after all its
						// attributes have been read.
						mInfoList.add(info);
						info = null;
					}
					break;
			}
			
			eventType = xmlParser.next();
		}
		
		is.close();
	}
}

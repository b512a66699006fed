/*
 * Maps server names to addresses and full server entries read from server_config.xml. A copy in
 * the version directory is preferred, with the app's bundled asset of the same name as the
 * fallback. The singleton takes the application context from QiBaApplication, which the asset
 * fallback needs. getGateAddressInfoList calls setGateAddressInfoList, which parses only while the
 * list is null or empty, so lookups reuse the parsed list. reload empties the list to force a
 * fresh parse.
 */
package com.seldavo.config;

import android.content.Context;
import android.util.Xml;

import com.seldavo.bean.ServerInfo;
import com.seldavo.qiba.QiBaApplication;
import com.seldavo.util.PathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ServerManager {

	/**
	 * Names compared with each entry's server_name attribute by the lookups.
	 */
	public final static String RTBUS_SERVER = "rtbus";
	public final static String GATE_SERVER = "gate";
	public final static String WEBAPP_SERVER = "webapp";
	
	private static ServerManager sIns = null;
	
	/**
	 * Every server entry from the file in file order; null or empty means it is parsed again on
	 * the next access.
	 */
	private ArrayList<ServerInfo> mGateAddressInfoList = null;
	
	/**
	 * Used to open the bundled asset; while it is null no parsing happens at all.
	 */
	private Context mCtx = null;
	
	private ServerManager() {
	
	}
	
	private ServerManager(Context context) {
		mCtx = context;
	}

	public static ServerManager getInstance() {
		if (sIns == null) {
			sIns = new ServerManager(QiBaApplication.getApplication());
		}
		return sIns;
	}
	
	/**
	 * Compares the address exactly and returns the first entry's name, or an empty string when
	 * nothing matches or nothing is loaded.
	 */
	public String getServerNameByAddress(String serveraddress){
		
		if(null == mGateAddressInfoList){
			getGateAddressInfoList();
		}
		
		for (int i = 0; null != mGateAddressInfoList && i < mGateAddressInfoList.size(); i++) {
			ServerInfo info = mGateAddressInfoList.get(i);
			if (info.getServerAddress().compareTo(serveraddress) == 0) {
				return info.getServerName();
			}
		}
		
		return "";
	}

	/**
	 * Calls the loader every time, which costs only the check while the list is filled, and
	 * returns the first entry's version or 0.
	 */
	public int getVersion(){
		getGateAddressInfoList();
		if(null != mGateAddressInfoList && mGateAddressInfoList.size() > 0){
			return mGateAddressInfoList.get(0).getVersion();
		}
		return 0;
	}
	
	/**
	 * Exact name comparison; the result is an empty string rather than null when no entry matches.
	 */
	public String getServerAddressByName(String servername){
		
		if(null == mGateAddressInfoList){
			getGateAddressInfoList();
		}
		
		for (int i = 0; null != mGateAddressInfoList && i < mGateAddressInfoList.size(); i++) {
			ServerInfo info = mGateAddressInfoList.get(i);
			if (info.getServerName().compareTo(servername) == 0) {
				return info.getServerAddress();
			}
		}
		
		return "";
	}
	
	/**
	 * Same match as getServerAddressByName, but returns the whole entry, or null.
	 */
	public ServerInfo getServerInfoByName(String servername){
		if(null == mGateAddressInfoList){
			getGateAddressInfoList();
		}
		
		for (int i = 0; null != mGateAddressInfoList && i < mGateAddressInfoList.size(); i++) {
			ServerInfo info = mGateAddressInfoList.get(i);
			if (info.getServerName().compareTo(servername) == 0) {
				return info;
			}
		}
		
		return null;
	}
	
	public String getGateServerName(){
		return GATE_SERVER;
	}
	
	public String getWebAppServerName(){
		return WEBAPP_SERVER;
	}
	
	public String getRTBusServerName(){
		return RTBUS_SERVER;
	}
	
	

	/**
	 * Exceptions are printed and swallowed, so the result may be null or a list filled only up to
	 * where parsing failed.
	 */
	public ArrayList<ServerInfo> getGateAddressInfoList(){
		try{
			setGateAddressInfoList();
		}catch(Exception e){
			e.printStackTrace();
		}
		return mGateAddressInfoList;
	}
	
	/**
	 * Nulling the list makes the check in setGateAddressInfoList fail, so the next load reads the
	 * file again.
	 */
	public void reload(){
		if(null != mGateAddressInfoList){
			mGateAddressInfoList.clear();
		}
		mGateAddressInfoList = null;
		getGateAddressInfoList();
		getVersion();
	}
	
	
	
	protected void setGateAddressInfoList() throws Exception{
		// An empty list counts as not loaded, so a file with no server tags is read again on every
		// access.
		if((null != mGateAddressInfoList && !mGateAddressInfoList.isEmpty())||mCtx == null){
			return;
		}
		
		String curpath = new StringBuilder(String.valueOf(PathManager.getVersionDir()))
		.append("server_config.xml").toString();
		File configFile = new File(curpath);
		InputStream input = null;
		// A local copy overrides the bundled asset.
		if (!configFile.exists()) {
			input = mCtx.getResources().getAssets().open("server_config.xml");
		} else {
			input = new FileInputStream(configFile);
		}

		ServerInfo info = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(input, "UTF-8");
		int event = parser.getEventType();
		int curversion = 0;
		while (event!= XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				if(null == mGateAddressInfoList){
					mGateAddressInfoList = new ArrayList<ServerInfo>();
				}
				break;
				
			case XmlPullParser.START_TAG:
				
				if (parser.getName().equals("servers")) {
					int count = parser.getAttributeCount();
					for (int i = 0; i < count; i++) {
						String attrname = parser.getAttributeName(i);
						if (attrname.equals("version")) {
							// The version is applied to each server entry that follows.
							curversion = Integer.valueOf(parser.getAttributeValue(i));
						}
					}
				} else if (parser.getName().equals("server")) {
					// A non-numeric server_id or server_port makes Integer.valueOf throw, ending
					// the parse with the entries read so far.
					info = new ServerInfo();
					info.setVersion(curversion);
					int count = parser.getAttributeCount();
					for (int i = 0; i < count; i++) {
						String attrname = parser.getAttributeName(i);
						if (attrname.compareTo("server_name") == 0) {
							info.setServerName(parser.getAttributeValue(i));
						} else if (attrname.compareTo("server_id") == 0) {
							info.setServerId(Integer.valueOf(parser.getAttributeValue(i)));
						} else if (attrname.compareTo("server_address") == 0) {
							info.setServerAddress(parser.getAttributeValue(i));
						} else if(attrname.compareTo("server_port") == 0){
							info.setServerPort(Integer.valueOf(parser.getAttributeValue(i)));
						}
					}
				}
				
				break;
				
			case XmlPullParser.END_TAG:
				
				// An entry is stored only at its end tag.
				if (parser.getName().compareTo("server") == 0) {
					mGateAddressInfoList.add(info);
					info = null;
				}
				
				break;

						
			default :
				
			}
			event = parser.next();
		}
		input.close();
	}
	
	
}

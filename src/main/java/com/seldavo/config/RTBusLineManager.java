/*
 * Loads bus lines and their ordered station lists for one package from an XML file named after
 * that package in the bus line directory. setPkgName must be called before any load; without it
 * initInfo returns at once and every lookup finds no data. getLinesInfo, getVersion, reload and
 * getStations(RTBusLineInfo) parse lazily. getStations(String,String), getDirections, isLegalLine,
 * isLegalDirection and isLegalStation read only data that is already loaded, so one of the loading
 * calls has to come first. Each line is kept both in a list and in an insertion-ordered map from
 * the line to its stations.
 */
package com.seldavo.config;

import android.util.Xml;

import com.seldavo.bean.RTBusLineInfo;
import com.seldavo.bean.RTBusStationInfo;
import com.seldavo.util.PathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class RTBusLineManager {

	private static RTBusLineManager sIns = null;
	
	/**
	 * Lines in file order; null means not loaded.
	 */
	private ArrayList<RTBusLineInfo> mRTBusLines = null;
	/**
	 * Holds the same line objects as mRTBusLines, each mapped to its station list; insertion order
	 * keeps the string lookups returning the first match in file order.
	 */
	private LinkedHashMap<RTBusLineInfo,ArrayList<RTBusStationInfo>> mMapRTLines = null;

	/**
	 * Picks the XML file to parse, as <busline dir><name>.xml.
	 */
	private String mPackageName = null;
	
	private RTBusLineManager() {
	
	}

	public static RTBusLineManager getInstance() {
		if (sIns == null) {
			sIns = new RTBusLineManager();
		}
		return sIns;
	}
	
	/**
	 * Already loaded data is kept, so a new name takes effect only after reload.
	 */
	public void setPkgName(String pkdname){
		mPackageName = pkdname;
	}
	

	
	/**
	 * Loads if needed and returns the version stamped on the first line, which is the version of
	 * the lines tag read before it; the result is 0 when there are no lines.
	 */
	public int getVersion(){
		if(null == mRTBusLines){
			getLinesInfo();
		}
		if(null != mRTBusLines && !mRTBusLines.isEmpty()){
			return mRTBusLines.get(0).getVersion();
		}
		return 0;
	}
	
	/**
	 * Nulls both caches, then getVersion re-parses the file for the current package name.
	 */
	public void reload(){
		if(null != mRTBusLines){
			mRTBusLines.clear();
			mRTBusLines = null;
		}
		if(null != mMapRTLines){
			mMapRTLines.clear();
			mMapRTLines = null;
		}
		getVersion();
	}
	
	/**
	 * Loads if needed; returns null for a null argument, no data, or a line that is not a key.
	 */
	public List<RTBusStationInfo> getStations(RTBusLineInfo lineinfo){
		
		if(null == lineinfo){
			return null;
		}
		
		if(null == mMapRTLines){
			getLinesInfo();
		}
		if(null == mMapRTLines || mMapRTLines.isEmpty()){
			return null;
		}
		
		return mMapRTLines.get(lineinfo);
		
	}
	
	/**
	 * Requires an exact match of both the short name and the direction and returns the first such
	 * line's stations; it never triggers loading.
	 */
	public List<RTBusStationInfo> getStations(String line, String direction){
		if(null == line || line.isEmpty() || null == direction || direction.isEmpty() || null == mMapRTLines || mMapRTLines.isEmpty()){
			return null;
		}
		
		Iterator<Map.Entry<RTBusLineInfo, ArrayList<RTBusStationInfo>>> liter = mMapRTLines.entrySet().iterator();
		while(liter.hasNext()){
			Map.Entry<RTBusLineInfo, ArrayList<RTBusStationInfo>> entry = liter.next();
			RTBusLineInfo linfo = entry.getKey();
			if(linfo.getShortname().equals(line) && linfo.getDirection().equals(direction)){
				return entry.getValue();
			}
		}
		
		return null;
	}
	
	/**
	 * Collects every line with this exact short name, one per listed direction; the result is an
	 * empty list when none match and null when input or data is missing.
	 */
	public List<RTBusLineInfo> getDirections(String line){
		if(null == line || line.isEmpty() || null == mRTBusLines || mRTBusLines.isEmpty()){
			return null;
		}
		List<RTBusLineInfo> lines = new ArrayList<RTBusLineInfo>();
		for(RTBusLineInfo info : mRTBusLines){
			
			if(info.getShortname().equals(line)){
				lines.add(info);
			}
			
		}
		return lines;
	}
	
	/**
	 * Parses only while the list is null; exceptions are printed and swallowed.
	 */
	public ArrayList<RTBusLineInfo> getLinesInfo(){
		if(null == mRTBusLines){
			try{
				initInfo();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return mRTBusLines;
	}
	
	public boolean isLegalLine(String line){
		if(null == line  || line.isEmpty() || null == mRTBusLines || mRTBusLines.isEmpty()){
			return false;
		}
		for(RTBusLineInfo info : mRTBusLines){
			if(info.getShortname().equals(line)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The line must exist through getDirections before its direction is compared exactly.
	 */
	public boolean isLegalDirection(String line, String direction){
		if(null == direction || direction.isEmpty() || null == line || line.isEmpty()){
			return false;
		}
		List<RTBusLineInfo> directions = getDirections(line);
		if(null == directions || directions.isEmpty()){
			return false;
		}
		for(RTBusLineInfo info : directions){
			if(info.getDirection().equals(direction)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Station names are compared exactly against the stations of the first matching line and
	 * direction; a null station never matches.
	 */
	public boolean isLegalStation(String line, String direction, String station){
		if(null == direction || direction.isEmpty() || null == line || line.isEmpty()){
			return false;
		}
		List<RTBusStationInfo> stations = getStations(line, direction);
		if(null == stations || stations.isEmpty()){
			return false;
		}
		for(RTBusStationInfo sinfo : stations){
			if(sinfo.getName().equals(station)){
				return true;
			}
		}
		return false;
	}


	/**
	 * A lines start tag sets the version for later buslines, and a busline start tag begins a new
	 * line and a fresh station list. Each station end tag appends the current station to that
	 * list. The busline end tag fills in the start and end stations and stores the line in both
	 * collections.
	 */
	private void initInfo() throws Exception {
		if(null == mPackageName || mPackageName.isEmpty()){
			return;
		}
		String curpath = new StringBuilder(String.valueOf(PathManager.getBuslineDir()))
		.append(mPackageName).append(".xml").toString();
		File configFile = new File(curpath);
		if (configFile.exists()) {
			InputStream input = new FileInputStream(configFile);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "UTF-8");
			int event = parser.getEventType();
			RTBusLineInfo info = null;
			RTBusStationInfo sinfo = null;
			ArrayList<RTBusStationInfo> stations = null;
			int curversion = 0;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					if(null == mRTBusLines){
						mRTBusLines = new ArrayList<RTBusLineInfo>();
					}
					if(null == mMapRTLines){
						mMapRTLines = new LinkedHashMap<RTBusLineInfo,ArrayList<RTBusStationInfo>>();
					}
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("lines")) {
						// version
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attrname = parser.getAttributeName(i);
							if (attrname.compareTo("version") == 0) {
								// A non-numeric version throws here, which getLinesInfo catches.
								curversion = Integer.valueOf(parser.getAttributeValue(i));
							}
						}
						
					} else if(parser.getName().equals("busline")){
						info = new RTBusLineInfo();
						stations = new ArrayList<RTBusStationInfo>();
						info.setVersion(curversion);
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attrname = parser.getAttributeName(i);
							if(attrname.compareTo("name") == 0){
								info.setName(parser.getAttributeValue(i));
							} else if (attrname.compareTo("direction") == 0) {
								info.setDirection(parser.getAttributeValue(i));
							} else if (attrname.compareTo("short_name") == 0) {
								info.setShortname(parser.getAttributeValue(i));
							} 
							

						}
						
					} else if (parser.getName().equals("station")) {
						sinfo = new RTBusStationInfo();
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attrname = parser.getAttributeName(i);
							if (attrname.compareTo("name") == 0) {
								sinfo.setName(parser.getAttributeValue(i));
							}
						}
					}

					break;
				case XmlPullParser.END_TAG:
					if(parser.getName().equals("lines")){
						
					} else if (parser.getName().equals("busline")) {
						// Stations A, B, C give start station A and end station C; a busline
						// without stations leaves both unset but is still stored with its empty
						// list.
						if(null != stations && !stations.isEmpty()){
							info.setStartstation(stations.get(0).getName());
							info.setEndstation(stations.get(stations.size()-1).getName());
						}
						mRTBusLines.add(info);
						mMapRTLines.put(info, stations);
						info = null;
						stations = null;
					} else if(parser.getName().equals("station")){
						// A station outside any busline has no list to join and is not kept.
						if(null != stations){
							stations.add(sinfo);
							sinfo = null;
						}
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

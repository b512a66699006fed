/*
 * Parses the bundled location_config.xml asset into a LocationInfo tree of countries, states,
 * cities and regions, and serves state and city names as string arrays. getLocationInfo parses on
 * first use and caches the tree. getChinaStates takes the first country in the tree, and the two
 * array methods read its states and their cities. The parser keeps the latest country, state, city
 * and region and links each child to its parent at the child's end tag, so the file's nesting must
 * follow that order.
 */
package com.seldavo.config;

import android.content.Context;
import android.util.Xml;

import com.seldavo.bean.CityInfo;
import com.seldavo.bean.CountryInfo;
import com.seldavo.bean.LocationInfo;
import com.seldavo.bean.RegionInfo;
import com.seldavo.bean.StateInfo;
import com.seldavo.qiba.QiBaApplication;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class LocationListManager {
	private Context mCtx;
	private LocationInfo mLocation;
	
	private static LocationListManager sIns = null;
	
	private LocationListManager()
	{
		mLocation = null;
		mCtx = null;
	}
	
	/**
	 * mLocation keeps its default null here, so the first getLocationInfo call parses.
	 */
	private LocationListManager(Context ctx)
	{
		mCtx = ctx;
	}
	
	public static LocationListManager getInstance()
	{
		if ( null == sIns )
			sIns = new LocationListManager(QiBaApplication.getApplication());
		
		return sIns;
	}
	
	public LocationInfo getLocationInfo()
	{
		// If parsing fails after the Location start tag, the partly filled tree stays cached; if
		// it fails before, the next call retries.
		if ( null == mLocation )
		{
			try {
				getLocationFromConfig();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mLocation;
	}
	
	protected ArrayList<StateInfo> getChinaStates()
	{
		ArrayList<StateInfo> list = null;
		LocationInfo countryInfo = getLocationInfo();
		if ( countryInfo != null )
		{
			// The first CountryRegion in file order is the one used.
			CountryInfo chinaInfo = (CountryInfo)countryInfo.getCountryList().get(0);
			if ( chinaInfo != null )
				list = chinaInfo.getStateList();
		}
		
		return list;
	}
	
	public String[] getChinaStatesInArray()
	{
		String[] states = null;

		ArrayList<StateInfo> tempList = getChinaStates();
		if ( tempList != null && !tempList.isEmpty() )
		{
			// Returns null rather than an empty array when there are no states, so callers must
			// handle null.
			states = new String[tempList.size()];
			for ( int i = 0; i < tempList.size(); ++i )
			{
				states[i] =  tempList.get(i).getState();
			}
		}
		return states;
	}
	
	public String[] getCitisByState(String state)
	{
		String[] citis = null;

		ArrayList<StateInfo> tempList = getChinaStates();
		if ( tempList != null && !tempList.isEmpty() )
		{
			ArrayList<CityInfo> tmp = null;
			for ( int i = 0; i < tempList.size(); ++i )
			{
				// Exact, case-sensitive match on the state name; the first match wins, and an
				// unknown state yields null.
				if ( tempList.get(i).getState().compareTo(state) == 0 )
				{
					tmp = tempList.get(i).getCityList();
					break;
				}
			}
			
			if ( tmp != null && !tmp.isEmpty() )
			{
				citis = new String[tmp.size()];
				for ( int i = 0; i <tmp.size(); ++i )
				{
					citis[i] = tmp.get(i).getCity();
				}
			}
		}
		return citis;
	}

	protected void getLocationFromConfig() throws Exception
	{
		// The cache check repeats here so that a direct call does not parse again over an existing
		// tree.
		if ( null == mLocation && (mCtx != null) )
		{
			InputStream in = mCtx.getResources().getAssets().open("location_config.xml");
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(in,"UTF-8");
			int eventCode = xmlParser.getEventType();
			CountryInfo countryInfo = null;
			StateInfo stateInfo = null;
			CityInfo cityInfo = null;
			RegionInfo regionInfo = null;
			while (eventCode != XmlPullParser.END_DOCUMENT) {
			 switch(eventCode) {
				 case XmlPullParser.START_DOCUMENT:
					 break;
				 case XmlPullParser.START_TAG: {
					 final String nodeName = xmlParser.getName();
					 if ( nodeName.compareTo("Location") == 0 )
					 {
						 // A second Location element adds to the same tree instead of replacing
						 // it.
						 if ( null == mLocation )
							 mLocation = new LocationInfo();
					 }
					 else if ( nodeName.compareTo("CountryRegion") == 0 )
					 {
						 // Each start tag creates a new object for its level and overwrites that
						 // level's holder, while the holders above it still point at the enclosing
						 // elements.
						 countryInfo = new CountryInfo();
						 final int count = xmlParser.getAttributeCount();
						 String tempName;
						 for ( int i = 0; i < count; ++i )
						 {
							 tempName = xmlParser.getAttributeName(i);
							 if ( tempName.compareTo("Name") == 0 )
								 countryInfo.setCountry(xmlParser.getAttributeValue(i));
							 else if ( tempName.compareTo("Code") == 0 )
								 countryInfo.setCode(xmlParser.getAttributeValue(i));
						 }
					 }
					 else if ( nodeName.compareTo("State") == 0 )
					 {
						 stateInfo = new StateInfo();
						 final int count = xmlParser.getAttributeCount();
						 String tempName;
						 for ( int i = 0; i < count; ++i )
						 {
							 tempName = xmlParser.getAttributeName(i);
							 if ( tempName.compareTo("Name") == 0 )
								 stateInfo.setState(xmlParser.getAttributeValue(i));
							 else if ( tempName.compareTo("Code") == 0 )
								 stateInfo.setCode(xmlParser.getAttributeValue(i));
						 }
					 }
					 else if ( nodeName.compareTo("City") == 0 )
					 {
						 cityInfo = new CityInfo();
						 final int count = xmlParser.getAttributeCount();
						 String tempName;
						 for ( int i = 0; i < count; ++i )
						 {
							 tempName = xmlParser.getAttributeName(i);
							 if ( tempName.compareTo("Name") == 0 )
								 cityInfo.setCity(xmlParser.getAttributeValue(i));
							 else if ( tempName.compareTo("Code") == 0 )
								 cityInfo.setCode(xmlParser.getAttributeValue(i));
						 }
					 }
					 else if ( nodeName.compareTo("Region") == 0 )
					 {
						 regionInfo = new RegionInfo();
						 final int count = xmlParser.getAttributeCount();
						 String tempName;
						 for ( int i = 0; i < count; ++i )
						 {
							 tempName = xmlParser.getAttributeName(i);
							 if ( tempName.compareTo("Name") == 0 )
								 regionInfo.setRegion(xmlParser.getAttributeValue(i));
							 else if ( tempName.compareTo("Code") == 0 )
								 regionInfo.setCode(xmlParser.getAttributeValue(i));
						 }
					 }
					 break;
				 }
				 case XmlPullParser.END_TAG:
				 {
					 final String nodeName = xmlParser.getName();
					 if ( nodeName.compareTo("Location") == 0 )
					 {
						 //do nothing
					 }
					 else if ( nodeName.compareTo("CountryRegion") == 0 )
					 {
						 // Children are linked at end tags: for a State named A holding a City
						 // named B, the City end tag adds B to A's city list, then the State end
						 // tag adds A to the current country.
						 mLocation.getCountryList().add(countryInfo);
					 }
					 else if ( nodeName.compareTo("State") == 0 )
					 {
						 countryInfo.getStateList().add(stateInfo);
					 }
					 else if ( nodeName.compareTo("City") == 0 )
					 {
						 stateInfo.getCityList().add(cityInfo);
					 }
					 else if ( nodeName.compareTo("Region") == 0 )
					 {
						 // A region attaches to whichever City start tag came last.
						 cityInfo.getRegionList().add(regionInfo);
					 }

					 break;
				 }
				 case XmlPullParser.END_DOCUMENT:
					 break;
			 }
			 eventCode = xmlParser.next();
			}
			in.close();
		}
	}
}

/*
 * Carries the result of a POI station lookup: a result code, paging figures and a list of
 * stations.
 */
package com.seldavo.tcpmsg;

import com.seldavo.bean.PoiStationInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class PoiLocationNotify implements Serializable {
	private static final long serialVersionUID = -6205656995557739641L;
	
	/**
	 * Holds a result code such as POI_ERR_OK or POI_ERR_TIMEOUT.
	 */
	private int result;
	public static final int POI_ERR_OK = 0;
	public static final int POI_ERR_TIMEOUT = 1;
	
	private int pageCount;
	private int curPage;
	
	private ArrayList<PoiStationInfo> stationList;
	
	public PoiLocationNotify(int result, int pageCount, int curPage, ArrayList<PoiStationInfo> stationList) {
		
		this.pageCount = pageCount;
		this.curPage = curPage;
		this.result = result;
		this.stationList = stationList;
	}

	/**
	 * The empty form reports result 0, which equals POI_ERR_OK, with zero pages and a null station
	 * list. Readers must check the list for null before using it.
	 */
	public PoiLocationNotify(){
		result = 0;
		pageCount = 0;
		curPage = 0;
		stationList = null;
	}
	public ArrayList<PoiStationInfo> getStationList() {
		return stationList;
	}
	public void setStationList(ArrayList<PoiStationInfo> stationList) {
		this.stationList = stationList;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public int getCurPage() {
		return curPage;
	}
	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}
	

}

package com.seldavo.bean;

/**
 * A station found near a point, as listed by PoiLocationNotify.
 */
public class PoiStationInfo {
}

/*
 * Field-for-field container of one search result; nothing is parsed or checked here.
 */
package com.cysanix.Tmap;

/**
 * One POI of a search answer. TMapData copies each child element of a poi element into the
 * field of the same name; a missing element leaves null.
 */
public class TMapPOIItem {
	public String id;
	public String name;
	public String telNo;
	/**
	 * Coordinates, numbers and distance stay text as received, so convert them before doing
	 * arithmetic.
	 */
	public String frontLat;
	public String frontLon;
	public String noorLat;
	public String noorLon;
	public String upperAddrName;
	public String middleAddrName;
	public String lowerAddrName;
	public String detailAddrName;
	public String firstNo;
	public String secondNo;
	public String upperBizName;
	public String middleBizName;
	public String lowerBizName;
	public String rpFlag;
	public String parkFlag;
	public String detailInfoFlag;
	public String desc;
	public String distance;
}

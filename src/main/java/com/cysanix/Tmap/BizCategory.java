/*
 * Plain holder pairing the code and name of an upper and a middle business category.
 */
package com.cysanix.Tmap;

/**
 * One business category of poi/categories.
 */
public class BizCategory {
	public String upperBizCode;
	public String upperBizName;
	public String middleBizCode;
	public String middleBizName;
}

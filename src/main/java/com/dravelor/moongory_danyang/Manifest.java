/*
 * Holds one permission name string as a constant.
 */
package com.dravelor.moongory_danyang;

public final class Manifest {
    public static final class permission {
	    public static final String MAPS_RECEIVE = "com.dravelor.odaesan_wellness.permission.MAPS_RECEIVE";
	}
}

package com.dravelor.moongory_danyang;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

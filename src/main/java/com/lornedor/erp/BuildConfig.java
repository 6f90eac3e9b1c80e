package com.lornedor.erp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

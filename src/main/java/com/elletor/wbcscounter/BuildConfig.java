package com.elletor.wbcscounter;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

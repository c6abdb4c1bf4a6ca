package com.samsung.etabauthor.application;

/**
 * The Class BuildConfig.
 */
public final class BuildConfig {
    
    /** The Constant DEBUG. */
    public final static boolean DEBUG = true;
}

package com.tellalio.android.instantheartrate.classic;

/** 
 * Manifest class contains wrapper classes for all permisions we use.
 */

public final class Manifest {
    /**
     * Permission name strings used at runtime; they must match the permissions declared in the app
     * manifest.
     */
    public static final class permission {
        public static final String CAMERA="android.permission.CAMERA";
    }
}

/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.obsalia.ylyk;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE="com.obsalia.ylyk.permission.JPUSH_MESSAGE";
    }
}

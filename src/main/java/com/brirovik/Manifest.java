/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.brirovik;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.brirovik.permission.C2D_MESSAGE";
    }
}

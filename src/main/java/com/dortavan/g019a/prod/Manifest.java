/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.dortavan.g019a.prod;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dortavan.g019a.prod.permission.C2D_MESSAGE";
    }
}

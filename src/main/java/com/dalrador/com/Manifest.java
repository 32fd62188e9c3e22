/*
 * Defines one custom permission name as a string constant under the app's package prefix.
 */
package com.dalrador.com;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.dalrador.com.permission.C2D_MESSAGE";
    }
}

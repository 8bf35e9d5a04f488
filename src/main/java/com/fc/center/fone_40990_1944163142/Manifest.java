/*
 * Holds the name of this app's own cloud-to-device messaging permission.
 */
package com.fc.center.fone_40990_1944163142;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.fc.center.fone_40990_1944163142.permission.C2D_MESSAGE";
    } 
}

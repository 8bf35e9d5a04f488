package com.fennenex.sdk;

public final class Manifest {
    /**
     * Constant for the package's GCM permission name, so code need not repeat the string.
     */
    public static final class permission {
        /**
         * Package permission for registering for GCM.
         */
        public static final String C2D_MESSAGE = "com.fc.center.fone_40990_1944163142.permission.C2D_MESSAGE";
    }
}

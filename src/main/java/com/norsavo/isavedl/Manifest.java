/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.norsavo.isavedl;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.norsavo.isavedl.permission.C2D_MESSAGE";
    }
}

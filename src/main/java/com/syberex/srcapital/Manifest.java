/*
 * Holds the C2D_MESSAGE permission name as a string constant for use in code.
 */
package com.syberex.srcapital;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.syberex.srcapital.permission.C2D_MESSAGE";
    }
}

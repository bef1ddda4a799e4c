/*
 * Holds the app-specific C2D_MESSAGE permission name as a constant.
 */
package com.zalvador.ovulation;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.zalvador.ovulation.permission.C2D_MESSAGE";
    }
}

/*
 * Holds one permission name string as a constant inside a nested permission class.
 */
package com.pelmerio.androliv;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelmerio.gentech.safe.permission.C2D_MESSAGE";
    }
}

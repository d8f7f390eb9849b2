package org.telvania.garuda;

/**
 * Manifest implementation to extract manifest static declared permissions.
 */
public final class Manifest {
    /**
     * Holds the app's custom permission name as a constant for code that needs the permission
     * string.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "org.telvania.garuda.permission.C2D_MESSAGE";
    }
}

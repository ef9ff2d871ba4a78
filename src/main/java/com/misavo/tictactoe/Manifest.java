/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.misavo.tictactoe;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.misavo.tictactoe.permission.C2D_MESSAGE";
    }
}

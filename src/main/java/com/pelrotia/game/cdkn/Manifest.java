/*
 * Exposes a custom permission name as a compile-time constant, so Java code can use it instead of
 * retyping the string.
 */
package com.pelrotia.game.cdkn;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.pelrotia.game.cdkn.permission.JPUSH_MESSAGE";
    }
}

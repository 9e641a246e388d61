/*
 * Holds two constants: the SDK's integer version code and a package name.
 */
package com.talvetra.gamesdk.api;

public class VersionInfo {

    public static final int MDKVersionCode = 158;

    public static final String MomoPackageName = "com.talvetra.momo";

}

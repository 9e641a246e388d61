// Stand-in for the Zego voice SDK's room member (com.zego.RoomUser); the native stand-in builds these too.
package com.zego;

public class RoomUser {
    public String strID;
    public String strName;
}

// Stand-in for the Zego voice SDK's broadcast text message (com.zego.TextMsg).
package com.zego;

import android.text.format.Time;

public class TextMsg {
    public RoomUser SendUser = new RoomUser();
    public String Msg;
    public Time SendTime = new Time();
}

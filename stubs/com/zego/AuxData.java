// Stand-in for the Zego voice SDK's extra audio input block (com.zego.AuxData), handed to the engine by OnAuxCallback.
package com.zego;

public class AuxData {
}

// Stand-in for the cocos2d-x engine's activity: no GL surface or native engine; the main looper plays the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    private final Handler mGLHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        // the engine's GL surface: a plain view that fills the window
        FrameLayout surface = new FrameLayout(this);
        surface.setBackgroundColor(0xFF1E3A5F);
        setContentView(surface);
    }

    /** Runs the task on the "GL thread", where the Lua state lives: here it is posted to the main looper. */
    public void runOnGLThread(Runnable pRunnable) {
        mGLHandler.post(pRunnable);
    }
}

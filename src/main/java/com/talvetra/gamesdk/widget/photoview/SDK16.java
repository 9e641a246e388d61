/*
 * Runs r on the view's next animation frame through the API 16 postOnAnimation.
 */
package com.talvetra.gamesdk.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16{
	public static void postOnAnimation(final View view , Runnable r){
		view.postOnAnimation(r);
	}
}

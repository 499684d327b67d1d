/*
 * Stand-in for the ad service's banner view. The ad service is not part of this build: this is a
 * plain empty View so that the layouts inflate and the screens can hide and show the banner.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

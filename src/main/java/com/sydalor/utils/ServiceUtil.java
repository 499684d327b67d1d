/*
 * Starts a service, either from its class wrapped in an explicit intent or from an intent passed
 * in as is.
 */
package com.sydalor.utils;

import android.content.Context;
import android.content.Intent;

public class ServiceUtil {

	public static void startHeavyLoadTask(Context context,
			Class<?> serviceClass) {
		Intent serviceIntent = new Intent(context, serviceClass);
		context.startService(serviceIntent);
	}

	public static void startHeavyLoadTask(Context context, Intent serviceIntent) {

		context.startService(serviceIntent);
	}
}

package com.sydalor;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Records every SMS sent ("number: text"); Robolectric's own shadow keeps only the last one.
 */
@Implements(SmsManager.class)
public class SentSms extends ShadowSmsManager {

	public static final List<String> SENT = new ArrayList<String>();

	/**
	 * Clears the record (a shadow named in robolectric.properties gets no resetter call) and
	 * gives SmsManager.divideMessage the phone's SMS service it asks for: Robolectric has none.
	 * This one answers subscription 1, no IMS, and a default value to every other call.
	 */
	public static void install() {
		SENT.clear();
		ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						Class<?> type = method.getReturnType();
						return type == IBinder.class ? new Binder() : type == int.class ? (Object) 1
								: type == boolean.class ? (Object) false
										: type == long.class ? (Object) 0L : null;
					}
				});
		ShadowServiceManager.addBinderService("isms", ISms.class, service);
	}

	@Implementation
	@Override
	protected void sendTextMessage(String destination, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		SENT.add(destination + ": " + text);
	}

	@Implementation
	@Override
	protected void sendMultipartTextMessage(String destination, String scAddress,
			ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {
		SENT.add(destination + ": " + TextUtils.join("", parts));
	}
}

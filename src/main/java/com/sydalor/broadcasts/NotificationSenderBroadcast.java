package com.sydalor.broadcasts;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydalor.R;
import com.sydalor.controllers.DBController;
import com.sydalor.models.MessageModel;

import java.util.Locale;

/**
 * Reminds of a coming holiday (alarm set by NotificationService) with a status-bar notification
 * showing its name and date.
 */
public class NotificationSenderBroadcast extends BroadcastReceiver {

	/**
	 * int _id of the congratulations row.
	 */
	public static final String EXTRA_HOLIDAY_ID = "holiday_id";

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra(EXTRA_HOLIDAY_ID, -1);
		MessageModel message = DBController.readMessageModel(context, id);

		// nothing is shown when the holiday has been deleted
		if (message != null) {
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(message.getHolidayName())
					.setContentText(String.format(Locale.US, "%02d.%02d",
							message.getDayOfMonth(), message.getMonthOfYear()))
					.build();

			NotificationManager manager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(id, notification);
		}
	}
}

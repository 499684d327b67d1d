package com.sydalor.broadcasts;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.sydalor.R;
import com.sydalor.database.DatabaseOpenHelper;
import com.sydalor.utils.DateUtil;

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

		DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
		Cursor c = helper.getReadableDatabase().query(
				"congratulations",
				new String[] { "name", "date" },
				"_id=?",
				new String[] { String.valueOf(id) },
				null, null, null);

		// nothing is shown when the holiday has been deleted
		if (c.moveToFirst()) {
			String name = c.getString(c.getColumnIndexOrThrow("name"));
			// stored MM.DD, shown DD.MM
			String date = DateUtil.convertCheckedDDMMIntoMMDD(
					c.getString(c.getColumnIndexOrThrow("date")));

			Notification notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(name)
					.setContentText(date)
					.build();

			NotificationManager manager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(id, notification);
		}

		c.close();
		helper.close();
	}
}

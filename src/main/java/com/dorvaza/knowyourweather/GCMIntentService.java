/*
 * Handles the push service's callbacks. A registration only broadcasts an intent whose "message"
 * extra is a fixed string; the registration id itself is not passed on, and unregistration and
 * errors are only logged. Each pushed message becomes a notification under the same fixed id, so a
 * new push replaces the one already showing instead of adding another.
 */
package com.dorvaza.knowyourweather;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the push service's intents: announces a registration to MainActivity's receiver and
 * shows each pushed message as a notification that opens PushNotification.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	private static final int NOTIFICATION_ID = 1;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The broadcast carries the gcm_registered text, not registrationId.
		Intent intent = new Intent("com.google.android.gcm.demo.app.DISPLAY_MESSAGE");
		intent.putExtra("message", context.getString(R.string.gcm_registered));
		context.sendBroadcast(intent);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Unregistered: " + registrationId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "Registration failed: " + errorId);
	}

	/**
	 * Shows the "message" extra; opening the notification shows it in PushNotification, and its
	 * update action sends UpdateNowReceiver the notification's id.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");

		Intent open = new Intent(context, PushNotification.class);
		open.putExtra("Message", message);
		// Needed because the activity is launched from a notification, outside any existing
		// activity task.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent update = new Intent(context, UpdateNowReceiver.class);
		update.putExtra("notificationId", NOTIFICATION_ID);

		// Both pending intents use request code 0 with FLAG_UPDATE_CURRENT, so each new message
		// overwrites the extras of the earlier ones. setAutoCancel removes the notification once
		// its content is tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.sunny)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.addAction(R.drawable.refresh, context.getString(R.string.update_now),
						PendingIntent.getBroadcast(context, 0, update, PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
	}
}

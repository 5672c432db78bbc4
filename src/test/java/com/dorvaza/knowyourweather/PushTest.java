/*
 * Drives GCMIntentService by hand through Robolectric. The first launch must start the service
 * with a registration intent, and handling that intent must send the registration ID and device
 * UUID to the test server and store the ID in MyApplication. A message intent must raise a
 * notification whose content intent opens PushNotification with the text linkified. Its first
 * action must clear the notifications and open the store page.
 */
package com.dorvaza.knowyourweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorvaza.AppTestCase;
import com.dorvaza.application.DeviceUuidFactory;
import com.dorvaza.application.MyApplication;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Push registration and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestCase {

	@Test
	public void firstStartRegistersAndSendsIdAndDeviceToTheServer() throws Exception {
		launch();
		// Robolectric only records started services, so the intent that launch() started is
		// fetched and replayed through buildIntentService.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();

		// The expected path is built from the same sources the app uses, so the check holds for
		// whatever ID the registrar holds and whatever UUID DeviceUuidFactory derives.
		final String sent = "/devicetoken/" + GCMRegistrar.getRegistrationId(app) + "/devicetype/android/unique_id/"
				+ new DeviceUuidFactory(app).getDeviceUuid();
		waitFor(() -> server.requests().contains(sent));
		assertEquals(GCMRegistrar.getRegistrationId(app), ((MyApplication) app).getRegId());
	}

	@Test
	public void messageIsNotifiedShownWithLinksAndItsUpdateActionOpensTheStore() throws Exception {
		Intent push = new Intent(GCMBaseIntentService.ACTION_MESSAGE);
		push.putExtra("message", "Storm ahead, see http://www.apps.example/news");
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Storm ahead, see http://www.apps.example/news", shadowOf(notification).getContentText().toString());

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		PushNotification screen = Robolectric.buildActivity(PushNotification.class, open).setup().get();
		TextView text = (TextView) screen.findViewById(R.id.txt_pushnotification);
		assertEquals("Storm ahead, see http://www.apps.example/news", text.getText().toString());
		assertEquals("http://www.apps.example/news", text.getUrls()[0].getURL());

		// Sending the action's PendingIntent only queues work on the main looper. Idling runs it,
		// so the notification is cancelled and the store activity is recorded before the asserts.
		notification.actions[0].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(manager).size());
		assertEquals("https://play.google.com/store/apps/details?id=com.dorvaza.knowyourweather",
				shadowOf(app).getNextStartedActivity().getDataString());

		// Built without an intent, PushNotification must still set up and leave the text empty,
		// which covers a start with no message extra.
		PushNotification empty = Robolectric.buildActivity(PushNotification.class).setup().get();
		assertTrue(((TextView) empty.findViewById(R.id.txt_pushnotification)).getText().length() == 0);
	}
}

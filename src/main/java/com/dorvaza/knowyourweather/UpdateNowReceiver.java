/*
 * When the broadcast arrives, removes the notification whose id came in the extras, closes the
 * notification drawer and opens the app's store listing page.
 */
package com.dorvaza.knowyourweather;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UpdateNowReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
	    // Without the extra, the id defaults to 0.
	    int notificationId = intent.getIntExtra("notificationId", 0);
	     
	    NotificationManager manager = (NotificationManager) 
								        context.getSystemService(Context.NOTIFICATION_SERVICE);
	    manager.cancel(notificationId);
	     
	    //Close the notification drawer
	    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	    context.sendBroadcast(it);
	
	    Uri storeListing = Uri.parse("https://play.google.com/store/apps/details?id=com.dorvaza.knowyourweather");
	    Intent storeIntent = new Intent(Intent.ACTION_VIEW, storeListing);
	    // A receiver has no activity task of its own, so starting an activity from its context
	    // needs the new-task flag.
	    storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(storeIntent);
	}

}

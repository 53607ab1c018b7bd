/*
 * Relays an alarm broadcast to NotificationService, copying the timerID extra across; an intent
 * without that extra forwards -1, and the service is started for every broadcast.
 */
package com.dorratro.dinosaur;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	// we now have the timerID parameteer
    	int timerID = intent.getIntExtra("timerID", -1);
    	
		// invoke the service that does the real work
    	Intent myIntent = new Intent(context, NotificationService.class);
		myIntent.putExtra("timerID", timerID);
		context.startService(myIntent);     

    }
}

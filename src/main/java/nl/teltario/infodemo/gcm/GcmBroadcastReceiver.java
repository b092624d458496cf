/*
 * Turns the incoming intent into an explicit one for GcmIntentService, keeping its extras, so the
 * same message reaches the service.
 */
package nl.teltario.infodemo.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands a GCM message to GcmIntentService under a wake lock, which the service releases.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));
		startWakefulService(context, intent);
	}
}

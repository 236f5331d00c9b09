/*
 * Starts MyBootService with an empty intent whenever a broadcast reaches this receiver.
 */
package jp.co.ixterex.memo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnUpgradeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent _intent) {
		Log.v("Tag", " OnUpgradeReceive ");
		final Intent intent = new Intent(context, MyBootService.class);
		context.startService(intent);
	}
}

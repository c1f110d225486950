/*
 * Receives the sent-result broadcast for a single-part text and turns its result code into a
 * notification. Success names the phone number. Generic failure, radio off, null PDU and no
 * service each post the same failure title with their own reason. Any other result code posts
 * nothing, and every notification opens AutoMessagingActivity when tapped.
 */
package com.welvenix.mob.autosms;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;

public class SentMessage extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String notifyTitle;
		String notifyDetails;
		long when;
		int icon = android.R.drawable.stat_notify_more;
		// nId starts at 0 on every broadcast and each case increments it once, so all of these
		// notifications post under id 1 and a new one replaces the last. DeliveredMessage uses id
		// 0, so a sent notification and a delivery notification can show together.
		int nId = 0;

		Bundle bundle = intent.getExtras();
		String phoneNumber = bundle.getString("phone");

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) context.getSystemService(ns);

		// The SMS layer sets this code on the sentPI broadcast from AutoMessagingReceiver.
		// RESULT_OK means the message left the device, not that it was delivered.
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			CharSequence tickerText = "SMS sent successfully!";
			when = System.currentTimeMillis();

			Notification notify = new Notification(icon, tickerText, when);
			notifyTitle = "Your message has been sent successfully!";
			notifyDetails = "To phone number: " + phoneNumber + ".";

			Intent notifyIntent = new Intent(context, AutoMessagingActivity.class);

			// Request code 0 and flags 0 make every notification reuse one PendingIntent for the
			// same plain activity intent.
			PendingIntent pIntent = PendingIntent
					.getActivity(context, 0, notifyIntent, 0);
			notify.setLatestEventInfo(context, notifyTitle, notifyDetails, pIntent);
			nm.notify(++nId, notify);

			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			CharSequence tickerText1 = "SMS sending failed!";
			when = System.currentTimeMillis();

			Notification notify1 = new Notification(icon, tickerText1, when);
			notifyTitle = "Your message has'not been sent successfully!";
			// The failure texts leave out the phone number, so the notification alone does not say
			// which message failed.
			notifyDetails = "Because: Generic failure.";

			Intent notifyIntent1 = new Intent(context, AutoMessagingActivity.class);

			PendingIntent pIntent1 = PendingIntent.getActivity(context, 0,
					notifyIntent1, 0);
			notify1.setLatestEventInfo(context, notifyTitle, notifyDetails, pIntent1);
			nm.notify(++nId, notify1);

			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			CharSequence tickerText2 = "SMS sending failed!";
			when = System.currentTimeMillis();

			Notification notify2 = new Notification(icon, tickerText2, when);
			notifyTitle = "Your message has'not been sent successfully!";
			notifyDetails = "Because: Radio off.";

			Intent notifyIntent2 = new Intent(context, AutoMessagingActivity.class);

			PendingIntent pIntent2 = PendingIntent.getActivity(context, 0, 
					notifyIntent2, 0);
			notify2.setLatestEventInfo(context, notifyTitle, notifyDetails, pIntent2);
			nm.notify(++nId, notify2);

			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			CharSequence tickerText3 = "SMS sending failed!";
			when = System.currentTimeMillis();

			Notification notify3 = new Notification(icon, tickerText3, when);
			notifyTitle = "Your message has'not been sent successfully!";
			notifyDetails = "Because: Null PDU.";

			Intent notifyIntent3 = new Intent(context, AutoMessagingActivity.class);

			PendingIntent pIntent3 = PendingIntent.getActivity(context, 0, 
					notifyIntent3, 0);
			notify3.setLatestEventInfo(context, notifyTitle, notifyDetails, pIntent3);
			nm.notify(++nId, notify3);

			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			CharSequence tickerText4 = "SMS sending failed!";
			when = System.currentTimeMillis();

			Notification notify4 = new Notification(icon, tickerText4, when);
			notifyTitle = "Your message has'not been sent successfully!";
			notifyDetails = "Because: No Service.";

			Intent notifyIntent4 = new Intent(context, AutoMessagingActivity.class);

			PendingIntent pIntent4 = PendingIntent.getActivity(context, 0, 
					notifyIntent4, 0);
			notify4.setLatestEventInfo(context, notifyTitle, notifyDetails, pIntent4);
			nm.notify(++nId, notify4);

			break;
		}

	}
}

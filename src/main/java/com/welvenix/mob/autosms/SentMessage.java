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

/**
 * Receives the sent status for single-part messages and posts one notification per known result
 * code. Other codes show nothing.
 */
public class SentMessage extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String notifyTitle;
		String notifyDetails;
		long when;
		int icon = android.R.drawable.stat_notify_more;
		// The counter is local and starts at 0, so every branch posts with id 1. Each new
		// sent-status notification therefore replaces the last one.
		int nId = 0;

		Bundle bundle = intent.getExtras();
		String phoneNumber = bundle.getString("phone");

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) context.getSystemService(ns);

		switch (getResultCode()) {
		// Only the success text includes the phone number. The failure branches name only the
		// reason.
		case Activity.RESULT_OK:
			CharSequence tickerText = "SMS sent successfully!";
			when = System.currentTimeMillis();

			Notification notify = new Notification(icon, tickerText, when);
			notifyTitle = "Your message has been sent successfully!";
			notifyDetails = "To phone number: " + phoneNumber + ".";

			Intent notifyIntent = new Intent(context, AutoMessagingActivity.class);

			PendingIntent pIntent = PendingIntent
					.getActivity(context, 0, notifyIntent, 0);
			notify.setLatestEventInfo(context, notifyTitle, notifyDetails, pIntent);
			nm.notify(++nId, notify);

			break;
		// The four failure branches differ only in the reason text shown.
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			CharSequence ticksText = "SMS sending failed!";
			when = System.currentTimeMillis();

			Notification notify1 = new Notification(icon, ticksText, when);
			notifyTitle = "Your message has'not been sent successfully!";
			notifyDetails = "Because: Generic failure.";

			Intent notifyIntent1 = new Intent(context, AutoMessagingActivity.class);

			PendingIntent pIntent1 = PendingIntent.getActivity(context, 0,
					notifyIntent1, 0);
			notify1.setLatestEventInfo(context, notifyTitle, notifyDetails, pIntent1);
			nm.notify(++nId, notify1);

			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			CharSequence tx = "SMS sending failed!";
			when = System.currentTimeMillis();

			Notification no = new Notification(icon, tx, when);
			notifyTitle = "Your message has'not been sent successfully!";
			notifyDetails = "Because: Radio off.";

			Intent it = new Intent(context, AutoMessagingActivity.class);

			PendingIntent pit = PendingIntent.getActivity(context, 0, 
					it, 0);
			no.setLatestEventInfo(context, notifyTitle, notifyDetails, pit);
			nm.notify(++nId, no);

			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			CharSequence tk = "SMS sending failed!";
			when = System.currentTimeMillis();

			Notification not = new Notification(icon, tk, when);
			notifyTitle = "Your message has'not been sent successfully!";
			notifyDetails = "Because: Null PDU.";

			Intent intt = new Intent(context, AutoMessagingActivity.class);

			PendingIntent pintt = PendingIntent.getActivity(context, 0, 
					intt, 0);
			not.setLatestEventInfo(context, notifyTitle, notifyDetails, pintt);
			nm.notify(++nId, not);

			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			CharSequence sk = "SMS sending failed!";
			when = System.currentTimeMillis();

			Notification no_t = new Notification(icon, sk, when);
			notifyTitle = "Your message has'not been sent successfully!";
			notifyDetails = "Because: No Service.";

			Intent o_t = new Intent(context, AutoMessagingActivity.class);

			PendingIntent p_t = PendingIntent.getActivity(context, 0, 
					o_t, 0);
			no_t.setLatestEventInfo(context, notifyTitle, notifyDetails, p_t);
			nm.notify(++nId, no_t);

			break;
		}

	}
}

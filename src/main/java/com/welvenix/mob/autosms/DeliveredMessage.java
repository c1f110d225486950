/*
 * Receives the delivery report for a single-part text and posts a notification saying whether the
 * text reached the number in the "phone" extra. The result code is first corrected from the
 * report's pdu. Only RESULT_OK and RESULT_CANCELED post anything. Both post under id 0, so each
 * new report replaces the previous one, and tapping it opens AutoMessagingActivity.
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
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class DeliveredMessage extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		String phoneNumber = bundle.getString("phone");

		String notifyTitle;
		String notifyDetails;
		long when;
		int icon = android.R.drawable.stat_notify_more;

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) context.getSystemService(ns);

		// The platform sends each delivery report with RESULT_OK and puts the network's status in
		// its pdu: a GSM status of STATUS_FAILED or more, or CDMA's permanent error class 3, means
		// the message did not arrive.
		int resultCode = getResultCode();
		byte[] pdu = intent.getByteArrayExtra("pdu");
		// A report without a pdu keeps the result code the broadcast arrived with.
		if (resultCode == Activity.RESULT_OK && pdu != null) {
			String format = intent.getStringExtra("format");
			int status = SmsMessage.createFromPdu(pdu, format).getStatus();
			// The shift binds tighter than the mask, so a CDMA status whose top byte is 3 gives
			// (status >> 24) & 3 equal to 3 and counts as failed. A null format takes the GSM
			// branch.
			if ("3gpp2".equals(format) ? (status >> 24 & 3) == 3 : status >= Telephony.Sms.STATUS_FAILED)
				resultCode = Activity.RESULT_CANCELED;
		}

		switch (resultCode) {
		case Activity.RESULT_OK:
			CharSequence tickerText = "SMS delivered successfully!";
			when = System.currentTimeMillis();

			Notification notify = new Notification(icon, tickerText, when);
			notifyTitle = "Your message has been delivered";
			notifyDetails = "To phone number " + phoneNumber + ".";

			Intent notifyIntent = new Intent(context, AutoMessagingActivity.class);

			PendingIntent pIntent = PendingIntent
					.getActivity(context, 0, notifyIntent, 0);
			notify.setLatestEventInfo(context, notifyTitle, notifyDetails, pIntent);
			nm.notify(0, notify);

			break;
		// Reached both from a cancelled broadcast and from a pdu whose status marked the message
		// as failed.
		case Activity.RESULT_CANCELED:
				CharSequence tickerText1 = "SMS delivered failed";
			when = System.currentTimeMillis();

			Notification notify1 = new Notification(icon, tickerText1, when);
			notifyTitle = "Your message has NOT been delivered";
			notifyDetails = "To phone number " + phoneNumber + ".";

			Intent notifyIntent1 = new Intent(context, AutoMessagingActivity.class);

			PendingIntent pIntent1 = PendingIntent
					.getActivity(context, 0, notifyIntent1, 0);
			notify1.setLatestEventInfo(context, notifyTitle, notifyDetails, pIntent1);
			nm.notify(0, notify1);

			break;
		}

	}
}

/*
 * Plays the radio's part for sent and delivery reports. Each helper sends an ordered broadcast to
 * SentMessage or DeliveredMessage with a result code, the phone extra and optionally a
 * status-report PDU, then reads back what the notification manager holds. report accepts exactly
 * one posted notification. deliveryReportPostsDeliveredOrNot posts three reports without
 * cancelling in between, so it expects each delivery report to replace the previous notification.
 */
package com.welvenix.mob.autosms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import java.util.HexFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	@Test
	public void sentReportPostsSuccessOpeningTheMainScreen() {
		// RESULT_OK as the sent result counts as success, and tapping the notification must open
		// the main screen.
		Notification sent = report(SentMessage.class, Activity.RESULT_OK);
		assertEquals("Your message has been sent successfully!", shadowOf(sent).getContentTitle());
		assertEquals("To phone number: 5551234.", shadowOf(sent).getContentText());
		Intent opens = shadowOf(sent.contentIntent).getSavedIntent();
		assertTrue(shadowOf(sent.contentIntent).isActivityIntent());
		assertEquals(AutoMessagingActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void sentFailurePostsItsReasonAndUnknownCodesNothing() {
		// A known failure code is expected to name its reason in the notification text.
		Notification failed = report(SentMessage.class, SmsManager.RESULT_ERROR_RADIO_OFF);
		assertEquals("Your message has'not been sent successfully!", shadowOf(failed).getContentTitle());
		assertEquals("Because: Radio off.", shadowOf(failed).getContentText());

		// Cancelling first leaves the manager empty, so any notification posted for the next code
		// would be seen.
		notifications().cancelAll();
		// Calls broadcast rather than report, because report would fail when no notification is
		// posted.
		broadcast(SentMessage.class, SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED, null);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	/** The platform sends each delivery report with RESULT_OK and the network's GSM status report. */
	@Test
	public void deliveryReportPostsDeliveredOrNot() {
		// Both reports use RESULT_OK, so only the PDU's status byte decides: the test expects "00"
		// to post delivered and "40" not delivered.
		Notification delivered = report(DeliveredMessage.class, Activity.RESULT_OK, statusReport("00"));
		assertEquals("Your message has been delivered", shadowOf(delivered).getContentTitle());
		assertEquals("To phone number 5551234.", shadowOf(delivered).getContentText());

		Notification failed = report(DeliveredMessage.class, Activity.RESULT_OK, statusReport("40"));
		assertEquals("Your message has NOT been delivered", shadowOf(failed).getContentTitle());

		// With RESULT_CANCELED and no PDU, the report is expected to say not delivered.
		Notification notDelivered = report(DeliveredMessage.class, Activity.RESULT_CANCELED);
		assertEquals("Your message has NOT been delivered", shadowOf(notDelivered).getContentTitle());
		assertEquals("To phone number 5551234.", shadowOf(notDelivered).getContentText());
	}

	/** An SMS-STATUS-REPORT (TS 23.040) for 5551234 with the given TP-Status byte. */
	private static byte[] statusReport(String status) {
		// The fixed hex fields come before the status, which must be exactly two hex digits;
		// otherwise parseHex throws.
		return HexFormat.of().parseHex("0002010781551532F4" + "62216151001400" + "62216151001400" + status);
	}

	private static Notification report(Class<?> receiver, int code) {
		// Used where the result code alone decides the outcome, so no PDU is attached.
		return report(receiver, code, null);
	}

	/** The radio hands the report back as an ordered broadcast with its result code. */
	private static Notification report(Class<?> receiver, int code, byte[] pdu) {
		broadcast(receiver, code, pdu);
		List<Notification> posted = shadowOf(notifications()).getAllNotifications();
		assertEquals(1, posted.size());
		return posted.get(0);
	}

	private static void broadcast(Class<?> receiver, int code, byte[] pdu) {
		Application app = RuntimeEnvironment.getApplication();
		// The code is passed as the ordered broadcast's initial result code, which the receiver
		// reads as its result code; a null pdu adds an empty extra.
		app.sendOrderedBroadcast(new Intent(app, receiver).putExtra("phone", "5551234")
				.putExtra("pdu", pdu).putExtra("format", "3gpp"), null, null, null, code, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}

/*
 * Fires AutoMessagingReceiver with the same broadcast its alarm sends, then checks what
 * Robolectric's SMS manager recorded. Short texts should go as one SMS with sent and delivery
 * reports, long texts as a multipart send, and a broadcast without extras should give an error
 * toast. AutoMessagingActivityTest also uses the alarm helper to put sent messages in the app's
 * lists.
 */
package com.welvenix.mob.autosms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoMessagingReceiverTest {

	@Test
	public void shortTextGoesAsOneSmsWithReports() {
		// Eleven characters fit in one SMS, so a single sendTextMessage call is expected rather
		// than a multipart send.
		alarm("5551234", "hello there");
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5551234", sent.getDestinationAddress());
		assertEquals("hello there", sent.getText());
		// The sent and delivery reports must come back to SentMessage and DeliveredMessage, whose
		// handling ReportsTest checks.
		assertReport(sent.getSentIntent(), SentMessage.class);
		assertReport(sent.getDeliveryIntent(), DeliveredMessage.class);
	}

	@Test
	public void longTextIsSplitIntoParts() {
		// The phone's SMS service, which the framework's own splitting asks for.
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		// At 200 characters the text is longer than one 160-character GSM SMS, so it is split into
		// two parts that together must give back the text unchanged.
		String text = "x".repeat(200);
		alarm("5551234", text);
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("5551234", sent.getDestinationAddress());
		assertEquals(2, sent.getParts().size());
		assertEquals(text, String.join("", sent.getParts()));
	}

	@Test
	public void missingExtrasShowTheErrorToast() {
		Application app = RuntimeEnvironment.getApplication();
		// This intent carries neither phone nor message, so the receiver takes its error path.
		app.sendBroadcast(new Intent(app, AutoMessagingReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("There was an error somewhere, but we still received an alarm", ShadowToast.getTextOfLatestToast());
	}

	/** The broadcast that the alarm set by AutoMessagingActivity sends. */
	static void alarm(String phone, String message) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(app, AutoMessagingReceiver.class).putExtra("phone", phone).putExtra("message", message));
		// Idling runs the receiver's onReceive before the caller inspects the SMS manager or the
		// database.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertReport(PendingIntent report, Class<?> receiver) {
		// Each report intent must name its receiver class and carry the destination phone, so the
		// report can say which number it concerns.
		Intent intent = shadowOf(report).getSavedIntent();
		assertEquals(receiver.getName(), intent.getComponent().getClassName());
		assertEquals("5551234", intent.getStringExtra("phone"));
	}
}

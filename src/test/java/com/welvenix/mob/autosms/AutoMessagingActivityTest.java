/*
 * Drives the main screen under Robolectric the way a user would: it taps views, fills fields and
 * answers the date, time, contact and confirmation dialogs, then checks the shown text, toasts,
 * scheduled alarms and list dialogs. Each helper (choose, submit, confirm, pickContact) performs
 * one user step and then idles the main looper, so queued work has run before the next assertion.
 * The nested Contacts provider answers the activity's contact and phone queries in the pick test.
 * The list test reuses AutoMessagingReceiverTest.alarm to fire the receiver for two messages
 * before opening the lists.
 */
package com.welvenix.mob.autosms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoMessagingActivityTest {

	@Test
	public void mainScreenShowsNow() {
		// Taking the time before and after setup lets the assertions accept either moment, so a
		// minute boundary crossed during setup does not fail the test.
		Date before = new Date();
		AutoMessagingActivity activity = Robolectric.setupActivity(AutoMessagingActivity.class);
		Date after = new Date();
		String time = text(activity, R.id.txtTime);
		// The hour has the app's own form; the minutes and AM/PM are plain.
		String minutesAndHalf = time.substring(time.indexOf(':') + 1);
		// The date format ends with a space because the shown date text ends with one, as the next
		// test's expected "03-07-2027 " also shows.
		assertShowsOneOf(new SimpleDateFormat("MM-dd-yyyy "), before, after, text(activity, R.id.txtDate));
		assertShowsOneOf(new SimpleDateFormat("mm a"), before, after, minutesAndHalf);
	}

	@Test
	public void chosenDateAndTimeAreShown() {
		AutoMessagingActivity activity = Robolectric.setupActivity(AutoMessagingActivity.class);
		// Calendar months start at zero, so month 2 is March and the date reads "03-07-2027 ";
		// hour 15 is shown on a 12-hour clock as "3:05 PM".
		choose(activity, 2027, 2, 7, 15, 5);
		assertEquals("03-07-2027 ", text(activity, R.id.txtDate));
		assertEquals("3:05 PM", text(activity, R.id.txtTime));
	}

	@Test
	public void pickedContactFillsThePhone() {
		// Registering under ContactsContract.AUTHORITY routes the activity's contact and phone
		// queries to the Contacts provider below.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AutoMessagingActivity activity = Robolectric.setupActivity(AutoMessagingActivity.class);

		// Contact 1 has a single number, so no chooser appears and the number goes straight into
		// the phone field.
		pickContact(activity, 1);
		assertEquals("5551234", text(activity, R.id.txtPhone));

		// Contact 2 has two numbers, so a chooser opens; item 1 is the second row, 5552222.
		pickContact(activity, 2);
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Phone Numbers", chooser.getTitle());
		chooser.clickOnItem(1);
		assertEquals("5552222", text(activity, R.id.txtPhone));

		// Contact 3 has no number, so only a toast appears and the phone field keeps the number
		// chosen before.
		pickContact(activity, 3);
		assertEquals("This Contact has't phone number!", ShadowToast.getTextOfLatestToast());
		assertEquals("5552222", text(activity, R.id.txtPhone));
	}

	/**
	 * Taps the search image, checks that it asked to pick from the contacts, then returns a result
	 * whose data is the contact URI ending in the given id, as a contacts app would.
	 */
	private static void pickContact(AutoMessagingActivity activity, int contact) {
		activity.findViewById(R.id.imgSearch).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		Uri picked = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's contacts: contact 1 has one number, contact 2 two and contact 3 none. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row pairs a contact id with one of that contact's numbers; contact 2 has two rows,
		 * and in this order they give the chooser its item order.
		 */
		private static final String[][] PHONES = { { "1", "5551234" }, { "2", "5552111" }, { "2", "5552222" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A phone query matches a row only when the selection is exactly CONTACT_ID + " = " +
			// id, with no selection arguments; otherwise the cursor comes back empty.
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DATA });
				for (String[] phone : PHONES) {
					if (selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + phone[0])) {
						phones.addRow(new Object[] { phone[1] });
					}
				}
				return phones;
			}
			// Any other URI is answered as a single-contact lookup: one row whose id is the URI's
			// last path segment, with HAS_PHONE_NUMBER "0" only for contact 3.
			String id = uri.getLastPathSegment();
			MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.HAS_PHONE_NUMBER });
			contact.addRow(new Object[] { id, id.equals("3") ? "0" : "1" });
			return contact;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void confirmedMessagesKeepAlarmsOfTheirOwn() {
		AutoMessagingActivity activity = Robolectric.setupActivity(AutoMessagingActivity.class);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// An empty message must stop submission with a toast and open no confirmation dialog.
		submit(activity, "5551234", "");
		assertEquals("You must enter both phone number and message", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		choose(activity, 2027, 2, 7, 15, 5);
		submit(activity, "5551234", "hello there");
		// Only after the confirmation is accepted is the alarm expected to be set and both fields
		// cleared.
		confirm();
		assertEquals("SMS Confirmed!", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(activity, R.id.txtPhone));
		assertEquals("", text(activity, R.id.txtMsg));

		choose(activity, 2027, 2, 8, 9, 30);
		submit(activity, "5559999", "second one");
		confirm();
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// Two alarms mean the second confirmation added its own alarm instead of replacing the
		// first; they are listed in the order they were confirmed.
		assertEquals(2, scheduled.size());
		assertAlarm(scheduled.get(0), new GregorianCalendar(2027, 2, 7, 15, 5), "5551234", "hello there");
		assertAlarm(scheduled.get(1), new GregorianCalendar(2027, 2, 8, 9, 30), "5559999", "second one");
	}

	@Test
	public void listsShowTodaysAndAllSentMessages() {
		AutoMessagingActivity activity = Robolectric.setupActivity(AutoMessagingActivity.class);
		assertEquals("There is no message today", shadowOf(openList(activity, "SMS Today")).getMessage());
		assertEquals("There is no message history yet!", shadowOf(openList(activity, "SMS History")).getMessage());

		// The receiver's two broadcasts are expected to show up in both lists below, while the row
		// inserted directly, with an earlier msg_conDate, should appear only in the history.
		AutoMessagingReceiverTest.alarm("5551234", "hello there");
		AutoMessagingReceiverTest.alarm("5559999", "second one");
		ContentValues earlier = new ContentValues();
		earlier.put("msg_body", "last year");
		earlier.put("msg_conDate", "01-02-2025");
		// Opens the same "SmsDb" database the app reads, writing straight to its "Messages" table.
		SQLiteDatabase db = activity.openOrCreateDatabase("SmsDb", Context.MODE_PRIVATE, null);
		db.insert("Messages", null, earlier);
		db.close();

		assertArrayEquals(new String[] { "hello there", "second one" }, shadowOf(openList(activity, "SMS Today")).getItems());
		assertArrayEquals(new String[] { "hello there", "second one", "last year" },
				shadowOf(openList(activity, "SMS History")).getItems());
	}

	/** Taps the item of the main screen's options menu that has this title. */
	private static AlertDialog openList(AutoMessagingActivity activity, String title) {
		// The RoboMenu is filled by the activity itself and each item whose title matches is
		// selected; if none matches, the latest dialog returned is an earlier one or null.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title)) {
				activity.onOptionsItemSelected(menu.getItem(i));
			}
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertAlarm(ShadowAlarmManager.ScheduledAlarm alarm, Calendar at, String phone, String message) {
		// The seconds are those of the moment of confirmation.
		long late = alarm.getTriggerAtMs() - at.getTimeInMillis();
		assertTrue(String.valueOf(late), late >= 0 && late < 60000);
		// The alarm's pending intent must target AutoMessagingReceiver and carry the phone and
		// message as extras.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AutoMessagingReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals(phone, intent.getStringExtra("phone"));
		assertEquals(message, intent.getStringExtra("message"));
	}

	/**
	 * Sets the date, then the time, each through its own picker and positive button; month is
	 * zero-based as in Calendar.
	 */
	private static void choose(AutoMessagingActivity activity, int year, int month, int day, int hour, int minute) {
		activity.findViewById(R.id.txtSetDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		activity.findViewById(R.id.txtSetTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes both fields directly, then taps submit; idling lets the toast or confirmation dialog
	 * appear before the caller checks it.
	 */
	private static void submit(AutoMessagingActivity activity, String phone, String message) {
		((EditText) activity.findViewById(R.id.txtPhone)).setText(phone);
		((EditText) activity.findViewById(R.id.txtMsg)).setText(message);
		activity.findViewById(R.id.btnSubmit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The confirmation's only button, OK. */
	private static void confirm() {
		// The OK button is registered as the dialog's negative button, so that is the one pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertShowsOneOf(SimpleDateFormat form, Date before, Date after, String shown) {
		// The shown text is included in the failure message, so a mismatch reports what was
		// displayed.
		assertTrue(shown, shown.equals(form.format(before)) || shown.equals(form.format(after)));
	}

	/**
	 * Package-private so other tests in this package can read a view's text.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

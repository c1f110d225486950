/*
 * Lets the user pick a recipient, write a text and choose a date and time, then schedules a
 * one-shot alarm that hands the phone number and message to AutoMessagingReceiver at that moment.
 * The year, month, day, hours and minutes fields hold the chosen moment. onCreate seeds them from
 * the clock, the picker dialogs overwrite them, and setMessageTimer reads them when OK is pressed
 * in the confirmation dialog. The contact picker fills the phone field through onActivityResult.
 * The options menu reads back the SmsDb Messages table that onCreate makes sure exists, listing
 * either rows stamped with today's date or every row.
 */
package com.welvenix.mob.autosms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AutoMessagingActivity extends Activity {

	/**
	 * Request code for the contact picker. It shares the value 0 with DATE_DIALOG, but the two
	 * never meet: this one is matched in onActivityResult and the dialog ids in onCreateDialog.
	 */
	static final int PICK_CONTACT_REQUEST = 0;
	static final int DATE_DIALOG = 0;
	static final int TIME_DIALOG = 1;
	/**
	 * Item ids for the two options menu entries, matched again in onOptionsItemSelected.
	 */
	static final int SMS_TODAY = Menu.FIRST;
	static final int SMS_HISTORY = Menu.FIRST + 1;
	TextView	txtWelcome, 
					txtDate, txtSetDate, 
					txtTime, txtSetTime;
	EditText	txtPhone;

	EditText	txtMsg;
	ImageView searchImg;
	Button	btnSubmit;
	/**
	 * The chosen send moment. Month is zero-based as Calendar keeps it, and hours run 0 to 23.
	 * setMessageTimer builds the alarm time from these five fields.
	 */
	int year, month, day;
	int hours, minutes;
	// Counts up from the clock, so codes stay apart from those of earlier runs.
	static int requestCode = (int) System.currentTimeMillis();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Runs before any menu action, so the list queries always find the Messages table.
		createDb();

		txtDate = (TextView) findViewById(R.id.txtDate);
		txtSetDate = (TextView) findViewById(R.id.txtSetDate);
		txtSetDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG);
			}

		});

		txtTime = (TextView) findViewById(R.id.txtTime);
		txtSetTime = (TextView) findViewById(R.id.txtSetTime);
		txtSetTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG);
			}

		});

		txtPhone = (EditText) findViewById(R.id.txtPhone);
		searchImg = (ImageView) findViewById(R.id.imgSearch);
		searchImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the system contact picker; the chosen contact's URI comes back to
				// onActivityResult under PICK_CONTACT_REQUEST.
				Intent in = new Intent();
				in.setAction(Intent.ACTION_PICK);
				in.setData(ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(in, PICK_CONTACT_REQUEST);
			}

		});

		txtMsg = (EditText) findViewById(R.id.txtMsg);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read once and captured as finals, so the OK handler schedules exactly what was
				// entered even though it clears both fields afterwards.
				final String phoneNumber = txtPhone.getText().toString();
				final String message = txtMsg.getText().toString();

				// Only emptiness is checked, so a single space counts as a phone number or a
				// message.
				if (!phoneNumber.isEmpty() && !message.isEmpty()) {

					AlertDialog.Builder alert = new AlertDialog.Builder(
							AutoMessagingActivity.this);
					alert.setIcon(android.R.drawable.ic_dialog_email);
					alert.setTitle("SMS Confrimation!");
					alert.setMessage("Please check your balance before "
							+ txtTime.getText().toString()
							+ " to ensure that SMS will send successfully.");
					// With setCancelable(false) this button is the only way out of the dialog, so
					// every confirmed submission schedules one alarm and clears both fields.
					alert.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setMessageTimer(phoneNumber, message);
									txtPhone.setText("");
									txtMsg.setText("");
								}

							});

					alert.setCancelable(false);
					alert.show();
				}

				else {
					Toast.makeText(
							AutoMessagingActivity.this,
							"You must enter both phone number and message",
							Toast.LENGTH_LONG).show();
				}

			}

		});

		// Seeds the chosen date and time with the present, so an untouched form schedules for the
		// current minute.
		Calendar DATE = Calendar.getInstance();
		year = DATE.get(Calendar.YEAR);
		month = DATE.get(Calendar.MONTH);
		day = DATE.get(Calendar.DAY_OF_MONTH);
		displayDate();

		Calendar TIME = Calendar.getInstance();
		hours = TIME.get(Calendar.HOUR_OF_DAY);
		minutes = TIME.get(Calendar.MINUTE);
		displayTime(hours);
	}

	private void displayDate() {
		final String sMonth;
		final String sDay;
		// Calendar months run 0 to 11, so month 2 shows as "03" and day 7 as "07", giving "03-07-"
		// followed by the year.
		if(month + 1 < 10){
			sMonth = "0" + (month + 1);
		}else{
			sMonth = String.valueOf(month + 1);
		}
		
		if(day < 10){
			sDay = "0" + day;
		}else{
			sDay = String.valueOf(day);
		}
		txtDate.setText(new StringBuilder().append(sMonth).append("-").append(sDay).append("-").append(year).append(" ") );
	}

	/**
	 * The label is built from the hours field, and the parameter only picks AM or PM. Hour 14 with
	 * minute 5 gives "2:05 PM"; hour 9 with minute 30 gives "09:30 AM".
	 */
	private void displayTime(int hour) {
		final String sAmPm;
		if(hour < 12){
			sAmPm = "AM";
		}else{
			sAmPm = "PM";
		}
		txtTime.setText(new StringBuilder().append(pad(hours, "h")).append(":").append(pad(minutes, "m")).append(" ").append(sAmPm));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, SMS_TODAY, 0, "SMS Today");
		menu.add(0, SMS_HISTORY, 1, "SMS History");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the two added items and passes any other id to the superclass.
		switch (item.getItemId()) {
		case SMS_TODAY:
			SmsTodayList();
			return true;
		case SMS_HISTORY:
			SmsHistoryList();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// showDialog calls this only the first time each id is shown and reuses that dialog
		// afterwards. The false argument selects a 12-hour time picker.
		switch (id) {
		case DATE_DIALOG:
			dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
			break;
		case TIME_DIALOG:
			dialog = new TimePickerDialog(this, timeSetListener, hours, minutes, false);
			break;
		}

		return dialog;
	}

	/**
	 * Writes the picked date into the fields setMessageTimer reads, then refreshes the label.
	 * monthOfYear is zero-based like Calendar.MONTH.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			AutoMessagingActivity.this.year = year;
			AutoMessagingActivity.this.month = monthOfYear;
			AutoMessagingActivity.this.day = dayOfMonth;
			displayDate();
		}

	};

	/**
	 * Keeps the 24-hour value, 0 to 23, that the alarm needs, while the label shows it in 12-hour
	 * form.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			AutoMessagingActivity.this.hours = hourOfDay;
			AutoMessagingActivity.this.minutes = minute;
			displayTime(hours);

		}
	};

	/**
	 * Hours above 12 drop to 1 to 11 with no leading zero. Minutes above 12 stay as they are, and
	 * 10 to 12 print plainly for both. Any value below 10 gets a zero, so 7 becomes "07". The t ==
	 * "h" tests compare references, which match because every caller passes a literal and equal
	 * literals are shared.
	 */
	private static String pad(int c, String t) {
		if (c >= 10 && c <= 12)
			// hours between 10 and 12
			return String.valueOf(c);
		else if (c > 12 && t == "h")
			return String.valueOf(c - 12);
		else if (c > 12 && t == "m")
			return String.valueOf(c);
		else
			// values less than 10 get a leading zero
			return "0" + c;
	}

	/**
	 * Schedules the message to be sent at the chosen date and time through AlarmManager, using setAlarmService(Calendar calendar, PendingIntent pIntent)
	 */
	public void setMessageTimer(String phoneNumber, String message) {
		// Calendar.set leaves seconds and milliseconds at their current values, so the alarm fires
		// partway into the chosen minute.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, hours, minutes);
		// The receiver reads these extras under the same "phone" and "message" keys.
		Intent intent = new Intent(AutoMessagingActivity.this, AutoMessagingReceiver.class);
		intent.putExtra("phone", phoneNumber);
		intent.putExtra("message", message);

		// The system matches intents while ignoring extras, so each call takes a request code of
		// its own: every scheduled message keeps its own PendingIntent and alarm.
		PendingIntent pIntent = PendingIntent.getBroadcast(AutoMessagingActivity.this, ++requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
		setAlarmService(cal, pIntent);
		Toast.makeText(AutoMessagingActivity.this, "SMS Confirmed!", Toast.LENGTH_LONG).show();
	}

	private void setAlarmService(Calendar calendar, PendingIntent pIntent) {
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device; a time already in the
		// past makes the alarm fire at once.
		alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Handles only the contact-picker result, and only when a contact was actually chosen
		// rather than the picker being backed out of.
		if (reqCode == PICK_CONTACT_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				Cursor cur = managedQuery(contactData, null, null, null, null);
				if (cur.moveToFirst()) {
					// Phone._ID and Contacts._ID are both the _id column, so this is the contact's
					// id, used below to find its phone rows.
					String id = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

					// HAS_PHONE_NUMBER is read as text and parsed; 0 leads to the toast below.
					if (Integer.parseInt(cur.getString(cur.getColumnIndex(
						ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

						pCur.moveToFirst();
						// Several numbers open a chooser that writes the tapped one into the phone
						// field, and exactly one is written directly. Zero rows change nothing.
						if (pCur.getCount() > 1) {
							final String[] phones = new String[pCur.getCount()];
							// Walks the rows in order, so phones[i] lines up with the index the
							// chooser passes back.
							for (int i = 0; i < pCur.getCount(); i++) {
								phones[i] = pCur.getString(pCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
								pCur.moveToNext();
							}

							AlertDialog.Builder builder = new AlertDialog.Builder(
								AutoMessagingActivity.this);
							builder.setTitle("Phone Numbers");
							builder.setItems(phones, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int index) {
									txtPhone.setText(phones[index]);
								}

							});

							builder.show();

						}
						else if (pCur.getCount() == 1) {
							txtPhone.setText(pCur.getString(pCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA)));
						}
					}
					else {
						Toast.makeText(this, "This Contact has't phone number!",
							Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	
	
	// Creates the Messages table if it does not exist yet.
	
    private void createDb(){
    	// The receiver's insert fills only phone, msg_body and msg_conDate, leaving the other
    	// columns null. msg_conDate holds the MM-dd-yyyy text that the list methods compare
    	// against.
    	final String MsgTable = "create table if not exists Messages " +
    			"( msg_id integer primary key autoincrement, " +
    			"phone varchar, " +
    			"msg_body ntext, " +
    			"msg_time varchar, " +
    			"msg_conDate varchar, " +
    			"msg_sentDate varchar, " +
    			"msg_count integer, " +
    			"isSent integer );";
    	
    	// The name SmsDb must match the one opened by the list methods and by
    	// AutoMessagingReceiver.
    	SQLiteDatabase db = openOrCreateDatabase("SmsDb", MODE_PRIVATE, null);
    	db.execSQL(MsgTable);
    	db.close();
    }

	private void SmsTodayList(){
		final Date date = new Date();
		// Same pattern the receiver stamps rows with, so string equality on msg_conDate picks
		// messages sent on this calendar day in the device's time zone.
		final DateFormat df = new SimpleDateFormat("MM-dd-yyyy"); 
		final String today = df.format(date);
		
		final SQLiteDatabase db = openOrCreateDatabase("SmsDb", MODE_PRIVATE, null);
		Cursor cur = db.query("Messages", null, "msg_conDate = ?", new String[] { today }, null, null, null);
		final String[] smsList;
		// Each row contributes only its msg_body. The items get no click handler, so the dialog is
		// view-only.
		if(cur.getCount() > 0 && cur != null)
		{
			smsList = new String[cur.getCount()];
			cur.moveToFirst();
			for(int i=0; i<cur.getCount(); i++){
				smsList[i] = cur.getString(cur.getColumnIndex("msg_body"));
				cur.moveToNext();
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("SMS Today");
			alert.setItems(smsList, null);
			alert.setIcon(android.R.drawable.arrow_down_float);
			alert.show();
		}
		else{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("SMS Today");
			alert.setMessage("There is no message today");
			alert.setIcon(android.R.drawable.ic_dialog_info);
			alert.setNegativeButton("OK", null);
			alert.show();
		}
	}
	
	private void SmsHistoryList(){
		final SQLiteDatabase db = openOrCreateDatabase("SmsDb", MODE_PRIVATE, null);
		// No selection and no ordering, so every stored row appears in the table's default order.
		Cursor cur = db.query("Messages", null, null, null, null, null, null);
		final String[] smsList;
		
		if(cur.getCount() > 0 && cur != null)
		{
			smsList = new String[cur.getCount()];
			cur.moveToFirst();
			for(int i=0; i<cur.getCount(); i++){
				smsList[i] = cur.getString(cur.getColumnIndex("msg_body"));
				cur.moveToNext();
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("SMS History");
			alert.setItems(smsList, null);
			alert.setIcon(android.R.drawable.arrow_down_float);
			alert.show();
		}
		else{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("SMS History");
			alert.setMessage("There is no message history yet!");
			alert.setIcon(android.R.drawable.ic_dialog_info);
			alert.setNegativeButton("OK", null);
			alert.show();
		}
	}
}

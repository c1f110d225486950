/*
 * Runs when a scheduled alarm fires. It reads the phone and message extras that setMessageTimer
 * put on the intent, sends the text through SmsManager, then records it in the SmsDb Messages
 * table.
 */
package com.welvenix.mob.autosms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AutoMessagingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			Bundle bundle = intent.getExtras();
			String phoneNumber = bundle.getString("phone");
			String message = bundle.getString("message");
		
			Intent sentIntent = new Intent(context, SentMessage.class);
			sentIntent.putExtra("phone", phoneNumber);
			Intent deliveredIntent = new Intent(context, DeliveredMessage.class);
			deliveredIntent.putExtra("phone", phoneNumber);
			
			// Request code 0 with FLAG_UPDATE_CURRENT makes every send reuse one sent and one
			// delivered PendingIntent, each time replacing the phone extra with this message's
			// number.
			PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
			PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, deliveredIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Up to 70 characters go out as one message with sent and delivery reports. From 71
			// characters on, the text is split by divideMessage and sent with no report intents,
			// so SentMessage and DeliveredMessage are not called for it.
			if(message.length() <= 70){
				SmsManager sms = SmsManager.getDefault();
				sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
			}
			else if(message.length() > 70){
				SmsManager sms = SmsManager.getDefault();
				ArrayList<String> smsParts = sms.divideMessage(message);
				sms.sendMultipartTextMessage(phoneNumber, null, smsParts, null, null);
			}
			// Runs as soon as the send call returns, whatever the network reports later. An
			// exception in any earlier step skips it and shows the toast instead.
			saveToDatabase(context, phoneNumber, message);
		
		} catch (Exception e) {
			Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the sent message in the Messages table that AutoMessagingActivity creates, dated
	 * MM-dd-yyyy as SmsTodayList queries it.
	 */
	private void saveToDatabase(Context context, String phoneNumber, String message){
		ContentValues values = new ContentValues();
		values.put("phone", phoneNumber);
		values.put("msg_body", message);
		values.put("msg_conDate", new SimpleDateFormat("MM-dd-yyyy").format(new Date()));
		SQLiteDatabase db = context.openOrCreateDatabase("SmsDb", Context.MODE_PRIVATE, null);
		db.insert("Messages", null, values);
		db.close();
	}
}

package com.welvenix.mob.autosms;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoMessagingActivityTest {

	@Test
	public void mainScreenShowsNow() {
		Date before = new Date();
		AutoMessagingActivity activity = Robolectric.setupActivity(AutoMessagingActivity.class);
		Date after = new Date();
		String time = text(activity, R.id.txtTime);
		// The hour has the app's own form; the minutes and AM/PM are plain.
		String minutesAndHalf = time.substring(time.indexOf(':') + 1);
		assertShowsOneOf(new SimpleDateFormat("MM-dd-yyyy "), before, after, text(activity, R.id.txtDate));
		assertShowsOneOf(new SimpleDateFormat("mm a"), before, after, minutesAndHalf);
	}

	private static void assertShowsOneOf(SimpleDateFormat form, Date before, Date after, String shown) {
		assertTrue(shown, shown.equals(form.format(before)) || shown.equals(form.format(after)));
	}

	static String text(AutoMessagingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

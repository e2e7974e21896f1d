/*
 * Start-up helpers for the tests and a runnable check of its own. setServer writes the address and
 * port preferences, and startMain builds Main and settles. rows and screen render the channel list
 * and the shown alerts as text. settle is called after every action that may reach the server. It
 * alternates real sleeps, which give network threads time to answer, with 50 ms of main-looper
 * time, until no ProgressDialog shows or 20 s pass.
 */
package nz.co.dalvivan.mytvstation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start in Robolectric, its host here: puts the server address and port given as
 * -Dserver and -Dport into the preferences as Settings does, creates and resumes Main, lets its
 * start-up work finish and prints the main screen. The tests start Main the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() {
		// Without -Dserver the placeholder address is used, so Main goes straight to Settings and
		// prints no channels.
		setServer(System.getProperty("server", "Your_PC_Name"), System.getProperty("port", "9669"));
		Main main = startMain().get();
		System.out.println(screen(main));
		// Reports an activity Main started, for example Settings when the address is unusable.
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null) {
			System.out.println("Opens: " + next.getComponent().getShortClassName());
		}
	}

	static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void setServer(String address, String port) {
		preferences().edit().putString("edtServerAddress", address).putString("edtServerPort", port).commit();
	}

	static ActivityController<Main> startMain() {
		// setup runs Main through create, start, post-create, resume and visible, so the channel
		// load has begun when it returns.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		settle();
		return controller;
	}

	/** Runs the main looper until no "Loading..." spinner shows, so the start-up task is done. */
	static void settle() {
		// A 20 s cap, so a spinner that never closes ends the wait instead of hanging the test;
		// the test's asserts then see whatever state was reached.
		long end = System.currentTimeMillis() + 20000;
		do {
			// The real sleep lets server replies arrive on other threads; idleFor then runs the
			// main-looper tasks that come due within 50 ms.
			sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		} while (spinnerShowing() && System.currentTimeMillis() < end);
	}

	private static boolean spinnerShowing() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static List<AlertDialog> shownAlerts() {
		List<AlertDialog> alerts = new ArrayList<AlertDialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ProgressDialog extends AlertDialog, so it is left out by name to keep only real
			// alerts.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
				alerts.add((AlertDialog) d);
			}
		}
		return alerts;
	}

	/** Each channel row as ChannelArrayAdapter draws it: name | media file | status. */
	static List<String> rows(Activity main) {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) main.findViewById(R.id.ListView01);
		ListAdapter adapter = list.getAdapter();
		// The adapter is null until Main has loaded a list, which gives an empty list, as after
		// the opening of Settings.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Builds each row fresh with no convertView, so the text is read from the adapter's
			// current data and not from views on screen.
			View row = adapter.getView(i, null, list);
			rows.add(text(row, R.id.channel_row_name) + " | " + text(row, R.id.channel_row_media_filename)
					+ " | " + text(row, R.id.channel_row_media_status));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String screen(Activity main) {
		StringBuilder s = new StringBuilder("Title: " + main.getTitle() + "\n");
		// Only alerts still showing are printed, with title and message.
		for (AlertDialog d : shownAlerts()) {
			s.append("Dialog: ").append(shadowOf(d).getTitle()).append(": ").append(shadowOf(d).getMessage()).append("\n");
		}
		for (String row : rows(main)) {
			s.append("Channel: ").append(row).append("\n");
		}
		return s.toString();
	}
}

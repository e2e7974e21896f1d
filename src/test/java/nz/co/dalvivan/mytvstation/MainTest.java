/*
 * Drives Main end to end in Robolectric against a MediaServerStandIn on loopback, serving a
 * temporary folder that holds Movies/a.avi and news.mp4. Each test starts Main through Start,
 * which waits until no loading spinner shows. It then reads channel rows as "name | file | status"
 * strings, taps rows to open the channel menu and picks items by their shown text. A second
 * MyTvStationRequester changes channel state on the server directly, so a test can check how the
 * screen follows after a refresh. Every test starts with a refresh delay of "0"; tests of the
 * timer set "1" and pause and resume Main so it is read again.
 */
package nz.co.dalvivan.mytvstation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.MediaServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * A fresh root per test, so the files that browseErrorShowsToast deletes are back for the next
	 * test.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private MediaServerStandIn server;
	/**
	 * A client separate from Main that loads, broadcasts, pauses and seeks channels on the same
	 * server, so server state changes while Main's rows still show the old state.
	 */
	private final MyTvStationRequester requester = new MyTvStationRequester();

	@Before
	public void startServer() throws Exception {
		// The served root gets one folder and one file, which the browse dialog lists.
		new File(folder.getRoot(), "Movies").mkdir();
		new File(folder.getRoot(), "Movies/a.avi").createNewFile();
		new File(folder.getRoot(), "news.mp4").createNewFile();
		// Channels News and Movies start with no media, streaming as channel0 and channel1 in that
		// order.
		server = new MediaServerStandIn(folder.getRoot(), "MYPC", "News", "Movies");
		// Port 9669 is MediaServerStandIn.COMMAND_PORT; Main reads both preferences when it
		// starts.
		Start.setServer("MYPC", "9669");
		Start.preferences().edit().putString("lstRefreshDelay", "0").commit();
		// The requester finds the server by this name, as Main does with the edtServerAddress
		// preference.
		requester.Address = "MYPC";
	}

	@After
	public void stopServer() throws Exception {
		// close returns only once ports 9669 and 137 are free, so the next test's server can bind
		// them again.
		server.close();
	}

	private static ChannelInfo channel(String name) {
		ChannelInfo c = new ChannelInfo();
		c.Name = name;
		return c;
	}

	/** Taps a channel row and returns the context menu that opens. */
	private static AlertDialog tapRow(Main main, int row) {
		ListView list = (ListView) main.findViewById(R.id.ListView01);
		// The click goes to the view at that row, so the row must already be laid out as a child
		// of the list.
		list.performItemClick(list.getChildAt(row), row, row);
		// Runs the main looper so the menu Main opens from the click is shown before the latest
		// dialog is read.
		Start.settle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** What a list dialog shows, each item as drawn, or as its own text where it isn't a TextView. */
	private static List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<String>();
		ListAdapter adapter = dialog.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no convertView; where a row isn't a TextView, the
			// item's toString is used instead.
			Object v = adapter.getView(i, null, dialog.getListView());
			items.add(v instanceof TextView ? ((TextView) v).getText().toString() : adapter.getItem(i).toString());
		}
		return items;
	}

	private static void choose(AlertDialog dialog, String item) {
		// Picks the item by its visible text, so a test breaks if a menu item's wording changes.
		shadowOf(dialog).clickOnItem(items(dialog).indexOf(item));
		Start.settle();
	}

	@Test
	public void startWithoutUsableAddressOpensSettings() {
		// The placeholder address, which is also Start.run's default, counts as unset: Main opens
		// Settings and loads no rows.
		Start.setServer("Your_PC_Name", "9669");
		Main main = Start.startMain().get();

		// The title carries the app version in brackets.
		assertEquals("My TV Station [1.0]", main.getTitle().toString());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.class.getName(), next.getComponent().getClassName());
		assertTrue(Start.rows(main).isEmpty());
	}

	@Test
	public void addressEnteredInSettingsIsUsedOnResume() {
		// An empty address also sends Main to Settings before it loads anything.
		Start.setServer("", "9669");
		ActivityController<Main> main = Start.startMain();
		// Settings writes the same default preferences that Main reads, so setting the text there
		// stands in for the user typing the address.
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		((EditTextPreference) settings.findPreference("edtServerAddress")).setText("MYPC");

		// Main reads the address again on resume, so the pause and resume make it load the list
		// from MYPC.
		main.pause().resume();
		Start.settle();

		assertEquals(Arrays.asList("News |  | No media", "Movies |  | No media"), Start.rows(main.get()));
	}

	@Test
	public void serverOfAnotherVersionShowsOutOfDateAlertThatClosesMain() {
		// The app expects "3" in every reply header; with "2" Main shows the out-of-date alert and
		// loads no rows.
		server.apiVersion = "2";
		Main main = Start.startMain().get();

		// shownAlerts leaves out the loading spinner, so index 0 is the version alert.
		AlertDialog alert = Start.shownAlerts().get(0);
		assertEquals("Server out of date", shadowOf(alert).getTitle().toString());
		assertTrue(Start.rows(main).isEmpty());
		// Dismissing the alert in any way finishes Main, not only a button press.
		alert.dismiss();
		Start.settle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void channelListRefreshesFromMenuAndTimer() {
		ActivityController<Main> controller = Start.startMain();
		Main main = controller.get();
		assertEquals(Arrays.asList("News |  | No media", "Movies |  | No media"), Start.rows(main));

		// Loads media behind Main's back; row 0 keeps showing "No media" until the menu refresh.
		requester.LoadMedia(channel("News"), "news.mp4");
		shadowOf(main).clickMenuItem(R.id.miRefresh);
		Start.settle();
		assertEquals("News | news.mp4 | Media loaded", Start.rows(main).get(0));

		// The new delay takes effect only after the pause and resume below, when Main reads the
		// preference again.
		Start.preferences().edit().putString("lstRefreshDelay", "1").commit();
		controller.pause().resume();
		Start.settle();
		requester.Broadcast(channel("News"));
		// 1500 ms covers at least one 1-second tick of the timer, which fetches the broadcast
		// status off the UI thread.
		Start.sleep(1500);
		// The timer's refresh changes the rows only on the UI thread.
		assertEquals("News | news.mp4 | Media loaded", Start.rows(main).get(0));
		Start.settle();
		// The row is read after the pause, and the menu refresh was not used, so the Broadcasting
		// status can only have come from the timer.
		controller.pause();
		assertEquals("News | news.mp4 | Broadcasting", Start.rows(main).get(0));
	}

	@Test
	public void unreachableServerShowsErrorDialogAndRetryLoadsList() throws Exception {
		// With the server closed, the first load fails and Main shows the error alert with Retry,
		// Settings and Exit.
		server.close();
		Main main = Start.startMain().get();

		AlertDialog alert = Start.shownAlerts().get(0);
		assertEquals("Error receiving the channels from the server.", shadowOf(alert).getMessage().toString());
		assertEquals("Settings", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("Exit", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		// A new server with only News on the same ports; Retry (the positive button) loads the
		// list from it, so a single row shows.
		server = new MediaServerStandIn(folder.getRoot(), "MYPC", "News");
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle();
		assertEquals(Arrays.asList("News |  | No media"), Start.rows(main));
	}

	@Test
	public void retryAfterLeavingAndReturningLeavesNoTimerRunningOnceLeftAgain() throws Exception {
		server.close();
		Start.preferences().edit().putString("lstRefreshDelay", "1").commit();
		ActivityController<Main> controller = Start.startMain();
		AlertDialog alert = Start.shownAlerts().get(0);
		server = new MediaServerStandIn(folder.getRoot(), "MYPC", "News");
		// Both the resume while the error shows and the Retry start a load with the 1-second delay
		// in force; after the next pause no timer may still refresh the list.
		controller.pause().resume();
		Start.settle();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle();

		controller.pause();
		requester.LoadMedia(channel("News"), "news.mp4");
		Start.sleep(1500);
		Start.settle();
		// "No media" shows that nothing refreshed the list after the pause, although 1500 ms
		// covered a tick and the server now holds news.mp4.
		assertEquals("News |  | No media", Start.rows(controller.get()).get(0));
	}

	@Test
	public void serverThatRefusesTheConnectionShowsErrorDialog() {
		// The name is still found, but nothing listens on 9670, so the connection is refused and
		// the same error alert shows.
		Start.setServer("MYPC", "9670");
		Start.startMain();

		assertEquals("Error receiving the channels from the server.", shadowOf(Start.shownAlerts().get(0)).getMessage().toString());
	}

	@Test
	public void errorDialogSettingsAndExit() throws Exception {
		server.close();
		Main main = Start.startMain().get();

		// The neutral button is Settings; it opens the Settings activity.
		Start.shownAlerts().get(0).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Start.settle();
		assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The failed refresh leaves the error that the next refresh shows.
		shadowOf(main).clickMenuItem(R.id.miRefresh);
		shadowOf(main).clickMenuItem(R.id.miRefresh);
		Start.settle();
		// The negative button is Exit, which finishes Main.
		Start.shownAlerts().get(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Start.settle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void channelMenuShowsItemsThatFitTheStatus() {
		// Movies has media before Main starts, so its row offers the full menu while News, with
		// none, offers only Load media.
		requester.LoadMedia(channel("Movies"), "Movies\\a.avi");
		Main main = Start.startMain().get();
		assertEquals(Arrays.asList("Load media"), items(tapRow(main, 0)));
		assertEquals(Arrays.asList("Load media", "Broadcast", "View", "Seek"), items(tapRow(main, 1)));

		// Once the channel broadcasts, Broadcast gives way to Pause, and Stop appears.
		requester.Broadcast(channel("Movies"));
		shadowOf(main).clickMenuItem(R.id.miRefresh);
		assertEquals(Arrays.asList("Load media", "View", "Pause", "Seek", "Stop"), items(tapRow(main, 1)));

		// A paused channel offers Broadcast again, and Stop stays.
		requester.Pause(channel("Movies"));
		shadowOf(main).clickMenuItem(R.id.miRefresh);
		assertEquals(Arrays.asList("Load media", "Broadcast", "View", "Seek", "Stop"), items(tapRow(main, 1)));
	}

	@Test
	public void loadMediaBrowsesFoldersAndLoadsThePickedFile() {
		Main main = Start.startMain().get();
		choose(tapRow(main, 1), "Load media");
		AlertDialog browse = (AlertDialog) ShadowDialog.getLatestDialog();
		// Folders show in brackets and files by name, in the server's sorted order.
		assertEquals(Arrays.asList("[ Movies ]", "news.mp4"), items(browse));

		choose(browse, "[ Movies ]");
		browse = (AlertDialog) ShadowDialog.getLatestDialog();
		// Inside a folder, "[ .. ]" leads back to its parent.
		assertEquals(Arrays.asList("[ .. ]", "a.avi"), items(browse));
		choose(browse, "a.avi");
		// The loaded path joins folder and file with a backslash, as the server's browse lines
		// give it.
		assertEquals("Movies | Movies\\a.avi | Media loaded", Start.rows(main).get(1));

		// Load media again starts from the folder of the channel's media.
		choose(tapRow(main, 1), "Load media");
		assertEquals(Arrays.asList("[ .. ]", "a.avi"), items((AlertDialog) ShadowDialog.getLatestDialog()));
	}

	@Test
	public void browseErrorShowsToast() {
		requester.LoadMedia(channel("Movies"), "Movies\\a.avi");
		Main main = Start.startMain().get();
		// Removing the folder after start makes browsing "Movies", the folder of the channel's
		// media, fail on the server.
		new File(folder.getRoot(), "Movies/a.avi").delete();
		new File(folder.getRoot(), "Movies").delete();

		AlertDialog menu = tapRow(main, 1);
		choose(menu, "Load media");
		// The toast wraps the requester's LastError, "Error response.", in "Error: " and a final
		// period.
		assertEquals("Error: Error response..", ShadowToast.getTextOfLatestToast());
		// No browse dialog opens on failure, so the channel menu stays the latest dialog.
		assertSame(menu, ShadowDialog.getLatestDialog());
	}

	@Test
	public void broadcastPauseAndStopShowTheNewStatus() {
		requester.LoadMedia(channel("News"), "news.mp4");
		Main main = Start.startMain().get();

		// Each choice sends one command, and the row then shows the status the server reports.
		choose(tapRow(main, 0), "Broadcast");
		assertEquals("News | news.mp4 | Broadcasting", Start.rows(main).get(0));
		choose(tapRow(main, 0), "Pause");
		assertEquals("News | news.mp4 | Paused", Start.rows(main).get(0));
		// Stop takes a paused channel back to "Media loaded", not to "No media".
		choose(tapRow(main, 0), "Stop");
		assertEquals("News | news.mp4 | Media loaded", Start.rows(main).get(0));
	}

	@Test
	public void seekButtonSendsBroadcastAndPercent() {
		requester.LoadMedia(channel("News"), "news.mp4");
		Main main = Start.startMain().get();

		choose(tapRow(main, 0), "Seek");
		SeekDialog seek = (SeekDialog) ShadowDialog.getLatestDialog();
		((SeekBar) seek.findViewById(R.id.sbSeekPercent)).setProgress(2500);
		assertEquals("25.00%", ((TextView) seek.findViewById(R.id.txtSeekPosition)).getText().toString());
		// The Seek button sends the position and then broadcasts, so the row turns Broadcasting
		// and the server holds 25.0.
		seek.findViewById(R.id.btnSeek).performClick();
		Start.settle();

		assertEquals("News | news.mp4 | Broadcasting", Start.rows(main).get(0));
		assertEquals(25.0, requester.GetChannelInfo().get(0).MediaSeekPos, 1e-9);
	}

	@Test
	public void seekDialogOpensAtThePositionAndSendsNothingWhenCancelled() {
		requester.LoadMedia(channel("News"), "news.mp4");
		// The server holds 42.5 before Main starts, so the dialog should open at that position.
		requester.SeekPercent(channel("News"), 42.5);
		Main main = Start.startMain().get();

		choose(tapRow(main, 0), "Seek");
		SeekDialog seek = (SeekDialog) ShadowDialog.getLatestDialog();
		assertEquals("42.50%", ((TextView) seek.findViewById(R.id.txtSeekPosition)).getText().toString());
		((SeekBar) seek.findViewById(R.id.sbSeekPercent)).setProgress(1000);
		seek.cancel();
		Start.settle();

		assertEquals("News | news.mp4 | Media loaded", Start.rows(main).get(0));
		assertEquals(42.5, requester.GetChannelInfo().get(0).MediaSeekPos, 1e-9);
	}

	@Test
	public void viewBroadcastsAndStartsThePlayerOnTheStream() {
		requester.LoadMedia(channel("News"), "news.mp4");
		Main main = Start.startMain().get();

		// View broadcasts the channel first and then starts Player on that channel's stream.
		choose(tapRow(main, 0), "View");

		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(Player.class.getName(), player.getComponent().getClassName());
		// The stream path is the first channel's streaming name, channel0.
		assertEquals("rtsp://127.0.0.1:5554/channel0", player.getStringExtra("uri"));
		assertEquals("Broadcasting", requester.GetChannelInfo().get(0).MediaStatus);
	}

	@Test
	public void bannerSitsAboveTheChannelList() {
		Main main = Start.startMain().get();

		// The banner is the layout's first child and the channel list its second.
		LinearLayout layout = (LinearLayout) main.findViewById(R.id.Layout);
		assertTrue(layout.getChildAt(0) instanceof AdView);
		assertSame(main.findViewById(R.id.ListView01), layout.getChildAt(1));
	}
}

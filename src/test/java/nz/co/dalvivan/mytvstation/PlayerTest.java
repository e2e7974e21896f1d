/*
 * Starts Player with an rtsp "uri" extra, as Main's View does, and checks its banner, full-screen
 * window and video source. Robolectric plays no media, so each test fires the VideoView's
 * completion or error listener by hand. Player then shows a toast and finishes.
 */
package nz.co.dalvivan.mytvstation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private static final String URI = "rtsp://127.0.0.1:5554/channel0";

	private Player start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player.class).putExtra("uri", URI);
		Player player = Robolectric.buildActivity(Player.class, intent).setup().get();
		// Runs the looper so the "Loading media" toast and the video set-up that Player posts have
		// happened before the checks.
		Start.settle();
		return player;
	}

	private static VideoView video(Player player) {
		// The video is the layout's second child, after the banner.
		return (VideoView) ((LinearLayout) player.findViewById(R.id.LinearLayout01)).getChildAt(1);
	}

	@Test
	public void playerShowsTheStreamFullScreenAndClosesWhenItEnds() {
		Player player = start();

		LinearLayout layout = (LinearLayout) player.findViewById(R.id.LinearLayout01);
		assertTrue(layout.getChildAt(0) instanceof AdView);
		assertNotEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(URI, shadowOf(video(player)).getVideoURIString());
		assertEquals("Loading media, please wait…", ShadowToast.getTextOfLatestToast());

		shadowOf(video(player)).getOnCompletionListener().onCompletion(null);
		Start.settle();
		assertEquals("Streaming ended", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void playerClosesWithAToastWhenTheStreamFails() {
		Player player = start();

		// onError returning true reports the error as handled, which on Android keeps the
		// completion listener from also being called; the toast shows the what and extra codes as
		// "[1,-1004]".
		assertTrue(shadowOf(video(player)).getOnErrorListener().onError(null, 1, -1004));
		Start.settle();
		assertEquals("Streaming error [1,-1004], please try again", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}
}

package nz.co.dalvivan.mytvstation;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import server.MediaServerStandIn;

/**
 * The requester's error paths. Once it has found the server by name it connects to the address it
 * found, so after the stand-in stops, a plain socket on the command port gives the replies.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTvStationRequesterTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private final MyTvStationRequester requester = new MyTvStationRequester();
	private ServerSocket replies;

	@Before
	public void findServer() throws Exception {
		MediaServerStandIn server = new MediaServerStandIn(folder.getRoot(), "MYPC", "News");
		requester.Address = "MYPC";
		assertEquals("3", requester.GetServerApiVersion());
		server.close();
		replies = new ServerSocket(MediaServerStandIn.COMMAND_PORT, 1, InetAddress.getByName("127.0.0.1"));
	}

	@After
	public void close() throws IOException {
		replies.close();
	}

	/** Answers the next request with the reply. */
	private void reply(final String reply) {
		new Thread(new Runnable() {
			public void run() {
				try (Socket s = replies.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}).start();
	}

	@Test
	public void badHeaderOrNonOkStatusFailsTheCommand() {
		reply("3|OK\n");
		assertTrue(requester.GetChannelInfo().isEmpty());
		assertEquals("Bad header row.", requester.LastError);

		reply("3|ERR|0\n");
		ChannelInfo news = new ChannelInfo();
		news.Name = "News";
		assertFalse(requester.Broadcast(news));
		assertEquals("Error response.", requester.LastError);

		reply("3|OK|x\n");
		assertEquals("", requester.GetServerApiVersion());
		assertTrue(requester.LastCommandErrored);
		assertFalse(requester.ClientServerApiMismatch);
	}

	@Test
	public void lineWithWrongFieldCountIsSkippedAndFlagged() {
		reply("3|OK|2\n0|News|channel0||No media|0\n1|Sport|channel1\n");
		assertEquals(1, requester.GetChannelInfo().size());
		assertEquals("fields length not eq 6", requester.LastError);

		reply("3|OK|2\n0|Movies|Movies|1\n1|a.avi\n");
		assertEquals("Movies", requester.Browse("").get(0).Path);
		assertEquals("fields length not eq 4", requester.LastError);
	}
}

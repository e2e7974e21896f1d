/*
 * Finds the server once through a MediaServerStandIn and stops it. A plain ServerSocket on the
 * same command port then answers each request with a canned reply. This lets malformed headers,
 * error statuses and wrong field counts reach the requester. A thread per reply also reports,
 * through a queue, whether the requester closed its socket after reading.
 */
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
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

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
	/**
	 * Holds one result per reply, in order: true when the requester closed its end, false when it
	 * kept the socket open for 2 s.
	 */
	private final BlockingQueue<Boolean> closedByRequester = new LinkedBlockingQueue<Boolean>();

	@Before
	public void findServer() throws Exception {
		MediaServerStandIn server = new MediaServerStandIn(folder.getRoot(), "MYPC", "News");
		requester.Address = "MYPC";
		// "3" shows that the name lookup and the first command worked, so the found address is
		// known before the server stops.
		assertEquals("3", requester.GetServerApiVersion());
		server.close();
		// Same loopback address and port as the server, so the requester's next commands land
		// here; a backlog of 1 is enough, as each test sends one request at a time.
		replies = new ServerSocket(MediaServerStandIn.COMMAND_PORT, 1, InetAddress.getByName("127.0.0.1"));
	}

	@After
	public void close() throws IOException {
		replies.close();
	}

	/** Answers the next request with the reply, then notes whether the requester closes its socket. */
	private void reply(final String reply) {
		new Thread(new Runnable() {
			public void run() {
				try (Socket s = replies.accept()) {
					// A single read takes the request; the reply is written without waiting for
					// more.
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
					s.setSoTimeout(2000);
					// read returns -1 only when the requester has closed its side; a 2 s timeout
					// without that counts as not closed.
					closedByRequester.add(s.getInputStream().read() == -1);
				} catch (SocketTimeoutException e) {
					closedByRequester.add(false);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}).start();
	}

	@Test
	public void badHeaderOrNonOkStatusFailsTheCommand() {
		// "3|OK" lacks the line count that the header needs after version and status, so the list
		// is empty and LastError names the header.
		reply("3|OK\n");
		assertTrue(requester.GetChannelInfo().isEmpty());
		assertEquals("Bad header row.", requester.LastError);

		// An ERR status fails Broadcast with "Error response." even though the header is well
		// formed.
		reply("3|ERR|0\n");
		ChannelInfo news = new ChannelInfo();
		news.Name = "News";
		assertFalse(requester.Broadcast(news));
		assertEquals("Error response.", requester.LastError);

		// A line count that is not a number fails the command and GetServerApiVersion gives "";
		// the version field "3" matched, so no mismatch is flagged.
		reply("3|OK|x\n");
		assertEquals("", requester.GetServerApiVersion());
		assertTrue(requester.LastCommandErrored);
		assertFalse(requester.ClientServerApiMismatch);
	}

	@Test
	public void eachCommandClosesItsSocket() throws Exception {
		ChannelInfo news = new ChannelInfo();
		news.Name = "News";
		reply("3|OK|0\n");
		requester.GetServerApiVersion();
		// take blocks until that request's thread reports, which keeps the replies in step with
		// the commands.
		assertTrue(closedByRequester.take());
		reply("3|OK|0\n");
		requester.Broadcast(news);
		assertTrue(closedByRequester.take());
		reply("3|OK|0\n");
		requester.GetChannelInfo();
		assertTrue(closedByRequester.take());
		reply("3|OK|0\n");
		requester.Browse("");
		assertTrue(closedByRequester.take());
	}

	@Test
	public void lineWithWrongFieldCountIsSkippedAndFlagged() {
		// Channel lines need 6 fields and the Sport line has 3, so only News is kept, yet
		// LastError is still set.
		reply("3|OK|2\n0|News|channel0||No media|0\n1|Sport|channel1\n");
		assertEquals(1, requester.GetChannelInfo().size());
		assertEquals("fields length not eq 6", requester.LastError);

		// Browse lines need 4 fields and "1|a.avi" has 2, so only the Movies entry is returned.
		reply("3|OK|2\n0|Movies|Movies|1\n1|a.avi\n");
		assertEquals("Movies", requester.Browse("").get(0).Path);
		assertEquals("fields length not eq 4", requester.LastError);
	}
}

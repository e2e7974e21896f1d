// Stand-in for the media server on the PC that the app commands, which is not to be had: it keeps
// real channel state and serves a real folder, but streams nothing (a renderer is not rebuilt).
// It answers NetBIOS name queries for its own name on UDP 127.0.0.1:137 and the app's commands on
// TCP 127.0.0.1:9669. Start: java -cp target/classes server.MediaServerStandIn FOLDER NAME CHANNEL...
package server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaServerStandIn {
	public static final int COMMAND_PORT = 9669;
	static final int NAME_SERVICE_PORT = 137;

	static class Channel {
		String name;
		String streamingUri;
		String mediaPath = "";
		String status = "No media";
		double seekPos = 0;
	}

	/** Sent as the first field of every reply header; the app expects "3". */
	public String apiVersion = "3";

	private final File folder;
	private final String netbiosName;
	private final List<Channel> channels = new ArrayList<Channel>();
	private final ServerSocket commandSocket;
	private final DatagramSocket nameSocket;
	private final Thread commandThread;
	private final Thread nameThread;

	public MediaServerStandIn(File folder, String netbiosName, String... channelNames) throws IOException {
		this.folder = folder;
		this.netbiosName = netbiosName.toUpperCase();
		for (String name : channelNames) {
			Channel c = new Channel();
			c.name = name;
			c.streamingUri = "channel" + channels.size();
			channels.add(c);
		}
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		commandSocket = new ServerSocket();
		commandSocket.setReuseAddress(true);
		commandSocket.bind(new InetSocketAddress(loopback, COMMAND_PORT));
		nameSocket = new DatagramSocket(new InetSocketAddress(loopback, NAME_SERVICE_PORT));
		commandThread = startThread(this::serveCommands);
		nameThread = startThread(this::serveNames);
	}

	private static Thread startThread(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Returns once both ports are free again. */
	public void close() throws IOException, InterruptedException {
		commandSocket.close();
		nameSocket.close();
		commandThread.join();
		nameThread.join();
	}

	private void serveNames() {
		byte[] buf = new byte[576];
		while (!nameSocket.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buf, buf.length);
				nameSocket.receive(request);
				byte[] reply = answerNameQuery(Arrays.copyOf(buf, request.getLength()));
				if (reply != null) {
					nameSocket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
				}
			} catch (IOException e) {
				// Closed, or a bad packet: the loop condition decides.
			}
		}
	}

	/**
	 * A positive name query response naming 127.0.0.1 when the query asks for this server's name,
	 * null otherwise. The query's name is a length byte (32), 32 letters that each carry a nibble
	 * of the 15-character space-padded name and its type byte, then any scope labels and a 0.
	 */
	private byte[] answerNameQuery(byte[] q) {
		if (q.length < 12 + 34 + 4 || (q[2] & 0x80) != 0 || q[12] != 32) {
			return null;
		}
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < 15; i++) {
			name.append((char) (((q[13 + 2 * i] - 'A') << 4) | (q[14 + 2 * i] - 'A')));
		}
		if (!name.toString().trim().equals(netbiosName)) {
			return null;
		}
		int nameEnd = 12;
		while (nameEnd < q.length && q[nameEnd] != 0) {
			nameEnd += (q[nameEnd] & 0xff) + 1;
		}
		byte[] encodedName = Arrays.copyOfRange(q, 12, nameEnd + 1);
		ByteBuffer r = ByteBuffer.allocate(12 + encodedName.length + 16);
		r.put(q[0]).put(q[1]).putShort((short) 0x8500).putShort((short) 0).putShort((short) 1)
				.putShort((short) 0).putShort((short) 0);
		r.put(encodedName).putShort((short) 0x0020).putShort((short) 1).putInt(300).putShort((short) 6)
				.putShort((short) 0).put(new byte[] { 127, 0, 0, 1 });
		return r.array();
	}

	private void serveCommands() {
		byte[] buf = new byte[4096];
		while (!commandSocket.isClosed()) {
			try (Socket s = commandSocket.accept()) {
				InputStream in = s.getInputStream();
				int n = in.read(buf);
				if (n > 0) {
					String request = new String(buf, 0, n, StandardCharsets.UTF_8);
					OutputStream out = s.getOutputStream();
					out.write(handle(request).getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			} catch (IOException e) {
				// Closed, or the app hung up: the loop condition decides.
			}
		}
	}

	/**
	 * One request "3|command|args..." to the reply "apiVer|status|lineCount" and its lines.
	 */
	private String handle(String request) {
		String[] f = request.split("\\|", -1);
		List<String> lines = new ArrayList<String>();
		boolean ok = f.length >= 2 && run(f, lines);
		StringBuilder reply = new StringBuilder();
		reply.append(apiVersion).append(ok ? "|OK|" : "|ERR|").append(ok ? lines.size() : 0).append('\n');
		if (ok) {
			for (String line : lines) {
				reply.append(line).append('\n');
			}
		}
		return reply.toString();
	}

	private boolean run(String[] f, List<String> lines) {
		String command = f[1];
		if (command.equals("apiver")) {
			return true;
		}
		if (command.equals("list")) {
			for (int i = 0; i < channels.size(); i++) {
				Channel c = channels.get(i);
				lines.add(i + "|" + c.name + "|" + c.streamingUri + "|" + c.mediaPath + "|" + c.status + "|" + c.seekPos);
			}
			return true;
		}
		if (command.equals("browse") && f.length == 3) {
			return browse(f[2], lines);
		}
		Channel c = f.length >= 3 ? channel(f[2]) : null;
		if (c == null) {
			return false;
		}
		if (command.equals("load") && f.length == 4) {
			if (!local(f[3]).isFile()) {
				return false;
			}
			c.mediaPath = f[3];
			c.status = "Media loaded";
			c.seekPos = 0;
			return true;
		}
		if (f.length == 3 && c.mediaPath.length() > 0) {
			switch (command) {
			case "play":
				c.status = "Broadcasting";
				return true;
			case "pause":
				c.status = "Paused";
				return true;
			case "stop":
				c.status = "Media loaded";
				c.seekPos = 0;
				return true;
			}
		}
		if (command.equals("seek") && f.length == 4 && c.mediaPath.length() > 0) {
			try {
				c.seekPos = Double.parseDouble(f[3]);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	private Channel channel(String name) {
		for (Channel c : channels) {
			if (c.name.equals(name)) {
				return c;
			}
		}
		return null;
	}

	/** A "\"-separated path relative to the served folder, as a file. */
	private File local(String path) {
		return path.isEmpty() ? folder : new File(folder, path.replace('\\', File.separatorChar));
	}

	private boolean browse(String path, List<String> lines) {
		File[] entries = local(path).listFiles();
		if (entries == null) {
			return false;
		}
		Arrays.sort(entries);
		String prefix = path.isEmpty() ? "" : path + "\\";
		if (!path.isEmpty()) {
			String parent = path.lastIndexOf('\\') < 0 ? "" : path.substring(0, path.lastIndexOf('\\'));
			lines.add("0|..|" + parent + "|1");
		}
		for (File e : entries) {
			lines.add(lines.size() + "|" + e.getName() + "|" + prefix + e.getName() + "|" + (e.isDirectory() ? "1" : "0"));
		}
		return true;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: MediaServerStandIn FOLDER NAME CHANNEL...");
			System.exit(2);
		}
		new MediaServerStandIn(new File(args[0]), args[1], Arrays.copyOfRange(args, 2, args.length));
		System.out.println("Serving " + args[0] + " as " + args[1] + " on 127.0.0.1:" + COMMAND_PORT);
		Thread.currentThread().join();
	}
}

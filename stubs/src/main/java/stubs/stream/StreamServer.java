/*
 * Stand-in for a game's stream server (not the real one): it serves a synthetic video stream over
 * TCP on 127.0.0.1. The client sends one line naming the codec ("h264" or "hevc"); the server
 * answers with Annex-B frames, each preceded by its length as a 4-byte big-endian int: first the
 * parameter sets with a key frame (SPS/PPS, or VPS/SPS/PPS), then FRAMES - 1 predicted frames,
 * and closes. NAL headers are valid; the payloads are filler bytes.
 */
package stubs.stream;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class StreamServer {
	public static final int FRAMES = 30;
	private static StreamServer instance;

	private final ServerSocket serverSocket;

	private StreamServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread("stream-accept") {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						new Thread("stream-session") {
							@Override
							public void run() {
								serve(socket);
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public static synchronized StreamServer start(int port) {
		if (instance == null) {
			try {
				instance = new StreamServer(port);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		synchronized (StreamServer.class) {
			if (instance == this) {
				instance = null;
			}
		}
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
	}

	private static void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String codec = in.readLine();
			boolean hevc = "hevc".equals(codec);
			System.out.println("[stream] " + codec + " session from " + socket.getRemoteSocketAddress());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			for (int i = 0; i < FRAMES; i++) {
				byte[] frame = hevc ? hevcFrame(i) : h264Frame(i);
				out.writeInt(frame.length);
				out.write(frame);
			}
			out.flush();
		} catch (IOException e) {
			System.out.println("[stream] " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static byte[] h264Frame(int index) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		if (index == 0) {
			nal(frame, new byte[] { 0x67, 0x42, 0x00, 0x1f }, 8);
			nal(frame, new byte[] { 0x68, (byte) 0xce }, 2);
			nal(frame, new byte[] { 0x65, (byte) 0x88 }, 300);
		} else {
			nal(frame, new byte[] { 0x41, (byte) 0x9a }, 60 + index);
		}
		return frame.toByteArray();
	}

	private static byte[] hevcFrame(int index) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		if (index == 0) {
			nal(frame, new byte[] { 0x40, 0x01 }, 20);
			nal(frame, new byte[] { 0x42, 0x01 }, 30);
			nal(frame, new byte[] { 0x44, 0x01 }, 6);
			nal(frame, new byte[] { 0x26, 0x01 }, 300);
		} else {
			nal(frame, new byte[] { 0x02, 0x01 }, 60 + index);
		}
		return frame.toByteArray();
	}

	/** Writes a 4-byte start code, the header and a filler payload free of start codes. */
	private static void nal(ByteArrayOutputStream frame, byte[] header, int payload) {
		frame.write(0);
		frame.write(0);
		frame.write(0);
		frame.write(1);
		frame.write(header, 0, header.length);
		for (int i = 0; i < payload; i++) {
			frame.write(0x10 + i % 0x60);
		}
	}
}

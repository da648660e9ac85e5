/*
 * Holds a single socket shared by the whole process. connect first closes any old link, then opens
 * a new one on a short-lived thread, with a 3-second connect timeout, and waits up to 4 seconds
 * for it; while that runs, isReady reports false. Sends are queued to one writer thread, so lines
 * go out in call order, each ending in a newline and encoded as UTF-8.
 */
package cn.tellanor.client.utils;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one TCP link to the TV box. connect() is called on the UI thread and waits for the socket,
 * which is opened on a worker thread; sends go out on a writer thread in order.
 */
public class ConnectionManager {

    private static ConnectionManager instance;
    /**
     * A single thread, so queued writes never interleave or reorder.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * Volatile because the opener thread writes it while callers and the writer thread read it.
     */
    private volatile Socket socket;
    private volatile boolean connecting;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public void connect(final String ip, final int port) {
        // The old link is closed first so that only one socket exists at a time.
        disconnect();
        connecting = true;
        Thread opener = new Thread() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(ip, port), 3000);
                    // Published only after a successful connect, so a failed attempt leaves socket
                    // null.
                    socket = s;
                } catch (Exception e) {
                    Log.e("ConnectionManager", "connect " + ip + ":" + port + " " + e);
                }
            }
        };
        opener.start();
        try {
            // Waits at most 4 seconds, one second longer than the connect timeout, so the opener
            // normally finishes before this returns.
            opener.join(4000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller instead of swallowing it.
            Thread.currentThread().interrupt();
        }
        connecting = false;
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** No connect is under way, so the link may be used or opened. */
    public boolean isReady() {
        return !connecting;
    }

    public Socket getSocket() {
        return socket;
    }

    public void send(final String line) {
        // Read once, so the queued write uses the socket current at call time even if disconnect
        // runs before the write. With no socket, the line is dropped silently.
        final Socket s = socket;
        if (s == null) {
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write((line + "\n").getBytes("UTF-8"));
                    out.flush();
                } catch (IOException e) {
                    Log.e("ConnectionManager", "send " + e);
                }
            }
        });
    }

    public void disconnect() {
        Socket s = socket;
        // Cleared before closing so that sends issued from now on find no socket.
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.e("ConnectionManager", "close " + e);
            }
        }
    }
}

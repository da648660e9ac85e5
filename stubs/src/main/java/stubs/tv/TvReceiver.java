/*
 * Stand-in for the TV box's receiver (a device): it answers the assistant's UDP device search with
 * its name and gamepad port, accepts the gamepad's TCP connection and prints each key it receives.
 * Run: java -cp <classes> stubs.tv.TvReceiver [searchPort] [gamepadPort] [name]
 */
package stubs.tv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TvReceiver {

    private final DatagramSocket search;
    private final ServerSocket gamepad;
    private final String name;
    /** Every key line received, in order. */
    public final List<String> keys = new CopyOnWriteArrayList<String>();

    private TvReceiver(int searchPort, int gamepadPort, String name) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        this.search = new DatagramSocket(searchPort, loopback);
        this.gamepad = new ServerSocket(gamepadPort, 5, loopback);
        this.name = name;
    }

    public static TvReceiver start(int searchPort, int gamepadPort, String name) throws IOException {
        final TvReceiver tv = new TvReceiver(searchPort, gamepadPort, name);
        daemon(new Runnable() {
            public void run() {
                tv.answerSearches();
            }
        });
        daemon(new Runnable() {
            public void run() {
                tv.acceptGamepads();
            }
        });
        return tv;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    public int searchPort() {
        return search.getLocalPort();
    }

    public int gamepadPort() {
        return gamepad.getLocalPort();
    }

    private void answerSearches() {
        byte[] buf = new byte[256];
        while (!search.isClosed()) {
            try {
                DatagramPacket query = new DatagramPacket(buf, buf.length);
                search.receive(query);
                if (new String(buf, 0, query.getLength(), "UTF-8").equals("tellanor.search")) {
                    byte[] answer = (name + "\n" + gamepadPort()).getBytes("UTF-8");
                    search.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void acceptGamepads() {
        while (!gamepad.isClosed()) {
            try {
                final Socket s = gamepad.accept();
                System.out.println("tv: gamepad connected from " + s.getRemoteSocketAddress());
                daemon(new Runnable() {
                    public void run() {
                        try {
                            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                            for (String line; (line = in.readLine()) != null; ) {
                                keys.add(line);
                                System.out.println("tv: " + line);
                            }
                        } catch (IOException e) {
                            System.out.println("tv: gamepad gone");
                        }
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    public void stop() {
        search.close();
        try {
            gamepad.close();
        } catch (IOException e) {
            System.out.println("tv: " + e);
        }
    }

    public static void main(String[] args) throws Exception {
        TvReceiver tv = start(args.length > 0 ? Integer.parseInt(args[0]) : 9530,
                args.length > 1 ? Integer.parseInt(args[1]) : 9527, args.length > 2 ? args[2] : "客厅电视");
        System.out.println("tv: search on udp " + tv.searchPort() + ", gamepad on tcp " + tv.gamepadPort());
        Thread.currentThread().join();
    }
}

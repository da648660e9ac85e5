/*
 * Runs one device search on its own thread. It reads the target "host:port" from preferences,
 * falling back to a resource default, sends one UDP query, then waits for up to five replies of
 * one second each. Every reply goes to found, which saves a row for the current user unless an
 * identical one exists and then broadcasts the device. cancel only takes effect between waits.
 */
package cn.tellanor.client.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.List;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.JmDnsTypeEntity;
import cn.tellanor.client.utils.DatabaseConfig;
import cn.tellanor.client.utils.UserSession;

import net.tsz.afinal.FinalDb;

/**
 * One device search: a UDP query to the address in the setting tv_search_addr ("host:port"); each box
 * that answers "name\nport" is saved for the user and announced as com.tellanor.service.ACTION_MYSERVICE.
 */
public class DeviceScanner extends Thread {

    public static final String QUERY = "tellanor.search";
    private final Context context;
    /**
     * volatile so a cancel from another thread is seen by the loop.
     */
    private volatile boolean cancelled;

    public DeviceScanner(Context context) {
        this.context = context;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        String[] addr = context.getSharedPreferences("set_xml_20150730", Context.MODE_PRIVATE)
                .getString("tv_search_addr", context.getString(R.string.tv_search_addr)).split(":");
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(1000);
            byte[] query = QUERY.getBytes("UTF-8");
            socket.send(new DatagramPacket(query, query.length, InetAddress.getByName(addr[0]), Integer.parseInt(addr[1])));
            byte[] buf = new byte[512];
            // Each round waits at most one second, so the search lasts about five seconds; a
            // timeout still uses up one of the five rounds.
            for (int i = 0; i < 5 && !cancelled; i++) {
                DatagramPacket reply = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                // One buffer serves every reply; only the first getLength bytes are decoded. Line
                // one is the name and line two the port.
                String[] answer = new String(buf, 0, reply.getLength(), "UTF-8").split("\n");
                found(reply.getAddress().getHostAddress(), Integer.parseInt(answer[1].trim()), answer[0]);
            }
        } catch (Exception e) {
            Log.e("DeviceScanner", "search " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private void found(String ip, int port, String name) {
        String userId = String.valueOf(UserSession.getInstance(context).getUserId());
        String type = "/" + ip + "._" + port + "._" + userId + "._" + name;
        FinalDb db = FinalDb.create(context, DatabaseConfig.DATABASE_NAME);
        boolean saved = false;
        List<JmDnsTypeEntity> rows = db.findAll(JmDnsTypeEntity.class);
        for (JmDnsTypeEntity row : rows) {
            // Every row is OR-ed in, so saving is skipped when any row matches both the key and
            // the user id.
            saved |= type.equals(row.getType()) && userId.equals(row.getUserid());
        }
        if (!saved) {
            JmDnsTypeEntity entity = new JmDnsTypeEntity();
            entity.setUserid(userId);
            entity.setType(type);
            db.save(entity);
        }
        // The broadcast goes out whether or not the row was new.
        Intent intent = new Intent("com.tellanor.service.ACTION_MYSERVICE");
        intent.putExtra("name", name);
        intent.putExtra("ip", ip);
        intent.putExtra("port", port);
        intent.putExtra("userid", userId);
        context.sendBroadcast(intent);
    }
}

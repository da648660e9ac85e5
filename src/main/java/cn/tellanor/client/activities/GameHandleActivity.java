/*
 * Full-screen, landscape gamepad screen. onCreate reads the host and port from ServerConfig,
 * connects the shared ConnectionManager to them, and adds a GamePadView of type 1 whose input goes
 * to a GamePadListener built with this activity. The link is held only while the screen is
 * visible: onStop disconnects it and onRestart reopens it through connectToServer. onResume
 * requests landscape again each time the screen returns.
 */
package cn.tellanor.client.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.tellanor.client.R;
import cn.tellanor.client.utils.ConnectionManager;
import cn.tellanor.client.utils.ServerConfig;
import cn.tellanor.client.view.GamePadView;

public class GameHandleActivity extends BaseActivity{

    /**
     * Filled from ServerConfig in onCreate, so the 9527 port default below is replaced before any
     * connect call reads these fields.
     */
    private String serverIp = null;
    private int serverPort = 9527;
    public ConnectionManager connection;
    private GamePadView gamePadView;
    private LinearLayout container;

    /**
     * Connects the shared manager again to the host and port saved in onCreate. If connect throws,
     * the manager is disconnected and the activity finishes rather than showing a gamepad with no
     * link.
     */
    public void connectToServer() {
        boolean reconnect = false;
        reconnect |= connection == null;
        reconnect |= !connection.isConnected();

        if (reconnect) {
            connection = ConnectionManager.getInstance();
        }

        try {
            connection.connect(serverIp, serverPort);

            connection.isConnected();

        } catch (Exception e) {
            connection.disconnect();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamehandle);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        connection = ConnectionManager.getInstance();
        // ServerConfig holds the address that TvAssistantActivity stored when a device row was
        // clicked, so the gamepad talks to that device.
        serverIp = ServerConfig.ip;
        serverPort = ServerConfig.port;
        Log.e("手柄页的ip地址和端口", serverIp+":"+serverPort);
        connection.connect(serverIp, serverPort);
        //加载手柄

        gamePadView = new GamePadView(this,new GamePadListener(this));
        gamePadView.setType(1);
        container = (LinearLayout) findViewById(R.id.rl_all);
        container.addView(gamePadView);

    }

    @Override
    protected void onResume() {
        // Landscape is requested only when a different orientation is set, which avoids a
        // redundant setRequestedOrientation call on every resume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The link dropped in onStop is opened again when the screen comes back.
        connectToServer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The display size and density are read only for the log line below and are not stored.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.e("Resolution", dm.widthPixels
                + "____" + dm.heightPixels + "____" + dm.density + "___" + dm.densityDpi + "--");
    }

    @Override
    protected void onStop() {
        // onRestart connects again when the screen comes back.
        if (connection != null && connection.isConnected()) {
            connection.disconnect();
        }
        super.onStop();
    }
}

/*
 * Screen for choosing a device. On create it registers a broadcast receiver and starts a thread
 * (run) that loads this user's saved devices from a FinalDb database and posts them to uiHandler.
 * The UI starts in the radar search state, with a Timer whose task fires after 2 s if devices are
 * already listed, or after 15 s if not. Clicking a list row connects the shared ConnectionManager
 * to that device, copies its address into ServerConfig for GameHandleActivity, and sets
 * connectState to 4, which the gamepad button needs. showState switches between four layouts by an
 * int code.
 */
package cn.tellanor.client.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.JmDnsTypeEntity;
import cn.tellanor.client.entity.ServiceTypeEntity;
import cn.tellanor.client.utils.ConnectionManager;
import cn.tellanor.client.utils.DatabaseConfig;
import cn.tellanor.client.utils.ServerConfig;
import cn.tellanor.client.utils.ServiceController;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;

public class TvAssistantActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Runnable {

    /**
     * Registered in initViews for one custom action and unregistered in onDestroy, so the two
     * calls stay paired over the activity's life.
     */
    private ConnectionReceiver actionReceiver;

    private UserSession userInfo;                // 用户信息

    /**
     * Wraps this activity, so starting it runs run() below and does the database read off the main
     * thread.
     */
    private Thread loaderThread;    //加载线程
    /**
     * A fresh DeviceClickThread is assigned here on each item click that passes the early checks.
     */
    private Thread clickThread;
    private Handler uiHandler;//UI处理
    private Animation probeAnimation;   // 雷达动画
    private Animation loadingAnimation; // loading设备动画
    private LinearInterpolator interpolator;    // 线性插值器
    private TextView matchStatusText;
    private List<String> deviceNames;

    /**
     * Codes for showState: 0 is the search radar, 1 is the retry layout, 2 is connection status
     * and 3 is the two entry buttons. Only 2 and 3 have named constants.
     */
    private final int STATE_CONNECTED = 2;   //    连接成功状态
    private final int STATE_TWO_BUTTONS = 3; //    选择进入手柄/淘宝状态
    /**
     * The value 4 marks a live connection. The gamepad button opens only on 4, a successful item
     * click sets it to 4, and a dropped connection sets it to 6. It starts at 0, with no connection.
     */
    int connectState = 0;

    private WifiManager wifiManager;
    private FinalDb database;
    private LinearLayout rightLayout;
    private LinearLayout leftLayout;
    ImageView wifiIcon;
    private TextView netInfoText;

    private FrameLayout searchLoadingLayout;    // 搜索雷达布局
    private ImageView probeWholeIcon;           // 雷达动画全图
    private ImageView loadingDeviceIcon;        // 加载中设备图片
    private ImageView leafHalfIcon;             // 雷达扇叶

    private RelativeLayout researchStatusLayout;    // 重新搜索布局
    TextView searchTipsText;                        // 搜索提示文本
    private Button researchButton;                  // 重新搜索按钮

    private RelativeLayout connectStatusLayout;     // // 连接成功状态布局
    private ImageView connectStatusIcon;        // 连接成功图标
    private ImageView unconnectStatusIcon;      // 连接失败图标
    TextView connectStatusText;                 // 连接状态文本

    private RelativeLayout mainTwoButtonLayout;
    private Button gamepadButton;          // 进入手柄
    private Button taobaoButton;           // 进入淘宝
    /**
     * Devices for the list. onItemClick uses the clicked row position directly as an index into
     * this list, and onDestroy clears it.
     */
    List<ServiceTypeEntity> serviceList;
    Message pendingMessage;
    Timer searchTimer;                      // 搜索设备计时器
    TimerTask searchTask;                   // 搜索设备定时任务
    ConnectionManager connection;

    public DeviceScanner deviceManager;

    /**
     * Rows that run() reads from the database. Each row's type string packs IP, port, user id and
     * name, separated by "._".
     */
    private List<JmDnsTypeEntity> dnsEntries;
    ServiceTypeEntity currentService;                        // 当前服务
    private boolean isFirstLaunch = true;
    private ListView deviceList;
    /**
     * Reset to false in refreshConnection whenever the not-connected branch is taken.
     */
    Boolean unconnectedFlag = false;

    DeviceListAdapter deviceAdapter;
    /**
     * Built when the field is initialized, before onCreate runs, unlike uiHandler, which initViews
     * creates.
     */
    Handler dataHandler = new ServiceHandler(this);

    /**
     * Binds views and listeners, sizes the left column and buttons from the screen width, shows
     * the Wi-Fi name, starts loaderThread and picks the first layout. Called once from onCreate
     * after setContentView, because every findViewById here needs the inflated layout.
     */
    private void initViews() {

        interpolator = new LinearInterpolator(); // 线性插值器

        probeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_probe);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_probe_loading);

        // A linear interpolator makes the radar and loading animations turn at a constant rate,
        // not eased.
        probeAnimation.setInterpolator(interpolator); // 设置线性插值器(插值器影响动画速率)
        loadingAnimation.setInterpolator(interpolator);
        serviceList = new ArrayList<ServiceTypeEntity>();
        deviceNames = new ArrayList<String>();
        actionReceiver = new ConnectionReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tellanor.service.ACTION_MYSERVICE");
        // Matched by unregisterReceiver in onDestroy; without that call the registration would
        // outlive the activity.
        registerReceiver(actionReceiver, filter);

        // Must exist before loaderThread starts, because run() posts its result to this handler.
        uiHandler = new UiHandler(this);

        netInfoText = (TextView) findViewById(R.id.net_info);
        deviceList = (ListView) findViewById(R.id.listview_dev);

        deviceAdapter = new DeviceListAdapter(TvAssistantActivity.this);
        deviceList.setAdapter(deviceAdapter);
        matchStatusText = (TextView) findViewById(R.id.tv_match_status);
        matchStatusText.setSelected(true);

        rightLayout = (LinearLayout) findViewById(R.id.assistant_llayout_right);
        leftLayout = (LinearLayout) findViewById(R.id.assistant_llayout_left);

        wifiIcon = (ImageView) findViewById(R.id.iv_wifi);

        searchLoadingLayout = (FrameLayout) findViewById(R.id.fl_search_loading);
        leafHalfIcon = (ImageView) findViewById(R.id.iv_leaf_half);
        probeWholeIcon = (ImageView) findViewById(R.id.iv_probe_whole);
        loadingDeviceIcon = (ImageView) findViewById(R.id.iv_loading_device);

        researchStatusLayout = (RelativeLayout) findViewById(R.id.rl_research_status);
        searchTipsText = (TextView) findViewById(R.id.tv_tips_search);
        researchButton = (Button) findViewById(R.id.btn_research_search);
        researchButton.setOnClickListener(this);


        connectStatusLayout = (RelativeLayout) findViewById(R.id.rl_connect_status);
        connectStatusIcon = (ImageView) findViewById(R.id.iv_connect_status);
        unconnectStatusIcon = (ImageView) findViewById(R.id.iv_unconnect_status);
        connectStatusText = (TextView) findViewById(R.id.tv_connect_status);

        mainTwoButtonLayout = (RelativeLayout) findViewById(R.id.rlayout_main_twobtn);
        gamepadButton = (Button) findViewById(R.id.btn_start_gamepad);
        taobaoButton = (Button) findViewById(R.id.btn_start_taobao);
        gamepadButton.setOnClickListener(this);
        taobaoButton.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams leftParams = leftLayout.getLayoutParams();
        // 设置left_layout的宽
        leftParams.width = 7 * dm.widthPixels / 24;
        // The left column is 7/24 of the screen width. On a 1920 px wide screen that is 7*1920/24
        // = 560 px, and multiplying first keeps the integer division exact. New
        // LinearLayout.LayoutParams carry only width and height, so margins or weight from the
        // layout file are not kept.
        leftLayout.setLayoutParams(new LinearLayout.LayoutParams(leftParams.width, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup.LayoutParams gamepadParams = gamepadButton.getLayoutParams();
        gamepadParams.width = leftParams.width;
        // Each button is as wide as the column and 9/34 of that tall: 560 px wide gives 560*9/34 =
        // 148 px, with integer division dropping the .2.
        gamepadParams.height = gamepadParams.width * 9 / 34;
        gamepadButton.setLayoutParams(gamepadParams);

        ViewGroup.LayoutParams taobaoParams = taobaoButton.getLayoutParams();
        taobaoParams.width = leftParams.width;
        // Same sizing as the gamepad button, so both buttons match.
        taobaoParams.height = taobaoParams.width * 9 / 34;
        taobaoButton.setLayoutParams(taobaoParams);

        wifiManager = (WifiManager) getSystemService(Activity.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info.getSSID();
        // 获取当前WIFI名称
        ssid = ssid.replace("\"", " ");

        // getSSID wraps a readable name in double quotes. The replace above turns each quote into
        // a space, so a network called home shows with a space on each side. If the name is empty,
        // the label keeps its text from the layout.
        if(!TextUtils.isEmpty(ssid)){
            netInfoText.setText("当前网络：" + ssid);
        }
        netInfoText.setTextColor(Color.WHITE);

        userInfo = UserSession.getInstance(this);
        loaderThread = new Thread(this);

        // The database and userInfo must be set before loaderThread starts, because run()
        // reads both of them.
        database = FinalDb.create(this, DatabaseConfig.DATABASE_NAME);

        // Started only after database is assigned, since run() queries it at once.
        loaderThread.start();
        //已经有的服务的数量
        if (serviceList != null && serviceList.size() > 0) {
            // serviceList was created empty above, and run() only posts its results through
            // uiHandler without touching this list, so the search branch below is the expected one
            // here.
            showState(1);

        } else if (serviceList == null || serviceList.size() == 0) {

            // 进入扫描设备状态
            showState(0);
            setSearchState(1);
            // 开始计时器
            startSearchTimer();
            // Redraws the list so it matches the current, still empty, device state.
            deviceAdapter.notifyDataSetChanged();

        }

        deviceList.setOnItemClickListener(this);

        // The same getInstance call GameHandleActivity uses, so both screens work through the
        // manager that getInstance returns.
        connection = ConnectionManager.getInstance();
    }

    /**
     * 1 shows the connected icon and leaves the status text as it is. 0 shows the failure icon and
     * the failure text. Any other value changes nothing.
     */
    public void updateConnectIcon(int isConnect) {
        if (isConnect == 1) {
            connectStatusIcon.setVisibility(View.VISIBLE);
            unconnectStatusIcon.setVisibility(View.GONE);
        } else if (isConnect == 0) {
            connectStatusIcon.setVisibility(View.GONE);
            unconnectStatusIcon.setVisibility(View.VISIBLE);
            connectStatusText.setText(R.string.conn_fail_tip);
        }
    }

    // 刷新WIFI连接状态
    public void refreshConnection() {

        // A manager that reports not connected still gets disconnect() before the checks below
        // read its state again.
        if (connection != null && !connection.isConnected()) {
            connection.disconnect();
        }

        // The connected icon and device name appear only when the socket is connected and
        // connectState is 4, which is set after a successful item click. Otherwise the unconnected
        // icon is shown and the name is cleared.
        if (connection != null && connection.isConnected() && connectState == 4) {
            wifiIcon.setImageResource(R.drawable.wifi_icon_conn);
            if (currentService != null && currentService.getDeviceName() != null) {
                matchStatusText.setText(currentService.getDeviceName());
            }
        } else if (connection != null || connection.isReady()) {
            wifiIcon.setImageResource(R.drawable.wifi_bg_unconn);
            matchStatusText.setText("");
            unconnectedFlag = false;
            deviceAdapter.notifyDataSetChanged();
        }
    }

    // 设置搜索状态(雷达/loading)
    public void setSearchState(int searchState) {
        // 1 starts the radar sweep on the half-leaf icon. 0 ends the search by cancelling the
        // timer and its task, then switches to the loading-device animation. Other values do
        // nothing.
        if (searchState == 1) {
            leafHalfIcon.setVisibility(View.VISIBLE);
            probeWholeIcon.setVisibility(View.VISIBLE);
            loadingDeviceIcon.setVisibility(View.GONE);
            leafHalfIcon.startAnimation(probeAnimation);
        } else if (searchState == 0) {
            if (searchTimer != null) {
                searchTimer.cancel();
                // A cancelled java.util.Timer cannot schedule tasks again, so a fresh one replaces
                // it. startSearchTimer still cancels and recreates it before scheduling.
                searchTimer = new Timer();
            }

            if (searchTask != null) {
                searchTask.cancel();
                // Nulled so that a later call skips cancelling a task that is already dead.
                searchTask = null;
            }
            if (probeAnimation != null) {
                leafHalfIcon.clearAnimation();
            }
            loadingDeviceIcon.clearAnimation();
            leafHalfIcon.setVisibility(View.GONE);
            probeWholeIcon.setVisibility(View.GONE);
            loadingDeviceIcon.setVisibility(View.VISIBLE);
            loadingDeviceIcon.startAnimation(loadingAnimation);

            // The listener is set again on every call to this branch and receives the callbacks of
            // the loading animation started just above.
            loadingAnimation.setAnimationListener(new LoadingAnimationListener(this));
        }
    }

    // 启动计时器
    public void startSearchTimer() {
        // Cancelling any earlier timer leaves at most one pending search task, so repeated retries
        // do not pile up timeouts.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        searchTimer = new Timer();
        // SearchTimerTask runs once, on the Timer's own background thread rather than the main
        // thread. It fires after 2000 ms when devices are already listed and after 15000 ms when
        // the list is empty.
        searchTask = new SearchTimerTask(this);

        if(serviceList != null  && serviceList.size() > 0){
            searchTimer.schedule(searchTask, 2000);
        }else {
            searchTimer.schedule(searchTask, 15000);
        }

        Log.e("searchTimer", "searchTimersss");
    }

    // 设置界面状态
    public void showState(int state) {

        // Each known code shows exactly one of the four layouts and hides the other three. An
        // unknown code leaves every visibility unchanged.
        if (state == 0) {
            searchLoadingLayout.setVisibility(View.VISIBLE);
            researchStatusLayout.setVisibility(View.GONE);
            connectStatusLayout.setVisibility(View.GONE);
            mainTwoButtonLayout.setVisibility(View.GONE);
        } else if (state == 1) {
            searchLoadingLayout.setVisibility(View.GONE);
            researchStatusLayout.setVisibility(View.VISIBLE);
            connectStatusLayout.setVisibility(View.GONE);
            mainTwoButtonLayout.setVisibility(View.GONE);
        } else if (state == STATE_CONNECTED) {
            searchLoadingLayout.setVisibility(View.GONE);
            researchStatusLayout.setVisibility(View.GONE);
            connectStatusLayout.setVisibility(View.VISIBLE);
            mainTwoButtonLayout.setVisibility(View.GONE);
        } else if (state == STATE_TWO_BUTTONS) {
            searchLoadingLayout.setVisibility(View.GONE);
            researchStatusLayout.setVisibility(View.GONE);
            connectStatusLayout.setVisibility(View.GONE);
            mainTwoButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry button runs the same steps as initViews and onStart: search layout, radar,
            // a fresh ServiceController with its instance field cleared first, and a new timeout.
            case R.id.btn_research_search:
                // 设置搜索状态，开始搜索
                showState(0);
                setSearchState(1);
                // 启动后台搜索服务
                ServiceController.instance = null;
                ServiceController.start(getBaseContext());
                // 开始计时器
                startSearchTimer();
                deviceAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_start_gamepad:
                // 判断wifi状态
                    if (connectState == 4) {
                        Intent gameHandleIntent = new Intent(TvAssistantActivity.this, GameHandleActivity.class);
                        startActivity(gameHandleIntent);
                    } else {
                        ToastUtil.makeText(this, R.string.enter_hanlder_fail_text, Toast.LENGTH_SHORT).show();
                    }
                break;
            case R.id.btn_start_taobao:
                // Opens a fixed web address in whichever app handles ACTION_VIEW. If no app does,
                // startActivity throws ActivityNotFoundException.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://shop.example");
                intent.setData(content_url);
                startActivity(intent);
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvassistant);
        // initViews runs after setContentView because every view lookup in it needs the layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Undoes what initViews set up: the receiver registration, the pending search timeout and
        // the open socket.
        unregisterReceiver(actionReceiver);
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        serviceList.clear();
        if (connection != null && connection.isConnected()) {
            connection.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (serviceList == null || serviceList.get(position) == null) {
            return;
        }

        // When already connected, clicking the device whose IP matches the socket's peer returns
        // with nothing changed. A different IP disconnects, sets connectState to 6 if isReady then
        // holds, connects to the new host, and on success sets it to 4 and calls onConnected.
        if (connection != null) {
            if (connection.isConnected()) {
                ServiceTypeEntity service=serviceList.get(position);
                int port = service.getPort();
                String hostString = service.getIpAddress();
                // The peer address comes from the live socket and is compared as text with the
                // stored IP, so both must use the same notation to count as equal.
                String connectedHost = connection.getSocket().getInetAddress().getHostAddress();
                if (hostString != null && connectedHost != null && hostString.equals(connectedHost)){
                    return;
                }else if (hostString != null && connectedHost != null && !hostString.equals(connectedHost)) {
                    connection.disconnect();
                    if (connection.isReady()) {
                        connectState = 6;
                        if (ServiceController.instance != null) {
                            ServiceController.instance.onDisconnected();
                        }
                    }
                    if (connection == null) {
                        connection = ConnectionManager.getInstance();
                    }
                    connection.connect(hostString, port);
                    if (connection.isConnected()==true) {
                        connectState = 4;
                        if (ServiceController.instance != null) {
                            ServiceController.instance.onConnected();
                        }
                    }
                }
                if (service.getDeviceName() != null) {
                    matchStatusText.setText(service.getDeviceName());
                }

            }
        }
        // 点击单条连接设备
        if (connection != null && connection.isReady()) {
            // This branch runs whenever isReady is true, including right after the host switch
            // above. It saves the address in ServerConfig for GameHandleActivity, connects, and
            // reports the result to ServiceController when one exists.
            ServiceTypeEntity service = serviceList.get(position);
            if (service != null) {
                String push_ip = service.getIpAddress();
                int push_port = service.getPort();
                // GameHandleActivity.onCreate reads these two static fields, so they must be set
                // before the gamepad button can open a useful screen.
                ServerConfig.ip = push_ip;
                ServerConfig.port = push_port;
                if (connection != null) {
                    connection.connect(push_ip, push_port);
                }
                Log.e("要连接的地址和端口", "ipipip==:" + push_ip + "portportport==：" + push_port);
                if (connection != null && connection.isConnected()) {
                    // Setting 4 here is what lets the gamepad button through. A failed connect
                    // leaves connectState at its previous value.
                    connectState = 4;
                    if (service.getDeviceName() != null) {
                        wifiIcon.setImageResource(R.drawable.wifi_icon_conn);
                    }
                    if (ServiceController.instance != null) {
                        ServiceController.instance.onConnected();
                    }
                } else {
                    if (ServiceController.instance != null) {
                        ServiceController.instance.onDisconnected();
                    }
                }

                if (service.getDeviceName() != null) {
                    matchStatusText.setText(service.getDeviceName());
                }
                // The clicked position goes to the adapter, which then draws that row as selected.
                deviceAdapter.setSelectedPosition(position);
            } else if (service == null) {
                return;
            }

        }
        // A new DeviceClickThread starts on each click that gets this far, even when neither
        // branch above connected.
        clickThread = new DeviceClickThread(this);
        clickThread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On first launch, onStart runs after onCreate while the list is still empty. The timer
        // initViews started is then cancelled and replaced here, and ServiceController is started
        // here for the first time. refreshConnection runs on every start to redraw the Wi-Fi icon
        // and name.
        if (serviceList == null || serviceList.size() <= 0) {
            ServiceController.instance = null;
            ServiceController.start(getBaseContext());
            // 开始计时器
            startSearchTimer();
            deviceAdapter.notifyDataSetChanged();
        }
        refreshConnection();

    }

    /**
     * Runs on loaderThread. It turns saved rows into ServiceTypeEntity objects and hands them to
     * uiHandler, never touching views itself.
     */
    @Override
    public void run() {
        // 数据库里取用户id对应的设备
        String userId = String.valueOf(userInfo.getUserId()).replace("'", "''");
        // Each single quote in the id is doubled, so a'b becomes a''b and stays inside the quoted
        // SQL literal.
        dnsEntries = database.findAllByWhere(JmDnsTypeEntity.class, "userid = '" + userId + "'");

        // what=1 means no saved devices. what=0 carries the list in obj. UiHandler decides what
        // each one does to the screen.
        if (dnsEntries == null || dnsEntries.size() == 0) {
            Message msgFail = new Message();
            msgFail.what = 1;
            uiHandler.sendMessage(msgFail);
        } else if (dnsEntries != null && dnsEntries.size() != 0) {
            List<ServiceTypeEntity> savedList = new ArrayList<ServiceTypeEntity>();
            for (int i = 0; i < dnsEntries.size(); i++) {
                JmDnsTypeEntity dnsType = dnsEntries.get(i);
                String type = dnsType.getType();
                String deviceIp = type.split("\\._")[0];
                String newDeviceIp = deviceIp.substring(1);
                String devicePort = type.split("\\._")[1];
                String deviceUserId = type.split("\\._")[2];
                String deviceName = type.split("\\._")[3];
                ServiceTypeEntity service = new ServiceTypeEntity();
                service.setDeviceName(deviceName);
                service.setIpAddress(newDeviceIp);
                service.setPort(Integer.parseInt(devicePort));
                service.setUserId(deviceUserId);
                savedList.add(service);
                Log.e("数据库添加到集合-看ip地址", "ipipip==" + newDeviceIp);
            }
            Message msgSuccess = new Message();
            msgSuccess.what = 0;    // 有设备
            // savedList is created inside this call, so once it is posted only the handler uses
            // it.
            msgSuccess.obj = savedList;
            uiHandler.sendMessage(msgSuccess);
        }
    }
}

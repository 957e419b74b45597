/*
 * Keeps one Bluetooth LE link to a device whose advertised name is on a fixed list. A daemon timer
 * starts scans, and the scan callback stops scanning and connects to the first allowed name. The
 * GATT callback then discovers services and requests a larger MTU. When the MTU reply arrives it
 * maps service and characteristic UUIDs, picks a profile from the registry, and only then marks
 * the link connected and enables notifications. One state field drives everything: setState tells
 * the listener, tears down and rescans on disconnect, and stops the timer on connect. Received
 * bytes arrive as EventBus Payload events and are queued for readBytes; init(Context) must run
 * before connecting or before notifying from a background thread.
 */
package app.ble2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sevenblock.hardware_lib.result.BleStartConnectResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ble.BleProfile;
import app.ble.ProfileRegistry;
import app.bytes.Payload;
import app.bytes.WriteCompletedEvent;
import app.bytes.WriteFailedEvent;
import app.util.LongLog;

/**
 * 蓝牙控制类
 */
public class GameSession {


    /**
     * Null when the device has no Bluetooth adapter; most public entry points check for that
     * before using it.
     */
    private BluetoothAdapter bluetoothAdapter;
    // 蓝牙扫描类
    private BluetoothLeScanner scanner;
    //初始状态（未扫描、未连接）
    private final static int BLE_STATUS_IDLE = 0;
    //蓝牙正在扫描
    private final static int BLE_STATUS_SCANNING = 1;
    //扫描失败
    private static final int BLE_STATUS_SCAN_FAILED = 2;
    //正在连接
    private static final int BLE_STATUS_CONNECTING = 3;
    //蓝牙已经连接
    private final static int BLE_STATUS_CONNECTED = 4;
    //正在断开连接
    private static final int BLE_STATUS_DISCONNECTING = 5;
    //蓝牙已经断开连接
    private static final int BLE_STATUS_DISCONNECTED = 6;

    /***************************常用错误码*************************************/
    //蓝牙模块关闭
    private static final int BLE_ERROR_CODE_CLOSED = 1;
    //设备未成功连接
    private static final int BLE_ERROR_CODE_DISCONNECTED = 2;
    // 未找到匹配的服务或特征
    private static final int BLE_ERROR_CODE_NO_MATCH_UUID_SERVICE_OR_CHARACTERISTIC = 3;
    //写数据错误
    private static final int BLE_ERROR_CODE_WRITE_DATA = 5;

    /**
     * Standard client characteristic configuration descriptor; applyNotification writes the enable
     * or disable value into it so the peripheral starts or stops sending notifications.
     */
    private static final String GATT_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    // 自动连接
    private boolean autoReconnect;

    /**
     * Set by init(Context) and handed to connectGatt.
     */
    private Context context;

    // 连接状态回调
    private BleStatusListener statusListener;

    /**
     * Address of the allowed device from the latest scan hit; cleared once a profile has matched.
     */
    private String deviceAddress;
    // 当前连接状态，默认为初始状态
    private int state = BLE_STATUS_IDLE;
    // 定时连接
    private Timer periodicTimer;
    /**
     * Paired with periodicTimer; cancelScanTimer cancels and nulls both, so startPeriodicScan
     * always builds a fresh Timer, because a cancelled java.util.Timer cannot schedule again.
     */
    private TimerTask scanTask;

    /**
     * Main-looper handler created by init(Context); runOrPost posts through it whenever it is
     * called off the main thread.
     */
    Handler handler;

    /**
     * GATT client returned by connectGatt; closeGatt disconnects it, closes it and sets it to
     * null.
     */
    private BluetoothGatt gatt;
    /**
     * Cached write characteristic, looked up lazily by writeData and reset by closeGatt.
     */
    private BluetoothGattCharacteristic characteristic;

    /**
     * Chosen in onMtuChanged from the discovered service UUIDs; it supplies the service, write and
     * notify UUIDs and performs the actual write.
     */
    private BleProfile profile;

    /**
     * FIFO of received bytes, appended by onDeviceRead and drained by readBytes or
     * clearReceiveQueue; nothing bounds its size.
     */
    private final ConcurrentLinkedQueue<Byte> receiveQueue = new ConcurrentLinkedQueue<>();
    /**
     * Service UUID string to (characteristic UUID string to characteristic), built in onMtuChanged
     * from UUID.toString values and cleared by closeGatt; lookups are exact string matches.
     */
    private final HashMap<String, Map<String, BluetoothGattCharacteristic>> serviceMap = new HashMap<>();

    private GameSession() {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            scanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        EventBus.getDefault().register(this);
    }

    /**
     * volatile so a thread that skips the lock in getInstance still sees a fully constructed
     * instance.
     */
    private volatile static GameSession instance = null;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two racing first callers from each building one.
     */
    public static GameSession getInstance() {
        if (instance == null) {
            synchronized (GameSession.class) {
                if (instance==null){
                    instance = new GameSession();
                }
            }
        }

        return instance;
    }

    /**
     * 主线程
     */
    public boolean isMainThread(){
        // A thread with no looper gets null from myLooper, which never equals the main looper, so
        // it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 在主线程里通知连接状态
     */
    private void notifyStateListener(final int state){
        // Only DISCONNECTED and CONNECTED reach the listener; any other state falls through the
        // switch. The listener field is read when the runnable runs, not when it is posted.
        runOrPost(new Runnable() {
            @Override
            public void run() {
                if (null == statusListener){
                    LongLog.logLong(TAG, "蓝牙状态变为" + state + " 但是暂未设置回调！");
                    return;
                }
                switch (state){
                    case BLE_STATUS_DISCONNECTED:
                        statusListener.onDisconnected();
                        break;
                    case BLE_STATUS_CONNECTED:
                        statusListener.onConnected();
                        break;
                }
            }
        });
    }

    private final static String TAG = "BleController";

    /**
     * 指定xx-MAX1的蓝牙 自动连接
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        // With report delay 0 set in startScan, matches arrive through onScanResult, so batches
        // are only logged.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            LongLog.logLong(TAG, "批次扫描结果-onBatchScanResults");
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // SCAN_FAILED is one of the states in which the next timer tick starts a new scan.
            GameSession.this.setState(BLE_STATUS_SCAN_FAILED);
            LongLog.logLong(TAG, "BLE_STATUS_SCAN_FAILED");
            LongLog.logLong(TAG, "扫描失败：onScanFailed-errorCode:" + errorCode);
        }

        @Override

        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            // 扫描到的设备名
            final String name = result.getDevice().getName();
            // Devices that advertise no name are skipped before the allow-list check.
            if (!isBlank(name)) {
                LongLog.logLong(TAG, "callbackType = " + callbackType + "蓝牙设备:" + name + "->" + result.getDevice().getAddress());
                /***************************核心代码**************************/
                // 连接指定名字的设备
                if (isAllowedDevice(name)) {
                    // Scanning stops before connecting so no further hits arrive while the link is
                    // set up; connect also ignores calls while already CONNECTING.
                    deviceAddress = result.getDevice().getAddress();
                    stopScan();
                    // 连接设备
                    GameSession.this.connect(deviceAddress);
                }
            }
        }
    };


    /**
     * Sets autoReconnect first. If the adapter is off, it only asks for it to be enabled and does
     * not scan; scanning then starts when onBluetoothOn runs, because autoReconnect is now true.
     */
    public void open() {
        if (bluetoothAdapter == null) {
            LongLog.logLong(TAG, "bluetooth is not available");
            return;
        }
        autoReconnect = true;
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        } else {
            startPeriodicScan();
        }
    }

    /**
     * Returns at most len bytes in arrival order, fewer when fewer are queued: with 5 queued and
     * len 8 it returns a 5-byte array, and with an empty queue an empty one. A negative len makes
     * the array allocation throw, which is caught, so null comes back. Being synchronized with
     * onDeviceRead and clearReceiveQueue keeps the counted bytes in place until they are polled.
     */
    public synchronized byte[] readBytes(int len) {
        try {
            if (len > receiveQueue.size()) len = receiveQueue.size();

            byte[] bytes = new byte[len];

            for (int i = 0; i < len; i++) {
                bytes[i] = receiveQueue.poll();
            }
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 如果不是主线程，就切换到主线程操作
     */
    private void runOrPost(Runnable runnable) {
        // Runs inline on the main thread; otherwise posts to handler, which exists only after
        // init(Context).
        if (isMainThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Does nothing while already SCANNING. Setting SCANNING before starting stops later timer
     * ticks from opening a second scan. The null filter list reports every advertiser;
     * isAllowedDevice filters them by name in the callback.
     */
    private synchronized void startScan() {
        if (state != BLE_STATUS_SCANNING) {
            setState(BLE_STATUS_SCANNING);
            LongLog.logLong(TAG, "BLE_STATUS_SCANNING");

            final ScanSettings.Builder builder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED);
            // The callback type and sticky match mode setters exist only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                builder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
            }
            // A report delay of 0 asks for each result at once instead of batched.
            if (bluetoothAdapter.isOffloadedScanBatchingSupported()) {
                builder.setReportDelay(0);
            }

            final ScanSettings scanSettings = builder.build();
            try {
                // Fetched again because onBluetoothOn nulls scanner after the adapter restarts.
                if (scanner == null) {
                    scanner = bluetoothAdapter.getBluetoothLeScanner();
                }
                scanner.startScan(null, scanSettings, scanCallback);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // The scanner throws IllegalStateException, for example when the adapter is off,
                // so the callback is unregistered again.
                stopScan();//操作出错，停止扫描
            }
        }

    }

    /**
     * Replaces any existing timer. The daemon timer fires at once and then every 30 000 ms. Each
     * tick rescans unless a scan, connection or disconnection is in progress or a link is up.
     */
    public void startPeriodicScan() {

        if (bluetoothAdapter == null) {
            LongLog.logLong(TAG, "蓝牙功能未启用！！！");
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            LongLog.logLong(TAG, "蓝牙开关未打开！！！");
            return;
        }

        // Cancelling first ensures only one timer and task are ever scheduled.
        cancelScanTimer();
        scanTask = new TimerTask() {
            @Override
            public void run() {
                // Only idle, disconnected or failed scans trigger a scan. stopScan runs before
                // startScan so a callback left registered from a previous scan is removed before
                // it is registered again.
                final boolean shouldScan = state == BLE_STATUS_DISCONNECTED ||
                        state == BLE_STATUS_IDLE ||
                        state == BLE_STATUS_SCAN_FAILED;

                if (!shouldScan) {
                    LongLog.logLong(TAG, "ignore scan,  current status:" + state);
                    return;
                }

                stopScan();
                startScan();
            }
        };

        // Daemon timer thread; it starts with no delay and repeats every 1000 * 30 = 30 000 ms.
        periodicTimer = new Timer(true);
        periodicTimer.schedule(scanTask, 0, 1000 * 30);
    }

    /**
     * Repeated calls with the same state return early, so each transition notifies and tears down
     * only once. On DISCONNECTED it notifies, then runs closeBle; closeBle sees the state already
     * DISCONNECTED and does not call back in. It then pauses and reschedules the scan timer that
     * closeBle just cancelled. On CONNECTED it notifies and stops the timer.
     */
    public synchronized void setState(int state) {
        LongLog.logLong(TAG, "prev state:" + this.state + " new state:" + state);

        if (this.state == state) {
            return;
        }
        this.state = state;
        if (this.state == BLE_STATUS_DISCONNECTED) {
            LongLog.logLong(TAG, "notify disconnected");
            //通知监听者已断开连接
            notifyStateListener(BLE_STATUS_DISCONNECTED);

            closeBle();

            if (autoReconnect) {
                try {
                    // Waits 200 ms between closing and rescheduling scans; the object lock stays
                    // held during the wait.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                startPeriodicScan();
            }
        } else if (this.state == BLE_STATUS_CONNECTED) {
            LongLog.logLong(TAG, "notify connected");
            notifyStateListener(BLE_STATUS_CONNECTED);

            // While connected, no timer runs; scanning resumes only through a later disconnect,
            // open or onBluetoothOn.
            cancelScanTimer();
        }
    }

    /**
     * Until a listener is set, state changes are logged and dropped.
     */
    public void setStatusListener(BleStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Must run before connect and before any state change off the main thread, since both depend
     * on context and handler.
     */
    public void init(Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    /**
     * Makes sure the session exists; the callers that use it need no context.
     */
    public static void init() {
        getInstance();
    }

    /**
     * Bluetooth is going off: a link is dropped (listeners hear of it), a scan is stopped.
     */
    public void onBluetoothOff() {
        // setState(DISCONNECTED) calls closeBle itself, so both branches close the link, but only
        // the first one notifies the listener.
        if (state == BLE_STATUS_CONNECTED || state == BLE_STATUS_CONNECTING) {
            setState(BLE_STATUS_DISCONNECTED);
        } else {
            closeBle();
        }
    }

    /**
     * Bluetooth is on again: scanning resumes if open() had asked for it.
     */
    public void onBluetoothOn() {
        // Dropped so the next start or stop fetches a fresh scanner from the re-enabled adapter.
        scanner = null;
        if (autoReconnect) {
            startPeriodicScan();
        }
    }

    /**
     * A device command has returned: the bytes it left in the receive queue are dropped.
     */
    public void onCommandFinished() {
        clearReceiveQueue();
    }

    /**
     * With false, a disconnect no longer restarts the periodic scan; open sets it back to true.
     */
    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    /**
     * If stopping throws, state is forced to IDLE directly, without setState and so without any
     * listener call, which lets the next timer tick scan again.
     */
    public synchronized void stopScan() {
        if (bluetoothAdapter != null) {
            if (scanner == null) {
                scanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            try {
                scanner.stopScan(scanCallback);

            } catch (Exception e) {
                state = BLE_STATUS_IDLE;
                e.printStackTrace();
            }
        }
    }


    /**
     * Exact, case-sensitive match against four names.
     */
    private boolean isAllowedDevice(String name) {
        if (isBlank(name)) return false;

        final List<String> names = Arrays.asList("SEVENBLOCK-AP", "UEKOU-MAX1", "METOME-MAX1", "CUP-MAX1");
        return names.contains(name);
    }

    /**
     * Only null and the empty string count as blank; whitespace does not.
     */
    public static boolean isBlank(String str) {
        return (str == null || "".equals(str));
    }


    /**
     * Internal sink for write results: success does nothing and failures are logged.
     */
    private final BleWriteCallback writeCallback = new BleWriteCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailed(int errCode) {
            LongLog.logLong("DeviceNativeCallback", "write data : onFailed");
        }
    };

    /**
     * Checks run in order: adapter on, link CONNECTED, write characteristic resolved. Each failure
     * reports its error code to writeCallback and returns -1. Otherwise it returns 0 only when
     * profile.write returns true.
     */
    public int writeData(final byte[] bytes) {
        if (!isBluetoothEnabled()) {
            writeCallback.onFailed(BLE_ERROR_CODE_CLOSED);
            Log.e(TAG, "写失败，蓝牙未打开");
            return -1;
        }
        if (state != BLE_STATUS_CONNECTED) {
            writeCallback.onFailed(BLE_ERROR_CODE_DISCONNECTED);
            LongLog.logLong(TAG, "写失败，设备未连接");
            return -1;
        }
        // Resolved once from the profile's UUIDs and cached until closeGatt resets it.
        if (characteristic == null && profile != null) {
            characteristic = findCharacteristic(profile.getServiceUuid(), profile.getWriteCharUuid());
        }
        if (characteristic == null) {
            writeCallback.onFailed(BLE_ERROR_CODE_NO_MATCH_UUID_SERVICE_OR_CHARACTERISTIC);
            LongLog.logLong(TAG, "写失败, characteristic为null");
            return -1;
        }

        final boolean success = profile.write(gatt, characteristic, bytes);
        return success ? 0 : -1;
    }

    /**
     * False when there is no adapter.
     */
    private boolean isBluetoothEnabled() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }

        return false;
    }

    //取消扫描计时器
    private void cancelScanTimer() {
        // Cancels the task, then purges and cancels the timer, nulling both so later calls see
        // nothing to cancel.
        if (null != scanTask) {
            scanTask.cancel();
            scanTask = null;
        }
        if (periodicTimer != null) {
            periodicTimer.purge();
            periodicTimer.cancel();
            periodicTimer = null;
        }
    }

    /**
     * 订阅接收到的数据并做处理
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public synchronized void onDeviceRead(Payload payload) {
        // EventBus delivers this on a background thread. Payloads with no data are ignored; bytes
        // from every characteristic UUID go into the same queue in arrival order.
        if (payload == null || payload.getData() == null) return;
        final byte[] data = payload.getData();
        for (byte b : data) {
            receiveQueue.add(b); //TODO 数据不能累积太多？否则旧数据会一直转在里面
        }

        onReceived();
    }

    /**
     * Receives the event posted by onCharacteristicWrite for a successful no-response write; it
     * does nothing.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public synchronized void onEventWriteCompleted(WriteCompletedEvent event) {
    }

    /**
     * Receives the event posted for a failed no-response write; it does nothing.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public  synchronized void onEventWriteFailed(WriteFailedEvent event) {
    }

    /**
     * Called after each payload is queued; it does nothing.
     */
    private void onReceived() {
    }

    /**
     * Synchronized with readBytes so a clear cannot interleave with a partial read.
     */
    public synchronized void clearReceiveQueue() {
        receiveQueue.clear();
    }

    //关闭蓝牙连接
    public void closeBle() {
        // Stops scanning and cancels the timer before closing the GATT client. When setState calls
        // this on disconnect, it reschedules the timer afterwards, so the scan restarts only after
        // the old link is gone.
        LongLog.logLong(TAG, "will close ble");
        stopScan();
        cancelScanTimer();
        closeGatt();
        // A closed gatt reports no disconnect, so a link that was up or coming up is marked down
        // here and the listener hears of it.
        if (state == BLE_STATUS_CONNECTED || state == BLE_STATUS_CONNECTING) {
            setState(BLE_STATUS_DISCONNECTED);
        }
    }

    // 连接设备
    public synchronized void connect(final String address) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
        // returning null.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LongLog.logLong(TAG, "Device not found.  Unable to connect.");
            return;
        }

        // A second connect while one is in progress is ignored.
        if (this.state == BLE_STATUS_CONNECTING) {
            return;
        }

        setState(BLE_STATUS_CONNECTING);
        LongLog.logLong(TAG, "BLE_STATUS_CONNECTING");
        // Tells EventBus subscribers that a connection attempt has started, before the GATT client
        // is opened.
        EventBus.getDefault().post(new BleStartConnectResult());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // autoConnect false makes a direct attempt; TRANSPORT_LE, available from API 23,
            // forces an LE link for dual-mode devices.
            gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context, false, gattCallback);
        }

    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // STATE_CONNECTED does not mark the link connected. It only starts service discovery on
        // the stored gatt, and CONNECTED is set later in onMtuChanged once a profile matches.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LongLog.logLong(TAG, "gatt status: " + status + " newState: " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTING) {
                GameSession.this.setState(BLE_STATUS_CONNECTING);
                LongLog.logLong(TAG, "BLE_STATUS_CONNECTING");
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Attempts to discover services after successful connection.  连接成功后尝试去发现服务
                LongLog.logLong(TAG, "连接到GATT服务器"+
                        "\t"+"启动搜索GATT服务器存在的服务:" + (GameSession.this.gatt.discoverServices() ? "启动成功" : "启动失败"));
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Going through setState closes the GATT client and, with autoReconnect, restarts
                // scanning.
                GameSession.this.setState(BLE_STATUS_DISCONNECTED);
                LongLog.logLong(TAG, "BLE_STATUS_DISCONNECTED");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                GameSession.this.setState(BLE_STATUS_DISCONNECTING);
                LongLog.logLong(TAG, "BLE_STATUS_DISCONNECTING");
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Logs the descriptor value as hex; %02X on a byte prints negatives as two digits, so
            // -1 prints as FF.
            super.onDescriptorRead(gatt, descriptor, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final byte[] data = descriptor.getValue();
                if (data != null && data.length > 0) {
                    final StringBuilder stringBuilder = new StringBuilder(data.length);
                    for (byte byteChar : data) {
                        stringBuilder.append(String.format("%02X ", byteChar));
                    }
                    Log.e(TAG, "onDescriptorRead " + stringBuilder.toString() + " ");
                } else {
                    Log.e(TAG, "onDescriptorRead data length wrong");
                }
            } else {
                Log.e(TAG, "onDescriptorRead is not success");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Only successful reads are published, tagged with the characteristic's UUID string,
            // and they land in onDeviceRead.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final byte[] data = characteristic.getValue();
                // 通过EventBus发布读到的数据
                final Payload payload = new Payload(data, characteristic.getUuid().toString());
                EventBus.getDefault().post(payload);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Every notification is published the same way as a read, so both feed the receive
            // queue.
            final byte[] data = characteristic.getValue();
            final Payload payload = new Payload(data,  characteristic.getUuid().toString());
            EventBus.getDefault().post(payload);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            //FIXME 有2个地方发送结果成功或者失败，特征码为无反馈为比较，待优化统一EventBus
            if (characteristic.getWriteType() == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE && status == BluetoothGatt.GATT_SUCCESS) {
                EventBus.getDefault().post(new WriteCompletedEvent());
            } else if (characteristic.getWriteType() == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE && status != BluetoothGatt.GATT_SUCCESS) {
                EventBus.getDefault().post(new WriteFailedEvent());
            } else {
                // 无反馈的发送回调不在这回调
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    runOrPost(new Runnable() {
                        @Override
                        public void run() {
                            writeCallback.onSuccess();
                        }
                    });
                } else {
                    runOrPost(new Runnable() {
                        @Override
                        public void run() {
                            writeCallback.onFailed(BLE_ERROR_CODE_WRITE_DATA);
                        }
                    });
                    LongLog.logLong(TAG, "Send data failed!");
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            // Only a failed descriptor write is logged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final byte[] data = descriptor.getValue();
                if (data != null && data.length > 0) {
                    final StringBuilder stringBuilder = new StringBuilder(data.length);
                    for (byte byteChar : data) {
                        stringBuilder.append(String.format("%02X ", byteChar));
                    }
                }
            } else {
                Log.e(TAG, "onDescriptorWrite is not success");
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // The reply to requestMtu is the last setup step. On success it builds serviceMap,
            // picks a profile, marks the link CONNECTED and enables notifications. On failure the
            // link is marked disconnected and torn down.
            super.onMtuChanged(gatt, mtu, status);
            LongLog.logLong(TAG, "on Mtu change:" + mtu);
            String result = "fail";
            if (status == BluetoothGatt.GATT_SUCCESS) {
                result = "success";
                if (GameSession.this.gatt != null && status == BluetoothGatt.GATT_SUCCESS) {
                    // 列出所有的服务和每个服务的特性，添加到map
                    List<BluetoothGattService> list_gatt_service = GameSession.this.gatt.getServices();
                    for (int i = 0; i < list_gatt_service.size(); i++) {
                        HashMap<String, BluetoothGattCharacteristic> item_map = new HashMap<>();
                        BluetoothGattService bluetoothGattService = list_gatt_service.get(i);
                        String serviceUuid = bluetoothGattService.getUuid().toString();
                        // 分别获取每个服务所拥有的特征, 添加到map
                        List<BluetoothGattCharacteristic> list_gatt_charact = bluetoothGattService.getCharacteristics();
                        for (int j = 0; j < list_gatt_charact.size(); j++) {
                            item_map.put(list_gatt_charact.get(j).getUuid().toString(), list_gatt_charact.get(j));
                        }
                        // If two services share a UUID, the later one replaces the earlier in the
                        // map.
                        serviceMap.put(serviceUuid, item_map);
                    }
                    // HashMap iteration order is unspecified, so when several discovered services
                    // have profiles, which one is chosen is not fixed.
                    for (String uu : serviceMap.keySet()) {
                        // 根据服务UUID查找对应的Profile
                        profile = ProfileRegistry.findByServiceUuid(uu);

                        if (profile != null) {
                            break;
                        }
                    }
                    // With no matching profile the link goes back to disconnected and is closed,
                    // so the scan can link another device.
                    if (profile == null) {
                        // setState closes the GATT client and, with autoReconnect, rescans.
                        setState(BLE_STATUS_DISCONNECTED);
                        return;
                    }
                    // 清空扫描到的设备地址，设置为已连接
                    deviceAddress = null;
                    setState(BLE_STATUS_CONNECTED);
                    LongLog.logLong(TAG, "BLE_STATUS_CONNECTED");

                } else {
                    LongLog.logLong(TAG, "onServicesDiscovered received: " + status);
                }
                // 打开通知特征的通知
                final BluetoothGattCharacteristic notifyCharacteristic = findCharacteristic(profile.getServiceUuid(), profile.getNotifyCharUuid());
                applyNotification(true, notifyCharacteristic);

            } else {
                // A failed MTU exchange is treated as a lost link.
                setState(BLE_STATUS_DISCONNECTED);
            }
            LongLog.logLong(TAG, "onMtuChanged:" + result);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            //修改Mtu大小
            super.onServicesDiscovered(gatt, status);

            // requestMtu exists from API 21 and asks for an MTU of 132; its reply in onMtuChanged
            // is what finishes connection setup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                GameSession.this.gatt.requestMtu(132);
            }
        }

    };

    /**
     * Returns false at the first failed step: no gatt or characteristic, local notification
     * refused, or no configuration descriptor. Otherwise it returns whether writeDescriptor
     * started the write. setCharacteristicNotification only enables delivery on the phone; the
     * descriptor write tells the peripheral.
     */
    private boolean applyNotification(boolean enable, BluetoothGattCharacteristic characteristic) {
        if (gatt == null || characteristic == null) {
            return false;
        }

        if (!gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }

        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(GATT_DESCRIPTOR_UUID));
        if (clientConfig == null) {
            return false;
        }

        if (enable) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        return gatt.writeDescriptor(clientConfig);
    }

    /**
     * 在已发现的服务中查找指定uuid的服务下指定uuid的特征
     */
    public BluetoothGattCharacteristic findCharacteristic(String serviceUuid, String characteristicUuid) {
        if (!isBluetoothEnabled()) {
            throw new IllegalArgumentException(" Bluetooth is no enable please call BluetoothAdapter.enable()");
        }
        if (gatt == null) {
            LongLog.logLong(TAG, "mBluetoothGatt is null");
            return null;
        }
        BluetoothGattCharacteristic characteristic = null;

        // Loops through available GATT Ser vices.
        // 遍历可用的GATT服务
        Map<String, BluetoothGattCharacteristic> characterMap = null;
        if (null != (characterMap = serviceMap.get(serviceUuid))) {
            for (Map.Entry<String, BluetoothGattCharacteristic> entry : characterMap.entrySet()) {
                if (characteristicUuid.equals(entry.getKey())) {
                    characteristic = entry.getValue();
                    break;
                }
            }
        } else {
            LongLog.logLong(TAG, "Not found the serviceUUID!");
        }
        return characteristic;
    }

    /**
     * 关闭Gatt的连接，并且断开此连接，清空服务和特征
     */
    private synchronized void closeGatt() {
        // The cached write characteristic is dropped even when there is no gatt; serviceMap is
        // cleared only alongside a gatt.
        if (bluetoothAdapter == null) {
            LongLog.logLong(TAG, "disconnection error maybe no init");
            return;
        }
        characteristic = null;
        if (gatt != null) {
            serviceMap.clear();
            // 断开连接，并且关闭
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }

    }

    /**
     * The address of the device of the open link, null without one.
     */
    public String getDeviceAddress() {
        // Reads the field once so the null check and the address lookup use the same object even
        // if closeGatt nulls gatt in between.
        final BluetoothGatt current = gatt;
        return current == null ? null : current.getDevice().getAddress();
    }

    public boolean isConnected() {
        // True only after onMtuChanged has matched a profile.
        return state == BLE_STATUS_CONNECTED;
    }

}

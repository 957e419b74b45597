package app.ble2;

/********************* 设置连接状态 *************************/
public interface BleStatusListener {
    /**
     * 断开连接
     */
    void onDisconnected();

    /**
     * 连接成功
     */
    void onConnected();
}

package app.ble2;

/**
 * GameSession passes its BLE_ERROR_CODE values. Success reports arrive on the main thread.
 */
public interface BleWriteCallback {
    /**
     * 数据写入成功
     */
    void onSuccess();

    /**
     * 数据写入失败
     *
     * @param bleErrorCode 失败时的一些错误码， 参考GameSession.BLE_ERROR_CODE_CLOSED等
     */
    void onFailed(int bleErrorCode);
}

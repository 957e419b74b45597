/*
 * Implements DeviceApi on top of the native device singleton. Sends that expect a payload go
 * through transmitResult, which is synchronized per instance, waits 100 ms first, then notifies
 * GameSession. execute goes through sendForCode, which also notifies GameSession but has no lock
 * or delay. getStatusCode queries directly and does neither.
 */
package app.device;

import com.sevenblock.hardware_lib.device.DeviceNative;
import com.sevenblock.hardware_lib.result.BaseResult;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;

import app.command.CommandBuilder;
import app.ble2.GameSession;
import app.util.HexUtil;

public class HardwareDevice implements DeviceApi {

  public DeviceNative nativeDevice;

  public HardwareDevice() {
    this.nativeDevice = DeviceNative.getInstance();
  }

  @Override
  public byte[] transceive(String data) {
    // The hex string is turned into bytes by HexUtil.fromHex before sending, and the reply's data
    // bytes are returned.
    return transmitResult(false, 45317, HexUtil.fromHex(data), 2000).getData();
  }

  @Override
  public DeviceInfoResult getDeviceInfo() {
    DeviceInfoResult res;
    BaseResult info = transmitResult(true, 45314, null, 2000);
    try {
      // Any exception while parsing gives an empty result flagged unsuccessful rather than
      // throwing.
      res = DeviceInfoResult.getResult(info);
    } catch (Exception e) {
      res = new DeviceInfoResult();
      res.setSuccess(false);
    }
    return res;
  }

  @Override
  public int getStatusCode() {
    return nativeDevice.query(45313, null, 2000).getResultCode();
  }

  @Override
  public int execute(CommandBuilder cmd) {
    // The builder is encoded here at call time, so changes to its items after this call have no
    // effect.
    return sendForCode(false, 45315, cmd.encode(), 2000);
  }

  public final int sendForCode(boolean critical, int type, byte[] data, int timeout) {
    BaseResult result = nativeDevice.send(type, data, timeout);
    GameSession.getInstance().onCommandFinished();
    return result.getResultCode();
  }

  public final synchronized BaseResult transmitResult(boolean critical, int type, byte[] data,
                                                      int timeout) {
    // This pause happens inside the lock, so concurrent callers are spaced at least 100 ms apart.
    // An interrupt is swallowed and the transmit still runs.
    try {
      Thread.sleep(100);
    } catch (InterruptedException e) {
    }
    BaseResult result = nativeDevice.transmit(type, data, timeout);
    GameSession.getInstance().onCommandFinished();
    return result;
  }
}

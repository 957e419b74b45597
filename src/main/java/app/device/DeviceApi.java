/*
 * Operations the app issues to the hardware device: raw exchange, info, status and command
 * execution.
 */
package app.device;

import com.sevenblock.hardware_lib.result.DeviceInfoResult;

import app.command.CommandBuilder;

public interface DeviceApi {

  byte[] transceive(String data);

  DeviceInfoResult getDeviceInfo();

  int getStatusCode();

  int execute(CommandBuilder cmd);
}

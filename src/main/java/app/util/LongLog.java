/*
 * Logs long text at error level in pieces of at most 3072 characters, skipping null or empty tag
 * or text.
 */
package app.util;

import android.util.Log;

/**
 * 分块打印日志的工具类，可以打印超长的日志。
 */
public class LongLog {

  public static void logLong(String TAG, String result) {
    if (TAG == null || TAG.length() == 0
        || result == null || result.length() == 0)
      return;

    int segmentSize = 3 * 1024;
    long length = result.length();
    if (length <= segmentSize) {// 长度小于等于限制直接打印
      Log.e(TAG, result);
    } else {
      while (result.length() > segmentSize) {// 循环分段打印日志
        String logContent = result.substring(0, segmentSize);
        // Every occurrence of the segment is removed, not only the leading one.
        result = result.replace(logContent, "");
        Log.e(TAG, logContent);
      }
      Log.e(TAG, result);//打印剩余日志
    }
  }
}

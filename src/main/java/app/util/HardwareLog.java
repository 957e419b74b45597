package app.util;

import android.util.Log;

public class HardwareLog {

  /**
   * Errors log while level is at most 4, warnings while it is at most 3.
   */
  public static int level = 0;

  // Prefixes the message with the class and method of the logging caller.
  public static String withCaller(String text) {
    // Index 2 skips withCaller and error or warn, naming their caller.
    StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
    return caller.getClassName() + "." + caller.getMethodName() + "(): " + text;
  }

  public static void error(String text) {
    if (level <= 4) Log.e("&&& Hardware_lib", withCaller(text));
  }

  public static void warn(String text) {
    if (level <= 3) Log.w("&&& Hardware_lib", withCaller(text));
  }
}

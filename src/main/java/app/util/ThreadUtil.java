/*
 * Reports whether the calling thread is the one owning the main Looper.
 */
package app.util;

import android.os.Looper;

/**
 * 判断是否主线程的工具类
 */
public class ThreadUtil {


  /**
   * 是否是主线程
   *
   * @return true：主线程，false：子线程
   */
  public static boolean isMainThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

}

package app.ui.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler on the main looper that holds only a weak reference to its target,
 * so it does not keep the target from being garbage collected. Messages that
 * arrive after the target is gone are dropped.
 */
public abstract class WeakHandler<T> extends Handler {
  public final WeakReference<T> reference;

  public WeakHandler(T reference) {
    // Bound to the main looper, so messages run on the UI thread whichever thread creates this
    // handler.
    super(Looper.getMainLooper());
    this.reference = new WeakReference<>(reference);
  }

  @Override
  public void handleMessage(Message message) {
    T handlerReference = this.reference.get();
    if (handlerReference != null) {
      handleWeakMessage(handlerReference, message);
    }
  }

  /**
   * Called only while the target is still reachable.
   */
  public abstract void handleWeakMessage(T r, Message msg);
}

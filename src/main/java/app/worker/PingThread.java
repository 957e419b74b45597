/*
 * Runs task.onTick on this thread at once and then every 5 seconds until interrupted, stopping
 * either at the loop check or when an interrupt wakes the sleep.
 */
package app.worker;

/**
 * Calls its task every few seconds (the game channel's keep-alive) until interrupted.
 */
public class PingThread extends Thread {

    public interface PingTask {
        void onTick();
    }

    private static final long INTERVAL_MILLIS = 5000L;
    private final PingTask task;

    public PingThread(PingTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            task.onTick();
            try {
                Thread.sleep(INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}

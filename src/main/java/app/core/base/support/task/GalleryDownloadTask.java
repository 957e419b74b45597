/*
 * Filters the gallery to items with an image URL, starts one download per item and counts
 * completions in pending. Each success or failure decrements it, and the completion that reaches
 * zero also triggers onAllDownloaded. Results are handed to the main looper, where cancellation
 * and the owner's weak reference are checked at delivery time. Create the task, then call execute
 * once; cancel only silences callbacks and does not stop downloads already started.
 */
package app.core.base.support.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.callback.DownloadCallback;
import app.util2.Logger;

import com.britenix.ekou.common.alioss.AliyunOssManager;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.constants.IJoyDirType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads every gallery image of a profile from OSS (or finds it in the local cache) and sets
 * GalleryBean.localFile. The callback runs on the main thread, once per finished image and once
 * when all are done, and only while the owner is still reachable and the task not cancelled.
 */
public class GalleryDownloadTask<T> {

    private static final String TAG = "GalleryDownloadTask";

    public interface Callback {
        void onItemDownloaded(UserProfileBean.GalleryBean item);

        void onAllDownloaded();
    }

    /**
     * Held weakly so a pending task does not keep its owner alive; once the owner is collected, no
     * callback runs.
     */
    public final WeakReference<T> owner;
    public final List<UserProfileBean.GalleryBean> gallery;
    public final IJoyDirType dirType;
    public final Callback callback;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so a write from any thread is seen by the runnables that read it on the main
     * thread.
     */
    public volatile boolean cancelled;
    public int pending;

    public GalleryDownloadTask(T owner, List<UserProfileBean.GalleryBean> gallery, IJoyDirType dirType, Callback callback) {
        this.owner = new WeakReference<>(owner);
        // Copied, so later changes to the caller's list do not change which items are downloaded;
        // null becomes an empty list.
        this.gallery = gallery == null ? new ArrayList<UserProfileBean.GalleryBean>() : new ArrayList<>(gallery);
        this.dirType = dirType;
        this.callback = callback;
    }

    public void execute() {
        List<UserProfileBean.GalleryBean> items = new ArrayList<>();
        for (UserProfileBean.GalleryBean item : gallery) {
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                items.add(item);
            }
        }
        pending = items.size();
        // With nothing to download, onAllDownloaded is still posted once so the caller gets its
        // final signal.
        if (pending == 0) {
            post(null, true);
            return;
        }
        for (final UserProfileBean.GalleryBean item : items) {
            AliyunOssManager.getInstance().download(dirType, item.getImageUrl(), false, new DownloadCallback<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(long currentSize, long totalSize, int progress) {
                }

                @Override
                public void onSuccess(String path) {
                    // localFile is set before finished posts the item, so the callback sees it
                    // filled in.
                    item.setLocalFile(path);
                    finished(item);
                }

                @Override
                public void onError(String message) {
                    Logger.warn(TAG, "gallery download failed: " + message);
                    // A failure still counts toward pending, so onAllDownloaded fires even if some
                    // images fail; e.g. 3 items with 1 failure give 2 item callbacks, then the
                    // final one.
                    finished(null);
                }
            });
        }
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Synchronized so concurrent completions each decrement once and exactly one of them sees
     * zero.
     */
    private synchronized void finished(UserProfileBean.GalleryBean item) {
        pending--;
        post(item, pending == 0);
    }

    private void post(final UserProfileBean.GalleryBean item, final boolean last) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, so a cancel or a collected owner after the
                // download ended still suppresses delivery.
                if (cancelled || owner.get() == null) {
                    return;
                }
                // A null item marks a failure or the empty case and only counts toward the final
                // signal.
                if (item != null) {
                    callback.onItemDownloaded(item);
                }
                if (last) {
                    callback.onAllDownloaded();
                }
            }
        });
    }
}

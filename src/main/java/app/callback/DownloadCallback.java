/*
 * Reports the start, progress, typed result or error message of one transfer.
 */
package app.callback;

/**
 * 阿里云 oss 上传/下载回调
 */
public interface DownloadCallback<T> {

    void onStart();

    void onProgress(long currentSize, long totalSize, int progress);

    void onSuccess(T result);

    void onError(String message);
}

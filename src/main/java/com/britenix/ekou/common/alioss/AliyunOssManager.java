/*
 * Uploads local files to and downloads objects from an Alibaba Cloud OSS bucket, and can show a
 * progress dialog in the current activity while a transfer runs. init builds the shared client
 * configuration and message handler, and each transfer then builds a fresh client from the
 * session's current STS token through createClient. Asynchronous transfers report to a
 * DownloadCallback and post status codes to the handler, which updates or dismisses the shared
 * progressDialog. downloadToFile is the blocking variant: it neither shows a dialog nor posts
 * messages, and it returns success as a boolean.
 */
package com.britenix.ekou.common.alioss;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import app.core.AppContext;
import app.core.ConstantFlags;
import app.core.Hosts;
import app.core.UserSession;
import app.ui.handler.WeakHandler;
import app.callback.DownloadCallback;
import app.util2.AppUtils;
import app.util2.Logger;
import app.util2.StoragePaths;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.AliyunOssToken;
import com.britenix.ekou.constants.IJoyDirType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * The single shared object is created eagerly through the instance field, and all transfer state
 * lives on it.
 */
public class AliyunOssManager {

    private static final String TAG = "AliyunOssManager";
    public static final AliyunOssManager instance = new AliyunOssManager();

    /**
     * Set only by init, and passed to every OSSClient that createClient builds.
     */
    public ClientConfiguration clientConfig;

    private static final int UPLOAD_FINISHED = 3;
    private static final int UPLOAD_FAILED = 4;
    private static final int UPLOAD_PROCESS = 5;
    /**
     * Set only in init, yet both transfer paths post messages to it, so init must run before any
     * upload or download.
     */
    public DialogHandler handler;
    /**
     * Shared by uploads and downloads, so at most one transfer shows a dialog at a time; a second
     * request that asks for progress while it is showing is refused.
     */
    public MaterialDialog progressDialog;

    public static AliyunOssManager getInstance() {
        return instance;
    }

    /**
     * Timeouts are in milliseconds: 15 * 1000 gives 15 seconds for both connect and socket reads.
     */
    public void init(Context context) {
        clientConfig = new ClientConfiguration();
        clientConfig.setConnectionTimeout(15 * 1000); // 连接超时15秒
        clientConfig.setSocketTimeout(15 * 1000); // socket超时15秒
        clientConfig.setMaxConcurrentRequest(5); // 最大并发请求数5个
        clientConfig.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // The SDK sends this Host header only to hosts that are not Aliyun's, such as a stand-in.
        clientConfig.setIpWithHeader(android.net.Uri.parse(endpoint()).getAuthority());

        // SDK logging is switched on only in debug builds.
        if (ConstantFlags.DEBUG) {
            OSSLog.enableLog();
        }

        this.handler = new DialogHandler(this);

        // The client built here is discarded; this call only logs a warning early if no token is
        // available yet.
        this.createClient();
    }

    /**
     * Builds a new client on every call, so each transfer picks up the latest STS credentials held
     * by UserSession. It returns null when there is no token, and callers treat that as "cannot
     * start" without calling their callback.
     */
    public final OSS createClient() {
        AliyunOssToken credential = UserSession.getOssToken();
        if (credential == null) {
            Logger.logWarning(TAG, "alioss token expired, waiting refetch...");
            return null;
        }
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                credential.getAccessKeyId(), credential.getAccessKeySecret(), credential.getSecurityToken());
        // Uses the application context rather than an activity, so the client does not hold a
        // reference to any screen.
        return new OSSClient(AppContext.getInstance().getContext(), endpoint(), credentialProvider, clientConfig);
    }

    /**
     * The host setting "uekou.oss.endpoint" (Hosts) moves the OSS endpoint to another host.
     */
    public static String endpoint() {
        return Hosts.get("uekou.oss.endpoint", "https://oss-cn-beijing.aliyuncs.com");
    }

    /**
     * Runs the dialog updates that the transfer callbacks post, and hands the owning manager to
     * each message it handles.
     */
    public static final class DialogHandler extends WeakHandler<AliyunOssManager> {
        public DialogHandler(AliyunOssManager owner) {
            super(owner);
        }

        @Override
        public void handleWeakMessage(AliyunOssManager manager, Message msg) {
            // Codes 1 through 4 all just dismiss the dialog, so finished and failed transfers
            // clean up the same way; any unknown code is ignored.
            switch (msg.what) {
                case 1:
                case 2:
                case UPLOAD_FINISHED:
                    if (manager.getDialog() != null) {
                        manager.getDialog().dismiss();
                    }
                    break;
                case UPLOAD_FAILED:
                    if (manager.getDialog() != null) {
                        manager.getDialog().dismiss();
                    }
                    break;
                case UPLOAD_PROCESS:
                    if (manager.getDialog() != null) {
                        // The progress was boxed into an Integer by obtainMessage, and the cast
                        // unboxes it; the dialog then shows, for example, "42%".
                        int percent = (int) msg.obj;
                        manager.getDialog().setContent(String.format(Locale.getDefault(), "%d%%", percent));
                    }
                    break;
            }
        }
    }

    /**
     * Checks the inputs in order: the key, then the path, then that the file exists and is
     * readable, then that a client can be built. Any failure returns null without touching the
     * callback, so callers must handle a null task.
     */
    public synchronized OSSAsyncTask<PutObjectResult> upload(String keyname, String localFilePath,
                                                             boolean reportProgress, DownloadCallback<Void> callback) {
        if (AppUtils.isEmpty(keyname)) {
            Logger.logInfo(TAG, "invalid oss key");
            return null;
        }

        if (AppUtils.isEmpty(localFilePath)) {
            Logger.logInfo(TAG, "empty local file path");
            return null;
        }

        File source = new File(localFilePath);
        if (!source.exists() || !source.canRead()) {
            String debugInfo = String.format(Locale.getDefault(), "local file: %s not exist or not readable", localFilePath);
            Logger.logInfo(TAG, debugInfo);

            return null;
        }

        // A null client means no STS token is held yet.
        OSS oss = this.createClient();
        if (oss == null) {
            return null;
        }

        return uploadInternal(oss, keyname, localFilePath, reportProgress, callback);
    }

    /**
     * Called on the SDK's progress thread. It both updates the dialog through the handler and
     * forwards the raw sizes to the callback.
     */
    private void reportUploadProgress(DownloadCallback callback, PutObjectRequest request, long currentSize, long totalSize) {
        // The multiplication is done in long before dividing, so large files do not overflow an
        // int: 512 of 2048 bytes gives 51200 / 2048 = 25.
        int progress = (int) (currentSize * 100 / totalSize);
        String debugInfo = String.format(Locale.getDefault(), "upload progress: %d/%d %d%%", currentSize,
                totalSize, progress);
        Log.d(TAG, debugInfo);

        // The progress is posted to the handler instead of written directly because the dialog
        // must be touched from the handler's thread.
        handler.sendMessage(handler.obtainMessage(UPLOAD_PROCESS, progress));

        callback.onProgress(currentSize, totalSize, progress);
    }

    /**
     * Synchronized together with upload on the same instance, so checking and showing
     * progressDialog cannot interleave between two callers; the SDK callbacks run later, outside
     * the lock.
     */
    public final synchronized OSSAsyncTask<PutObjectResult> uploadInternal(OSS oss,
                                                                           String objectKey, String localFilePath,
                                                                           boolean reportProgress, DownloadCallback<Void> callback) {
        // Captured before the request starts, so the cost logged on success or failure covers the
        // whole asynchronous transfer.
        final long upload_start = System.currentTimeMillis();
        OSSLog.logDebug("upload start: " + localFilePath);

        // If a dialog is already showing, or there is no current activity to attach one to, this
        // returns null before onStart, and the caller hears nothing.
        if (reportProgress) {
            Dialog dlg = progressDialog;
            if (dlg != null && dlg.isShowing()) {
                return null;
            }

            Context context = AppContext.getInstance().getCurrentActivity();
            if (context == null) {
                return null;
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.content(context.getString(R.string.uploading));
            builder.progress(true, 0);

            progressDialog = builder.build();
            progressDialog.show();
        }

        // onStart fires only once the dialog gate has passed, just before the request is built.
        callback.onStart();

        OSSLog.logDebug("create PutObjectRequest ");
        // Uploads always go to this fixed bucket under the given object key.
        PutObjectRequest putObjectRequest = new PutObjectRequest("uekou-prod", objectKey, localFilePath);

        // 设置uplaodCallback
        putObjectRequest.setCRC64(OSSRequest.CRC64Config.YES);
        // With the OSS upload callback, the service posts callbackBody to callbackUrl once the
        // object is stored, so the server learns the key, for example "key=avatar/1.png".
        putObjectRequest.setCallbackParam(new HashMap<String, String>() {
                   {
                       put("callbackUrl", Hosts.get("uekou.api.base", "https://api.app.example/") + "system/oss/callback");
                       //这里可以自行修改callbackBody的内容，比如添加一些其他的参数
                       put("callbackBody", "key=" + objectKey);
                   }
               }
        );

        // 设置上传过程回调
        putObjectRequest.setProgressCallback((request, currentSize, totalSize) ->
                reportUploadProgress(callback, request, currentSize, totalSize));

        OSSLog.logDebug(" asyncPutObject ");
        // Returns at once with the running task; one of the two callbacks below fires later on an
        // SDK thread.
        return oss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("AsyncPutImage-PutObject", "UploadSuccess");
                Log.d("AsyncPutImage-ETag", result.getETag());
                Log.d("AsyncPutImage-RequestId", result.getRequestId());
                Log.d("AsyncPutImage-Url", localFilePath);

                long upload_end = System.currentTimeMillis();
                long cost = upload_end - upload_start;
                // The cost in milliseconds is logged as seconds: 2350 ms prints 2.35.
                OSSLog.logDebug("upload cost: " + (float) cost / 1000);

                handler.sendEmptyMessage(UPLOAD_FINISHED);

                callback.onSuccess(null);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Stays empty only if the SDK reports neither exception, and in that case onError
                // receives "".
                String message = "";

                // 请求异常
                if (clientException != null) {
                    // 本地异常, 如网络异常等
                    clientException.printStackTrace();

                    message = clientException.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("AsyncPutImage-ErrorCode", serviceException.getErrorCode());
                    Log.e("AsyncPutImage-RequestId", serviceException.getRequestId());
                    Log.e("AsyncPutImage-HostId", serviceException.getHostId());
                    Log.e("AsyncPutImage-Message", serviceException.getRawMessage());

                    // Checked after the client exception, so when both are present the service
                    // message is the one passed to onError.
                    message = serviceException.toString();
                }

                long upload_end = System.currentTimeMillis();
                long cost = upload_end - upload_start;
                OSSLog.logDebug("upload cost: " + (float) cost / 1000);

                handler.sendEmptyMessage(UPLOAD_FAILED);

                callback.onError(message);
            }
        });
    }

    /**
     * Only the two gallery types get a server-side resize that fits the image to the given width;
     * every other type downloads the stored object unchanged.
     */
    public final void applyOssProcess(GetObjectRequest request, IJoyDirType dirType) {
        if (dirType == IJoyDirType.GALLERY) {
            // 缩略图, 固定边宽度为500
            request.setxOssProcess("image/resize,m_mfit,w_500");
        } else if (dirType == IJoyDirType.GALLERY_THUMBNAIL) {
            // 缩略图, 固定边宽度为100
            request.setxOssProcess("image/resize,m_mfit,w_100");
        }
    }

    /**
     * Returns null both on a local cache hit, where the callback has already succeeded
     * synchronously, and when the request can't start. With no local path to write to, the
     * callback has already failed.
     */
    public synchronized OSSAsyncTask<GetObjectResult> download(IJoyDirType dirType,
                                                               String keyname, boolean reportProgress,
                                                               DownloadCallback<String> callback) {
        // Looks for an existing local copy first; only if there is none does it build the path
        // where a fresh download will be written.
        File localFile;
        try {
            localFile = StoragePaths.findFile(AppContext.getInstance().getContext(), dirType, keyname);
            if (localFile == null) {
                localFile = StoragePaths.buildFile(AppContext.getInstance().getContext(), dirType, keyname);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
            return null;
        }

        // A readable existing file counts as a cache hit, so the server is never contacted for a
        // key already stored locally.
        if (localFile != null && localFile.exists() && localFile.canRead()) {
            callback.onSuccess(localFile.getAbsolutePath());

            return null;
        }

        OSS oss = createClient();
        if (oss == null) {
            return null;
        }

        // Uses the same fixed bucket as uploads; the resize settings are applied before the
        // request is sent.
        GetObjectRequest getObjectRequest = new GetObjectRequest("uekou-prod", keyname);
        applyOssProcess(getObjectRequest, dirType);

        getObjectRequest.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                // Skips the report when the size is unknown or zero, which also keeps the division
                // below from dividing by zero.
                if (totalSize <= 0) {
                    return;
                }

                int progress = (int) (currentSize * 100 / totalSize);
                String debugInfo = String.format(Locale.getDefault(), "download progress: %d/%d %d%%", currentSize,
                        totalSize, progress);
                Log.d(TAG, debugInfo);

                callback.onProgress(currentSize, totalSize, progress);
            }
        });

        // This gate sits after the listener is set but before the request is sent; a refused
        // dialog returns null without calling the callback.
        if (reportProgress) {
            Dialog dlg = progressDialog;
            if (dlg != null && dlg.isShowing()) {
                return null;
            }

            Context context = AppContext.getInstance().getCurrentActivity();
            if (context == null) {
                return null;
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.content(context.getString(R.string.downloading));
            builder.progress(true, 0);

            progressDialog = builder.build();
            progressDialog.show();
        }

        // Copied into a final local so the anonymous callback below can capture it.
        final File targetFile = localFile;
        return oss.asyncGetObject(getObjectRequest, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // Runs on an SDK thread and streams the body to targetFile, reporting failure
                // through both the callback and the handler.
                InputStream in = result.getObjectContent();
                FileOutputStream fileOutputStream;
                try {
                    fileOutputStream = new FileOutputStream(targetFile.getAbsolutePath());
                } catch (FileNotFoundException fe) {
                    fe.printStackTrace();

                    callback.onError(fe.getMessage());
                    handler.sendMessage(handler.obtainMessage(UPLOAD_FAILED));

                    return;
                }

                // Streams in 2048-byte chunks rather than loading the whole object into memory.
                byte[] buffer = new byte[2048];
                int len;

                try {
                    while ((len = in.read(buffer)) != -1) {
                        // The copy holds only the len bytes just read, so a short final chunk
                        // writes no stale bytes from the last pass.
                        fileOutputStream.write(Arrays.copyOf(buffer, len));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes the partial file, so a later download does not mistake it for a
                    // cached copy.
                    targetFile.delete();

                    callback.onError(e.getMessage());

                    handler.sendMessage(handler.obtainMessage(UPLOAD_FAILED));

                    return;
                } finally {
                    try {
                        in.close();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        targetFile.delete();

                        e.printStackTrace();
                    }
                }

                // The callback receives the absolute path of the written file, the same form it
                // gets on a cache hit.
                callback.onSuccess(targetFile.getAbsolutePath());

                handler.sendMessage(handler.obtainMessage(UPLOAD_FINISHED));
            }

            // A client exception returns early, so when both exceptions are present only its
            // message reaches onError.
            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Request exception
                if (clientException != null) {
                    // Local exception, such as a network error
                    clientException.printStackTrace();

                    callback.onError(clientException.getMessage());
                    handler.sendMessage(handler.obtainMessage(UPLOAD_FAILED));

                    return;
                }
                if (serviceException != null) {
                    // Service exception
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());

                    handler.sendMessage(handler.obtainMessage(UPLOAD_FAILED));
                    // Unlike the upload path, this passes the raw service message rather than the
                    // exception's full text.
                    callback.onError(serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * The handler reads the dialog through this method; it may be null when no transfer has asked
     * for progress.
     */
    private MaterialDialog getDialog() {
        return progressDialog;
    }

    /**
     * keyname: 服务器上的key
     * targetFile: 下载到本地的路径, 需要写权限
     */
    public boolean downloadToFile(IJoyDirType dirType, String keyname, String targetFile) {
        // If no token is held yet, it waits one second and tries once more, giving a token refresh
        // time to land; an interrupt skips the retry and returns false.
        OSS oss = createClient();
        if (oss == null) {
            try {
                Thread.sleep(1000);

                oss = createClient();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (oss == null) {
            return false;
        }

        GetObjectRequest getObjectRequest = new GetObjectRequest("uekou-prod", keyname);
        applyOssProcess(getObjectRequest, dirType);

        try {
            // The blocking getObject throws instead of calling back, and those exceptions are
            // handled by the outer catch.
            GetObjectResult result = oss.getObject(getObjectRequest);
            InputStream in = result.getObjectContent();

            FileOutputStream fileOutputStream;
            try {
                fileOutputStream = new FileOutputStream(targetFile);
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
                return false;
            }

            byte[] buffer = new byte[2048];
            int len;

            try {
                while ((len = in.read(buffer)) != -1) {
                    fileOutputStream.write(Arrays.copyOf(buffer, len));
                    // Flushes after each chunk, so bytes reach the file as they arrive.
                    fileOutputStream.flush();
                }
            } catch (IOException e) {
                // 错误
                new File(targetFile).delete();
                e.printStackTrace();

                return false;
            } finally {
                try {
                    in.close();
                    fileOutputStream.close();
                } catch (IOException e) {
                    new File(targetFile).delete();
                    e.printStackTrace();
                }
            }

            return true;
        } catch (ClientException | ServiceException e) {
            e.printStackTrace();
            new File(targetFile).delete();

            return false;
        }
    }
}

/*
 * Base for recorders that append protobuf records to a per-device wave file. open creates the file
 * and writes the subclass's type code as its header; each record then goes through writeBytes,
 * which adds a length prefix, appends it and checks the subclass's limit. Calls belong between
 * open and close.
 */
package app.wave.file;

import android.content.Context;

import app.jsbridge.GestureSink;
import app.util.HexUtil;
import app.util2.FileUtil;
import app.util2.StoragePaths;

import com.britenix.ekou.constants.IJoyDirType;
import com.britenix.ekou.websocket.proto.GameProtoMsg;
import com.britenix.ekou.worker.CalcStrengthThread;

import java.io.File;

public abstract class WaveFile implements GestureSink {
    public File file;
    public Listener listener;
    public CalcStrengthThread calcThread;

    public void writeMessage(final GameProtoMsg.Msg message) {
        writeBytes(message.toByteArray());
    }

    public void writeBytes(final byte[] bytes) {
        FileUtil.write(HexUtil.withLengthPrefix(bytes), file, true, false);
        // There is no fired-once flag: while isOverLimit stays true, each later write calls onFull
        // again.
        notifyIfFull();
    }

    public final void notifyIfFull() {
        if (isOverLimit()) {
            Listener listener = this.listener;
            if (listener != null) {
                listener.onFull();
            }
        }
    }

    public void open(Context context, String deviceId) throws Exception {
        file = StoragePaths.getFile(context, IJoyDirType.WAVE, deviceId);
        // the file starts with the type code of its format
        FileUtil.write(HexUtil.fromHex(getTypeCode()), file, true, false);
    }

    public abstract String getTypeCode();

    public void close() {
        FileUtil.close(file);
        // After close, getPath and writes have no file to use until open runs again.
        file = null;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public void setCalcThread(final CalcStrengthThread calcThread) {
        this.calcThread = calcThread;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onFull();
    }

    public abstract int getSeconds();

    public abstract boolean isOverLimit();
}

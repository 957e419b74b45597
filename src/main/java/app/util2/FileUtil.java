/*
 * Writes bytes to files through a map of open streams keyed by absolute path. Repeated writes to
 * one file reuse its stream until close removes and closes it.
 */
package app.util2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件写入：同一个文件的输出流保持打开，直到 close
 */
public class FileUtil {
    public static final Map<String, FileOutputStream> streams = new HashMap<>();

    public static synchronized boolean write(byte[] bytes, File file, boolean append, boolean closeAfterWrite) {
        if (file == null || bytes == null) {
            return false;
        }
        String key = file.getAbsolutePath();
        try {
            // append counts only when the stream is first opened. Later calls reuse the open
            // stream whatever they pass.
            FileOutputStream out = streams.get(key);
            if (out == null) {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    // Missing parent directories are created first. If that fails, opening the
                    // stream throws and the call returns false.
                    parent.mkdirs();
                }
                out = new FileOutputStream(file, append);
                streams.put(key, out);
            }
            out.write(bytes);
            out.flush();
            if (closeAfterWrite) {
                close(file);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // On any write failure the stream is closed and dropped, so the next call reopens the
            // file.
            close(file);
            return false;
        }
    }

    public static synchronized void close(File file) {
        if (file == null) {
            return;
        }
        FileOutputStream out = streams.remove(file.getAbsolutePath());
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

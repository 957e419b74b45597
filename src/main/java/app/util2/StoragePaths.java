/*
 * Maps a directory type and a file key to a file in one subdirectory per type, created on demand
 * under the app's external files directory or its internal one. buildFile is the shared step:
 * findFile uses it to look up cached files, and getFile uses it to prepare a fresh target for
 * writing.
 */
package app.util2;

import android.content.Context;

import com.britenix.ekou.constants.IJoyDirType;

import java.io.File;

/**
 * 应用文件目录：每种 IJoyDirType 一个子目录
 */
public class StoragePaths {

    public static File getDir(Context context, IJoyDirType dirType) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead.
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, dirType.getValue());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The file for a key; an OSS key's path part is dropped, so "wave/a.bin" becomes "a.bin".
     */
    public static File buildFile(Context context, IJoyDirType dirType, String name) {
        // When there is no slash, lastIndexOf gives -1 and the whole name is kept.
        String fileName = name.substring(name.lastIndexOf('/') + 1);
        return new File(getDir(context, dirType), fileName);
    }

    /**
     * The cached file for a key, or null when it is not stored yet.
     */
    public static File findFile(Context context, IJoyDirType dirType, String name) {
        File file = buildFile(context, dirType, name);
        // A zero-length file counts as missing, so an empty leftover is not treated as cached.
        return file.isFile() && file.length() > 0 ? file : null;
    }

    /**
     * A new empty file to write: an older file of the same name is removed.
     */
    public static File getFile(Context context, IJoyDirType dirType, String name) throws Exception {
        File file = buildFile(context, dirType, name);
        if (file.exists() && !file.delete()) {
            throw new Exception("cannot replace " + file.getAbsolutePath());
        }
        return file;
    }
}

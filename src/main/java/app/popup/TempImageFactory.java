/*
 * Builds a File for a temporary JPEG named from the current time, under a Photo/tempImage
 * directory on external storage, creating that directory if needed but not the file itself.
 */
package app.popup;

import android.os.Environment;
import android.text.format.Time;

import java.io.File;

public class TempImageFactory {
    public static File createTempImageFile() {
        Time time = new Time("GMT+8");
        time.setToNow();
        int year = time.year;
        int month = time.month;
        int day = time.monthDay;
        int hour = time.hour;
        int minute = time.minute;
        int second = time.second;
        // The fields are joined without padding or separators, and Time.month counts from 0.
        String fileName = "" + year + month + day + hour + minute + second;

        String path = Environment.getExternalStorageDirectory().getPath();
        if (path.startsWith("/storage/emulated/0")) {
            path = path.replace("/storage/emulated/0", "/sdcard");
        }
        File dir = new File(path + "/Photo/tempImage");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, "temp" + fileName + ".jpg");
    }
}

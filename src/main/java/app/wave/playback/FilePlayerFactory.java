/*
 * Maps a file's leading type code, ignoring case, to its player; unknown codes get the touch
 * player.
 */
package app.wave.playback;

public class FilePlayerFactory {
    public static FilePlayer createByType(String type) {
        if ("9A13003F00010001".equalsIgnoreCase(type)) {
            return new GestureFilePlayer();
        } else if ("9A13003F00000001".equalsIgnoreCase(type)) {
            return new TouchFilePlayer();
        } else {
            return new TouchFilePlayer();
        }
    }

}

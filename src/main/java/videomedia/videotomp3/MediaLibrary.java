package videomedia.videotomp3;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's shared state: the files listed in the Audio and Video tabs, the chosen range and the
 * flags that the screens hand on to each other.
 */
public class MediaLibrary {

    public static ArrayList<String> audioFiles = new ArrayList<String>();
    public static ArrayList<String> videoFiles = new ArrayList<String>();
    public static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** The range chosen in the trimmer, in seconds; both 0 when none is chosen. */
    public static float startTime, endTime, totalDuration;
    public static boolean openedFromMain, interstitialShown;
    public static String outputName;

    static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".avi", ".flv", ".webm", ".mov"};

    /** Adds the .mp3 files in the folder to audioFiles. */
    public static void scanAudioFolder(File folder) {
        scanFolder(folder, audioFiles, ".mp3");
    }

    /** Adds the video files in the folder to videoFiles. */
    public static void scanVideoFolder(File folder) {
        scanFolder(folder, videoFiles, VIDEO_EXTENSIONS);
    }

    private static void scanFolder(File folder, ArrayList<String> files, String... extensions) {
        File[] list = folder.listFiles();
        if (list == null)
            return;
        for (File file : list) {
            for (String extension : extensions) {
                if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(extension))
                    files.add(file.getAbsolutePath());
            }
        }
    }

    public static void deleteFile(File file) {
        file.delete();
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour up; a negative time gets a "-". */
    public static String formatDuration(long milliseconds) {
        long seconds = Math.abs(milliseconds) / 1000;
        String time = seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        return milliseconds < 0 ? "-" + time : time;
    }
}

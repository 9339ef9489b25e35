package videomedia.videotomp3.processing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import videomedia.videotomp3.MediaLibrary;

/**
 * Runs the ffmpeg that EditorActivity installs, over the range in MediaLibrary (seconds), and waits
 * for it to end. Each command's last argument is its output, whose folder is made first.
 */
public class VideoProcessor {

    static final String FFMPEG = "/data/data/videomedia.videotomp3/ffmpeg";

    /** The range of the video with the image laid over its frames from the top left corner. */
    public static void addImageOverlay(String video, String image, String output) {
        run("-ss", seconds(MediaLibrary.startTime), "-t", seconds(MediaLibrary.totalDuration), "-i", video,
                "-i", image, "-filter_complex", "overlay", output);
    }

    /** The sound of the range. */
    public static void extractAudio(String video, String output) {
        run("-ss", seconds(MediaLibrary.startTime), "-t", seconds(MediaLibrary.totalDuration), "-i", video,
                "-vn", output);
    }

    /** The sound of all but the range. */
    public static void cutAudio(String video, String output) {
        run("-i", video, "-filter_complex", "[0:a]atrim=end=" + seconds(MediaLibrary.startTime)
                + "[a];[0:a]atrim=start=" + seconds(MediaLibrary.endTime)
                + ",asetpts=PTS-STARTPTS[b];[a][b]concat=n=2:v=0:a=1", "-vn", output);
    }

    private static String seconds(float time) {
        return String.format(Locale.US, "%.3f", time);
    }

    private static void run(String... arguments) {
        List<String> command = new ArrayList<String>(Arrays.asList(FFMPEG, "-y"));
        command.addAll(Arrays.asList(arguments));
        new File(arguments[arguments.length - 1]).getParentFile().mkdirs();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).redirectOutput(new File("/dev/null")).start();
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}

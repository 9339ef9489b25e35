/*
 * Sets up the Robolectric world that the tests share and offers helpers that drive activities and
 * read screens. start must run before the others. It points MediaLibrary at the emulated external
 * storage, makes paused AsyncTasks run on the calling thread, starts the backend HTTP server once
 * per JVM and aims the app list at it. video and media shell out to ffmpeg and ffprobe, then
 * register the measured duration and first frame with the MediaMetadataRetriever and MediaPlayer
 * shadows, so app code reads the same values the host tools report. open and fromEditor follow the
 * intents the app started, from one activity to the next.
 */
package videomedia.videotomp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import backend.AppBackend;

/** What the tests tell the host: storage, network, the backend, media as ffprobe reads them. */
class Host {
    /**
     * Static and only started while null, so one server serves every test class that runs in the
     * same JVM.
     */
    static HttpServer backend;

    /** Storage as the host has it, background tasks run in turn, the app list from the stand-in. */
    static void start() throws Exception {
        MediaLibrary.storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Runnable::run executes each task at once on the caller, so after a click its background
        // work is already done and idle only has to drain the main-looper posts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (backend == null)
            backend = AppBackend.start(0);
        // The URL is built from the port the server actually bound, read back from its address.
        AppListFragment.appListUrl = "http://localhost:" + backend.getAddress().getPort() + "/apps.json";
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void offline() {
        // A null active network makes ConnectivityManager report no connection to any code that
        // asks afterwards.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void idle() {
        // Advances the paused main looper by one second, running posted runnables and any delayed
        // ones that fall due in that window, such as a tick scheduled 500 ms ahead.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    static Intent next() {
        // Each call consumes the intent it returns, and the result is null when no start is
        // pending.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the activity that the app last started, as the system would. */
    static <T extends Activity> T open(Class<T> type) {
        Intent intent = next();
        if (!intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("started " + intent.getComponent());
        // Building with the captured intent hands its extras to the new activity; setup runs it
        // through create, start, resume and visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that the editor's control opens for the video. */
    static <T extends Activity> T fromEditor(String video, int control, Class<T> type) {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, new Intent().putExtra("videofilename", video)).setup().get();
        idle();
        editor.findViewById(control).performClick();
        return open(type);
    }

    /** The texts shown under the view, TextViews and the words of the image controls. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // INVISIBLE and GONE views add nothing, and their children are skipped as well.
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        // A TextView with empty text falls back to its content description, so icon buttons appear
        // as words such as "Share".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        else if (view.getContentDescription() != null)
            texts.add(view.getContentDescription().toString());
        // Pre-order walk: a parent's text comes before its children's, and children follow in
        // index order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    static String run(String... command) throws Exception {
        // Merging stderr into stdout lets one read drain both streams, so the child cannot stall
        // on a full error pipe, and a failure message carries the tool's own errors.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0)
            throw new AssertionError(String.join(" ", command) + "\n" + out);
        return out;
    }

    /** A black video with a tone, made by ffmpeg, known to the host's decoder. */
    static String video(String name, int seconds) throws Exception {
        File file = new File(MediaLibrary.storageRoot, name);
        file.getParentFile().mkdirs();
        // Two lavfi inputs, a 160x120 black picture and a sine tone, each lasting the given
        // seconds; -y overwrites an earlier file of the same name.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=black:s=160x120:d=" + seconds, "-f", "lavfi",
                "-i", "sine=d=" + seconds, "-pix_fmt", "yuv420p", file.getPath());
        media(file.getPath());
        return file.getPath();
    }

    static double seconds(String path) throws Exception {
        // csv=p=0 prints only the number, for example "2.000000", which parses to 2.0.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim());
    }

    /** Tells the decoder shadows the file's duration and first frame, as the device would read them. */
    static void media(String path) throws Exception {
        // Milliseconds are truncated, not rounded: 2.0235 s becomes "2023".
        String duration = "" + (long) (seconds(path) * 1000);
        DataSource uri = DataSource.toDataSource(app(), Uri.parse(path));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        // Registered under the raw path and the DataSource both, so the duration is found
        // whichever form the retriever was given.
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        // The second MediaInfo argument is the preparation delay, 0 here.
        ShadowMediaPlayer.addMediaInfo(uri, new ShadowMediaPlayer.MediaInfo(Integer.parseInt(duration), 0));
        // MP3 files have no picture, so only videos get a first frame.
        if (!path.endsWith(".mp3")) {
            String frame = path + ".png";
            run("ffmpeg", "-v", "error", "-y", "-i", path, "-frames:v", "1", frame);
            // The decoded PNG is registered for the raw path at time 1.
            ShadowMediaMetadataRetriever.addFrame(path, 1, BitmapFactory.decodeFile(frame));
            // The PNG only carries the frame, so it is removed and no extra file stays beside the
            // video.
            new File(frame).delete();
        }
    }
}

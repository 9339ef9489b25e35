/*
 * Robolectric tests that drive GallaryActivity and EditorActivity against a fake media store.
 * setUp starts Host, makes a video file and registers a provider under the media authority that
 * answers every query with a fixed three-row cursor; the second and third rows point at a path
 * with no file, which the metadata retriever shadow refuses. gallery() and editor() grant
 * permissions and build the activity. The tests then click controls, read shown texts with
 * Host.texts and check the intents that Host.next returns.
 */
package videomedia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The gallery of the media store's videos, the camera, and the editor. */
@RunWith(RobolectricTestRunner.class)
public class GalleryEditorTest {
    /**
     * The storage permissions in the order the gallery is expected to request them.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Used for rows 2 and 3; no file is made at this path.
     */
    static final String GONE = "/sdcard/DCIM/gone.mp4";
    String video;

    @Before
    public void setUp() throws Exception {
        Host.start();
        video = Host.video("DCIM/a holiday clip from the beach.mp4", 3);
        // the device's decoder can't open a file that is gone
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(GONE), new IllegalArgumentException());
        mediaStore();
    }

    /** The device's media store with the video and one whose file is gone; it takes in a recording. */
    void mediaStore() {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(List.of("_id", "_data", "_display_name", "_size", "duration"));
        // Row 1 is the real file with its true size and 3000 ms; row 2 is the missing file with
        // 4000 ms; row 3 is the missing file with a null duration.
        cursor.setResults(new Object[][]{{1, video, new File(video).getName(), "" + new File(video).length(), "3000"},
                {2, GONE, "gone.mp4", "5000000", "4000"}, {3, GONE, "gone.mp4", "5000000", null}});
        ContentProvider mediaStore = new ContentProvider() {
            public boolean onCreate() { return true; }
            // Every query gets this same cursor, whatever its uri, filter or order.
            public Cursor query(Uri uri, String[] columns, String where, String[] arguments, String order) { return cursor; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] arguments) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] arguments) { return 0; }
            // Replies to any call with a Bundle holding a media content uri for id 3 under
            // EXTRA_STREAM.
            public Bundle call(String method, String argument, Bundle extras) {
                Bundle scanned = new Bundle();
                scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/3"));
                return scanned;
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // attachInfo gives the provider its context and authority, and registerProviderInternal
        // then routes the media authority to it.
        mediaStore.attachInfo(Host.app(), info);
        ShadowContentResolver.registerProviderInternal("media", mediaStore);
    }

    /**
     * Grants only the permissions passed in, so a call with no arguments starts the gallery
     * without storage access.
     */
    GallaryActivity gallery(String... granted) {
        shadowOf(Host.app()).grantPermissions(granted);
        GallaryActivity gallery = Robolectric.buildActivity(GallaryActivity.class).setup().get();
        Host.idle();
        return gallery;
    }

    static void tap(ListView list, int position) {
        // Passes the position as both position and id; getChildAt(position) matches the adapter
        // position only while the first row sits at the top.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void galleryListsTheMediaStoreAndOpensAVideoInTheEditor() {
        GallaryActivity gallery = gallery(STORAGE);
        ListView list = (ListView) gallery.findViewById(R.id.PhoneVideoList);
        // A long name is cut to its first 25 characters plus "...", the size is shown in whole KB
        // by integer division, and 3000 ms shows as 00:03.
        assertEquals(List.of("a holiday clip from the b...", new File(video).length() / 1024 + "KB", "00:03"),
                Host.texts(list.getChildAt(0)));
        // The missing file's row shows only its duration, 4000 ms as 00:04, and the row with a
        // null duration shows no text at all.
        assertEquals(List.of("00:04"), Host.texts(list.getChildAt(1)));
        assertEquals(List.of(), Host.texts(list.getChildAt(2)));
        // Tapping the missing video shows a toast and opens nothing; tapping the real one starts
        // the editor with its path and finishes the gallery.
        tap(list, 1);
        assertEquals("File does not exist", ShadowToast.getTextOfLatestToast());
        tap(list, 0);
        assertEquals(video, Host.next().getStringExtra("videofilename"));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void galleryAsksForStorageAndGoesBackToMain() {
        GallaryActivity gallery = gallery();
        assertEquals(List.of(STORAGE), List.of(shadowOf(gallery).getLastRequestedPermission().requestedPermissions));
        // -1 is PackageManager.PERMISSION_DENIED and 0 is PERMISSION_GRANTED; the request code
        // comes from the gallery's own field.
        gallery.onRequestPermissionsResult(gallery.storagePermissionRequest, STORAGE, new int[]{-1, -1});
        Host.idle();
        assertTrue(Host.texts(gallery.getWindow().getDecorView()).contains("Permissions not granted"));
        gallery.onRequestPermissionsResult(gallery.storagePermissionRequest, STORAGE, new int[]{0, 0});
        // Once storage is granted, the list holds all three cursor rows, including both rows for
        // the missing file.
        assertEquals(3, ((ListView) gallery.findViewById(R.id.PhoneVideoList)).getCount());
        gallery.onBackPressed();
        assertEquals(MainActivity.class.getName(), Host.next().getComponent().getClassName());
    }

    @Test
    public void cameraRecordsIntoTheEditor() {
        GallaryActivity gallery = gallery(STORAGE);
        gallery.findViewById(R.id.camera).performClick();
        String[] camera = shadowOf(gallery).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), List.of(camera));
        gallery.onRequestPermissionsResult(gallery.cameraPermissionRequest, camera, new int[]{-1, -1});
        Host.idle();
        assertTrue(Host.texts(gallery.getWindow().getDecorView()).contains("Permissions not granted"));

        // The device is given a camera only after the denial, and the grant that follows is
        // expected to start a video capture.
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        gallery.onRequestPermissionsResult(gallery.cameraPermissionRequest, camera, new int[]{0, 0});
        Intent capture = Host.next();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // Returns RESULT_OK with no data for the capture; the editor must then receive a file uri
        // under DCIM/MyVideo named VID_ plus eight-digit and six-digit groups.
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
        Intent editor = Host.next();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getStringExtra("videofilename").matches("file://.*/DCIM/MyVideo/VID_\\d{8}_\\d{6}\\.mp4"));
    }

    /**
     * Kept so a test can take the editor through pause, stop and destroy.
     */
    ActivityController<EditorActivity> opened;

    EditorActivity editor(Intent intent) {
        shadowOf(Host.app()).grantPermissions(STORAGE);
        opened = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        Host.idle();
        return opened.get();
    }

    @Test
    public void editorInstallsFfmpegAndPlaysTheVideo() throws Exception {
        // Deleted first so the test shows that opening the editor installs the binary at the path
        // VideoProcessor runs.
        File ffmpeg = new File("/data/data/videomedia.videotomp3/ffmpeg");
        ffmpeg.delete();
        EditorActivity editor = editor(new Intent().putExtra("videofilename", video));
        assertTrue(ffmpeg.canExecute());
        // The installed file must run and print ffmpeg's version banner.
        assertTrue(Host.run(ffmpeg.getPath(), "-version").startsWith("ffmpeg version"));

        assertEquals("00:03", ((TextView) editor.findViewById(R.id.txtDuration)).getText().toString());
        ShadowVideoView preview = shadowOf((android.widget.VideoView) editor.findViewById(R.id.ivPreview));
        // The first tap starts the preview on the video and the second pauses it; a third tap
        // comes before the activity is torn down.
        editor.findViewById(R.id.btnPlay).performClick();
        assertEquals(video, preview.getVideoURIString());
        assertEquals(ShadowVideoView.START, preview.getCurrentVideoState());
        editor.findViewById(R.id.btnPlay).performClick();
        assertEquals(ShadowVideoView.PAUSE, preview.getCurrentVideoState());
        editor.findViewById(R.id.btnPlay).performClick();
        opened.pause().stop().destroy();
        // handler and progressUpdater are read by reflection; after destroy the handler must hold
        // no pending updater.
        Handler handler = ReflectionHelpers.getField(editor, "handler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(editor, "progressUpdater")));
    }

    @Test
    public void editorTakesASharedVideo() {
        // A share of a video file uri must resolve to EditorActivity, and that activity's
        // videoPath is then the plain file path.
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(video)));
        assertEquals(EditorActivity.class.getName(), Host.app().getPackageManager().resolveActivity(share, 0).activityInfo.name);
        assertEquals(video, editor(share).videoPath);
    }

    @Test
    public void editorControlsOpenTheirScreensAndBackReturns() {
        EditorActivity editor = editor(new Intent().putExtra("videofilename", video));
        int[] controls = {R.id.trim, R.id.cut, R.id.text, R.id.emoji};
        // trim and cut open Mp3Activity with positions 0 and 1, and text and emoji open
        // TouchDragActivity with 11 and 12, each with the same video path.
        int[] positions = {0, 1, 11, 12};
        Class<?>[] screens = {Mp3Activity.class, Mp3Activity.class, TouchDragActivity.class, TouchDragActivity.class};
        for (int i = 0; i < controls.length; i++) {
            editor.findViewById(controls[i]).performClick();
            Intent opened = Host.next();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(positions[i], opened.getIntExtra("position", -1));
            assertEquals(video, opened.getStringExtra("videofilename"));
        }
        // With the flag true, Back goes to MainActivity; with it false, the back icon goes to the
        // gallery.
        MediaLibrary.openedFromMain = true;
        editor.onBackPressed();
        assertEquals(MainActivity.class.getName(), Host.next().getComponent().getClassName());
        MediaLibrary.openedFromMain = false;
        editor.findViewById(R.id.imgicon).performClick();
        assertEquals(GallaryActivity.class.getName(), Host.next().getComponent().getClassName());
    }
}

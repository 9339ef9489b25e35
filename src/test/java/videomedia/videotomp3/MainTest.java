/*
 * Exercises MainActivity's Video and Audio tabs over a small library built in setUp: a two-second
 * MP4 under Videos, plus a three-second MP3 and a text file under Audios. Rows are checked through
 * Host.texts, so the assertions cover what a user would read: the name without extension, the
 * mm:ss duration, the size in KB and the icon words. Other tests append paths straight to
 * MediaLibrary's static lists and ask the adapters for rows, to see how files without readable
 * metadata render and which file a recycled row's delete removes. The last tests call the
 * scanning, duration-formatting and name-extraction helpers on their own.
 */
package videomedia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import videomedia.videotomp3.util.FileNameHelper;

/** MainActivity's Video and Audio tabs, and the MediaLibrary rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Absolute paths of the two media files that the library is expected to list.
     */
    String video, audio;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.start();
        video = Host.video("VideoToMp3/Videos/holiday clip.mp4", 2);
        audio = MediaLibrary.storageRoot + "/VideoToMp3/Audios/song.mp3";
        new File(audio).getParentFile().mkdirs();
        Host.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=d=3", audio);
        // Registers the MP3's three-second duration, which the Audio row must show as "00:03".
        Host.media(audio);
        // A non-MP3 file in the audio folder, which the first test proves stays out of audioFiles.
        new File(MediaLibrary.storageRoot, "VideoToMp3/Audios/notes.txt").createNewFile();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted main-thread work so the lists have their rows before any test reads them.
        Host.idle();
    }

    /**
     * The first child of the list, that is its first laid-out row, which is null when the list has
     * no children.
     */
    View row(int list) {
        return ((ListView) main.findViewById(list)).getChildAt(0);
    }

    @Test
    public void mainListsEachFolderUnderItsTab() {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals("Video", tabs.getTabAt(0).getText());
        assertEquals("Audio", tabs.getTabAt(1).getText());
        assertEquals(List.of(video), MediaLibrary.videoFiles);
        assertEquals(List.of(audio), MediaLibrary.audioFiles);
        // The size uses integer division, so for example 41,000 bytes shows as "40 KB".
        assertEquals(List.of("holiday clip", "00:02", new File(video).length() / 1024 + " KB", "Share", "Delete"), Host.texts(row(R.id.video_list)));
        tabs.getTabAt(1).select();
        // Selecting the second tab must move the ViewPager to page 1 as well.
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(List.of("song", "00:03", new File(audio).length() / 1024 + " KB", "Share", "Delete"), Host.texts(row(R.id.audio_list)));

        main.findViewById(R.id.gallery).performClick();
        assertEquals(GallaryActivity.class.getName(), Host.next().getComponent().getClassName());
        // Leaving through the gallery button keeps openedFromMain false, unlike the video row tap
        // in videoRowDeletesAndOpensTheEditor.
        assertFalse(MediaLibrary.openedFromMain);
    }

    @Test
    public void audioRowSharesPlaysAndDeletes() {
        row(R.id.audio_list).findViewById(R.id.imgIconshare).performClick();
        // Share first hands the file's path to the media scanner, and only that one path.
        assertEquals(List.of(audio), List.copyOf(ShadowMediaScannerConnection.getSavedPaths()));

        ListView list = (ListView) main.findViewById(R.id.audio_list);
        list.performItemClick(row(R.id.audio_list), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("song", ((TextView) dialog.findViewById(R.id.txtAudioTitle)).getText().toString());
        AudioFragment fragment = (AudioFragment) main.getSupportFragmentManager().getFragments().get(1);
        View play = dialog.findViewById(R.id.btnplay);
        // Playback starts when the dialog opens, so the first tap pauses and the second resumes.
        play.performClick();
        assertFalse(isPlaying(fragment));
        play.performClick();
        assertTrue(isPlaying(fragment));
        // Tapping the time switches it to remaining time.
        dialog.findViewById(R.id.txttime).performClick();
        Host.idle();
        // After one idle second of a three-second clip, about 2000 ms remain, and
        // formatDuration(-2000) gives "-00:02".
        assertEquals("-00:02", ((TextView) dialog.findViewById(R.id.txttime)).getText().toString());
        play.performClick();
        assertFalse(isPlaying(fragment));
        // Back closes the dialog while the player is paused.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());

        MediaPlayer first = ReflectionHelpers.getField(fragment, "mediaPlayer");
        list.performItemClick(row(R.id.audio_list), 0, 0);
        // Opening a second dialog must release the earlier player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnplay).performClick();
        // The new player also starts on its own, so a single tap pauses it.
        assertFalse(isPlaying(fragment));
        ShadowDialog.getLatestDialog().findViewById(R.id.btndeleteaudio).performClick();
        assertFalse(new File(audio).exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Delete removes the file, closes the dialog and leaves the adapter empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Reads the fragment's private player by reflection, since the test has no other way to reach
     * it.
     */
    static boolean isPlaying(AudioFragment fragment) {
        return ((MediaPlayer) ReflectionHelpers.getField(fragment, "mediaPlayer")).isPlaying();
    }

    @Test
    public void rowsRecycledForFilesThatCantBeReadShowThoseFiles() throws Exception {
        String silent = MediaLibrary.storageRoot + "/VideoToMp3/Audios/silent.mp3";
        String broken = MediaLibrary.storageRoot + "/VideoToMp3/Audios/broken.mp3";
        // An empty file with no metadata registered, while broken below makes the retriever throw;
        // both must still render.
        new File(silent).createNewFile();
        new File(broken).createNewFile();
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new RuntimeException("corrupt"));
        MediaLibrary.audioFiles.addAll(List.of(silent, broken));
        ListView list = (ListView) main.findViewById(R.id.audio_list);
        // Reusing the song's row as convertView checks that none of its texts linger: only the
        // name, "Unknown" and the icon words may remain.
        View row = list.getAdapter().getView(1, row(R.id.audio_list), list);
        assertEquals(List.of("silent", "Unknown", "Share", "Delete"), Host.texts(row));
        list.performItemClick(row, 1, 1);
        // A row whose file cannot be read opens no player dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(List.of("broken", "Unknown", "Share", "Delete"), Host.texts(list.getAdapter().getView(2, row, list)));
        // The row was last bound to broken at position 2, so its delete must remove broken and
        // leave the song from position 0 alone.
        row.findViewById(R.id.imgIcondelete).performClick();
        assertFalse(new File(broken).exists());
        assertTrue(new File(audio).exists());

        String flv = Host.video("VideoToMp3/Videos/party.flv", 1);
        String blank = MediaLibrary.storageRoot + "/VideoToMp3/Videos/blank.mp4";
        new File(blank).createNewFile();
        MediaLibrary.videoFiles.addAll(List.of(flv, blank));
        list = (ListView) main.findViewById(R.id.video_list);
        row = list.getAdapter().getView(1, row(R.id.video_list), list);
        // The FLV has a readable duration, "00:01", yet its row still shows "Unknown" in place of
        // a size.
        assertEquals(List.of("party", "00:01", "Unknown", "Share", "Delete"), Host.texts(row));
        assertEquals(List.of("blank", "Unknown", "Share", "Delete"), Host.texts(list.getAdapter().getView(2, row, list)));
        // Again the recycled row was last bound to blank, so only blank is deleted.
        row.findViewById(R.id.imgIcondelete).performClick();
        assertFalse(new File(blank).exists());
        assertTrue(new File(flv).exists());
    }

    @Test
    public void videoRowDeletesAndOpensTheEditor() {
        ((ListView) main.findViewById(R.id.video_list)).performItemClick(row(R.id.video_list), 0, 0);
        Intent editor = Host.next();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(video, editor.getStringExtra("videofilename"));
        // Opening a video from its row sets openedFromMain, the opposite of the gallery path.
        assertTrue(MediaLibrary.openedFromMain);

        row(R.id.video_list).findViewById(R.id.imgIcondelete).performClick();
        assertFalse(new File(video).exists());
        assertEquals(0, ((ListView) main.findViewById(R.id.video_list)).getAdapter().getCount());
    }

    @Test
    public void formatsDurations() {
        // 999 ms truncates to "00:00".
        assertEquals("00:00", MediaLibrary.formatDuration(999));
        assertEquals("01:01", MediaLibrary.formatDuration(61000));
        // Hours appear only when nonzero and take no leading zero: 3,723,000 ms is 1 h 2 min 3 s.
        assertEquals("1:02:03", MediaLibrary.formatDuration(3723000));
        // A negative value keeps its sign in front: -150,000 ms is 2 min 30 s.
        assertEquals("-02:30", MediaLibrary.formatDuration(-150000));
    }

    @Test
    public void scansKeepTheirOwnFilesOnly() throws Exception {
        File folder = new File(MediaLibrary.storageRoot, "mixed");
        // Creates sub.mp3 as a directory, so a folder whose name ends in .mp3 is also tested.
        new File(folder, "sub.mp3").mkdirs();
        for (String name : new String[]{"a.mp3", "B.MP3", "c.txt", "d.mp4", "e.mkv", "f.mp3.part"})
            new File(folder, name).createNewFile();
        MediaLibrary.audioFiles.clear();
        MediaLibrary.videoFiles.clear();
        MediaLibrary.scanAudioFolder(folder);
        MediaLibrary.scanVideoFolder(folder);
        // Scanning a folder that does not exist adds nothing and does not throw.
        MediaLibrary.scanVideoFolder(new File(folder, "missing"));
        // Names are sorted before comparing, so scan order is not asserted; the upper-case
        // extension is kept, while the directory and f.mp3.part are not.
        assertEquals(List.of("B.MP3", "a.mp3"), MediaLibrary.audioFiles.stream().map(p -> new File(p).getName()).sorted().toList());
        assertEquals(List.of("d.mp4", "e.mkv"), MediaLibrary.videoFiles.stream().map(p -> new File(p).getName()).sorted().toList());
    }

    @Test
    public void extractsTheNameBetweenTheLastSeparators() {
        // The name runs from after the last "/" to before the last ".", so dots in the folder and
        // in the name itself survive.
        assertEquals("song.v2", FileNameHelper.extractName("/sd/my.music/song.v2.mp3", "/", "."));
    }
}

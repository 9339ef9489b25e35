/*
 * Opens Mp3Activity from the editor over a six-second video and moves the trimmer's two thumbs
 * with real touch events. After converting, it follows the app back to MainActivity and measures
 * the new MP3 with ffprobe. MediaLibrary.totalDuration is read as the selected range's length, so
 * trim expects the MP3 to match it and cut expects six seconds minus it.
 */
package videomedia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MP3s from a video's sound: the range (trim), all but the range (cut), or the whole. */
@RunWith(RobolectricTestRunner.class)
public class Mp3Test {
    String video;

    @Before
    public void setUp() throws Exception {
        Host.start();
        video = Host.video("DCIM/party.mp4", 6);
    }

    /** Mp3Activity as the editor's trim (R.id.trim) or cut (R.id.cut) opens it. */
    Mp3Activity mp3(int control) {
        return Host.fromEditor(video, control, Mp3Activity.class);
    }

    /** The user moves the trimmer's start (1) or end (2) control to the fraction of its track. */
    static void drag(Mp3Activity mp3, int control, float fraction) {
        SeekBar bar = (SeekBar) ((ViewGroup) mp3.findViewById(R.id.timeLine)).getChildAt(control);
        // Maps the fraction onto the track between the paddings: width 500 with 20 px each side
        // and 0.2 gives 20 + 0.2 × 460 = 112.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // A press and a release at one spot, with no move between them, is what sets the thumb
        // here.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /** Converts under the name and returns the length of the MP3 that the Audio tab lists. */
    static double convert(Mp3Activity mp3, String name) throws Exception {
        ((EditText) mp3.findViewById(R.id.edtName)).setText(name);
        mp3.findViewById(R.id.btnConvert).performClick();
        Host.idle();
        MainActivity main = Host.open(MainActivity.class);
        // Exactly one MP3 is listed, so index 0 is the file just made.
        assertEquals(1, ((ListView) main.findViewById(R.id.audio_list)).getCount());
        return Host.seconds(MediaLibrary.audioFiles.get(0));
    }

    @Test
    public void trimKeepsTheRange() throws Exception {
        Mp3Activity mp3 = mp3(R.id.trim);
        drag(mp3, 1, 0.2f);
        drag(mp3, 2, 0.7f);
        // From 0.2 to 0.7 of six seconds is 3.0 s; the tolerance absorbs the rounding of the thumb
        // positions.
        assertEquals(3.0, MediaLibrary.totalDuration, 0.2);
        assertEquals(MediaLibrary.totalDuration, convert(mp3, "chorus"), 0.1);
        assertTrue(MediaLibrary.audioFiles.get(0).endsWith("/VideoToMp3/Audios/chorus.mp3"));
    }

    @Test
    public void cutKeepsAllButTheRange() throws Exception {
        Mp3Activity mp3 = mp3(R.id.cut);
        // Only the start moves, to the middle, so the range runs from 3 s to the end and cut
        // should keep the first 3 s.
        drag(mp3, 1, 0.5f);
        assertEquals(3.0, MediaLibrary.totalDuration, 0.2);
        assertEquals(6 - MediaLibrary.totalDuration, convert(mp3, "intro"), 0.1);
    }

    @Test
    public void noRangeAndNoNameGiveTheWholeSoundUnderATimeStamp() throws Exception {
        assertEquals(6, convert(mp3(R.id.trim), ""), 0.1);
        // An empty name yields a file named from digits: three dash-joined pairs, an underscore,
        // two pairs and a four-digit group.
        assertTrue(new File(MediaLibrary.audioFiles.get(0)).getName().matches("\\d\\d-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d{4}\\.mp3"));
    }

    @Test
    public void backReturnsToTheEditor() {
        mp3(R.id.cut).findViewById(R.id.imgicon).performClick();
        // The back icon reopens the editor on the same video path.
        assertEquals(video, Host.open(EditorActivity.class).videoPath);
    }
}

/*
 * Opens TouchDragActivity from the editor over a three-second black video, adds a text or an emoji
 * overlay, drags it and presses Done. It then decodes the first frame of the video that the Video
 * tab lists into raw RGB. Native graphics mode makes drawing produce real pixels. drag converts
 * the overlay's on-screen bounds into video pixels, and count checks that the overlay's colour
 * lies inside that box and nowhere else, which proves where it landed as well as that it was
 * drawn.
 */
package videomedia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** A text or an emoji dragged over a video and burnt in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkTest {
    String video;

    @Before
    public void setUp() throws Exception {
        Host.start();
        video = Host.video("DCIM/beach.mp4", 3);
    }

    /** TouchDragActivity as the editor's text or emoji control opens it. */
    TouchDragActivity watermark(int control) {
        return Host.fromEditor(video, control, TouchDragActivity.class);
    }

    /** Drags the overlay by (dx, dy) and returns where it lies in the video frame: left, top, right, bottom. */
    static int[] drag(TouchDragActivity activity, float dx, float dy) {
        // The overlay is the canvas's first child.
        View overlay = ((ViewGroup) activity.canvasView).getChildAt(0);
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Down at local (5, 5), then a move by (dx, dy) with no up event; the drag is read from
        // where the overlay ends up.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy, 0));
        Host.idle();
        // Scale factors from canvas pixels to the 160x120 frame: a 320-wide canvas gives 0.5, so
        // an overlay at x = 200 maps to 100.
        float x = 160f / activity.canvasView.getWidth(), y = 120f / activity.canvasView.getHeight();
        return new int[]{(int) (overlay.getX() * x), (int) (overlay.getY() * y),
                (int) ((overlay.getX() + overlay.getWidth()) * x), (int) ((overlay.getY() + overlay.getHeight()) * y)};
    }

    /** Done, then the first frame of the new video that the Video tab lists, as RGB. */
    static byte[] done(TouchDragActivity activity, String prefix) throws Exception {
        activity.findViewById(R.id.btnDone).performClick();
        Host.idle();
        Host.open(MainActivity.class);
        // The new video is expected first in videoFiles.
        String made = MediaLibrary.videoFiles.get(0);
        assertTrue(new File(made).getName().startsWith(prefix));
        // The made video must keep the source's three-second length.
        assertEquals(3, Host.seconds(made), 0.1);
        File frame = new File(made + ".rgb");
        // rgb24 writes 3 bytes per pixel in row order, 160 × 120 × 3 = 57,600 bytes for the frame.
        Host.run("ffmpeg", "-v", "error", "-i", made, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", frame.getPath());
        return Files.readAllBytes(frame.toPath());
    }

    /** Counts the frame's pixels of the colour inside the box and, two pixels clear of it, outside. */
    static int[] count(byte[] frame, int[] box, int red, int green) {
        // Index 0 counts pixels inside the box, index 1 those outside it.
        int[] counts = new int[2];
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 160; x++) {
                int i = (y * 160 + x) * 3;
                // Only red and green are compared, within 60 of the target; this still tells white
                // text (255, 255) and a red emoji (213, 0) from the black background.
                if (Math.abs((frame[i] & 0xff) - red) < 60 && Math.abs((frame[i + 1] & 0xff) - green) < 60) {
                    // The box is widened by two pixels to allow for antialiased edges and the
                    // truncation done in drag.
                    boolean inside = x >= box[0] - 2 && x <= box[2] + 2 && y >= box[1] - 2 && y <= box[3] + 2;
                    counts[inside ? 0 : 1]++;
                }
            }
        return counts;
    }

    @Test
    public void doneBeforeAddingToasts() {
        TouchDragActivity activity = watermark(R.id.text);
        activity.findViewById(R.id.btnDone).performClick();
        // Done with nothing added only toasts.
        assertEquals("Add a text or emoji first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noVideoIsMadeWhenNoFrameCanBeRead() {
        TouchDragActivity activity = watermark(R.id.text);
        activity.actionButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Clearing the retriever's registered data leaves the activity no frame to read, so Done
        // must toast and the activity must stay open.
        ShadowMediaMetadataRetriever.reset();
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals("The video could not be made", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void textIsDraggedAndBurntIn() throws Exception {
        TouchDragActivity activity = watermark(R.id.text);
        assertEquals("Text Watermark", activity.titleView.getText().toString());
        assertEquals("Add Text", activity.actionButton.getText().toString());
        activity.actionButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtText)).setText("WWWW");
        ((Spinner) dialog.findViewById(R.id.spinnerFont)).setSelection(1);
        dialog.findViewById(R.id.btnOk).performClick();
        // Picking font 1 must give the overlay's TextView a typeface.
        assertNotNull(((TextView) ((ViewGroup) activity.canvasView).getChildAt(0)).getTypeface());
        assertNotNull(activity.previewBitmap);
        // Once something is added, the action button turns into Play, then Pause after a tap.
        assertEquals("Play", activity.actionButton.getText().toString());
        activity.actionButton.performClick();
        assertEquals("Pause", activity.actionButton.getText().toString());

        int[] box = drag(activity, 100, 150);
        // A top edge below 40 shows the drag moved the text down the frame.
        assertTrue(box[1] > 40);
        int[] white = count(done(activity, "VidWatermark_"), box, 255, 255);
        assertTrue(white[0] > 20);
        // More than 20 white pixels inside the box and none outside it.
        assertEquals(0, white[1]);
    }

    @Test
    public void emojiIsDraggedAndBurntIn() throws Exception {
        TouchDragActivity activity = watermark(R.id.emoji);
        assertEquals("Emoji Watermark", activity.titleView.getText().toString());
        assertEquals("Add Emoji", activity.actionButton.getText().toString());
        activity.actionButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup emojis = (RadioGroup) dialog.findViewById(R.id.radioEmoji);
        emojis.check(emojis.getChildAt(1).getId());
        ((SeekBar) dialog.findViewById(R.id.seekEmojiSize)).setProgress(60);
        dialog.findViewById(R.id.btnOk).performClick();
        // The size seekbar's 60 becomes the overlay's layout width.
        assertEquals(60, ((ViewGroup) activity.canvasView).getChildAt(0).getLayoutParams().width);

        int[] box = drag(activity, 200, 250);
        assertTrue(box[0] > 90);
        int[] red = count(done(activity, "VidEmoji_"), box, 213, 0);
        // Red must cover more than half of the box's area.
        assertTrue(red[0] > (box[2] - box[0]) * (box[3] - box[1]) / 2);
        assertEquals(0, red[1]);
    }
}

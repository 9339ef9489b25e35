package videomedia.videotomp3.trimvideo;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import videomedia.videotomp3.MediaLibrary;

/**
 * The video's preview with a start and an end control; the range the user chooses with them is
 * written to MediaLibrary.startTime, endTime and totalDuration, in seconds.
 */
public class K4LVideoTrimmer extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public static VideoView videoView;
    private SeekBar startBar, endBar;
    private TextView informationText;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        startBar = addBar(context);
        endBar = addBar(context);
        informationText = new TextView(context);
        informationText.setVisibility(GONE);
        addView(informationText);
    }

    private SeekBar addBar(Context context) {
        SeekBar bar = new SeekBar(context);
        bar.setOnSeekBarChangeListener(this);
        addView(bar);
        return bar;
    }

    /** The range can go from 0 to the given seconds; it starts as the whole of it. */
    public void setMaxDuration(float seconds) {
        int max = (int) (seconds * 1000);
        startBar.setMax(max);
        endBar.setMax(max);
        endBar.setProgress(max);
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void setVideoInformationVisibility(boolean visible) {
        informationText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void togglePlayback() {
        if (videoView.isPlaying())
            videoView.pause();
        else
            videoView.start();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // the start stays at or before the end
        if (startBar.getProgress() > endBar.getProgress())
            (bar == startBar ? endBar : startBar).setProgress(progress);
        informationText.setText(MediaLibrary.formatDuration(startBar.getProgress()) + " - "
                + MediaLibrary.formatDuration(endBar.getProgress()));
        // only the user chooses a range; until then the range stays 0 to 0
        if (fromUser) {
            MediaLibrary.startTime = startBar.getProgress() / 1000f;
            MediaLibrary.endTime = endBar.getProgress() / 1000f;
            MediaLibrary.totalDuration = MediaLibrary.endTime - MediaLibrary.startTime;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}

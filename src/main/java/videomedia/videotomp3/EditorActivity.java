/*
 * Shows a chosen video as a thumbnail, then plays it in a VideoView with a play/pause toggle, a
 * seek bar and elapsed and total time labels, and hands the video path on to other screens for
 * editing. onCreate resolves the path either from a shared content URI or from the "videofilename"
 * extra. initViews then reads the video's length through MediaMetadataRetriever into the static
 * duration field and starts copying the ffmpeg binary from assets on a background task. While
 * playing, a Handler reposts ProgressRunnable every 100 ms to keep the seek bar and labels in
 * step. The trim, cut, text and emoji controls each start another activity with a position code
 * and finish this one.
 */
package videomedia.videotomp3;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

import videomedia.videotomp3.util.AssetCopier;

public class EditorActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    ImageButton playButton;
    Uri videoUri;
    String videoPath;
    private VideoView ivPreview;
    private SeekBar seekBar;
    private TextView durationText;
    private TextView timeText;
    private Handler handler = new Handler();
    private MediaLibrary formatter;
    View rootView;
    /**
     * Asset names of the binaries to install. installFfmpeg uses only the first entry, both as the
     * asset to open and as the file name in the app data directory.
     */
    public String[] ffmpegBinaries = new String[]{"ffmpeg"};
    private ImageView trim, cut, text, emoji;
    ImageView tempImage;
    MediaMetadataRetriever retriever;
    /**
     * Video length in seconds, kept static. loadDuration sets it, and initViews scales it to
     * milliseconds for the duration label.
     */
    public static float duration;
    SharedPreferences preferences;

    // progressUpdater is a Runnable that updates the seekbar's progress.
    private Runnable progressUpdater = new ProgressRunnable();

    /**
     * Matched in onRequestPermissionsResult to tell this screen's storage request apart from
     * others.
     */
    int permissionRequestCode = 201;

    /**
     * Counts play button presses: odd means playing, even means paused. So press 1 starts
     * playback, press 2 pauses and press 3 resumes.
     */
    int count = 0;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermissions() {
        String[] permissions = new String[2];
        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissions[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
        // The result arrives in onRequestPermissionsResult under permissionRequestCode.
        ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
    }

    private void initViews() {
        this.ivPreview = (VideoView) findViewById(R.id.ivPreview);
        this.playButton = (ImageButton) findViewById(R.id.btnPlay);
        this.seekBar = (SeekBar) findViewById(R.id.seekBarVideo);
        this.timeText = (TextView) findViewById(R.id.txtTime);
        this.durationText = (TextView) findViewById(R.id.txtDuration);
        this.tempImage = (ImageView) findViewById(R.id.tempImage);
        // Kept for onClick, which loads this URI into the preview only on the first play press.
        this.videoUri = Uri.parse(this.videoPath);
        loadDuration();
        // duration is in seconds, so it is scaled to milliseconds for formatDuration; 125.5 s
        // becomes 125500 ms.
        this.durationText.setText(MediaLibrary.formatDuration((long) (duration * 1000)));
        this.seekBar.setOnSeekBarChangeListener(this);
        this.playButton.setOnClickListener(this);
        this.formatter = new MediaLibrary();
        // Resets the static trim bounds and total duration held in MediaLibrary for this video.
        MediaLibrary.startTime = 0f;
        MediaLibrary.endTime = 0f;
        MediaLibrary.totalDuration = 0f;
        // Copying the binary and running chmod happen off the main thread, and nothing here waits
        // for them to finish.
        new InstallFfmpegTask().execute();
    }

    /**
     * setVideoSource creates a fresh retriever each time, and it is released in finally whether or
     * not parsing succeeds.
     */
    public void loadDuration() {
        try {
            setVideoSource();
            // The extracted string is parsed as milliseconds and divided by 1000, so "125500"
            // gives 125.5 seconds. A null or non-numeric value throws NumberFormatException, and
            // the duration is then 0, not the earlier video's.
            duration = Long.parseLong(this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0f;
        } catch (NumberFormatException e) {
            duration = 0;
        } catch (Resources.NotFoundException e2) {
        } finally {
            try {
                this.retriever.release();
            } catch (IOException e3) {
            }
        }
    }
    public void setVideoSource() {
        try {
            this.retriever = new MediaMetadataRetriever();
            // Any failure here is swallowed, so loadDuration still calls extractMetadata on this
            // retriever, and then releases it.
            this.retriever.setDataSource(getApplicationContext(), Uri.parse(videoPath));
        } catch (IllegalArgumentException e) {
        } catch (NullPointerException e2) {
        } catch (RuntimeException e3) {
        }
    }

    /**
     * Copies the ffmpeg asset into the app data directory only when no file exists there yet, but
     * runs chmod 755 on every call. It waits for chmod to exit before destroying the process. A
     * failed copy is only logged, and chmod still runs.
     */
    public void installFfmpeg() {
        if (!new File("/data/data/videomedia.videotomp3/ffmpeg").exists()) {
            try {
                new AssetCopier(getAssets().open(this.ffmpegBinaries[0]), "/data/data/videomedia.videotomp3/" + this.ffmpegBinaries[0]).copy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            Process process = new ProcessBuilder("/system/bin/chmod", "755", "/data/data/videomedia.videotomp3/ffmpeg").start();
            try {
                process.waitFor();
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            process.destroy();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Static flag that is true while the preview still shows the Glide thumbnail and the VideoView
     * has no URI yet. onCreate sets it and the first play press clears it.
     */
    public static boolean pendingVideoLoad = false;

    class BackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            onBackPressed();
        }
    }

    public void setupBackButton() {
        ((ImageView) findViewById(R.id.imgicon)).setOnClickListener(new BackClickListener());
    }

    /**
     * Returns to the screen recorded in MediaLibrary.openedFromMain by starting it anew, then
     * finishes this one, rather than popping the back stack.
     */
    public void onBackPressed() {
        if (MediaLibrary.openedFromMain) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, GallaryActivity.class);
            startActivity(intent);
            finish();
        }
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * The play button and all four tool controls share this listener, so each branch compares the
     * clicked view.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btnPlay) {
            this.count++;
            // The thumbnail is hidden and the URI is set lazily on the first press; later presses
            // skip this step.
            if (pendingVideoLoad) {
                this.tempImage.setVisibility(View.INVISIBLE);
                this.ivPreview.setVideoURI(this.videoUri);
                pendingVideoLoad = false;
            }
            // The button icon shows what the next press will do: play while paused, pause while
            // playing.
            if (this.count % 2 == 0) {
                this.ivPreview.pause();
                this.playButton.setBackgroundResource(R.drawable.ic_play_circle_filled_black_24dp);
            } else {
                startPlayback();
                this.playButton.setBackgroundResource(R.drawable.ic_pause_circle_filled_black_24dp);
            }
        }
        if (v == this.trim) {
            Intent up = new Intent(this, Mp3Activity.class);
            up.putExtra("videofilename", videoPath);
            // Mp3Activity gets position 0 from trim and 1 from cut, together with the video path.
            up.putExtra("position", 0);
            startActivity(up);
            finish();
        }
        if (v == this.cut) {
            Intent up = new Intent(this, Mp3Activity.class);
            up.putExtra("videofilename", videoPath);
            up.putExtra("position", 1);
            startActivity(up);
            finish();
        }
        // The text and emoji controls open TouchDragActivity with watermark type 11 and 12.
        if (v == this.text || v == this.emoji) {
            Intent up = new Intent(this, TouchDragActivity.class);
            up.putExtra("videofilename", videoPath);
            up.putExtra("position", v == this.text ? 11 : 12);
            startActivity(up);
            finish();
        }
    }

    /**
     * Starts the video and schedules the first progress update 100 ms later. ProgressRunnable then
     * keeps itself going.
     */
    private void startPlayback() {
        this.ivPreview.start();
        scheduleProgressUpdate();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Stops automatic updates while the user drags, so the thumb is not moved under the finger.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.handler.removeCallbacks(this.progressUpdater);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        this.handler.removeCallbacks(this.progressUpdater);
        // Progress is used directly as a millisecond position, since ProgressRunnable sets the
        // bar's maximum to the VideoView duration in ms. Updates resume afterward.
        this.ivPreview.seekTo(this.seekBar.getProgress());
        scheduleProgressUpdate();
    }

    /**
     * Schedules one update 100 ms from now; ProgressRunnable reposts itself after that.
     */
    private void scheduleProgressUpdate() {
        this.handler.postDelayed(this.progressUpdater, 100);
    }

    /**
     * Runs installFfmpeg on a background thread. It takes no parameters and always returns null.
     */
    class InstallFfmpegTask extends AsyncTask<String, String, String> {
        protected String doInBackground(String... strings) {
            installFfmpeg();
            return null;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.rootView = findViewById(R.id.editor_activity);
        // The request is made when either storage permission is missing. The check applies only
        // from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestStoragePermissions();
        }

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // video shared from another app
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            // For a shared item, videoPath comes from the MediaStore DATA column of the content
            // URI. If the query returns no cursor, the URI's own path is used; if the cursor is
            // empty, videoPath stays unset.
            if (b.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = (Uri) intent
                        .getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    String[] filePathColumn = {MediaStore.Video.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri,
                            filePathColumn, null, null, null);
                    if (cursor == null) {
                        this.videoPath = uri.getPath();
                    } else {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            this.videoPath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }

                }
            }
        } else {
            // Otherwise the path comes in the same "videofilename" extra that this screen sends to
            // the editing activities.
            this.videoPath = getIntent().getStringExtra("videofilename");
        }



        // initViews parses videoPath and reads its metadata, so it must run after videoPath is
        // resolved above.
        initViews();
        setupBackButton();
        // Glide shows a center-cropped frame of the video in tempImage, with a placeholder
        // drawable until it loads. It stays visible until the first play press.
        Glide.with(getApplicationContext()).load(videoPath).placeholder(R.drawable.tra).centerCrop().into(tempImage);
        // Set after initViews so the first play press swaps the thumbnail for the video.
        pendingVideoLoad = true;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int dpWidth = (int) (((float) display.getWidth()) / (80.0f * displayMetrics.density));
        if (dpWidth > 6) {
        }

        // Clears the static output name kept in MediaLibrary.
        MediaLibrary.outputName = "";
        // These are kept in fields because onClick matches the clicked view against them by
        // reference.
        trim = (ImageView) this.findViewById(R.id.trim);
        cut = (ImageView) this.findViewById(R.id.cut);
        text = (ImageView) this.findViewById(R.id.text);
        emoji = (ImageView) this.findViewById(R.id.emoji);

        trim.setOnClickListener(this);
        cut.setOnClickListener(this);
        text.setOnClickListener(this);
        emoji.setOnClickListener(this);


    }

    protected void onDestroy() {
        super.onDestroy();
        // The progress updater reposts itself, so it is removed once the screen is gone.
        this.handler.removeCallbacks(this.progressUpdater);
    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this screen's request is handled here. The success message needs two results, with
        // the first one, write access, granted.
        if (requestCode != this.permissionRequestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Snackbar.make(this.rootView, R.string.permision_available, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(this.rootView, R.string.permissions_not_granted, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps the seek bar and time labels in step with the VideoView. Positions and durations are
     * in milliseconds, so the bar's range is the video length in ms.
     */
    class ProgressRunnable implements Runnable {
        public void run() {
            EditorActivity.this.seekBar.setProgress(EditorActivity.this.ivPreview.getCurrentPosition());
            EditorActivity.this.seekBar.setMax(EditorActivity.this.ivPreview.getDuration());
            // Reposts itself every 100 ms until it is removed by removeCallbacks in the seek bar
            // tracking handlers or onDestroy.
            EditorActivity.this.handler.postDelayed(this, 100);
            EditorActivity.this.durationText.setText(MediaLibrary.formatDuration(EditorActivity.this.ivPreview.getDuration()));
            EditorActivity.this.timeText.setText(MediaLibrary.formatDuration(EditorActivity.this.ivPreview.getCurrentPosition()));
        }
    }
}

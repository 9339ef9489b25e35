/*
 * Lets the user pick a range of a video in the trimmer, name the output and convert it in the
 * background. The trimmer writes the range into MediaLibrary. onClick fills in a default name and,
 * when no range was picked, the whole video. ConvertTask then runs the matching VideoProcessor
 * call behind a progress dialog and moves on to MainActivity. Back reopens the editor with the
 * same video.
 */
package videomedia.videotomp3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import videomedia.videotomp3.processing.VideoProcessor;
import videomedia.videotomp3.trimvideo.K4LVideoTrimmer;

/**
 * Turns the sound of a video into VideoToMp3/Audios/<name>.mp3: position 0 (trim) keeps the chosen
 * range, position 1 (cut) keeps all but the range.
 */
public class Mp3Activity extends Activity implements View.OnClickListener {

    String videoPath;
    int position;
    /**
     * Read from EditorActivity's static duration when this activity is constructed, so the editor
     * must set it first; it is in seconds and gives both the trimmer's limit and the default
     * range.
     */
    float maxDuration = EditorActivity.duration;
    EditText nameText;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3);
        videoPath = getIntent().getStringExtra("videofilename");
        // Defaults to 0, the trim, when the extra is missing.
        position = getIntent().getIntExtra("position", 0);
        K4LVideoTrimmer timeLine = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        timeLine.setMaxDuration(maxDuration);
        timeLine.setVideoURI(Uri.parse(videoPath));
        timeLine.setVideoInformationVisibility(true);
        nameText = (EditText) findViewById(R.id.edtName);
        findViewById(R.id.btnConvert).setOnClickListener(this);
        findViewById(R.id.imgicon).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgicon) {
            onBackPressed();
            return;
        }
        MediaLibrary.outputName = nameText.getText().toString().trim();
        // An empty or blank name becomes the current time as hour-minute-second, an underscore,
        // then day-month-year.
        if (MediaLibrary.outputName.isEmpty())
            MediaLibrary.outputName = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
        // Both at zero means no range was chosen, so the whole video is used.
        if (MediaLibrary.startTime == 0.0f && MediaLibrary.endTime == 0.0f) {
            // With maxDuration 12.5, the range becomes 0 to 12.5 with totalDuration 12.5, which
            // extractAudio passes as the -t length.
            MediaLibrary.endTime = maxDuration;
            MediaLibrary.totalDuration = maxDuration;
        }
        new ConvertTask().execute();
    }

    @Override
    public void onBackPressed() {
        // Tells the editor to load the video again when it reopens from here.
        EditorActivity.pendingVideoLoad = true;
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("videofilename", videoPath);
        startActivity(intent);
        finish();
    }

    class ConvertTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Mp3Activity.this);
            progressDialog.setMessage("Creating MP3...");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            File folder = new File(MediaLibrary.storageRoot + "/VideoToMp3/Audios/");
            String output = folder + "/" + MediaLibrary.outputName + ".mp3";
            // VideoProcessor waits for ffmpeg to end, so the output is written or the run has
            // failed by the time this returns; the task gives null either way and no result is
            // checked.
            if (position == 0)
                VideoProcessor.extractAudio(videoPath, output);
            else
                VideoProcessor.cutAudio(videoPath, output);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            startActivity(new Intent(Mp3Activity.this, MainActivity.class));
            // Finishing keeps Back on MainActivity from returning to this screen.
            finish();
        }
    }
}

/*
 * Lists the audio files held in MediaLibrary.audioFiles and plays a tapped file in a small,
 * undimmed dialog with a seek bar, a time label, play/pause, delete and back/volume key handling.
 * The fragment owns a single MediaPlayer that each tap replaces. The dialog's listeners are inner
 * classes that read and write the fragment's shared fields: the player, seek bar, time label, play
 * button, tap counters and display flag. onCreateView must run first because it computes
 * dialogHeight and installs the list listener that opens every dialog. While playback continues,
 * updateSeekBar reposts itself through a Handler once a second to move the seek bar and refresh
 * the time.
 */
package videomedia.videotomp3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import videomedia.videotomp3.util.FileNameHelper;
import videomedia.videotomp3.ui.AudioListAdapter;

public class AudioFragment extends Fragment {

    /**
     * Rebuilt by DeleteClickListener after a deletion so the list shows the rescanned folder.
     */
    AudioListAdapter audioAdapter;

    ListView audioList;
    /**
     * An idle player exists from construction, so the first tap's release() and the isPlaying()
     * checks always have an object to act on.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    TextView timeText;
    ImageButton playButton;
    /**
     * Both hold milliseconds, as returned by MediaPlayer.
     */
    private long currentPosition = 0, duration = 0;
    private String remainingTime;
    /**
     * Flipped by TimeToggleListener and read by the updater on every tick, so a tap takes effect
     * within about a second.
     */
    boolean showRemainingTime;
    int dialogHeight;
    private SeekBar seekBar;
    private final Handler handler = new Handler();
    AudioManager audioManager;
    /**
     * toggleCount counts play/pause taps and counter counts time-label taps, and the parity of
     * each picks the state; counter is never reset, so the time mode carries over to the next
     * dialog.
     */
    int toggleCount = 0, counter = 0;

    // to change progress of seekbar
    private void seekToProgress(View v) {
        // Seeks only while playing, so a touch on a paused player leaves its position unchanged.
        // Progress is in milliseconds because the seek bar's max is set to the duration.
        if (mediaPlayer.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            mediaPlayer.seekTo(sb.getProgress());
        }
    }

    // update seekbar and show time
    public void updateSeekBar() {
        // Sets the bar at once, then while playing posts one runnable for a second later that
        // calls updateSeekBar again first, so the chain repeats each second until playback stops;
        // when not playing it pauses and the chain ends.
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        if (mediaPlayer.isPlaying()) {
            Runnable updater = new Runnable() {
                @Override
                public void run() {
                    updateSeekBar();
                    currentPosition = mediaPlayer.getCurrentPosition();
                    // Position minus duration is negative, e.g. 30000 - 180000 = -150000 ms; any
                    // minus signs in the formatted text are stripped and exactly one is prefixed
                    // below.
                    remainingTime = MediaLibrary.formatDuration(mediaPlayer.getCurrentPosition() - mediaPlayer.getDuration());
                    String remaining = remainingTime.replaceAll("-", "");
                    if (showRemainingTime)
                        timeText.setText("-" + remaining);
                    else
                        timeText.setText(MediaLibrary.formatDuration(currentPosition));
                    // Playback can end between ticks, so the button is switched back to the play
                    // icon here.
                    if (!mediaPlayer.isPlaying())
                        playButton.setBackgroundResource(R.drawable.ic_play_circle_filled_black_24dp);
                }
            };
            handler.postDelayed(updater, 1000);
        } else
            mediaPlayer.pause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tab_audio, container, false);

        audioList = (ListView) rootView.findViewById(R.id.audio_list);

        audioAdapter = new AudioListAdapter(getActivity());

        audioList.setAdapter(audioAdapter);

        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();

        // The dialog is a third of the width in landscape and a fifth of the height in portrait,
        // e.g. 1080x1920 gives 1920 / 5 = 384 px.
        int width = display.getWidth();
        int height = display.getHeight();

        if (width > height)
            dialogHeight = width / 3;
        else
            dialogHeight = height / 5;

        // The width is handed to the listener so every dialog is made 10 px narrower than the
        // screen.
        audioList.setOnItemClickListener(new AudioItemClickListener(width));
        return rootView;
    }

    class AudioItemClickListener implements AdapterView.OnItemClickListener {

        private final int width;

        AudioItemClickListener(int width) {
            this.width = width;
        }

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position,
                                long id) {

            // Fetched on each tap for VolumeKeyListener. Routing the hardware volume keys to the
            // music stream makes them change playback volume rather than the ringer.
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // The tapped position is used directly as an index into MediaLibrary.audioFiles. This
            // replaces the player held by the fragment, which is released; a file that can't be
            // played opens no dialog and keeps the old player.
            MediaPlayer player = MediaPlayer.create(getActivity(), Uri.parse(MediaLibrary.audioFiles.get(position)));
            if (player == null)
                return;
            mediaPlayer.release();
            mediaPlayer = player;
            // Each dialog starts playing, so its first play/pause tap pauses.
            toggleCount = 0;
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_audioplay);
            // Not cancelable, so back presses go only to VolumeKeyListener, which pauses before
            // dismissing.
            dialog.setCancelable(false);
            dialog.show();

            // The layout is set after show() so the size applies to the window that was just
            // created.
            dialog.getWindow().setLayout(width - 10, dialogHeight);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            String fileName = FileNameHelper.extractName(MediaLibrary.audioFiles.get(position), "/", ".");
            TextView audioTitle = (TextView) dialog.findViewById(R.id.txtAudioTitle);
            ImageButton deleteFile = (ImageButton) dialog.findViewById(R.id.btndeleteaudio);
            timeText = (TextView) dialog.findViewById(R.id.txttime);
            playButton = (ImageButton) dialog.findViewById(R.id.btnplay);
            // The title, seek bar and listeners are set up only for a non-null entry.
            if (MediaLibrary.audioFiles.get(position) != null) {
                // Names over 20 characters are cut, e.g. a 26-character name shows its first 20
                // characters followed by "...mp3".
                if (fileName.length() > 20)
                    audioTitle.setText(fileName.substring(0, 20) + "...mp3");
                else
                    audioTitle.setText(fileName);
                seekBar = (SeekBar) dialog.findViewById(R.id.seekBarAudio);
                // Matching the max to the duration in ms lets the progress value go straight to
                // seekTo.
                seekBar.setMax(mediaPlayer.getDuration());
                duration = mediaPlayer.getDuration();
                currentPosition = mediaPlayer.getCurrentPosition();
                // Starting before updateSeekBar matters, because updateSeekBar pauses the player
                // and schedules nothing if it is not playing.
                mediaPlayer.start();
                updateSeekBar();
                playButton.setBackgroundResource(R.drawable.ic_pause_circle_filled_black_24dp);
                seekBar.setOnTouchListener(new SeekTouchListener());
                playButton.setOnClickListener(new PlayPauseListener());
                deleteFile.setOnClickListener(new DeleteClickListener(position, dialog));
                timeText.setOnClickListener(new TimeToggleListener());
                dialog.setOnKeyListener(new VolumeKeyListener(dialog));
            }
        }

        class VolumeKeyListener implements DialogInterface.OnKeyListener {
            private final Dialog dialog;

            VolumeKeyListener(Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back pauses and closes the dialog. Since onKey always returns true, every key is
                // consumed while the dialog is showing.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    dialog.dismiss();
                }
                // A press sends a down and an up event, and only the down changes the volume.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
                return true;
            }

        }

        class TimeToggleListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // counter counts the taps on the time label alone; PlayPauseListener keeps its own.
                counter++;
                // Odd tap counts show the remaining time and even counts show the elapsed time.
                if (counter % 2 != 0) {
                    showRemainingTime = true;
                } else {
                    showRemainingTime = false;
                }
            }
        }

        class DeleteClickListener implements View.OnClickListener {
            private final int position;
            private final Dialog dialog;

            DeleteClickListener(int position, Dialog dialog) {
                this.position = position;
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                // Deletes the file, then empties and rescans the audio folder under storageRoot,
                // so positions now follow the new scan; a new adapter is set so the list redraws,
                // and the dialog closes only in this branch.
                if (MediaLibrary.audioFiles.contains(MediaLibrary.audioFiles.get(position))) {
                    MediaLibrary.deleteFile(new File(MediaLibrary.audioFiles.get(position)));
                    MediaLibrary.audioFiles.clear();
                    MediaLibrary.scanAudioFolder(new File(MediaLibrary.storageRoot + "/VideoToMp3/Audios/"));
                    audioAdapter = new AudioListAdapter(getActivity());
                    audioList.setAdapter(audioAdapter);
                    dialog.dismiss();
                }
            }
        }

        class PlayPauseListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                toggleCount++;
                // toggleCount is 0 when each dialog opens and the file is already playing, so tap
                // 1 pauses, tap 2 resumes and so on.
                if (toggleCount % 2 != 0) {
                    mediaPlayer.pause();
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    playButton.setBackgroundResource(R.drawable.ic_play_circle_filled_black_24dp);
                } else {
                    mediaPlayer.start();
                    // Resuming starts a new update chain, because the old one ended when playback
                    // paused.
                    updateSeekBar();
                    playButton.setBackgroundResource(R.drawable.ic_pause_circle_filled_black_24dp);
                }
            }
        }

        class SeekTouchListener implements View.OnTouchListener {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                seekToProgress(v);
                // Returning false lets the SeekBar handle the touch as well. This listener runs
                // before that handling, so each seek uses the progress left by the previous touch
                // event.
                return false;
            }
        }
    }

}

/*
 * Lists the audio paths in MediaLibrary.audioFiles as rows, each showing a shortened file name, a
 * formatted duration and a size, with a share button and a delete button. getView either inflates
 * a row or reuses a recycled one. It caches the row's child views in an AudioViewHolder kept as
 * the row's tag, and reads durations through one shared MediaMetadataRetriever. The share button
 * calls shareFile, which has the media scanner produce a content Uri before it opens a send
 * chooser. The delete button removes the file, empties the shared list and rescans the audio
 * folder. Because the adapter holds that same list object, notifyDataSetChanged then redraws from
 * whatever the list holds.
 */
package videomedia.videotomp3.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import videomedia.videotomp3.MediaLibrary;
import videomedia.videotomp3.R;
import videomedia.videotomp3.util.FileNameHelper;

public class AudioListAdapter extends BaseAdapter {
    /**
     * Refers to the same list object as MediaLibrary.audioFiles, assigned in the constructor. The
     * delete listener clears and refills that shared list, and getCount and getView read it
     * directly.
     */
    ArrayList<String> audioFiles;
    /**
     * One retriever is reused for every row. Each bind calls setDataSource again, replacing the
     * previous file, before it reads the duration.
     */
    MediaMetadataRetriever retriever;
    private Context context;

    public void shareFile(final String title, String pathName) {
        MediaScannerConnection.scanFile(AudioListAdapter.this.context, new String[]{pathName}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                shareIntent.putExtra(Intent.EXTRA_TITLE, title);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                AudioListAdapter.this.context.startActivity(Intent.createChooser(shareIntent, AudioListAdapter.this.context.getString(R.string.app_name)));

            }
        });
    }

    /**
     * A new instance is set on every bind, so a recycled row's button refers to the position the
     * row currently shows. The share title is fixed to "Audio".
     */
    class ShareClickListener implements View.OnClickListener {
        private final int position;

        ShareClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            AudioListAdapter.this.shareFile("Audio", AudioListAdapter.this.audioFiles.get(this.position));
        }
    }

    /**
     * Holds the position captured at bind time and indexes MediaLibrary.audioFiles with it when
     * clicked.
     */
    class DeleteClickListener implements View.OnClickListener {
        private final int position;

        DeleteClickListener(int position) {
            this.position = position;
        }

        public void onClick(View view) {

            // get throws IndexOutOfBoundsException when the position is no longer in the list. For
            // a position that is in range, the contains test holds, since the element was just
            // read from that list.
            if (MediaLibrary.audioFiles.contains(MediaLibrary.audioFiles.get(this.position))) {
                MediaLibrary.deleteFile(new File(MediaLibrary.audioFiles.get(this.position)));
                // Empties the shared list, then rescans the VideoToMp3/Audios folder under
                // external storage. audioFiles here is the same list object, so
                // notifyDataSetChanged redraws from whatever the rescan leaves in it.
                MediaLibrary.audioFiles.clear();
                MediaLibrary.scanAudioFolder(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoToMp3/Audios/"));
                AudioListAdapter.this.notifyDataSetChanged();
            }
        }
    }

    public AudioListAdapter(Context context) {
        this.retriever = new MediaMetadataRetriever();
        this.context = context;
        this.audioFiles = MediaLibrary.audioFiles;
    }

    public int getCount() {
        return this.audioFiles.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, not the path string.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * With a recycled convertView, control breaks out of setup straight to the tag-based binding.
     * A freshly inflated row gets a new holder and tag, then falls through to that same binding.
     * If the tag-based binding throws, control leaves the fallback block and binds once more with
     * the map-based data source. If holder setup throws a runtime error other than the two caught
     * types, the row is bound inside that catch and returned at once.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        AudioViewHolder audioViewHolder = null;
        View row;
        // Left early when filling the row fails with an unexpected runtime error
        fallback:
        {
            setup:
            {
                int width;
                int height;
                try {
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    width = displayMetrics.widthPixels;
                    height = displayMetrics.heightPixels;
                    // A recycled row already carries its holder tag, so it needs no sizing or view
                    // lookups, only the binding.
                    if (convertView != null) {
                        row = convertView;
                        break setup;
                    }
                    LayoutInflater inflater = LayoutInflater.from(this.context);
                    // Inflated with attachToRoot false because the list view attaches the returned
                    // row itself.
                    row = inflater.inflate(R.layout.list_audio, parent, false);
                } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    // Returns convertView unchanged, which is null when no recycled row was passed
                    // in.
                    return convertView;
                } catch (RuntimeException e) {
                    row = convertView;
                    break fallback;
                }
                audioViewHolder = new AudioViewHolder();
                try {
                    // Each new row spans the full screen width and a fifth of the screen height.
                    // On a 1080x1920 display that is 1080x384 pixels.
                    row.setLayoutParams(new AbsListView.LayoutParams(width, height / 5));
                    row.setPadding(1, 1, 1, 5);
                    audioViewHolder.thumbnail = (ImageView) row.findViewById(R.id.imgIconVideo);
                    audioViewHolder.shareButton = (ImageView) row.findViewById(R.id.imgIconshare);
                    audioViewHolder.deleteButton = (ImageView) row.findViewById(R.id.imgIcondelete);
                    audioViewHolder.titleText = (TextView) row.findViewById(R.id.txtAudioTitle);
                    audioViewHolder.durationText = (TextView) row.findViewById(R.id.textDURATION);
                    audioViewHolder.sizeText = (TextView) row.findViewById(R.id.txtSize);
                    // Keeping the holder as the tag lets later reuses of this row skip the
                    // findViewById lookups.
                    row.setTag(audioViewHolder);
                } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    // the row is still filled from its tag below
                } catch (RuntimeException e) {
                    try {
                        // Binds right here using the map-based setDataSource with an empty header
                        // map, then returns the row, skipping the tag-based binding.
                        this.retriever.setDataSource(String.valueOf(this.audioFiles.get(position)), new HashMap());
                        String duration = this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String title = FileNameHelper.extractName(this.audioFiles.get(position), "/", ".");
                        // Names longer than 22 characters keep their first 19 characters plus
                        // "..". For example, a 30-character name is shown as 21 characters.
                        if (title.length() > 22) {
                            title = title.substring(0, 19) + "..";
                        }
                        audioViewHolder.titleText.setText(title);
                        // When the file has no duration metadata, extractMetadata gives null.
                        // Long.parseLong then throws NumberFormatException, a subclass of
                        // IllegalArgumentException, which the first catch clause below takes.
                        audioViewHolder.durationText.setText(MediaLibrary.formatDuration(Long.parseLong(duration)));
                        // Size in whole KB by integer division. This branch shows "Unknown" for
                        // anything up to 1024 KB, and whole MB above that: 3,500,000 bytes is 3417
                        // KB, shown as "3 MB".
                        int size = (int) (new File(this.audioFiles.get(position)).length() / 1024);
                        if (size <= 1024) {
                            audioViewHolder.sizeText.setText("Unknown");
                        } else {
                            audioViewHolder.sizeText.setText((size / 1024) + " MB");
                        }
                        audioViewHolder.shareButton.setOnClickListener(new ShareClickListener(position));
                        audioViewHolder.deleteButton.setOnClickListener(new DeleteClickListener(position));
                    } catch (IllegalArgumentException | StringIndexOutOfBoundsException e1) {
                        // row is shown as it is
                    } catch (RuntimeException e1) {
                        // Leaves the fallback block for the final map-based binding.
                        break fallback;
                    }
                    return row;
                }
            }
            try {
                // Gets the holder stored when the row was first built, so the existing child views
                // are reused.
                audioViewHolder = (AudioViewHolder) row.getTag();
                // Uses the single-argument setDataSource. If this or any later step throws, the
                // final binding repeats the work with the map form.
                this.retriever.setDataSource(String.valueOf(this.audioFiles.get(position)));
                String duration = this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String title = FileNameHelper.extractName(this.audioFiles.get(position), "/", ".");
                if (title.length() > 22) {
                    title = title.substring(0, 19) + "..";
                }
                audioViewHolder.titleText.setText(title);
                audioViewHolder.durationText.setText(MediaLibrary.formatDuration(Long.parseLong(duration)));
                int size = (int) (new File(this.audioFiles.get(position)).length() / 1024);
                // KB by integer division, then whole MB above 1024 KB. For example, 3,500,000
                // bytes becomes 3417 KB and is shown as "3 MB".
                if (size > 1024) {
                    audioViewHolder.sizeText.setText((size / 1024) + " MB");
                } else if (size <= 0 || size > 1024) {
                    audioViewHolder.sizeText.setText("Unknown");
                } else {
                    audioViewHolder.sizeText.setText(size + " KB");
                }
                audioViewHolder.shareButton.setOnClickListener(new ShareClickListener(position));
                audioViewHolder.deleteButton.setOnClickListener(new DeleteClickListener(position));
                return row;
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                // bound again below, so a recycled row shows nothing of its earlier file
            } catch (RuntimeException e) {
                // retried below with the map-based data source
            }
        }
        // A file whose duration can't be read is listed with an empty duration.
        String duration = "";
        try {
            this.retriever.setDataSource(String.valueOf(this.audioFiles.get(position)), new HashMap());
            duration = MediaLibrary.formatDuration(Long.parseLong(this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (RuntimeException e) {
        }
        // Unlike the duration, the title and size steps here have no try around them, so an
        // exception from them leaves getView.
        String title = FileNameHelper.extractName(this.audioFiles.get(position), "/", ".");
        if (title.length() > 22) {
            title = title.substring(0, 19) + "..";
        }
        audioViewHolder.titleText.setText(title);
        audioViewHolder.durationText.setText(duration);
        // Above 1024 KB the size shows as whole MB, from 1 to 1024 KB as KB, and 0 as "Unknown".
        int size = (int) (new File(this.audioFiles.get(position)).length() / 1024);
        if (size > 1024) {
            audioViewHolder.sizeText.setText((size / 1024) + " MB");
        } else if (size > 0) {
            audioViewHolder.sizeText.setText(size + " KB");
        } else {
            audioViewHolder.sizeText.setText("Unknown");
        }
        // Replacing both listeners on each bind keeps the buttons acting on the position this row
        // now shows.
        audioViewHolder.shareButton.setOnClickListener(new ShareClickListener(position));
        audioViewHolder.deleteButton.setOnClickListener(new DeleteClickListener(position));
        return row;

    }

    /**
     * Child views of one row, looked up once and stored as that row's tag.
     */
    static class AudioViewHolder {
        TextView durationText;
        ImageView thumbnail;
        ImageView deleteButton;
        TextView sizeText;
        TextView titleText;
        ImageView shareButton;
    }
}

/*
 * Lists the video paths in MediaLibrary.videoFiles as rows with a Glide-loaded thumbnail, a
 * shortened file name, a duration and a size, plus share and delete buttons. getView builds or
 * reuses a row, keeps its child views in a VideoViewHolder stored as the tag, and reads durations
 * through one shared MediaMetadataRetriever. Paths containing ".flv" skip the metadata bindings
 * before the final one. shareFile waits for a media scan to obtain a content Uri before sending.
 * Deleting removes the file, empties the shared list and rescans the Videos folder before
 * notifying the list.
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

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import videomedia.videotomp3.MediaLibrary;
import videomedia.videotomp3.R;
import videomedia.videotomp3.util.FileNameHelper;

public class VideoListAdapter extends BaseAdapter {
    /**
     * Refers to the same list object as MediaLibrary.videoFiles, assigned in the constructor, so
     * the delete listener's clear and rescan change what getCount and getView read.
     */
    ArrayList<String> videoFiles;
    /**
     * One retriever is reused for every row. Each bind calls setDataSource again before reading
     * the duration.
     */
    MediaMetadataRetriever retriever;
    private Context context;

    public void shareFile(final String title, String pathName) {
        MediaScannerConnection.scanFile(context, new String[]{pathName}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                shareIntent.putExtra(Intent.EXTRA_TITLE, title);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.app_name)));
            }
        });
    }


    public VideoListAdapter(Context context) {
        this.retriever = new MediaMetadataRetriever();
        this.context = context;
        this.videoFiles = MediaLibrary.videoFiles;
    }

    public int getCount() {
        return this.videoFiles.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView breaks out of setup to the tag read and binding. A new row gets its
     * holder and tag first, then takes the same route. Reading the tag has its own try: the two
     * caught types return the row unbound, and other runtime errors go to the final binding. A
     * ".flv" path, or a tag-based binding that throws, also ends in the final map-based binding.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoViewHolder videoViewHolder = null;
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
                    // A recycled row already carries its holder tag, so only the binding is
                    // needed.
                    if (convertView != null) {
                        row = convertView;
                        break setup;
                    }
                    // Inflated with attachToRoot false because the list view attaches the returned
                    // row itself.
                    row = LayoutInflater.from(this.context).inflate(R.layout.list_videogallary, parent, false);
                } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    // Returns convertView unchanged, which is null when no recycled row was passed
                    // in.
                    return convertView;
                } catch (RuntimeException e) {
                    row = convertView;
                    break fallback;
                }
                videoViewHolder = new VideoViewHolder();
                try {
                    // Each new row is full screen width and a fifth of the screen height. On a
                    // 1080x1920 display that is 1080x384 pixels.
                    row.setLayoutParams(new AbsListView.LayoutParams(width, height / 5));
                    row.setPadding(1, 1, 1, 5);
                    videoViewHolder.thumbnail = (ImageView) row.findViewById(R.id.imgIconVideo);
                    videoViewHolder.shareButton = (ImageView) row.findViewById(R.id.imgIconshare);
                    videoViewHolder.deleteButton = (ImageView) row.findViewById(R.id.imgIcondelete);
                    videoViewHolder.titleText = (TextView) row.findViewById(R.id.txtAudioTitle);
                    videoViewHolder.durationText = (TextView) row.findViewById(R.id.textDURATION);
                    videoViewHolder.sizeText = (TextView) row.findViewById(R.id.txtSize);
                    // Keeping the holder as the tag lets later reuses of this row skip the
                    // findViewById lookups.
                    row.setTag(videoViewHolder);

                } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    // the row is still filled from its tag below
                } catch (RuntimeException e) {
                    try {

                        // This route binds inline and returns. For a path containing ".flv"
                        // nothing here is set, and the row is returned with its views as they
                        // were.
                        if (!this.videoFiles.get(position).contains(".flv")) {
                            this.retriever.setDataSource(String.valueOf(this.videoFiles.get(position)), new HashMap());
                            // With no duration metadata, extractMetadata gives null and
                            // Long.parseLong throws NumberFormatException, which the
                            // IllegalArgumentException clause below catches.
                            String duration = this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String title = FileNameHelper.extractName(this.videoFiles.get(position), "/", ".");
                            // Names longer than 22 characters keep their first 19 characters plus
                            // "..". A 30-character name is shown as 21 characters.
                            if (title.length() > 22) {
                                title = title.substring(0, 19) + "..";
                            }
                            videoViewHolder.titleText.setText(title);
                            videoViewHolder.durationText.setText(MediaLibrary.formatDuration(Long.parseLong(duration)));
                            // Whole KB by integer division. Above 1024 KB it shows whole MB:
                            // 3,500,000 bytes is 3417 KB, shown as "3 MB". From 1 to 1024 KB it
                            // shows KB, otherwise "Unknown".
                            int size = (int) (new File(this.videoFiles.get(position)).length() / 1024);
                            if (size > 1024) {
                                videoViewHolder.sizeText.setText((size / 1024) + " MB");
                            } else if (size > 0) {
                                videoViewHolder.sizeText.setText(size + " KB");
                            } else {
                                videoViewHolder.sizeText.setText("Unknown");
                            }
                            // Glide loads the thumbnail from the file path itself and sets it into
                            // the ImageView asynchronously.
                            Glide.with(context).load(videoFiles.get(position)).into(videoViewHolder.thumbnail);

                            videoViewHolder.shareButton.setOnClickListener(new VideoShareClickListener(position));
                            videoViewHolder.deleteButton.setOnClickListener(new VideoDeleteClickListener(position));
                        }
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
                // Gets the holder stored when the row was first built, so its child views are
                // reused.
                videoViewHolder = (VideoViewHolder) row.getTag();
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                return row;
            } catch (RuntimeException e) {
                break fallback;
            }

            try {
                // contains matches ".flv" anywhere in the path, including a folder name. Such
                // paths pass this block without returning, so control leaves the fallback block
                // for the final binding.
                if (!this.videoFiles.get(position).contains(".flv")) {
                    // Uses the single-argument setDataSource. If any step of this binding throws,
                    // the final binding repeats it with the map form.
                    this.retriever.setDataSource(String.valueOf(this.videoFiles.get(position)));
                    String duration = this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String title = FileNameHelper.extractName(this.videoFiles.get(position), "/", ".");
                    if (title.length() > 22) {
                        title = title.substring(0, 19) + "..";
                    }
                    videoViewHolder.titleText.setText(title);
                    videoViewHolder.durationText.setText(MediaLibrary.formatDuration(Long.parseLong(duration)));
                    int size = (int) (new File(this.videoFiles.get(position)).length() / 1024);
                    if (size > 1024) {
                        videoViewHolder.sizeText.setText((size / 1024) + " MB");
                    } else if (size <= 0 || size > 1024) {
                        videoViewHolder.sizeText.setText("Unknown");
                    } else {
                        videoViewHolder.sizeText.setText(size + " KB");
                    }

                    Glide.with(context).load(videoFiles.get(position)).into(videoViewHolder.thumbnail);
                    // Replacing both listeners on each bind keeps the buttons acting on the
                    // position this row now shows.
                    videoViewHolder.shareButton.setOnClickListener(new VideoShareClickListener(position));
                    videoViewHolder.deleteButton.setOnClickListener(new VideoDeleteClickListener(position));
                    return row;
                }
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                // bound again below, so a recycled row shows nothing of its earlier file
            } catch (RuntimeException e) {
                // bound again below with the map-based data source
            }
        }

        // This binding serves ".flv" paths and rows whose binding above failed. A file whose
        // duration can't be read is listed with an empty duration.
        String duration = "";
        try {
            this.retriever.setDataSource(String.valueOf(this.videoFiles.get(position)), new HashMap());
            duration = MediaLibrary.formatDuration(Long.parseLong(this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (RuntimeException e) {
        }
        // Unlike the duration, the title and size steps have no try around them, so an exception
        // from them leaves getView.
        String title = FileNameHelper.extractName(this.videoFiles.get(position), "/", ".");
        if (title.length() > 22) {
            title = title.substring(0, 19) + "..";
        }
        videoViewHolder.titleText.setText(title);
        videoViewHolder.durationText.setText(duration);
        int size = (int) (new File(this.videoFiles.get(position)).length() / 1024);
        // This binding shows "Unknown" for anything up to 1024 KB, for example a 500 KB clip, and
        // whole MB above that.
        if (size <= 1024) {
            videoViewHolder.sizeText.setText("Unknown");
        } else {
            videoViewHolder.sizeText.setText((size / 1024) + " MB");
        }
        // The thumbnail, title, duration, size and listeners are all set here, including for
        // ".flv" paths.
        Glide.with(context).load(videoFiles.get(position)).into(videoViewHolder.thumbnail);
        videoViewHolder.shareButton.setOnClickListener(new VideoShareClickListener(position));
        videoViewHolder.deleteButton.setOnClickListener(new VideoDeleteClickListener(position));
        return row;
    }

    /**
     * Child views of one row, looked up once and stored as that row's tag.
     */
    static class VideoViewHolder {
        TextView durationText;
        ImageView thumbnail;
        ImageView deleteButton;
        TextView sizeText;
        TextView titleText;
        ImageView shareButton;
    }
    /**
     * A new instance is set on every bind with that row's position. It shares with the fixed title
     * "Video".
     */
    class VideoShareClickListener implements View.OnClickListener {
        private final int position;
 VideoShareClickListener(int position) {
            this.position = position;
        }
        public void onClick(View v) {
            VideoListAdapter.this.shareFile("Video", VideoListAdapter.this.videoFiles.get(this.position));
        }
    }

    /**
     * Holds the position captured at bind time and indexes MediaLibrary.videoFiles with it when
     * clicked.
     */
    class VideoDeleteClickListener implements View.OnClickListener {
        private final int position;

        VideoDeleteClickListener(int position) {
            this.position = position;
        }

        public void onClick(View view) {

            // get throws IndexOutOfBoundsException when the position is no longer in the list. For
            // a position that is in range, contains holds, since the element came from that list.
            if (MediaLibrary.videoFiles.contains(MediaLibrary.videoFiles.get(this.position))) {
                MediaLibrary.deleteFile(new File(MediaLibrary.videoFiles.get(this.position)));
                // Empties the shared list, then rescans the VideoToMp3/Videos folder under
                // external storage. videoFiles here is the same list object, so
                // notifyDataSetChanged redraws from whatever the rescan leaves.
                MediaLibrary.videoFiles.clear();
                MediaLibrary.scanVideoFolder(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoToMp3/Videos/"));
                VideoListAdapter.this.notifyDataSetChanged();
            }
        }
    }


}

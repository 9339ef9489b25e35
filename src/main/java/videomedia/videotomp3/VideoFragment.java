/*
 * Shows the videos that MainActivity's scan put in MediaLibrary.videoFiles as a list. A tap marks
 * the video as coming from this tab and starts EditorActivity with the tapped file's path.
 */
package videomedia.videotomp3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import videomedia.videotomp3.ui.VideoListAdapter;

/**
 * The Video tab: the videos in MediaLibrary.videoFiles; a tap opens one in the editor.
 */
public class VideoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_video, container, false);
        ListView videoList = (ListView) rootView.findViewById(R.id.video_list);
        videoList.setAdapter(new VideoListAdapter(getActivity()));
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the editor starts so that screen can tell the video came from this
                // tab; the gallery button sets it to false.
                MediaLibrary.openedFromMain = true;
                Intent intent = new Intent(getActivity(), EditorActivity.class);
                // The tapped position indexes videoFiles directly, so the list must show the
                // videos in that same order.
                intent.putExtra("videofilename", MediaLibrary.videoFiles.get(position));
                startActivity(intent);
            }
        });
        return rootView;
    }
}

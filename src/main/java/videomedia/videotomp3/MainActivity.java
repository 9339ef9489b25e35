/*
 * Makes the two output folders, rebuilds MediaLibrary's audio and video lists from them, and then
 * sets up the tab pager and the button that opens the gallery.
 */
package videomedia.videotomp3;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;

import videomedia.videotomp3.ui.MainPagerAdapter;

/**
 * The Video and Audio tabs of the files made by the app, and the way into the gallery.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        File audios = new File(MediaLibrary.storageRoot + "/VideoToMp3/Audios/");
        File videos = new File(MediaLibrary.storageRoot + "/VideoToMp3/Videos/");
        // mkdirs also makes missing parents and does nothing for folders that already exist.
        audios.mkdirs();
        videos.mkdirs();
        // The lists are static and the scans only add to them, so clearing them first keeps a
        // second onCreate from listing every file twice.
        MediaLibrary.audioFiles.clear();
        MediaLibrary.videoFiles.clear();
        MediaLibrary.scanAudioFolder(audios);
        MediaLibrary.scanVideoFolder(videos);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the video as chosen from the gallery; VideoFragment sets this flag to true
                // for videos picked from its tab.
                MediaLibrary.openedFromMain = false;
                startActivity(new Intent(MainActivity.this, GallaryActivity.class));
            }
        });
    }
}

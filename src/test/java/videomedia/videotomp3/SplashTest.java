/*
 * Covers Splash's two pager pages, its permission handling, the store links, the ad view, the
 * more-apps grid fed by the backend, and the Exit activity. setUp builds Splash and drains the
 * activity start it makes at once, so each test begins with an empty queue of started activities.
 * tapped turns a click into either the data URI of the activity it started or the latest toast.
 * That lets one assertion cover the success path and the failure path alike.
 */
package videomedia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Splash with the Home and More-apps pages, and the Exit screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Order matters: the request is compared against this array, and the results arrays in the
     * test are indexed by it.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    Splash splash;

    @Before
    public void setUp() throws Exception {
        Host.start();
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        Host.idle();
        Host.next(); // the permission request of the Home page
    }

    /** The address that a tap opens, or else the toast it shows. */
    String tapped(int id) {
        splash.findViewById(id).performClick();
        android.content.Intent opened = Host.next();
        // A click that starts nothing reports the latest toast in place of an address.
        return opened == null ? ShadowToast.getTextOfLatestToast() : opened.getDataString();
    }

    @Test
    public void startShowsHomeThenMoreAppsAndBackOpensExit() {
        assertEquals(View.VISIBLE, splash.findViewById(R.id.adviewer).getVisibility());
        // Page 0 is Home; page 1 shows the three apps that the backend serves.
        assertEquals(List.of("Preview", "Rate", "More"), Host.texts(StartApp.page(splash)));
        splash.viewPager.setCurrentItem(1);
        assertEquals(List.of("Photo Frames", "Music Cutter", "Slide Show"), Host.texts(StartApp.page(splash)));
        splash.onBackPressed();
        // containsAll is used because the decor view also holds other texts.
        assertTrue(Host.texts(Host.open(Exit.class).getWindow().getDecorView()).containsAll(List.of("Exit", "Cancel")));
    }

    @Test
    public void noAdOffline() {
        Host.offline();
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Offline, the ad view is GONE, taking no space, rather than merely invisible.
        assertEquals(View.GONE, splash.findViewById(R.id.adviewer).getVisibility());
    }

    @Test
    public void homeAsksPermissionsAndPreviewNeedsThem() throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(List.of(PERMISSIONS), List.of(request.requestedPermissions));
        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED; with both storage permissions granted,
        // the toast reads "Permission Granted" even though camera and audio are denied.
        splash.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, 0, -1, -1});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        // Rebuilds Splash so a fresh permission request can get a different answer.
        setUp();
        request = shadowOf(splash).getLastRequestedPermission();
        // Denying only the read-storage permission is enough for "Permission Denied".
        splash.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, -1, 0, 0});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());

        // Preview refuses until the permissions are granted, then starts MainActivity.
        assertEquals("Set Permssion First !", tapped(R.id.img_preview));
        shadowOf(Host.app()).grantPermissions(PERMISSIONS);
        splash.findViewById(R.id.img_preview).performClick();
        assertEquals(MainActivity.class.getName(), Host.next().getComponent().getClassName());
    }

    @Test
    public void rateAndMoreOpenTheStore() {
        assertEquals("market://details?id=videomedia.videotomp3", tapped(R.id.img_rate));
        assertEquals("market://search?q=pub:Video+Media", tapped(R.id.img_more));
        // With checkActivities on, starting an activity that nothing resolves fails, which drives
        // rate into its fallback toast.
        shadowOf(Host.app()).checkActivities(true);
        assertEquals(" unable to find market app", tapped(R.id.img_rate));
        Host.offline();
        // Offline, the connectivity message wins over the store attempt for both buttons.
        assertEquals("No Internet Conection Available", tapped(R.id.img_rate));
        assertEquals("No Internet Conection Available", tapped(R.id.img_more));
    }

    @Test
    public void moreAppsAreFetchedShownSavedAndOpened() {
        GridView grid = (GridView) splash.viewPager.findViewById(R.id.gridView1);
        // The three apps come from the backend started in Host.start.
        assertEquals(3, grid.getAdapter().getCount());
        // A null view is enough for the item click; position 2 opens that app's store page.
        grid.performItemClick(null, 2, 2);
        assertEquals("market://details?id=example.slideshow", Host.next().getDataString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).contains(AppListFragment.gridBackPrefKey));
        // The fetched list is kept in preferences under gridBackPrefKey in the order shown, so
        // entry 1 is "Music Cutter".
        assertEquals("Music Cutter", AppListFragment.loadSavedApps(splash, AppListFragment.gridBackPrefKey).get(1).getName());
    }

    @Test
    public void exitShowsTheAppsOnlineAndSavedOffline() {
        Exit exit = Robolectric.buildActivity(Exit.class).setup().get();
        exit.grid.performItemClick(null, 0, 0);
        // Online, the first tile opens the in-memory backApps entry's path.
        assertEquals(AppListFragment.backApps.get(0).getPath(), Host.next().getDataString());
        exit.exitButton.performClick();
        assertTrue(exit.isFinishing());

        // Emptying the in-memory list makes Exit fall back to the apps saved in preferences.
        AppListFragment.backApps.clear();
        exit = Robolectric.buildActivity(Exit.class).setup().get();
        exit.grid.performItemClick(null, 0, 0);
        assertEquals(AppListFragment.loadSavedApps(exit, AppListFragment.gridBackPrefKey).get(0).getPath(), Host.next().getDataString());
        Host.offline();
        exit = Robolectric.buildActivity(Exit.class).setup().get();
        // Offline, the saved apps still fill the grid, but a tile tap starts nothing.
        assertEquals(3, exit.grid.getAdapter().getCount());
        exit.grid.performItemClick(null, 0, 0);
        assertNull(Host.next());
        exit.cancelButton.performClick();
        assertTrue(exit.isFinishing());
        // Cancel finishes Exit and broadcasts ACTION_CLOSE.
        assertEquals("ACTION_CLOSE", shadowOf(Host.app()).getBroadcastIntents().get(0).getAction());
        exit = Robolectric.buildActivity(Exit.class).setup().get();
        exit.backButton.performClick();
        assertTrue(exit.isFinishing());
        // Back also finishes Exit and adds a second broadcast.
        assertEquals(2, shadowOf(Host.app()).getBroadcastIntents().size());
    }
}

package videomedia.videotomp3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here, with the backend stand-in from stubs/: Splash
 * with the Home page, the pager turned to the More-apps page, then Back to the Exit screen. Each
 * screen is written to target/ as a PNG and its texts are printed. The README has the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.start();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Host.idle();
        show(splash, page(splash), "splash-home");
        splash.viewPager.setCurrentItem(1);
        Host.idle();
        show(splash, page(splash), "splash-more-apps");
        splash.onBackPressed();
        Exit exit = Host.open(Exit.class);
        show(exit, exit.getWindow().getDecorView(), "exit");
    }

    /** The page that Splash's pager shows. */
    static View page(Splash splash) {
        return splash.getSupportFragmentManager().getFragments().get(splash.viewPager.getCurrentItem()).getView();
    }

    /** Writes the activity's screen to target/name.png and prints the texts of the part shown. */
    static void show(Activity activity, View shown, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println(name + ".png: " + Host.texts(shown));
    }
}

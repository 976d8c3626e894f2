/*
 * Opens the app as a launcher would: resolves the package's launch intent, builds that activity
 * through setup and makes it visible, runs pending main-looper work, prints every text under its
 * window, and draws the window into target/start.png.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.wellabex.afg.rose_pay.AppTestCase;

import org.junit.runner.RunWith;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start command's host: opens the manifest's launcher activity, prints its texts, saves a PNG. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(AppTestCase.Runner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + type.getSimpleName() + " ===\n" + AppTestCase.texts(root));
        // createBitmap throws for a zero width or height, so the decor view must already be laid
        // out; PNG is lossless, so the quality 100 has no effect.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}

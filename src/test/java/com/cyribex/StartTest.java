/*
 * Launches the app through the package manager's launch intent, so the test follows whichever
 * activity the manifest marks as launcher rather than a fixed class. It checks that the first
 * bird's title is shown, that the menu list holds ten entries and that the connection view is
 * visible. It then draws the decor view into a bitmap under target/.
 */
package com.cyribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyribex.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as a launcher does, from the manifest's MAIN/LAUNCHER intent, and saves a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsHomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher component is known only as a class name, so it is loaded by reflection and
        // narrowed to Activity for Robolectric.
        Class<? extends Activity> home =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(home, launch).setup().get();

        assertEquals(Constant.rawTitle[0], ((TextView) activity.findViewById(R.id.title2)).getText().toString());
        RecyclerView menu = activity.findViewById(R.id.list_menu);
        assertEquals(10, menu.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.koneksi).getVisibility());

        View screen = activity.getWindow().getDecorView();
        // Native graphics mode, set on the class, lets draw() produce real pixels. The bitmap
        // takes the size of the laid-out decor view.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Home screen saved to " + png.getAbsolutePath());
    }
}

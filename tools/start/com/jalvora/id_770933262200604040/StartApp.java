package com.jalvora.id_770933262200604040;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host here. It starts the backend stand-in on this machine,
 * launches ApplicationSpottr and MainActivity (with the app link given as -Dlink, if any), lets the
 * main looper settle, prints the screen's visible texts and writes a PNG of the screen (-Dpng).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The data folder is resolved against the working directory, so the run must start from
        // the project root.
        BackendStandIn backend = new BackendStandIn(new File("stubs/backend/data"));
        backend.start(8765);
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // An empty link, the default, keeps the plain ACTION_MAIN launch; any other value
            // becomes an ACTION_VIEW intent on the parsed URI.
            String link = System.getProperty("link", "");
            if (!link.isEmpty()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            }
            Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // Thirty rounds of 100 ms sleep plus idle give background work about three seconds to
            // post results to the main looper. Idle only runs what is already queued.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // Measure and layout are forced to exactly 480 by 800 so the view tree matches the
            // bitmap it is drawn into.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("png", "target/screen.png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        } finally {
            backend.shutdown();
        }
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree, since its children are not shown
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts print depth-first in child order, and empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Renders the three label drawables for one text and alignment taken from system properties, and
 * saves each non-null result as a PNG so it can be inspected by eye. The test method gathers the
 * inputs and makes sure the output folder exists. It then hands each drawable to a helper that
 * reports a null result instead of writing a file.
 */
package com.zalrovio.quicktabs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the library as an app would, with Robolectric as the Android host:
 * mvn -q test -Dtest=DrawableUtilsExample -Dtext=ORDER-0042 -Dalign=center
 * writes label318.png, print1.png and line.png under target/example/.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawableUtilsExample {

    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // An unset text falls back to the empty string, for which generate318Qr returns null per
        // the tests, so label318.png is then skipped with a message.
        String text = System.getProperty("text", "");
        String align = System.getProperty("align", "left");
        File dir = new File("target/example");
        // Must run before any write, since FileOutputStream fails when the parent folder does not
        // exist.
        dir.mkdirs();
        write(dir, "label318.png", "generate318Qr", DrawableUtils.generate318Qr(ctx, text));
        write(dir, "print1.png", "generatePrint1Qr", DrawableUtils.generatePrint1Qr(ctx, text));
        write(dir, "line.png", "printLine", DrawableUtils.printLine(ctx, text, align));
    }

    /**
     * Expects every non-null drawable to be a BitmapDrawable; any other kind would throw
     * ClassCastException at the cast below.
     */
    private static void write(File dir, String name, String call, Drawable d) throws Exception {
        if (d == null) {
            System.out.println(call + " returned null");
            return;
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((BitmapDrawable) d).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getPath());
    }
}

/*
 * Checks the QR and label rendering helpers under Robolectric by reading the produced bitmaps
 * back. The checks cover exact sizes, colours sampled at chosen pixels, the columns that hold dark
 * ink, and ZXing decoding of the QR content. Two helpers turn a bitmap into decoded text or into
 * ink bounds, and each drawable returned is unwrapped through a BitmapDrawable cast. The tests
 * share only the application context.
 */
package com.zalrovio.quicktabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Copies all pixels row by row, with the stride equal to the width, into an ARGB array for
     * ZXing. HybridBinarizer thresholds locally, so the code still reads on a grey canvas or
     * watermark background. If no code is found the reader throws, which fails the test.
     */
    private static String decode(Bitmap b) throws Exception {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static Bitmap bitmapOf(Drawable d) {
        return ((BitmapDrawable) d).getBitmap();
    }

    @Test
    public void encodeAsQRCodeMakesTheSizeAskedAndDecodesBack() throws Exception {
        // Unequal width and height check that each requested dimension is kept separately rather
        // than forced square.
        Bitmap b = DrawableUtils.encodeAsQRCode("hello 123", 120, 90);
        assertEquals(120, b.getWidth());
        assertEquals(90, b.getHeight());
        assertEquals("hello 123", decode(b));
    }

    @Test
    public void drawQRCodeDrawsItsWhiteBackgroundAtTheOffsetAndTheCode() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.GRAY);
        // By the spans checked below, the arguments act as a 100 by 100 code with margins of 10
        // horizontally and 5 vertically, drawn at left 20, top 30.
        DrawableUtils.drawQRCode(c, "on canvas", 100, 100, 10, 5, 20, 30);
        // White spans x 20..139 (100 + 2 * 10) and y 30..139 (100 + 2 * 5).
        assertEquals(Color.WHITE, b.getPixel(20, 30));
        assertEquals(Color.WHITE, b.getPixel(139, 139));
        // Pixels just outside each white edge keep the grey fill: x 19 on the left, x 140 on the
        // right and y 140 below. This bounds the white box to exactly 120 by 110.
        assertEquals(Color.GRAY, b.getPixel(19, 35));
        assertEquals(Color.GRAY, b.getPixel(140, 35));
        assertEquals(Color.GRAY, b.getPixel(25, 140));
        assertEquals("on canvas", decode(b));
    }

    @Test
    public void resizeDrawableScalesBitmapAndSizedDrawables() {
        Bitmap small = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        // A 10x20 bitmap becomes 40x30, so each axis scales independently and the aspect ratio is
        // not kept.
        Drawable fromBitmap = DrawableUtils.resizeDrawable(ctx, new BitmapDrawable(ctx.getResources(), small), 40, 30);
        assertEquals(40, bitmapOf(fromBitmap).getWidth());
        assertEquals(30, bitmapOf(fromBitmap).getHeight());

        // A ShapeDrawable has no bitmap of its own, yet the result is still a BitmapDrawable of
        // the requested 50x60 rather than its intrinsic 7x9.
        ShapeDrawable shape = new ShapeDrawable();
        shape.setIntrinsicWidth(7);
        shape.setIntrinsicHeight(9);
        Drawable fromShape = DrawableUtils.resizeDrawable(ctx, shape, 50, 60);
        assertEquals(50, bitmapOf(fromShape).getWidth());
        assertEquals(60, bitmapOf(fromShape).getHeight());
    }

    @Test
    public void generate318QrDrawsTheCodeOnTheWatermark() throws Exception {
        Bitmap b = bitmapOf(DrawableUtils.generate318Qr(ctx, "LABEL-318-0042"));
        assertEquals(370, b.getWidth());
        assertEquals(165, b.getHeight());
        // The watermark's top-left colour must show at (50, 80) and must differ from white, so the
        // check proves the watermark, not a blank fill, is visible there.
        int watermark = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.watermark318).getPixel(0, 0);
        assertEquals(watermark, b.getPixel(50, 80));
        assertNotEquals(Color.WHITE, watermark);
        // This pixel lies on white drawn for the code, which shows the code is painted over the
        // watermark.
        assertEquals(Color.WHITE, b.getPixel(112, 80));
        assertEquals("LABEL-318-0042", decode(b));

        // Empty text yields no drawable at all rather than a blank label.
        assertNull(DrawableUtils.generate318Qr(ctx, ""));
    }

    @Test
    public void generatePrint1QrDrawsTheCodeOnWhite() throws Exception {
        Bitmap b = bitmapOf(DrawableUtils.generatePrint1Qr(ctx, "PRINT-1"));
        assertEquals(370, b.getWidth());
        assertEquals(150, b.getHeight());
        // Opposite corners of the 370x150 label stay white, showing a white background around the
        // code.
        assertEquals(Color.WHITE, b.getPixel(5, 5));
        assertEquals(Color.WHITE, b.getPixel(365, 145));
        assertEquals("PRINT-1", decode(b));
    }

    /** The first and last columns that hold dark pixels. */
    private static int[] ink(Bitmap b) {
        // Scans columns left to right and stops at the first pixel with red below 128, which is
        // dark enough for black text on white. It then breaks to the next column, so first is the
        // leftmost inked column, last the rightmost, and both stay -1 if nothing is dark.
        int first = -1, last = -1;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (Color.red(b.getPixel(x, y)) < 128) {
                    if (first < 0) first = x;
                    last = x;
                    break;
                }
            }
        }
        return new int[] {first, last};
    }

    @Test
    public void printLineAlignsTheTextOnAWhiteLine() {
        Bitmap left = bitmapOf(DrawableUtils.printLine(ctx, "ORDER 42", "left"));
        assertEquals(400, left.getWidth());
        assertEquals(30, left.getHeight());
        assertEquals(Color.WHITE, left.getPixel(399, 0));
        int[] l = ink(left);
        // Allows up to 4 pixels before the first glyph's ink on a left-aligned line.
        assertTrue("left ink starts at " + l[0], l[0] >= 0 && l[0] <= 4);

        int[] c = ink(bitmapOf(DrawableUtils.printLine(ctx, "ORDER 42", "CENTER")));
        // Centring is judged by the midpoint of the ink span, which must be within 3 pixels of 200
        // on the 400-wide line. The uppercase CENTER shows alignment matching ignores case.
        assertTrue("center ink at " + c[0] + ".." + c[1], Math.abs((c[0] + c[1]) / 2 - 200) <= 3);

        int[] r = ink(bitmapOf(DrawableUtils.printLine(ctx, "ORDER 42", "right")));
        // Right-aligned ink must end within the last five columns, 395 to 399.
        assertTrue("right ink ends at " + r[1], r[1] >= 395);

        // An unrecognised value such as justify, and null, both give exactly the left layout,
        // compared by ink columns.
        assertArrayEquals(l, ink(bitmapOf(DrawableUtils.printLine(ctx, "ORDER 42", "justify"))));
        assertArrayEquals(l, ink(bitmapOf(DrawableUtils.printLine(ctx, "ORDER 42", null))));
    }
}

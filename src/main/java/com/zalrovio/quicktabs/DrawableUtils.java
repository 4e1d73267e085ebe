/*
 * Builds bitmap-backed drawables for printing: scaled images, QR codes drawn over a watermark or a
 * blank white canvas, and single lines of text. encodeAsQRCode and drawQRCode both ask the ZXing
 * MultiFormatWriter for a BitMatrix at exactly the requested size. The first copies that matrix
 * pixel by pixel into a new bitmap, and the second paints each set cell as a 1x1 black rectangle
 * on the caller's canvas. The generate and print methods create a canvas, paint it, wrap the
 * bitmap in a BitmapDrawable, and return null after printing the stack trace if anything throws.
 * The settings classes hold the default geometry, and callers can pass their own instance instead.
 */
package com.zalrovio.quicktabs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

public class DrawableUtils {

    /**
     * The drawable is first rendered to a bitmap, then scaled with filtering enabled to the exact
     * target size, ignoring its aspect ratio.
     */
    public static Drawable resizeDrawable(Context ctx, Drawable d, int img_width, int img_height) {
        Bitmap bitmap = Bitmap.createScaledBitmap(
                drawableToBitmap(d), img_width, img_height, true);
        return new BitmapDrawable(ctx.getResources(), bitmap);
    }


    /**
     * A BitmapDrawable yields its own bitmap, so drawing onto the result also changes that
     * drawable's image.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // width and height are the intrinsic size of the drawable
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // createBitmap rejects sizes that are not positive, so a drawable reporting no intrinsic
        // size (-1) throws here.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A Drawable's bounds start empty, so without this step draw() would paint nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static Bitmap encodeAsQRCode(String encodingString, int img_width, int img_height) throws Exception {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // Because the matrix is requested at img_width x img_height, each cell maps to one output
        // pixel. ZXing scales the modules and the quiet zone to fill that size.
        BitMatrix bm = multiFormatWriter.encode(encodingString, BarcodeFormat.QR_CODE, img_width, img_height);
        Bitmap imageBitmap = Bitmap.createBitmap(img_width, img_height, Bitmap.Config.ARGB_8888);

        for (int i = 0; i < img_width; i++) {//width
            for (int j = 0; j < img_height; j++) {//height
                // Every pixel is set either black or white, so the resulting bitmap has no
                // transparent areas.
                imageBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
            }
        }

        return imageBitmap;
    }

    //bgXLength, bgYLength white margin around the qr code, horizontally and vertically
    //offsetX, offsetY coordinates of top left corner of the white background
    public static void drawQRCode(Canvas c, String encodingString, int img_width, int img_height, int bgXLength, int bgYLength, int offsetX, int offsetY) throws Exception {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        Paint QRPaint = new Paint();
        QRPaint.setColor(Color.BLACK);
        // The white box spans the QR area plus bgXLength/bgYLength on each side. With the print
        // defaults, x runs 110 to 110+230-60=280 and y runs -90 to 240. A negative margin narrows
        // the box, and parts that fall outside the canvas are clipped.
        c.drawRect(offsetX, offsetY, offsetX + img_width + bgXLength * 2, offsetY + img_height + bgYLength * 2, paint);

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bm = multiFormatWriter.encode(encodingString, BarcodeFormat.QR_CODE, img_width, img_height);
        for (int i = 0; i < img_width; i++) {
            for (int j = 0; j < img_height; j++) {
                if (bm.get(i, j)) {
                    // Each cell is shifted by offset plus margin, so with the defaults the code
                    // starts at (80, -85). Cells outside the 370x150 bitmap are clipped.
                    c.drawRect(i + offsetX + bgXLength, j + offsetY + bgYLength, i + offsetX + bgXLength + 1, j + offsetY + bgYLength + 1, QRPaint);
                }
            }
        }
    }

    public static Drawable generate318Qr(Context ctx, String encodingString) {
        int wmarkWidth = 370;
        int wmarkHeight = 165;
        try {
            // The watermark is loaded at low density, then resized to 370x165.
            Drawable lowDensityWmarkDrawable = ctx.getApplicationContext().getResources().getDrawableForDensity(R.drawable.watermark318,
                    DisplayMetrics.DENSITY_LOW,
                    ctx.getTheme());
            Drawable wmarkDrawable = DrawableUtils.resizeDrawable(ctx, lowDensityWmarkDrawable, wmarkWidth, wmarkHeight);

            // The BitmapDrawable from resizeDrawable yields its own bitmap, so the canvas below
            // paints directly into wmark.
            Bitmap wmark = DrawableUtils.drawableToBitmap(wmarkDrawable);

            Canvas combinedCanvas = new Canvas(wmark);
            combinedCanvas.drawBitmap(wmark, 0, 0, null);

            int qrWidth = 230;
            int qrHeight = 320;
            int bgXLengthSettings = -30;
            int bgYLengthSettings = 5;
            int offsetXSettings = 110;
            int offsetYSettings = -90;

            drawQRCode(combinedCanvas, encodingString, qrWidth, qrHeight, bgXLengthSettings, bgYLengthSettings, offsetXSettings, offsetYSettings);

            // The returned drawable wraps the same wmark bitmap, which now holds the QR code drawn
            // on top of it.
            return new BitmapDrawable(ctx.getResources(), wmark);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Drawable generatePrint1Qr(Context ctx, String encodingString) {
        return generatePrint1Qr(ctx, encodingString, new GeneratePrint1QrSettings());
    }

    public static Drawable generatePrint1Qr(Context ctx, String encodingString, GeneratePrint1QrSettings settings) {
        try {
            // A new bitmap starts transparent, so it is filled white before the QR code is drawn.
            Bitmap bitmap = Bitmap.createBitmap(settings.wmarkWidth, settings.wmarkHeight, Bitmap.Config.ARGB_8888);
            Canvas combinedCanvas = new Canvas(bitmap);

            Paint resBgPaint = new Paint();
            resBgPaint.setColor(Color.WHITE);

            combinedCanvas.drawRect(0, 0, settings.wmarkWidth, settings.wmarkHeight, resBgPaint);

            drawQRCode(combinedCanvas, encodingString, settings.qrWidth, settings.qrHeight, settings.bgXLength, settings.bgYLength, settings.offsetX, settings.offsetY);

            return new BitmapDrawable(ctx.getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }


    public static Drawable printLine(Context ctx, String text, String align) {
        return printLine(ctx, text, align, new PrintLineSettings());
    }

    public static Drawable printLine(Context ctx, String text, String align, PrintLineSettings settings) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(settings.lineWidth, settings.lineHeight, Bitmap.Config.ARGB_8888);
            Canvas combinedCanvas = new Canvas(bitmap);

            Paint resBgPaint = new Paint();
            resBgPaint.setColor(Color.WHITE);

            combinedCanvas.drawRect(0, 0, settings.lineWidth, settings.lineHeight, resBgPaint);

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(settings.textSize);
            // The font is loaded from assets on every call. If the asset is missing this throws,
            // and the method returns null.
            Typeface myTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/UbuntuMono-Bold.ttf");
            paint.setTypeface(myTypeface);

            // align is matched case-insensitively. With the defaults the x anchor is 0 for left,
            // 200 for center and 400 for right. A null or unknown align is drawn left-aligned.
            if ("left".equalsIgnoreCase(align)) {
                paint.setTextAlign(Paint.Align.LEFT);
                // drawTextYStart is the text baseline, so with the defaults 10 pixels are left
                // below it for descenders.
                combinedCanvas.drawText(text, 0, settings.drawTextYStart, paint);
            } else if ("center".equalsIgnoreCase(align)) {
                paint.setTextAlign(Paint.Align.CENTER);
                combinedCanvas.drawText(text, settings.lineWidth / 2, settings.drawTextYStart, paint);
            } else if ("right".equalsIgnoreCase(align)) {
                paint.setTextAlign(Paint.Align.RIGHT);
                combinedCanvas.drawText(text, settings.lineWidth, settings.drawTextYStart, paint);
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                combinedCanvas.drawText(text, 0, settings.drawTextYStart, paint);
            }

            return new BitmapDrawable(ctx.getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }


    /**
     * Defaults used by the one-argument overload. The fields are package-private, so code in this
     * package can adjust a copy before passing it in.
     */
    public static class GeneratePrint1QrSettings {
        int wmarkWidth = 370;
        int wmarkHeight = 150;
        int qrWidth = 230;
        int qrHeight = 320;
        int bgXLength = -30;
        int bgYLength = 5;
        int offsetX = 110;
        int offsetY = -90;
    }

    public static class PrintLineSettings {
        float textSize = 26f;
        int lineWidth = 400;
        int lineHeight = 30;
        int drawTextYStart = 20;
    }
}

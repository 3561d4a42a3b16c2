/*
 * Tints a drawable resource into a new bitmap, and converts dp to pixels for the device's density.
 */
package io.aida.plato.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** The drawable's shape painted in one colour. */
    public static Bitmap getTintedBitmap(Context context, int drawableId, int color) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableId);
        // ARGB_8888 keeps an alpha channel, which the tint uses as its mask.
        Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps the source's alpha and replaces its colour, so transparent pixels stay
        // transparent and opaque ones take the tint. The source bitmap stays unchanged.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(source, 0, 0, paint);
        return tinted;
    }

    public static Bitmap tintedBitmap(Context context, int drawableId, int color) {
        return getTintedBitmap(context, drawableId, color);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: at density 2.625, 10 dp is 26.25, which gives 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

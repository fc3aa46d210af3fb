/*
 * Wraps the ImageView's drawable in a two-layer LayerDrawable, with the icon at index 0 and a
 * Badge at index 1 tagged with BADGE_LAYER. Each call first unwraps a badge added earlier, so
 * repeated updates replace the badge instead of stacking layers.
 */
package com.belrozo.yuanpei.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

/**
 * Shows a count as a small red circle at the top right of an icon; an empty or "0" count shows the plain icon.
 */
public class CartBadgeHelper {
    private static final int BADGE_LAYER = 0x0badce;

    public static void updateBadge(Context context, ImageView icon, String count) {
        if (icon == null) {
            return;
        }
        Drawable base = icon.getDrawable();
        // Only a layered drawable that carries the badge id is unwrapped; any other LayerDrawable
        // is kept whole as the base.
        if (base instanceof LayerDrawable && ((LayerDrawable) base).findDrawableByLayerId(BADGE_LAYER) != null) {
            base = ((LayerDrawable) base).getDrawable(0);
        }
        // Only an exact "0" after trimming hides the badge, so "00" still shows one.
        if (base == null || count == null || count.trim().isEmpty() || count.trim().equals("0")) {
            icon.setImageDrawable(base);
            return;
        }
        LayerDrawable layers = new LayerDrawable(new Drawable[]{base,
                new Badge(count.trim(), DensityUtils.dp2px(context, 8))});
        layers.setId(1, BADGE_LAYER);
        icon.setImageDrawable(layers);
    }

    private static class Badge extends Drawable {
        private final String text;
        private final float radius;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Badge(String text, float radius) {
            // Text longer than two characters becomes "99+": "7" and "42" stay, while "100" shows
            // "99+".
            this.text = text.length() > 2 ? "99+" : text;
            this.radius = radius;
            paint.setTextAlign(Paint.Align.CENTER);
            // Three characters get 0.9 × radius as text size and shorter text gets 1.2 × radius,
            // so "99+" still fits in the circle.
            paint.setTextSize(radius * (this.text.length() > 2 ? 0.9f : 1.2f));
            paint.setFakeBoldText(true);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // The circle touches the top and right edges of the layer's bounds.
            float cx = b.right - radius, cy = b.top + radius;
            paint.setColor(Color.RED);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.WHITE);
            // Offsetting the baseline by minus half of descent plus ascent centres the glyphs
            // vertically on cy.
            canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

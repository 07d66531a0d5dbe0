/*
 * Wraps a c_2 callback for updateMeasureState. A successful fetch is applied to the stored paint
 * before being forwarded. A failure is forwarded unchanged, so the fallback typeface already on
 * the paint stays in use.
 */
package app.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.activity.result.c_2;

/** Applies a fetched typeface to the paint before forwarding it to the wrapped callback. */
public final class PaintApplyCallback extends c_2 {
    public final TextAppearance appearance;
    public final Context context;
    public final TextPaint paint;
    public final c_2 callback;

    public PaintApplyCallback(
            TextAppearance appearance,
            Context context,
            TextPaint paint,
            c_2 callback) {
        this.appearance = appearance;
        this.context = context;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public final void h(int reason) {
        callback.h(reason);
    }

    @Override
    public final void i(Typeface typeface, boolean fontResolvedSynchronously) {
        // The paint is updated first, so the wrapped callback sees a paint that already uses the
        // fetched typeface.
        appearance.applyTypeface(context, paint, typeface);
        callback.i(typeface, fontResolvedSynchronously);
    }
}

/*
 * Font result callback that, unless cancelled, offers a typeface to the helper reached through the
 * owner and calls helper.i(false) when helper.k accepts it.
 */
package app.text;

import android.graphics.Typeface;

import androidx.activity.result.c_2;

/**
 * Typeface result callback that can be cancelled.
 */
public final class TypefaceResultCallback extends c_2 {
    public final Typeface typeface;

    public final FontRequestOwner owner;
    /**
     * Never set in this class; once set to true, both callbacks do nothing.
     */
    public boolean cancelled;

    public TypefaceResultCallback(f4.d_2 owner, Typeface typeface) {
        this.typeface = typeface;
        this.owner = owner;
    }

    @Override
    public final void h(int reason) {
        if (!cancelled) {
            // On the failure path the typeface captured at construction is offered in place of a
            // fetched one.
            f4.e_2 helper = ((f4.d_2) owner).a;
            if (helper.k(typeface)) {
                helper.i(false);
            }
        }
    }

    @Override
    public final void i(Typeface newTypeface, boolean offlineFont) {
        if (!cancelled) {
            f4.e_2 helper = ((f4.d_2) owner).a;
            if (helper.k(newTypeface)) {
                helper.i(false);
            }
        }
    }

    public interface FontRequestOwner {
    }
}

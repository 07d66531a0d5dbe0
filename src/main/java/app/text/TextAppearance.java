/*
 * Reads a text appearance style into fields once, then turns them into a Typeface and TextPaint
 * settings. getFont loads the font synchronously and caches it through fontLoaded. fetchFont
 * reports the result to a c_2 callback and may wait for an asynchronous fetch. updateMeasureState
 * puts a fallback typeface on the paint at once, and PaintApplyCallback applies the fetched one
 * later. typeface and fontLoaded are mutable state shared by all of these calls.
 */
package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import androidx.activity.result.c_2;
import g1.e0_2;
import y.d_2;

/**
 * A collection of text attributes as a "text appearance".
 */
public final class TextAppearance {
    /**
     * textSize and textColor are not final and can be changed after construction; applyTypeface
     * and updateDrawState read them on every call.
     */
    public float textSize;
    public final String fontFamilyName; // Font family name.
    /**
     * Read from attribute index 6 and used only as the shadow color in updateDrawState.
     */
    public final ColorStateList textColorLink;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final int textStyle;
    /**
     * Defaults to 1, which ensureTypeface maps to sans serif when no named family is set.
     */
    public final int fontFamilyIndex;
    public final int fontResId; // Font family resource ID.
    public ColorStateList textColor;
    public Typeface typeface;
    /**
     * Once true, getFont returns the cached typeface without loading again, even when the cached
     * value is only a fallback.
     */
    public boolean fontLoaded = false;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;

    /**
     * Constructs a new instance from defined style.
     *
     * @param context Current context (cannot be {@code null}).
     * @param resId   Text appearance resource ID.
     */
    public TextAppearance(Context context, int resId) {
        // The numeric indices below are positions within the e0_2.P attribute array, not resource
        // IDs.
        TypedArray typedArray = context.obtainStyledAttributes(resId, e0_2.P);
        textSize = typedArray.getDimension(0, 0F);
        textColor = AppearanceResources.resolveColorStateList(context, typedArray,
                3);
        AppearanceResources.resolveColorStateList(context, typedArray,
                4);
        AppearanceResources.resolveColorStateList(context, typedArray,
                5);
        textStyle = typedArray.getInt(2, 0);
        fontFamilyIndex = typedArray.getInt(1, 1);
        // Prefer the font family at index 12, falling back to index 10.
        int fontFamilyAttr =
                typedArray.hasValue(12)
                        ? 12
                        : 10;
        // One attribute supplies both values: a font resource yields a nonzero fontResId, while a
        // plain family name leaves fontResId at 0 and sets only fontFamilyName.
        fontResId = typedArray.getResourceId(fontFamilyAttr, 0);
        fontFamilyName = typedArray.getString(fontFamilyAttr);
        typedArray.getBoolean(14, false);
        textColorLink = AppearanceResources.resolveColorStateList(context, typedArray,
                6);
        shadowDx = typedArray.getFloat(7, 0F);
        shadowDy = typedArray.getFloat(8, 0F);
        shadowRadius = typedArray.getFloat(9, 0F);
        // The array must be recycled before the variable is reused for the second style query.
        typedArray.recycle();

        typedArray = context.obtainStyledAttributes(resId, e0_2.I);
        // hasLetterSpacing separates an absent attribute from an explicit 0, so applyTypeface
        // changes the paint's letter spacing only when the style sets it.
        hasLetterSpacing = typedArray.hasValue(0); // letterSpacing
        letterSpacing = typedArray.getFloat(0, 0.0f);
        typedArray.recycle();
    }

    /**
     * Ensure the {@link #typeface} value is set. If it cannot be loaded immediately, a default font
     * family is used instead.
     */
    public final void ensureTypeface() {
        // A named family is tried first, and the index-based generic family is used only when that
        // leaves typeface null; a typeface already present is never replaced.
        if (typeface == null && fontFamilyName != null) {
            typeface = Typeface.create(fontFamilyName, textStyle);
        }

        if (typeface == null) {
            switch (fontFamilyIndex) {
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    typeface = Typeface.SERIF;
                    break;
                case 3:
                    typeface = Typeface.MONOSPACE;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }

            // The style is applied to the generic family: fontFamilyIndex 2 with textStyle 2
            // (ITALIC) gives italic serif.
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    /**
     * Return a {@link Typeface} for this text appearance.
     *
     * @param context Current context.
     * @return The loaded {@link Typeface} if a custom font is defined, otherwise a system font.
     */
    public final Typeface getFont(Context context) {
        // Returns the cached typeface once fontLoaded is set; a failed first load therefore keeps
        // its fallback without retrying.
        if (fontLoaded) {
            return typeface;
        }

        // A restricted context never loads a resource font and always gets the fallback from
        // ensureTypeface.
        if (!context.isRestricted()) {
            try {
                typeface = d_2.a(context, fontResId);
                if (typeface != null) {
                    // The loaded font is re-created with textStyle so the requested bold or italic
                    // style is kept.
                    typeface = Typeface.create(typeface, textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
                // Falls back to the default typeface below.
            } catch (Exception e) {
                // Other failures are logged but still fall through to the fallback below.
                Log.d("TextAppearance", "Error loading font " + fontFamilyName, e);
            }
        }

        // ensureTypeface leaves a loaded font alone and fills in a fallback only when typeface is
        // still null.
        ensureTypeface();
        fontLoaded = true;
        return typeface;
    }

    /**
     * Load the {@link Typeface}, asynchronously if needed, and report it to the callback.
     *
     * @param context  Current context.
     * @param callback A callback which is invoked upon completion.
     */
    public final void fetchFont(Context context, c_2 callback) {
        // A typeface is always in place before any callback runs: it is loaded synchronously when
        // possible, and otherwise a fallback is installed while the fetch is pending.
        if (isFontResolvable(context)) {
            getFont(context);
        } else {
            ensureTypeface();
        }
        int fontResId = this.fontResId;
        // Without a font resource there is nothing to fetch, so the fallback becomes final and is
        // reported as a synchronous result.
        if (fontResId == 0) {
            fontLoaded = true;
        }
        if (fontLoaded) {
            // Every synchronous result is reported through i with true; h is never called on this
            // path.
            callback.i(typeface, true /* fontResolvedSynchronously */);
            return;
        }
        try {
            d_2.e_2 fontCallback = new d_2.e_2() {
                @Override
                public final void c(int reason) {
                    // A failed fetch still sets fontLoaded, so later getFont calls return the
                    // fallback instead of loading again.
                    fontLoaded = true;
                    callback.h(reason);
                }

                @Override
                public final void d(Typeface fetchedTypeface) {
                    // The fetched font replaces the fallback in the shared field, with textStyle
                    // applied, before the callback sees it.
                    typeface = Typeface.create(fetchedTypeface, textStyle);
                    fontLoaded = true;
                    callback.i(typeface, false
                            /* fontResolvedSynchronously */);
                }
            };
            ThreadLocal<TypedValue> tempValue = d_2.a;
            if (context.isRestricted()) {
                // A restricted context starts no load; fontCallback.a is called with -4 instead.
                fontCallback.a(-4);
            } else {
                d_2.b(context, fontResId, new TypedValue(), 0, fontCallback, false, false);
            }
        } catch (Resources.NotFoundException e) {
            // Both failure paths set fontLoaded so the fallback stays in use; a missing resource
            // gives reason 1, and any other exception is logged and gives -3.
            fontLoaded = true;
            callback.h(1);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + fontFamilyName, e);
            fontLoaded = true;
            callback.h(-3);
        }
    }

    /**
     * Whether resources referenced by this {@link TextAppearance} can be resolved without needing to
     * asynchronously wait for them to be loaded.
     */
    public final boolean isFontResolvable(Context context) {
        Typeface typeface = null;
        // A zero fontResId or a restricted context always answers false; otherwise only a non-null
        // result from d_2.b with these arguments counts as resolvable.
        if (fontResId != 0) {
            ThreadLocal<TypedValue> tempValue = d_2.a;
            if (!context.isRestricted()) {
                typeface =
                        d_2.b(
                                context, fontResId, new TypedValue(), 0, null, false, true);
            }
        }
        return typeface != null;
    }

    public final void updateDrawState(Context context, TextPaint textPaint, c_2 callback) {
        // Typeface, size and letter spacing are set first, then text color and shadow are added
        // for drawing.
        updateMeasureState(context, textPaint, callback);
        // The color is chosen for the paint's drawableState, using the list's default color when
        // no state matches, and a fixed constant when textColor is null.
        textPaint.setColor(textColor != null ? textColor.getColorForState(textPaint.drawableState,
                textColor.getDefaultColor()) : -16777216);

        // Without textColorLink the shadow color is 0, which is fully transparent.
        int shadowColor = textColorLink != null ? textColorLink.getColorForState(
                textPaint.drawableState, textColorLink.getDefaultColor()) : 0;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    public final void updateMeasureState(Context context, TextPaint textPaint, c_2 callback) {
        // If the font cannot be resolved now, the paint gets the fallback at once, and
        // PaintApplyCallback applies the fetched font when fetchFont delivers it.
        if (isFontResolvable(context)) {
            applyTypeface(context, textPaint, getFont(context));
        } else {
            ensureTypeface();
            applyTypeface(context, textPaint, typeface);
            fetchFont(context, new PaintApplyCallback(this, context, textPaint, callback));
        }
    }

    /** Apply typeface, synthetic style, text size and letter spacing to paint. */
    public final void applyTypeface(
            Context context,
            TextPaint textPaint,
            Typeface typeface
    ) {
        // ConfigTypefaces.resolve may substitute a typeface for the current configuration; a null
        // result keeps the given one.
        Typeface nonSansTypeface = ConfigTypefaces.resolve(context.getResources().getConfiguration(),
                typeface);
        typeface = nonSansTypeface != null ? nonSansTypeface : typeface;
        textPaint.setTypeface(typeface);

        // Synthetic bold
        int stylesToFake = textStyle & ~typeface.getStyle();
        // Only styles that were requested but are missing from the typeface are synthesized. For
        // example, textStyle 3 (BOLD_ITALIC) with a bold typeface leaves 2, so only italic is
        // faked, by a -0.25 skew.
        textPaint.setFakeBoldText((stylesToFake & Typeface.BOLD) != 0);

        // Skew
        textPaint.setTextSkewX((stylesToFake & Typeface.ITALIC) != 0 ? -0.25f : 0);

        // textSize comes from getDimension, so it is already in pixels.
        textPaint.setTextSize(textSize);

        if (hasLetterSpacing) {
            textPaint.setLetterSpacing(letterSpacing);
        }
    }
}

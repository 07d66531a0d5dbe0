/*
 * Static helpers that read colors and drawables from style attributes. Each tries the attribute's
 * resource ID through f.a_2 first, and falls back to the array's own getter if there is no value,
 * the ID is 0 or that lookup returns null.
 */
package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.q1_2;

public final class AppearanceResources {

    /** Resolve {@link ColorStateList} from {@linkplain TypedArray typed array} at specified index. */
    public static ColorStateList resolveColorStateList(Context context, TypedArray array, int index) {
        // A literal color has no resource ID (0 here), so it skips the lookup and
        // getColorStateList reads it directly; an absent attribute also ends there.
        if (array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = f.a_2.a(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return array.getColorStateList(index);
    }

    /**
     * Resolve {@link ColorStateList} from {@linkplain q1_2 typed array}
     * at specified index.
     *
     * @param context    Context.
     * @param attributes Tint attributes.
     * @param index      Resource index.
     * @return Resolved color state list.
     */
    public static ColorStateList resolveColorStateFromAppCompat(
            Context context,
            q1_2 attributes,
            int index) {

        // Mirrors resolveColorStateList step for step, on a q1_2 instead of a TypedArray.
        if (attributes.l(index)) {
            int resourceId = attributes.i(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = f.a_2.a(context,
                        resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }

        return attributes.b(index);
    }

    /** Resolve {@link Drawable} from {@linkplain TypedArray typed array} at specified index. */
    public static Drawable resolveDrawable(Context context, TypedArray array, int index) {
        if (array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                // Same order as for colors: resource ID through f.a_2 first, then the array's
                // getDrawable for inline values or a null lookup.
                Drawable drawable = f.a_2.b(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return array.getDrawable(index);
    }

    public static boolean isLargeFontScale(Context context) {
        // The limit is inclusive: a fontScale of 1.3 counts as large, and 1.29 does not.
        return context.getResources().getConfiguration().fontScale >= 1.3F;
    }

}

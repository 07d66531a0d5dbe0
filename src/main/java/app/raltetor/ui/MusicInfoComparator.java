/*
 * Orders HomeActivity.MusicEntry items by info.infoTime ascending and puts null keys first; any
 * other element type fails the cast.
 */
package app.raltetor.ui;

import com.alvemex.androidapp.raltetor.HomeActivity;

import java.util.Comparator;

// =====================================================================
// MusicInfoComparator
// ---------------------------------------------------------------------
// 曲一覧を MusicEntry.info.infoTime の昇順に並べるための Comparator。
// null は先頭に並ぶ。
// =====================================================================
public final class MusicInfoComparator implements Comparator {
    @Override
    public int compare(Object i1, Object i2) {
        Long l1 = ((HomeActivity.MusicEntry)i1).info.infoTime;
        Long l2 = ((HomeActivity.MusicEntry)i2).info.infoTime;
        // The same reference, including both null, gives 0; otherwise null vs 5 gives -1, 5 vs
        // null gives 1, and equal values fall through to compareTo.
        return l1 == l2 ? 0 : (l1 == null ? -1 : (l2 == null ? 1 : l1.compareTo(l2)));
    }
}

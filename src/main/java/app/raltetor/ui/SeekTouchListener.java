/*
 * Lets the user seek by tapping the seek image. When the finger lifts, the tap's x position is
 * turned into a fraction of the view width, and a SeekBarProgressUpdater is posted to the
 * activity's handler.
 */
package app.raltetor.ui;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SeekTouchListener implements View.OnTouchListener {

    public final ImageView seekBar;

    public final PlayActivity activity;

    public SeekTouchListener(ImageView seekBar, PlayActivity activity) {
        this.seekBar = seekBar;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final PlayActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // The mask removes the pointer index from the action, so only the finger lift seeks. Down
        // and move events are ignored.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            int w = seekBar.getWidth();
            // For example, lifting at x = 150 on a 600 px wide bar gives a ratio of 0.25.
            float ratio = (1.0f * event.getX()) / w;
            Handler handler = activity._handler;
            if (handler == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_handler");
            }
            handler.post(new SeekBarProgressUpdater(activity, ratio));
        }
        // Every event is consumed, including the ones ignored above, so the view keeps receiving
        // the whole gesture.
        return true;
    }
}

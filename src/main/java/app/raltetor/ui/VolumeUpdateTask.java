/*
 * Frame loop that calls volumeView.drawFrame until stopRequested is set, aiming at framesPerSecond
 * frames per second. frameState.element holds the previous frame's timestamp, and Unit.INSTANCE is returned
 * when the loop stops.
 */
package app.raltetor.ui;

import com.alvemex.androidapp.raltetor.VolumeView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
public final class VolumeUpdateTask extends Lambda implements Function0 {
    public final Ref.LongRef frameState;
    public final VolumeView volumeView;

    public VolumeUpdateTask(VolumeView volumeView, Ref.LongRef frameState) {
        super(0);
        this.volumeView = volumeView;
        this.frameState = frameState;
    }

    @Override
    public final Object invoke() {
        try {
            while (true) {
                if (this.volumeView.stopRequested) {
                    return Unit.INSTANCE;
                }
                long currentTimeMillis = System.currentTimeMillis();
                this.volumeView.drawFrame();
                // This value is a frame period in milliseconds: framesPerSecond 20 gives 50 ms, so if
                // 30 ms have passed since this frame began the loop sleeps 20 ms, and if 60 ms have
                // passed it does not sleep.
                float msPerFrame = 1000.0f / ((float) this.volumeView.framesPerSecond);
                long sleepMillis = (long) (msPerFrame - (System.currentTimeMillis() - currentTimeMillis));
                if (sleepMillis > 0) {
                    Thread.sleep(sleepMillis);
                }
                // The time stored was taken before drawing, so pacing is measured from the start
                // of one frame to the start of the next.
                this.frameState.element = currentTimeMillis;
            }
        } catch (Throwable thrown) {
            // rethrow lets the checked InterruptedException from sleep leave invoke() without a throws
            // clause.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

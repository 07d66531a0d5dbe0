/*
 * Frame loop that calls volumeView.drawFrame until stopRequested is set, aiming at segmentCount
 * frames per second. frameState.n holds the previous frame's timestamp, and j5.f_2.a is returned
 * when the loop stops.
 */
package app.raltetor.ui;

import com.alvemex.androidapp.raltetor.VolumeView;

public final class VolumeUpdateTask extends o5.e_2 implements n5.a_2 {
    public final o5.f_2 frameState;
    public final VolumeView volumeView;

    public VolumeUpdateTask(VolumeView volumeView, o5.f_2 frameState) {
        this.volumeView = volumeView;
        this.frameState = frameState;
    }

    @Override
    public final Object a() {
        try {
            while (true) {
                if (this.volumeView.stopRequested) {
                    return j5.f_2.a;
                }
                long currentTimeMillis = System.currentTimeMillis();
                this.volumeView.drawFrame();
                // This value is a frame period in milliseconds: segmentCount 20 gives 50 ms, so if
                // 30 ms have passed since frameState.n the loop sleeps 20 ms, and if 60 ms have
                // passed it does not sleep.
                float sec_per_frame = 1000.0f / ((float) this.volumeView.segmentCount);
                long sleepMillis = (long) (sec_per_frame - (currentTimeMillis - this.frameState.n));
                if (sleepMillis > 0) {
                    Thread.sleep(sleepMillis);
                }
                // The time stored was taken before drawing, so pacing is measured from the start
                // of one frame to the start of the next.
                this.frameState.n = currentTimeMillis;
            }
        } catch (Throwable thrown) {
            // rethrow lets the checked InterruptedException from sleep leave a() without a throws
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

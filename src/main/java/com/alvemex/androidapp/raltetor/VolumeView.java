/*
 * SurfaceView volume meter that draws 50 vertical bars into an offscreen bitmap and copies it to
 * the surface. Bars are coloured by how far along the meter they are. surfaceCreated allocates the
 * bitmap and starts one worker thread, a BackgroundThread, running a VolumeUpdateTask with this view and a
 * start time. surfaceDestroyed sets the volume to 0, draws a final frame, sets stopRequested and
 * joins the worker, then recycles the bitmap. drawFrame needs the bitmap to exist.
 */
package com.alvemex.androidapp.raltetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.raltetor.ui.VolumeUpdateTask;

import java.util.Objects;

import kotlin.jvm.internal.Ref;

import threads.BackgroundThread;

public final class VolumeView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Sized to the view when the surface is created and recycled when it is destroyed.
     */
    public Bitmap buffer;
    /**
     * Counts drawn frames; on reaching 100 it resets to 0 and baseTimeMs is refreshed.
     */
    public int frameCount;
    private long baseTimeMs;

    public final int backgroundColor = Color.DKGRAY;
    public final int barBackgroundColor = Color.GRAY;
    public final int barCount = 50;
    public final int framesPerSecond = 30;

    public final SurfaceHolder holder = this.getHolder();

    public float getSmallVolume() {
        return 0f;
    }
    public float volume = getSmallVolume();
    public BackgroundThread workerThread;
    /**
     * Cleared when a worker starts and set before it is joined, both while holding the lock on
     * this.
     */
    public boolean stopRequested;

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        baseTimeMs = System.currentTimeMillis();

        holder.addCallback(this);
    }

    public static Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public void drawFrame() {
        // lockCanvas can return null when the surface is unavailable; the frame is then skipped.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) return;

        // Draw on the offscreen buffer and then copy that to the `canvas`.
        if (buffer != null) {
            var bufferCanvas = new Canvas(buffer);

            // Blend the background colour over the previous frame.
            bufferCanvas.drawColor(this.backgroundColor, PorterDuff.Mode.OVERLAY);

            var blue = createPaint(Color.BLUE);
            var green = createPaint(Color.GREEN);
            var orange = createPaint(Color.rgb(255, 200, 15));
            var red = createPaint(Color.RED);

            var bkg = createPaint(barBackgroundColor);

            // 80% of the width is split among the 50 bars and 20% among the 49 gaps. Example:
            // width 500 gives bars of 8 px and gaps of about 2.04 px.
            float segmentWidth = getWidth() * 0.8f / barCount;
            float segmentSpacing = getWidth() * 0.2f / (barCount - 1);

            // Example: volume 0.5 gives round(24.5) = 25.
            int volumeBars = Math.round(volume * (barCount - 1));

            for (int i = 0; i < barCount; i++) {
                float left = i * (segmentWidth + segmentSpacing);
                float right = left + segmentWidth;
                bufferCanvas.drawRect(left, 0, right, getHeight() * 1.0f, bkg);
            }

            // The loop is inclusive, so 25 lights bars 0 to 25; at 0 only the grey background bars
            // remain.
            if (volumeBars>0) {
                for (int i = 0; i <= volumeBars; i++) {
                    float left = i * (segmentWidth + segmentSpacing);
                    float right = left + segmentWidth;
                    Paint segmentPaint;
                    // Thresholds are 0, 30 and 40 for 50 bars: bars 0 to 29 are green, 30 to 39
                    // orange and 40 onward red.
                    if (i < (int) (barCount * 0f)) {
                        segmentPaint = blue;
                    } else if (i < (int) (barCount * 0.6f)) {
                        segmentPaint = green;
                    } else if (i < (int) (barCount * 0.8f)) {
                        segmentPaint = orange;
                    } else {
                        segmentPaint = red;
                    }

                    bufferCanvas.drawRect(left, 0, right, getHeight() * 1.0f, segmentPaint);
                }
            }

            frameCount++;
            if (frameCount == 100) {
                baseTimeMs = System.currentTimeMillis();
                frameCount = 0;
            }
        }

        // Copy the buffered frame onto `canvas`.
        Objects.requireNonNull(buffer);
        canvas.drawBitmap(buffer, 0, 0, null);

        getHolder().unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceChanged(SurfaceHolder p0, int p1, int p2, int p3) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder p0) {

        // Bitmap.createBitmap throws IllegalArgumentException if the view's width or height is 0.
        buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        // Locking on this serialises worker start and stop with surfaceDestroyed, so at most one
        // worker exists.
        synchronized (this){
            if (workerThread == null) {
                stopRequested = false;
                // Holder whose element carries the start time in milliseconds to the task.
                Ref.LongRef startTimeRef = new Ref.LongRef();
                startTimeRef.element = System.currentTimeMillis();
                workerThread = new BackgroundThread(new VolumeUpdateTask(VolumeView.this, startTimeRef));
                workerThread.start();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder p0) {
        synchronized (this) {
            setVolume(0);

            // The zero volume is drawn before the worker stops, leaving an empty meter on screen.
            drawFrame(); // draw a frame to show zero volume

            if (workerThread != null) {
                stopRequested = true;

                try {
                    // Blocks while holding the lock on this until the worker ends.
                    workerThread.join();
                } catch (InterruptedException e) {
                    // An interrupt is rethrown unchanged, so the worker reference is left set.
                    throw rethrowUnchecked(e);
                }

                workerThread = null;
            }
        }

        // The bitmap is recycled only after the join, and the field keeps the recycled bitmap
        // until the next surfaceCreated replaces it.
        if (buffer != null) {
            buffer.recycle();
        }
    }

    // Rethrows a checked exception as it is, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is erased, so this cast does nothing at run time and the checked exception propagates
        // unchanged. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}

/*
 * The worker thread every background job of the app runs on: it runs one Kotlin Function0 (a load,
 * split, decode, encode, export or playback task) and ends when that returns.
 */
package threads;

import kotlin.jvm.functions.Function0;

public final class BackgroundThread extends Thread {
    public final Function0<?> task;

    public BackgroundThread(Function0<?> task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.invoke();
    }
}

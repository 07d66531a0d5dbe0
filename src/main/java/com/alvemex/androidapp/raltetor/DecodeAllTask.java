/*
 * Starts one DecodeTask thread per stem file, waits for all of them, then stores the job's outcome
 * and reports it. The thread list passed in is filled here as the threads start.
 */
package com.alvemex.androidapp.raltetor;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import threads.BackgroundThread;
public final class DecodeAllTask extends Lambda implements Function0 {

    public final SplitJob _job;

    public final List<Thread> _threads;

    public final Boolean[] _results;

    public final SplitJob.SplitListener _listener;

    public final String _srcPath;

    public final AudioInOutUtil.OutputListener _output;

    public DecodeAllTask(SplitJob job, ArrayList<Thread> threads, Boolean[] results,
                         SplitJob.SplitListener listener, String srcPath, AudioInOutUtil.OutputListener output) {
        super(0);
        _job = job;
        _threads = threads;
        _results = results;
        _listener = listener;
        _srcPath = srcPath;
        _output = output;
    }

    @Override
    public final Object invoke() {
        try {
            SplitJob job = _job;
            String[] names = job._stemFileNames;
            List<Thread> threads = _threads;
            // stemごとにデコード用スレッドを起動する
            for (int index = 0; index < names.length; index++) {
                // All tasks share _results, and each writes only its own slot.
                DecodeTask task = new DecodeTask(_srcPath, _job, index, _output, _listener, _results);
                Thread thread = new BackgroundThread(task);
                thread.start();
                threads.add(thread);
            }
            int lastIndex = CollectionsKt.getLastIndex(threads);
            // Joining each thread makes its write to _results visible before the outcome is
            // computed below.
            for (int i = 0; i <= lastIndex; i++) {
                threads.get(i).join();
            }
            // The outcome goes to job._succeeded in every case, but a cancelled job sends no
            // onFinished.
            boolean succeeded = job._succeeded = !ArraysKt.contains(_results, Boolean.FALSE);
            if (!job._cancelled) {
                SplitJob.SplitListener listener = _listener;
                if (listener != null) {
                    listener.onFinished(succeeded);
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // An InterruptedException from join is rethrown unchanged without being declared.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

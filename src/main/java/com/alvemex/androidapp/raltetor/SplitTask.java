/*
 * Runs one encoding pass for a split job. It creates a working folder under the job's temp
 * directory and starts one thread per stem suffix, each running an EncodeTask into that folder. It
 * waits for all of them, totals the sizes of the resulting .m4a files into the AudioInfo and
 * writes that info beside them. Every EncodeTask shares the completed array, and the listener is
 * told whether the folder was then moved to the save directory.
 */
package com.alvemex.androidapp.raltetor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.raltetor.ui.AudioInfo;

import threads.BackgroundThread;

public final class SplitTask extends Lambda implements Function0 {
    public final SplitJob target;
    public final String dirName;
    public final List<Thread> threads;
    public final AudioInfo info;
    public final Boolean[] completed;
    public final SplitJob.SplitListener listener;

    public SplitTask(SplitJob job, String dirName, ArrayList arrayList, AudioInfo info, Boolean[] completed, SavingProgressListener listener) {
        super(0);
        this.target = job;
        this.dirName = dirName;
        this.threads = arrayList;
        this.info = info;
        this.completed = completed;
        this.listener = listener;
    }

    @Override
    public final Object invoke() {
        try {
            SplitJob splitJob = this.target;
            String dirPath = splitJob._srcDir + "/" + this.dirName;
            // The folder must exist before any encoder thread starts, because every EncodeTask is
            // given this path to write into.
            new File(dirPath).mkdirs();
            int length = splitJob._stemFileNames.length;
            List<Thread> list = this.threads;
            for (int i = 0; i < length; i++) {
                // Each thread is added to the caller-supplied list, so that list holds every
                // started thread once the loop ends.
                Thread thread = new BackgroundThread(new EncodeTask(dirPath, this.target, i, this.listener, this.completed));
                thread.start();
                list.add(thread);
            }
            int lastIndex = CollectionsKt.getLastIndex(list);
            // The bound is inclusive, so each thread in the list is joined and the size scan below
            // sees only finished files.
            for (int i = 0; i <= lastIndex; i++) {
                list.get(i).join();
            }
            File[] listFiles = new File(dirPath).listFiles();
            int totalSize = 0;
            // Each file size is cast to int before summing, e.g. files of 3,000,000 and 2,500,000
            // bytes give a dataSize of 5,500,000.
            for (File file : listFiles) {
                String name = file.getName();
                if (name.endsWith(".m4a")) {
                    totalSize += (int) file.length();
                }
            }
            AudioInfo audioInfo = this.info;
            audioInfo.dataSize = totalSize;
            // The info is written only after dataSize is set, so the stored record carries the
            // summed size.
            SplitJob.AudioInfoStore.writeInfo(dirPath, audioInfo);
            // The result is moved to the save directory only if no entry of completed is false
            boolean saved = !ArraysKt.contains(this.completed, Boolean.FALSE);
            if (saved) {
                String saveDir = splitJob._saveDir;
                new File(saveDir).mkdirs();
                File destination = new File(saveDir + "/" + this.dirName);
                FilesKt.deleteRecursively(destination);
                // The whole working folder is moved under the destination name, keeping the same
                // dirName; the listener is told whether the move worked.
                saved = new File(dirPath).renameTo(destination);
            }
            SplitJob.SplitListener splitListener = this.listener;
            if (splitListener != null) {
                splitListener.onFinished(saved);
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Checked exceptions such as the InterruptedException from join are rethrown
            // unchanged, even though invoke() does not declare them.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

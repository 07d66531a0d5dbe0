/*
 * Holds the saved playback settings for one audio item: title, duration, a repeat range, and a
 * volume level and an on/off flag for each of five parts (vocal, bass, dram, piano, other), plus a
 * timestamp, a data size and a version number. Every field is public and mutable, so callers read
 * and change values directly rather than through accessors. equals and hashCode walk all eighteen
 * fields in the same order, so two instances match only when every value is equal.
 */
package app.raltetor.ui;

import kotlin.jvm.internal.Intrinsics;

public final class AudioInfo {
    public String title;
    /**
     * Defaults to -1 in the convenience constructor, as do repeatBegin, repeatEnd and dataSize.
     */
    public int audioDuration;
    public boolean repeat;
    public int repeatBegin;
    public int repeatEnd;
    /**
     * The five volume fields default to 0.75f; equals compares them with Float.compare, so NaN
     * equals NaN while 0.0f and -0.0f count as different.
     */
    public float volumeVocal;
    public float volumeBass;
    public float volumeDram;
    public float volumePiano;
    public float volumeOther;
    public boolean onVocal;
    public boolean onBass;
    public boolean onDram;
    public boolean onPiano;
    public boolean onOther;
    /**
     * Set from System.currentTimeMillis() by the convenience constructor, so two default instances
     * made in different milliseconds are not equal.
     */
    public long infoTime;
    public int dataSize;
    public int infoVersion;

    public AudioInfo(String title, int audioDuration, boolean repeat, int repeatBegin, int repeatEnd,
                     float volumeVocal, float volumeBass, float volumeDram, float volumePiano, float volumeOther,
                     boolean onVocal, boolean onBass, boolean onDram, boolean onPiano, boolean onOther,
                     long infoTime, int dataSize, int infoVersion) {
        // Throws when title is null; hashCode calls title.hashCode() without a check, so title
        // must stay non-null after construction as well.
        Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
        this.audioDuration = audioDuration;
        this.repeat = repeat;
        this.repeatBegin = repeatBegin;
        this.repeatEnd = repeatEnd;
        this.volumeVocal = volumeVocal;
        this.volumeBass = volumeBass;
        this.volumeDram = volumeDram;
        this.volumePiano = volumePiano;
        this.volumeOther = volumeOther;
        this.onVocal = onVocal;
        this.onBass = onBass;
        this.onDram = onDram;
        this.onPiano = onPiano;
        this.onOther = onOther;
        this.infoTime = infoTime;
        this.dataSize = dataSize;
        this.infoVersion = infoVersion;
    }

    /**
     * The int argument is ignored; the defaults give a blank title, repeat on, every part on at
     * 0.75f volume, and infoVersion 1.
     */
    public AudioInfo(int i) {
        this("", -1, true, -1, -1, 0.75f, 0.75f, 0.75f, 0.75f, 0.75f, true, true, true, true, true, System.currentTimeMillis(), -1, 1);
    }

    /**
     * Passes 0 only to reach the defaulting constructor, which ignores its argument.
     */
    public AudioInfo() {
        this(0);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AudioInfo)) return false;
        AudioInfo audioInfo = (AudioInfo) obj;
        // Intrinsics.areEqual treats two null titles as equal, so this line does not throw on
        // null.
        if (!Intrinsics.areEqual(this.title, audioInfo.title)) return false;
        if (this.audioDuration != audioInfo.audioDuration) return false;
        if (this.repeat != audioInfo.repeat) return false;
        if (this.repeatBegin != audioInfo.repeatBegin) return false;
        if (this.repeatEnd != audioInfo.repeatEnd) return false;
        if (Float.compare(this.volumeVocal, audioInfo.volumeVocal) != 0) return false;
        if (Float.compare(this.volumeBass, audioInfo.volumeBass) != 0) return false;
        if (Float.compare(this.volumeDram, audioInfo.volumeDram) != 0) return false;
        if (Float.compare(this.volumePiano, audioInfo.volumePiano) != 0) return false;
        if (Float.compare(this.volumeOther, audioInfo.volumeOther) != 0) return false;
        if (this.onVocal != audioInfo.onVocal) return false;
        if (this.onBass != audioInfo.onBass) return false;
        if (this.onDram != audioInfo.onDram) return false;
        if (this.onPiano != audioInfo.onPiano) return false;
        if (this.onOther != audioInfo.onOther) return false;
        if (this.infoTime != audioInfo.infoTime) return false;
        if (this.dataSize != audioInfo.dataSize) return false;
        return this.infoVersion == audioInfo.infoVersion;
    }

    @Override
    public final int hashCode() {
        // Folds each field with the usual multiply-by-31 step, in the same order equals uses, so
        // equal objects always hash alike; each boolean adds 1 or 0 before its multiply.
        int hash = this.title.hashCode() * 31;
        hash = (Integer.hashCode(this.audioDuration) + hash) * 31;
        hash = (hash + (this.repeat ? 1 : 0)) * 31;
        hash = (Integer.hashCode(this.repeatBegin) + hash) * 31;
        hash = (Integer.hashCode(this.repeatEnd) + hash) * 31;
        hash = (Float.hashCode(this.volumeVocal) + hash) * 31;
        hash = (Float.hashCode(this.volumeBass) + hash) * 31;
        hash = (Float.hashCode(this.volumeDram) + hash) * 31;
        hash = (Float.hashCode(this.volumePiano) + hash) * 31;
        hash = (Float.hashCode(this.volumeOther) + hash) * 31;
        hash = (hash + (this.onVocal ? 1 : 0)) * 31;
        hash = (hash + (this.onBass ? 1 : 0)) * 31;
        hash = (hash + (this.onDram ? 1 : 0)) * 31;
        hash = (hash + (this.onPiano ? 1 : 0)) * 31;
        hash = (hash + (this.onOther ? 1 : 0)) * 31;
        hash = (Long.hashCode(this.infoTime) + hash) * 31;
        hash = (Integer.hashCode(this.dataSize) + hash) * 31;
        return Integer.hashCode(this.infoVersion) + hash;
    }

    @Override
    public final String toString() {
        // The duration is labelled audioDur here, not audioDuration.
        return "AudioInfo(title=" + this.title + ", audioDur=" + this.audioDuration + ", repeat=" + this.repeat + ", repeatBegin=" + this.repeatBegin + ", repeatEnd=" + this.repeatEnd + ", volumeVocal=" + this.volumeVocal + ", volumeBass=" + this.volumeBass + ", volumeDram=" + this.volumeDram + ", volumePiano=" + this.volumePiano + ", volumeOther=" + this.volumeOther + ", onVocal=" + this.onVocal + ", onBass=" + this.onBass + ", onDram=" + this.onDram + ", onPiano=" + this.onPiano + ", onOther=" + this.onOther + ", infoTime=" + this.infoTime + ", dataSize=" + this.dataSize + ", infoVersion=" + this.infoVersion + ")";
    }
}

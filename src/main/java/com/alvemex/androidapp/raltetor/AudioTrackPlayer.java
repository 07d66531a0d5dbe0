/*
 * Records several decoded tracks into per-track files of a MultiTrackBuffer and plays their mix as
 * stereo float PCM through a streaming AudioTrack. A decoder pushes samples in through
 * writeSamples, while a PlaybackTask thread pulls mixed blocks from source and writes them to
 * track. The loop and stop fields here are read by that thread on every round. stopThread must
 * finish before close rewinds and truncates the track files.
 */
package com.alvemex.androidapp.raltetor;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import app.raltetor.ui.MultiTrackBuffer;

import threads.BackgroundThread;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class AudioTrackPlayer
  implements AudioInOutUtil.OutputListener
{
  public final AudioTrack track;
  public final MultiTrackBuffer source;
  public final int channels;
  public final int sampleRate;
  public final int bytesPerSample = 2;
  
  public final int minBufferSize;
  public final int bufferFrames;
  
  /**
   * When true, PlaybackTask seeks back instead of ending once the mix runs dry or the loop end is
   * passed.
   */
  public boolean repeatEnabled = true;
  public int startOffsetMs;
  /**
   * Loop end in milliseconds; PlaybackTask acts on it only when it is above zero, so -1 turns it
   * off.
   */
  public int stopAtPosition = -1;
  public boolean loopEnabled = true;

  public boolean stopRequested;
  public boolean isPlaying;
  public BackgroundThread playbackThread;
  public CompletionListener completionListener;
  
  public int totalDurationMs;
  
  public AudioTrackPlayer(int sampleRate, int channels, String _dataDir) throws FileNotFoundException {
    this.sampleRate = sampleRate;
    this.channels = channels;

    source = new MultiTrackBuffer(_dataDir, channels);

    minBufferSize = AudioTrack.getMinBufferSize(
      sampleRate, 
      AudioFormat.CHANNEL_OUT_STEREO, 
      AudioFormat.ENCODING_PCM_FLOAT);
    // Example: a minimum of 8192 bytes gives 8192 / 2 / 2 = 2048, the float array length
    // PlaybackTask mixes into each round.
    bufferFrames = minBufferSize / bytesPerSample / 2;
    track = new AudioTrack.Builder()
      .setAudioAttributes(new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_MEDIA)
        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        .build())
      .setAudioFormat(new AudioFormat.Builder()
        .setEncoding(AudioFormat.ENCODING_PCM_FLOAT)
        .setSampleRate(sampleRate)
        .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
        .build())
      .setBufferSizeInBytes(minBufferSize)
      .setTransferMode(AudioTrack.MODE_STREAM)
      .build();
  }
  @Override
  public final void close() throws IOException {
    // The playback thread is joined first, so it is no longer mixing while the files are emptied
    // below.
    stopThread();
    source.seekTo(0);
    int last = source.trackCount - 1;
    for (int i = 0; i <= last; i++)
    {
      MultiTrackBuffer.Track track = source.tracks.get(i);
      track.file.setLength(0L);
      track.readPosition = 0;
      track.writePosition = 0;
      track.finished = false;
      track.peak = 0.0F;
    }
  }
  @Override
  public final void writeSamples(int trackIndex, float[] samples, int offset, int size, boolean isFinal) {
    try {
      MultiTrackBuffer.Track target = source.tracks.get(trackIndex);
      // Each float takes four bytes; ByteBuffer writes them big-endian by default.
      int byteCount = size * 4;
      ByteBuffer buffer = ByteBuffer.allocate(byteCount);
      int last = size - 1;
      if (last >= 0) { 
        for (int i = 0; i <= last; i++) {
          buffer.putFloat(samples[offset + i]);
          if (i == last)
            break;
        }
      }
      // Locking on the file keeps this seek and write together as one step when other code uses
      // the same file.
      synchronized (target.file) {
        target.file.seek(target.writePosition);
        target.file.write(buffer.array());
        long written = target.writePosition += (long)byteCount;
        if (isFinal) {
          target.finished = true;
          String message = "#### 出力サンプル数: %d";
          Object[] args = new Object[1];
          // Bytes become frames: 352800 bytes of stereo audio is 352800 / (2 * 4) = 44100.
          args[0] = (written / (target.channels * 4));
          message = String.format(message, args);
          Log.d(target.name, message);
        }
        
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  public final int getPositionMs() {
    // playedFrames counts samples over all channels, so it is divided by channels first: 88200 in
    // stereo at 44100 Hz gives 1000 ms.
    return (int)(source.playedFrames / source.channels * 1000.0D / sampleRate);
  }
  
  public final int getDurationMs() {
    return (int)(source.getAvailableFrames() / source.channels * 1000.0D / sampleRate);
  }
  
  public final boolean isTrackEnabled(int i) {
    return source.tracks.get(i).enabled;
  }
  public final float getTrackVolume(int i) {
    return source.tracks.get(i).volume;
  }

  
  /**
   * Setting the flag makes PlaybackTask leave its loop on its next round, and join waits until it
   * has finished.
   */
  public final synchronized void stopThread() {
    try {
      stopRequested = true;
      Thread thread = playbackThread;
      if (thread != null)
      {
        thread.join();
      }
      
      playbackThread = null;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  @Override
  public final void setDuration(int durationMs) {
    totalDurationMs = durationMs;
  }

  // rethrows checked exceptions that the overridden methods cannot declare
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  
  /**
   * ExportTask calls onProgress once per mixed block with a fraction from 0 to 1, then onFinished
   * once.
   */
  public interface ExportListener
  {
    void onProgress(float progress);
    
    void onFinished(boolean success);
  }
  
  /**
   * PlaybackTask calls this only when its loop ends without stopThread having been called.
   */
  public interface CompletionListener
  {
    void onComplete();
  }
}

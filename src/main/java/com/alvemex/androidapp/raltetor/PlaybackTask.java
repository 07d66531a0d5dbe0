/*
 * Runs the playback loop on its own thread: each round mixes one block from the source and writes
 * it to the AudioTrack. It also handles the loop end point and the end of the data, and reports
 * natural completion. AudioTrackPlayer.stopThread ends it by setting stopRequested and joining.
 */
package com.alvemex.androidapp.raltetor;

import android.media.AudioTrack;

import app.raltetor.ui.MultiTrackBuffer;

public final class PlaybackTask
  extends kotlin.jvm.internal.Lambda
  implements kotlin.jvm.functions.Function0
{
  public final AudioTrackPlayer player;
  
  @Override public Object invoke() {
    // A negative value asks for a more favourable scheduling priority, so audio blocks reach the
    // track on time.
    android.os.Process.setThreadPriority(-8);
    AudioTrackPlayer player = this.player;
    player.track.play();
    int lastPosition = 0;
    AudioTrack track;
    while(true) {
      boolean stopRequested = player.stopRequested;
      track = player.track;
      if (stopRequested)
        break;
      // The position is read before mixing, so it and lastPosition bound the stretch of audio
      // played since the previous round.
      int position = player.getPositionMs();
      float[] samples = new float[player.bufferFrames];
      MultiTrackBuffer source = player.source;
      boolean justSeeked = source.justSeeked;
      int count = source.mixInto(samples);
      boolean loop = player.loopEnabled;
      int stopAt = player.stopAtPosition;
      // the loop end point was passed since the previous round
      boolean reachedStop = loop && stopAt > 0 && !justSeeked && lastPosition < stopAt && stopAt <= position;
      if (count != 0 && !reachedStop) {
        // The write blocks, so the track's buffer paces this loop.
        track.write(samples, 0, count, AudioTrack.WRITE_BLOCKING);
      } else if (player.repeatEnabled) {
        // Converts milliseconds to a frame: a 2500 ms start offset at 44100 Hz seeks to frame
        // 110250.
        source.seekTo((int)((loop ? player.startOffsetMs : 0) / 1000.0 * player.sampleRate));
      } else if (count == 0) {
        break;
      }
      lastPosition = position;
    }
    track.stop();
    player.isPlaying = false;
    // A stop requested from outside is not reported as completion.
    if (!player.stopRequested) {
      AudioTrackPlayer.CompletionListener listener = player.completionListener;
      if (listener != null)
      {
        listener.onComplete();
      }
    }
    return kotlin.Unit.INSTANCE;
  }

  public PlaybackTask(AudioTrackPlayer player) {
    super(0);
    this.player = player;
  }

}

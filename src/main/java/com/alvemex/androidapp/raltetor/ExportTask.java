/*
 * Renders the whole mix of the player's source into an AAC file on whatever thread invokes it. It
 * rewinds the source, mixes 4000-float blocks into the encoder until the mix is empty, and reports
 * progress and the result to the listener. The source is rewound to its earlier position
 * afterwards, whether the export worked or not.
 */
package com.alvemex.androidapp.raltetor;

import app.raltetor.ui.AacEncoder;
import app.raltetor.ui.MultiTrackBuffer;

public final class ExportTask
  extends kotlin.jvm.internal.Lambda
  implements kotlin.jvm.functions.Function0
{
  public final AudioTrackPlayer player;
  public final String outputPath;
  public final AudioTrackPlayer.ExportListener listener;
  
  @Override public Object invoke() {
    AudioTrackPlayer.ExportListener listener = this.listener;
    MultiTrackBuffer source = player.source;
    // Converts channel-wide samples to a frame index for seekTo: 88200 played in stereo gives
    // frame 44100.
    int savedFrame = source.playedFrames / source.channels;
    AacEncoder encoder = null;
    
    try {
      encoder = new AacEncoder();
      encoder.startRecording(outputPath);
      source.seekTo(0);
      int channels = source.channels;
      
      boolean success;
      while(true) {
        float[] samples = new float[4000];
        int count = source.mixInto(samples);
        success = true;
        // An empty block is passed with the end flag set, so the encoder can flush before the loop
        // stops.
        if (!encoder.encode(samples, count, count == 0)) {
          success = false;
          break;
        }
        
        if (count == 0) {
          break;
        }
        
        // Integer frame counts are divided first: 44100 played out of 441000 available gives 0.1.
        float progress = (float)(source.playedFrames / channels) * 1.0F / (float)(source.getAvailableFrames() / channels);
        if (listener != null) {
          listener.onProgress(progress);
        }
      }
      
      encoder.release();
      encoder = null;
      if (listener != null) {
        listener.onFinished(success);
      }
    } catch (Exception e) {
      try {
        if (encoder != null) encoder.release();
      } catch (Exception releaseError) {
        releaseError.printStackTrace();
      }
      if (listener != null) {
        listener.onFinished(false);
      }
    }
    
    // return to the position playback had before the export
    source.seekTo(savedFrame);
    return kotlin.Unit.INSTANCE;
  }
  
  public ExportTask(AudioTrackPlayer player, String outputPath, ExportResultListener listener) {
    super(0);
    this.player = player;
    this.outputPath = outputPath;
    this.listener = listener;
  }
}

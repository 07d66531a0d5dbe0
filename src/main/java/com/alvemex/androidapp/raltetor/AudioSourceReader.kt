/*
 * Runs as a callable task that pulls compressed samples from the extractor into the decoder and
 * pushes the decoded PCM bytes into the frame processor's output reader. Input and output are
 * pumped in the same loop, each with its own end-of-stream flag, until both ends are reached or
 * the processor's stopped flag becomes true. Afterwards the reader is marked finished and drained,
 * then the codec and extractor are released, so the codec must already be configured and started
 * before invoke is called.
 */
package com.alvemex.androidapp.raltetor

import android.media.MediaCodec
import android.media.MediaExtractor
import android.util.Log
import kotlin.jvm.internal.Ref

// 音声バッファをデコードする
class AudioSourceReader(private val state: FrameProcessor,
                        private val extractor: Ref.ObjectRef<MediaExtractor>,
                        private val codec: MediaCodec, private val channels: Int, private val bytesPerSample: Int) : () -> Unit {

    override fun invoke() {
        // These are reset at the start of each run; nothing in this loop sets stopped to true, so
        // stopping early depends on AudioInOutUtil.close setting it.
        state.stopped = false
        state.bytesRead = 0
        try {
            var eos1 = false
            var eos2 = false
            // 入力・出力の両方がEOSになるまで続ける
            while (!state.stopped && (!eos1 || !eos2)) {
                // 音声バッファからオーディオフレームデータを読み出し、
                // 音声デコーダに送信
                if (!eos1) {
                    // The extractor is read through the Ref on each pass, and the 10000 microsecond
                    // timeout keeps one pass from blocking for more than 10 ms.
                    val ex = extractor.element
                    // 音声デコーダへのlinearBufferを取得
                    val index = codec.dequeueInputBuffer(10000)
                    // 取得時
                    if (index >= 0) {
                        // ByteBufferを取得して、現在のサンプルを読み込む
                        val inputBuffer = codec.getInputBuffer(index)!!
                        val size = ex.readSampleData(inputBuffer, 0)
                        if (size > 0) {
                            // サンプルデータがあれば、デコーダの入力キューに送る
                            codec.queueInputBuffer(index, 0, size, ex.sampleTime, ex.sampleFlags)
                        } else {
                            // サンプルデータがなければ、EOSフラグを付けてQueueInputBufferを呼び出し
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            // A zero-length buffer flagged as end of stream tells the decoder to flush
                            // its remaining output.
                            eos1 = true
                        }
                        if (!eos1) {
                            ex.advance()
                        }
                    }
                }
                // 音声デコーダからバイト配列のオーディオフレームデータを読み込み、
                // フレーム読み出し処理へ送る
                if (!eos2) {
                    val reader = state.reader
                    val info = MediaCodec.BufferInfo()
                    val index = codec.dequeueOutputBuffer(info, 10000)
                    // The flag is checked even when no buffer index is returned, so the output side
                    // stops only after the decoder reports the end.
                    eos2 = (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                    if (index >= 0) {
                        // duplicate lets the copy move its own position and limit to
                        // offset..offset+size without changing the codec's buffer.
                        val buffer = codec.getOutputBuffer(index)!!.duplicate()
                        buffer.position(info.offset)
                        buffer.limit(info.offset + info.size)
                        val outData = ByteArray(info.size)
                        buffer.get(outData, 0, outData.size)
                        // オーディオフレームデータをByteBufferに書き込む
                        reader.buffer.put(outData, 0, outData.size)
                        // フレームを読み出す
                        while (reader.readFrames(true)) { }
                        if (reader.finished) {
                            reader.readFrames(false)
                        }
                        // This counts bytes, not frames; the log divides by channels times
                        // bytesPerSample, e.g. 176400 bytes of stereo 16-bit audio gives 44100.
                        state.bytesRead += outData.size
                        codec.releaseOutputBuffer(index, false)
                    }
                }
            }
            // デコード終了
            val reader = state.reader
            // Setting finished before the drain means the final readFrames(false) call below runs
            // unless the drain clears it.
            reader.finished = true
            while (reader.readFrames(true)) { }
            if (reader.finished) {
                reader.readFrames(false)
            }
        } finally {
            // Both codec and extractor are released here, so neither can be used again after invoke
            // returns.
            codec.release()
            extractor.element.release()
        }
        Log.d("AudioSourceReader", "#### 入力サンプル数: %d".format(state.bytesRead / (channels * bytesPerSample)))
    }

}

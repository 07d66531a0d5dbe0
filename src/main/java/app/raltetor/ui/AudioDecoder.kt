/*
 * Decodes the first audio track of a file and hands its 16-bit samples out as floats in chunks
 * sized by the caller. open must be called before read; it sets up the extractor and decoder and
 * resets the read state. Each read first feeds as many input samples as the decoder takes without
 * waiting. It then either keeps converting the output buffer it already holds, or releases that
 * buffer and fetches the next one. The held buffer and its codec index persist across calls, so
 * one decoder buffer can be returned over several reads.
 */
package app.raltetor.ui

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.min

class AudioDecoder {

    companion object {
        // 16bit PCMのサンプルを-1.0〜1.0のfloatに変換する
        private fun convertToFloat(out: FloatArray, buffer: ByteBuffer): Int {
            // Each sample takes two bytes; e.g. 10 remaining bytes and a 3-element out give 3
            // samples, leaving 4 bytes for the next call.
            val size = min(buffer.remaining() / 2, out.size)

            for (i in 0 until size) {
                val value = buffer.short.toDouble()
                // Dividing by 0x8000 maps -32768 to -1.0 and 32767 to just under 1.0.
                out[i] = (value * (1.0 / 0x8000)).toFloat()
            }

            return size
        }
    }


    lateinit var _extractor: MediaExtractor
    lateinit var _decoder: MediaCodec
    private var inputEnded: Boolean = false
    private var outputEnded: Boolean = false
    private lateinit var _decodBuffer: ByteBuffer
    /**
     * Codec index of the output buffer behind _decodBuffer, or negative when none is held.
     */
    private var outputIndex: Int = -1

    var expectedFrames: Int = 0
        private set

    fun open(filePath: String) {
        // 音声ファイルを読み込む
        val extractor = MediaExtractor()
        this._extractor = extractor
        extractor.setDataSource(filePath)

        // 音声が取得できるトラック(とそのインデックス)を取得する
        val (index, format) = (0 until extractor.trackCount)
                .asSequence()
                .map { Pair(it, extractor.getTrackFormat(it)) }
                .find { it.second.getString(MediaFormat.KEY_MIME)?.startsWith("audio") == true }
                ?: Pair(-1, null)

        // 音声が取得できない場合に、例外を投げる
        if (index == -1) {
            throw RuntimeException()
        }
        extractor.selectTrack(index)

        // デコーダの作成
        val decoder = MediaCodec.createDecoderByType(format!!.getString(MediaFormat.KEY_MIME)!!)
        this._decoder = decoder

        // デコーダの設定
        decoder.configure(format, null, null, 0)

        // デコード処理開始
        decoder.start()

        // The duration in microseconds becomes a frame count at a fixed 44100 Hz, e.g. 2,000,000
        // gives 88200, whatever the track's own rate is.
        this.expectedFrames = (format.getLong(MediaFormat.KEY_DURATION) * 1.0 / 1_000_000 * 44100).toInt()

        this.inputEnded = false
        this.outputEnded = false
        // An empty buffer makes the first read go straight to dequeuing output.
        this._decodBuffer = ByteBuffer.allocate(0)
        this.outputIndex = -1
    }


    fun read(out: FloatArray): Int {
        // 音声バッファからオーディオフレームデータを読み出し、
        // 音声デコーダに送信
        while (!this.inputEnded) {
            // デコーダの入力バッファを使用可能な状態にする
            val inIndex = this._decoder.dequeueInputBuffer(0)
            if (inIndex >= 0) {
                // ByteBufferを取得して、現在のサンプルを読み込む
                val buffer = this._decoder.getInputBuffer(inIndex)!!
                val size = this._extractor.readSampleData(buffer, 0)
                if (size > 0) {
                    // サンプルデータがあれば、デコーダの入力キューに送る
                    this._decoder.queueInputBuffer(inIndex, 0, size, this._extractor.sampleTime, this._extractor.sampleFlags)
                } else {
                    // サンプルデータがなければ、EOSフラグを付けてQueueInputBufferを呼び出し
                    this.inputEnded = true
                    this._decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                }

                if (!this.inputEnded) {
                    this._extractor.advance()
                }
            } else {
                break
            }
        }

        // Leftover samples are returned first, so the codec buffer stays held until it is fully
        // converted.
        if (this._decodBuffer.remaining() > 0) {
            return AudioDecoder.convertToFloat(out, this._decodBuffer)
        }

        if (this.outputIndex >= 0) {
            // The previous buffer is handed back only once all its samples have been read.
            this._decoder.releaseOutputBuffer(this.outputIndex, false)
        }
        if (this.outputEnded) {
            // -1 marks the end of stream, while 0 at the bottom means no output was ready on this
            // call.
            return -1
        }

        // デコーダの出力バッファからオーディオフレームデータを読み込む
        val info = MediaCodec.BufferInfo()
        val outIndex = this._decoder.dequeueOutputBuffer(info, 0)
        this.outputIndex = outIndex
        this.outputEnded = (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
        if (outIndex >= 0) {
            this._decodBuffer = this._decoder
                    .getOutputBuffer(outIndex)!!.duplicate()
                    .apply {
                        // Decoded PCM is read as little-endian shorts, limited to the valid window
                        // offset..offset+size.
                        order(ByteOrder.LITTLE_ENDIAN)
                        position(info.offset)
                        limit(info.offset + info.size)
                    }

            return AudioDecoder.convertToFloat(out, this._decodBuffer)
        }

        return 0
    }

}

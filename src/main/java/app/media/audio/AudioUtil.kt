/*
 * Audio helpers built on two readers. readWav parses 16-bit PCM WAV files by hand, and decode runs
 * any other format through MediaExtractor and MediaCodec. Both yield a Pcm of interleaved samples.
 * readAudioInfo tries the WAV parser first and then the platform's track metadata. mixAudio adds
 * the music's samples onto a copy of the voice's samples and hands the result to WavWriter.
 */
package app.media.audio

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import app.story.edit.StoragePaths
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads facts of audio files and mixes a recorded voice with background music.
 */
object AudioUtil {

    /** Length in milliseconds, channels and sample rate of an audio file. */
    class AudioInfo(val duration: Long, val channelCount: Int, val sampleRate: Int)

    /** 16-bit PCM samples, interleaved by channel. */
    private class Pcm(val samples: ShortArray, val channelCount: Int, val sampleRate: Int)

    /** The facts of a WAV file or of any file the platform can read; null when unreadable. */
    @JvmStatic
    fun readAudioInfo(path: String?): AudioInfo? {
        /**
         * A missing path or a directory gives null without touching the platform readers.
         */
        if (path.isNullOrEmpty() || !File(path).isFile) {
            return null
        }
        readWav(path)?.let { pcm ->
            val frames = pcm.samples.size / Math.max(pcm.channelCount, 1)
            // Frames are samples divided by channels; 88200 stereo samples at 44100 Hz give 44100
            // frames, which is 1000 ms. The max(…, 1) guards stop a division by zero on a zero
            // header field.
            return AudioInfo(frames * 1000L / Math.max(pcm.sampleRate, 1), pcm.channelCount, pcm.sampleRate)
        }
        return try {
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(path)
                val format = (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }
                    .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true } ?: return null
                // KEY_DURATION is in microseconds, hence /1000. When the track has none, the
                // retriever's millisecond value is used.
                val duration = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) / 1000 else durationOf(path)
                AudioInfo(duration, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT), format.getInteger(MediaFormat.KEY_SAMPLE_RATE))
            } finally {
                extractor.release()
            }
        } catch (e: Exception) {
            // This also covers a format missing channel count or sample rate, since getInteger
            // throws then.
            null
        }
    }

    /**
     * Kept as a second name; it gives exactly what readAudioInfo gives.
     */
    @JvmStatic
    fun getAudioInfo(path: String?): AudioInfo? = readAudioInfo(path)

    /**
     * Mixes the voice recording (a WAV file) with the music and writes the result as a WAV file
     * to [StoragePaths.mixedSoundPath]. The music is left out when it cannot be decoded or does
     * not match the voice's channels and sample rate; it is cut to the voice's length.
     * @return false when the voice cannot be read or the result cannot be written
     */
    @JvmStatic
    fun mixAudio(voicePath: String?, musicPath: String?): Boolean {
        val voice = voicePath?.let { readWav(it) } ?: return false
        // A WAV music file is parsed directly, and any other format is decoded through MediaCodec.
        val music = musicPath?.takeIf { it.isNotEmpty() && File(it).isFile }?.let { readWav(it) ?: decode(it) }
        // The copy has the voice's length, so the result never runs longer than the voice.
        val mixed = voice.samples.copyOf()
        // When the music has a different channel count or sample rate, the voice is written
        // unchanged.
        if (music != null && music.channelCount == voice.channelCount && music.sampleRate == voice.sampleRate) {
            for (i in mixed.indices) {
                if (i >= music.samples.size) break
                // Sums are taken in Int and then clamped: 30000 + 10000 = 40000 becomes 32767,
                // instead of wrapping to a negative short.
                mixed[i] = (mixed[i] + music.samples[i]).coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
            }
        }
        return WavWriter.write(mixed, StoragePaths.mixedSoundPath, voice.sampleRate, voice.channelCount)
    }

    private fun durationOf(path: String): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            // The metadata value is a millisecond string; a missing or non-numeric value gives 0.
            // Exceptions from setDataSource reach the caller's catch.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } finally {
            retriever.release()
        }
    }

    /** The samples of a 16-bit PCM WAV file; null for any other file. */
    private fun readWav(path: String): Pcm? {
        return try {
            RandomAccessFile(path, "r").use { file ->
                val bytes = ByteArray(file.length().toInt())
                // The whole file is held in memory.
                file.readFully(bytes)
                val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                // 44 bytes is the smallest header with RIFF, fmt and data chunks.
                if (bytes.size < 44 || String(bytes, 0, 4, Charsets.US_ASCII) != "RIFF" ||
                    String(bytes, 8, 4, Charsets.US_ASCII) != "WAVE") {
                    return null
                }
                var channels = 0
                var sampleRate = 0
                var bits = 0
                // Chunks start after the 12-byte RIFF header: RIFF, the size and WAVE.
                var offset = 12
                while (offset + 8 <= bytes.size) {
                    val id = String(bytes, offset, 4, Charsets.US_ASCII)
                    val size = buffer.getInt(offset + 4)
                    val body = offset + 8
                    if (id == "fmt ") {
                        // Within the fmt body, channels are at +2, the sample rate at +4 and bits
                        // per sample at +14. Any other fmt fields are ignored.
                        channels = buffer.getShort(body + 2).toInt()
                        sampleRate = buffer.getInt(body + 4)
                        bits = buffer.getShort(body + 14).toInt()
                    } else if (id == "data") {
                        // A data chunk before any fmt chunk leaves bits at 0 and gives null.
                        if (bits != 16 || channels <= 0) return null
                        // A truncated file is cut to the bytes present: a declared size of 1000
                        // with 600 bytes left gives 300 samples.
                        val length = Math.min(size, bytes.size - body) / 2
                        val samples = ShortArray(length) { buffer.getShort(body + it * 2) }
                        return Pcm(samples, channels, sampleRate)
                    }
                    // Chunk bodies are padded to an even length, so a 17-byte chunk moves the
                    // offset to body + 18.
                    offset = body + size + (size and 1)
                }
                null
            }
        } catch (e: Exception) {
            // Reads past the buffer, as with a cut-off fmt chunk, end here as null.
            null
        }
    }

    /** Decodes the first audio track of any file the platform can read to 16-bit PCM. */
    private fun decode(path: String): Pcm? {
        val extractor = MediaExtractor()
        var codec: MediaCodec? = null
        return try {
            extractor.setDataSource(path)
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return null
            val format = extractor.getTrackFormat(track)
            extractor.selectTrack(track)
            // The decoder is chosen from the track's MIME type; codec stays null if anything fails
            // before this, which the finally block allows for.
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec.configure(format, null, null, 0)
            codec.start()
            val out = java.io.ByteArrayOutputStream()
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            while (true) {
                if (!inputDone) {
                    // The timeout is in microseconds, 10 ms. A negative index means no buffer is
                    // free yet, and the loop tries again.
                    val inIndex = codec.dequeueInputBuffer(10_000)
                    if (inIndex >= 0) {
                        val size = extractor.readSampleData(codec.getInputBuffer(inIndex)!!, 0)
                        if (size < 0) {
                            // An empty buffer flagged end-of-stream tells the decoder that input
                            // is over; after that, only output is drained.
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val outIndex = codec.dequeueOutputBuffer(info, 10_000)
                // Negative results, such as try-again or format-changed, are skipped, and the loop
                // waits for the end-of-stream flag.
                if (outIndex >= 0) {
                    val chunk = ByteArray(info.size)
                    codec.getOutputBuffer(outIndex)?.get(chunk)
                    out.write(chunk)
                    codec.releaseOutputBuffer(outIndex, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
            val bytes = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN)
            // The decoded bytes are read as little-endian 16-bit samples; an odd trailing byte is
            // dropped by the /2.
            val samples = ShortArray(bytes.remaining() / 2) { bytes.short }
            // Channels and rate come from the decoder's output format, which is what the samples
            // actually hold.
            val outFormat = codec.outputFormat
            Pcm(samples, outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT), outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE))
        } catch (e: Exception) {
            null
        } finally {
            codec?.release()
            extractor.release()
        }
    }
}

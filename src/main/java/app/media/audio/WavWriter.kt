package app.media.audio

import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * Writes PCM samples as a WAV file.
 */
object WavWriter {

    /**
     * Wraps the raw PCM file [pcmPath] in a WAV header and writes it to [wavPath].
     * @return false when the PCM file cannot be read or the WAV file cannot be written
     */
    @JvmStatic
    fun write(pcmPath: String, wavPath: String, sampleRate: Int, channels: Int, bitsPerSample: Int): Boolean {
        return try {
            val pcm = File(pcmPath)
            File(wavPath).parentFile?.mkdirs()
            FileOutputStream(wavPath).use { out ->
                writeHeader(out, pcm.length(), sampleRate, channels, bitsPerSample)
                FileInputStream(pcm).use { it.copyTo(out) }
            }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /** Writes samples held in memory as a WAV file. */
    @JvmStatic
    fun write(samples: ShortArray, wavPath: String, sampleRate: Int, channels: Int): Boolean {
        return try {
            File(wavPath).parentFile?.mkdirs()
            DataOutputStream(FileOutputStream(wavPath).buffered()).use { out ->
                writeHeader(out, samples.size * 2L, sampleRate, channels, 16)
                for (sample in samples) {
                    out.writeByte(sample.toInt() and 0xff)
                    out.writeByte((sample.toInt() shr 8) and 0xff)
                }
            }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /** The 44-byte header of a PCM WAV file holding [dataLength] bytes of samples. */
    private fun writeHeader(out: OutputStream, dataLength: Long, sampleRate: Int, channels: Int, bitsPerSample: Int) {
        val byteRate = sampleRate * channels * bitsPerSample / 8
        val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray(Charsets.US_ASCII))
        header.putInt((dataLength + 36).toInt())
        header.put("WAVE".toByteArray(Charsets.US_ASCII))
        header.put("fmt ".toByteArray(Charsets.US_ASCII))
        header.putInt(16)
        header.putShort(1)
        header.putShort(channels.toShort())
        header.putInt(sampleRate)
        header.putInt(byteRate)
        header.putShort((channels * bitsPerSample / 8).toShort())
        header.putShort(bitsPerSample.toShort())
        header.put("data".toByteArray(Charsets.US_ASCII))
        header.putInt(dataLength.toInt())
        out.write(header.array())
    }
}

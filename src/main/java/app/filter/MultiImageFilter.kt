/*
 * Extends GPUImageFilter so one shader can sample several extra images. The vertex shader is
 * generated per count, onInit looks up each slot's attribute and sampler, and bitmaps given before
 * or after initialisation are uploaded as GL textures. onDrawArraysPre binds every slot before
 * each draw. The bitmaps array outlives onDestroy, so a filter initialised again re-uploads them.
 */
package app.filter

import android.graphics.Bitmap
import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Filter with count extra images besides the input image. The fragment shader reads image k
 * (k = 2 .. count + 1) as inputImageTexture<k> at textureCoordinate<k>; each image sits on texture
 * unit k + 1.
 */
open class MultiImageFilter(fragmentShader: String, private val count: Int) :
    GPUImageFilter(vertexShader(count), fragmentShader) {

    /**
     * Locations per slot, filled in onInit; -1 means the shader has no such variable.
     */
    private val coordinateAttributes = IntArray(count) { -1 }
    private val textureUniforms = IntArray(count) { -1 }
    /**
     * GL texture name per slot; NO_TEXTURE until loadBitmap uploads that slot.
     */
    private val textureIds = IntArray(count) { OpenGlUtils.NO_TEXTURE }
    private val bitmaps = arrayOfNulls<Bitmap>(count)

    /**
     * TEXTURE_NO_ROTATION has 8 floats (four corners, x and y), so 32 direct bytes in native
     * order, as GL needs. The put leaves the position at the end, which is why each draw rewinds
     * it.
     */
    private val coordinateBuffer: FloatBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(TextureRotationUtil.TEXTURE_NO_ROTATION)

    override fun onInit() {
        // The program must be compiled by super.onInit before its locations can be looked up.
        super.onInit()
        for (i in 0 until count) {
            coordinateAttributes[i] = GLES20.glGetAttribLocation(program, "inputTextureCoordinate${i + 2}")
            textureUniforms[i] = GLES20.glGetUniformLocation(program, "inputImageTexture${i + 2}")
        }
    }

    /**
     * Uploads bitmaps that were set before the filter had a GL program.
     */
    override fun onInitialized() {
        super.onInitialized()
        for (i in 0 until count) {
            bitmaps[i]?.let { loadBitmap(i, it) }
        }
    }

    protected fun setBitmapAt(index: Int, bitmap: Bitmap?) {
        if (bitmap == null || bitmap.isRecycled) {
            return
        }
        bitmaps[index] = bitmap
        // runOnDraw defers the upload to the GL thread before the next draw. If onInitialized and
        // this task both see the same bitmap, only the first one uploads, because loadBitmap
        // checks for an existing texture.
        runOnDraw { loadBitmap(index, bitmap) }
    }

    private fun loadBitmap(index: Int, bitmap: Bitmap) {
        // Uploads only into a slot that has no texture yet. Slot 0 uses unit GL_TEXTURE3, slot 1
        // GL_TEXTURE4, and so on.
        if (textureIds[index] == OpenGlUtils.NO_TEXTURE && !bitmap.isRecycled) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + index)
            textureIds[index] = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        GLES20.glDeleteTextures(count, textureIds, 0)
        // Resetting the slots lets onInitialized upload again after a later init.
        textureIds.fill(OpenGlUtils.NO_TEXTURE)
    }

    override fun onDrawArraysPre() {
        for (i in 0 until count) {
            // An image the shader does not read has no attribute location.
            if (coordinateAttributes[i] >= 0) {
                GLES20.glEnableVertexAttribArray(coordinateAttributes[i])
                // glVertexAttribPointer reads from the buffer's current position, so it is set
                // back to the first float.
                coordinateBuffer.position(0)
                GLES20.glVertexAttribPointer(coordinateAttributes[i], 2, GLES20.GL_FLOAT, false, 0, coordinateBuffer)
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i])
            // The sampler is given the unit number that matches glActiveTexture above; a -1
            // location from onInit makes GL ignore this call.
            GLES20.glUniform1i(textureUniforms[i], 3 + i)
        }
    }

    companion object {
        /**
         * This runs inside the superclass constructor call, before any instance exists, so it must
         * live in the companion. For count 2 it declares inputTextureCoordinate2 and 3 and
         * textureCoordinate2 and 3, and copies their xy.
         */
        private fun vertexShader(count: Int): String {
            val attributes = StringBuilder()
            val varyings = StringBuilder()
            val assignments = StringBuilder()
            for (k in 2..count + 1) {
                attributes.append("attribute vec4 inputTextureCoordinate$k;\n")
                varyings.append("varying vec2 textureCoordinate$k;\n")
                assignments.append("    textureCoordinate$k = inputTextureCoordinate$k.xy;\n")
            }
            return "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    attributes +
                    "varying vec2 textureCoordinate;\n" +
                    varyings +
                    "void main() {\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    assignments +
                    "}\n"
        }
    }
}

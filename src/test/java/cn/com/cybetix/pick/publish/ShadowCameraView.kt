/*
 * A Robolectric shadow that replaces only takePicture. It builds the PictureResult by reflection,
 * taking the constructors of PictureResult.Stub and PictureResult with getDeclaredConstructor and
 * making them accessible. It fills the stub with the encoded JPEG's bytes, its size, the JPEG
 * format and back facing, and then reads the view's private listener list to call onPictureTaken.
 */
package cn.com.cybetix.pick.publish

import android.graphics.Bitmap
import android.graphics.Color
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.size.Size
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.ByteArrayOutputStream

/**
 * The camera is a device: under Robolectric none opens, so a picture is one plain 120x160 JPEG frame, handed to
 * the view's listeners on the main thread as the camera engine hands its pictures.
 */
@Implements(CameraView::class)
class ShadowCameraView : org.robolectric.shadows.ShadowViewGroup() {
    @RealObject
    private lateinit var view: CameraView

    @Implementation
    protected fun takePicture() {
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(0x33, 0x99, 0xCC)) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        val stub = PictureResult.Stub::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        stub.data = jpeg
        stub.size = Size(120, 160)
        stub.format = PictureFormat.JPEG
        stub.facing = Facing.BACK
        val picture = PictureResult::class.java.getDeclaredConstructor(PictureResult.Stub::class.java)
            .apply { isAccessible = true }.newInstance(stub)
        @Suppress("UNCHECKED_CAST")
        val listeners = CameraView::class.java.getDeclaredField("mListeners").apply { isAccessible = true }
            .get(view) as List<CameraListener>
        // The loop runs over a copy of the list, so a listener that adds or removes listeners
        // during onPictureTaken cannot disturb it. post defers the calls, so takePicture returns
        // before any listener runs.
        view.post { listeners.toList().forEach { it.onPictureTaken(picture) } }
    }
}

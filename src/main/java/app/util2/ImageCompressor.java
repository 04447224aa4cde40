/*
 * Prepares images for upload: buildImagePart turns a file into multipart parts carrying a CRC64 of
 * its bytes, its EXIF data as JSON when present, and the file itself, while compressImage decodes,
 * shrinks, reorients and saves a copy through BitmapDiskCache. compressImage first reads only the
 * bounds and picks a power-of-two sample size and target dimensions. It then combines scaling and
 * the EXIF orientation into one Matrix, draws through drawScaled, saves under the MD5 of the
 * source path and copies the source EXIF tags onto the saved file. getCompressedExifJson runs that
 * compression and reads the EXIF of the result.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;

import cn.com.cybetix.pick.utils.AppUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.common.utils.CRC64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class ImageCompressor {

    /**
     * Target length of the shorter side, and also the floor below which the sampling loop stops
     * halving.
     */
    private static final int TARGET_SIZE = 960;
    /**
     * Cap on the longer side after the shorter side is fitted, 14400 pixels, which only very
     * elongated images reach.
     */
    private static final int MAX_SIZE = 12 * 1200;

    /**
     * Shared paint whose filtering and dithering smooth the scaled or rotated draw in drawScaled.
     */
    public static final Paint PAINT = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Build.MODEL values for which BITMAP_LOCK is a real lock.
     */
    public static final Set<String> UNSAFE_LOCK_MODELS = new HashSet<String>(Arrays.asList("XT1085", "XT1092", "XT1093", "XT1094",
            "XT1095", "XT1096", "XT1097", "XT1098", "XT1031", "XT1028", "XT937C", "XT1032",
            "XT1008", "XT1033", "XT1035", "XT1034", "XT939G", "XT1039", "XT1040", "XT1042", "XT1045", "XT1063", "XT1064", "XT1068",
            "XT1069", "XT1072", "XT1077", "XT1078", "XT1079"
    ));

    /**
     * Chosen once when the class loads: a ReentrantLock when the model is listed, otherwise a
     * NoOpLock, so drawScaled only serializes drawing on those devices.
     */
    public static final Lock BITMAP_LOCK = UNSAFE_LOCK_MODELS.contains(Build.MODEL) ? new ReentrantLock() : new NoOpLock();

    /**
     * 上传照片
     *
     * @param file       File object
     * @param multiParam key
     * @return MultiParam
     */
    public static List<MultipartBody.Part> buildImagePart(File file, String multiParam) {
        // A null or empty key falls back to "images" as the form field name of the image part.
        if (TextUtils.isEmpty(multiParam)) {
            multiParam = "images";
        }

        String jsonExif = null;
        // Stays -1 if the file cannot be opened or read, and that value is still sent.
        long localCrc = -1L;
        // A null, missing or zero-length file yields null rather than an empty list.
        if (file != null && file.exists() && file.length() != 0) {
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
                CRC64 crc = new CRC64();
                final byte[] buf = new byte[1024];
                int nRead;
                // Reads in 1 KB chunks and feeds only the bytes actually read, so the checksum
                // covers the whole file exactly once.
                while ((nRead = is.read(buf)) != -1) {
                    crc.update(buf, 0, nRead);
                }
                localCrc = crc.getValue();

                // Runs after the checksum inside the same try, so an IOException here leaves
                // localCrc set but produces no EXIF JSON.
                final Map exif = ExifReader.readExif(file);
                if (!exif.isEmpty()) {
                    jsonExif = JSON.toJSONString(exif);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The body streams the original file as it is on disk, not a compressed copy.
            RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The uploaded file name is the hex MD5 of the local name with ".jpg" appended
            // whatever the real format, so the local name itself is not sent.
            final MultipartBody.Part part = MultipartBody.Part.createFormData(multiParam, Md5Utils.md5(file.getName()) + ".jpg", imageBody);

            List<MultipartBody.Part> parts;
            // Part order is localCrc, then localExif only when EXIF JSON was produced, then the
            // image, giving three or two parts.
            if (!TextUtils.isEmpty(jsonExif)) {
                parts = new ArrayList<>(3);
                parts.add(MultipartBody.Part.createFormData("localCrc", String.valueOf(localCrc)));
                parts.add(MultipartBody.Part.createFormData("localExif", String.valueOf(jsonExif)));
                parts.add(part);
            } else {
                parts = new ArrayList<>(2);
                parts.add(MultipartBody.Part.createFormData("localCrc", String.valueOf(localCrc)));
                parts.add(part);
            }

            return parts;
        }
        return null;
    }

    /**
     * Compresses the image and returns the EXIF data of the compressed file as JSON.
     */
    public static String getCompressedExifJson(File realImage) {

        String jsonExif = null;
        // Returns null for a missing or empty input and when compression fails.
        if (realImage != null && realImage.exists() && realImage.length() != 0) {
            // The EXIF is read from the compressed copy, whose width, length and orientation tags
            // compressImage rewrites whenever it draws a new bitmap.
            final File file = compressImage(realImage.getAbsolutePath());
            if (file == null) {
                return null;
            }
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
                CRC64 crc = new CRC64();
                final byte[] buf = new byte[1024];
                int nRead;
                while ((nRead = is.read(buf)) != -1) {
                    crc.update(buf, 0, nRead);
                }

                final Map exif = ExifReader.readExif(file);
                if (!exif.isEmpty()) {
                    jsonExif = JSON.toJSONString(exif);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return String.valueOf(jsonExif);
        }
        return null;
    }

    /**
     * @param imagePath 原图的路径
     * @return 压缩后的图片文件
     */
    public static File compressImage(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度，即opts.width和opts.height
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
        // allocated.
        BitmapFactory.decodeFile(imagePath, options);
        final int oldWidth = options.outWidth;
        final int oldHeight = options.outHeight;

        //1,compute value
        final int minSideSize = Math.min(oldWidth, oldHeight);
        int targetWidth = oldWidth;
        int targetHeight = oldHeight;
        //size compress
        if (minSideSize > TARGET_SIZE) {
            final float ratio = TARGET_SIZE / (float) (minSideSize);
            targetWidth = Math.round(oldWidth * ratio);
            targetHeight = Math.round(oldHeight * ratio);
        }
        int maxSide2 = Math.max(targetWidth, targetHeight);
        // This cap scales from the result above.
        if (maxSide2 > MAX_SIZE) {
            final float ratio = MAX_SIZE / (float) (maxSide2);
            targetWidth = Math.round(targetWidth * ratio);
            targetHeight = Math.round(targetHeight * ratio);
        }

        // 缩放图片的尺寸
        int sampleSize = 1;
        int factor = oldWidth;
        int factor2 = oldHeight;
        // Halves while both sides stay at least TARGET_SIZE: 4000x3000 gives 2000x1500, then 1000
        // and 750 stops, so sampleSize is 2.
        while (true) {
            // Width is halved and tested before height, so sampling never takes either side below
            // 960 and the result is a power of two; when the shorter side is already 960 or less
            // the loop exits at once with 1.
            factor >>= 1;
            if (factor < TARGET_SIZE) {
                break;
            }
            factor2 >>= 1;

            if (factor2 < TARGET_SIZE) {
                break;
            }

            sampleSize <<= 1;
        }

        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            // inJustDecodeBounds is now false, so this call allocates the sampled bitmap; an
            // exception triggers one identical retry, and a second failure or a null result aborts
            // with null.
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                bitmap = BitmapFactory.decodeFile(imagePath, options);
            } catch (Exception e2) {
                return null;
            }
        }
        if (bitmap == null) {
            return null;
        }
        //2, resize
        Matrix matrix;
        boolean scale;
        // The scale is measured against the decoded (sampled) bitmap.
        if (oldWidth != targetWidth || oldHeight != targetHeight) {
            matrix = new Matrix();
            // Example: 4000x3000 decoded at 2000x1500 gives 1280/2000 = 0.64 and 960/1500 = 0.64.
            final float scaleWidth = (float) targetWidth / bitmap.getWidth();
            final float scaleHeight = (float) targetHeight / bitmap.getHeight();
            // 缩放图片动作
            matrix.setScale(scaleWidth, scaleHeight);
            scale = true;
        } else {
            matrix = null;
            scale = false;
        }

        //3, image rotation and flip
        try {
            //readEXIF
            final ExifInterface exifInterface = new ExifInterface(imagePath);
            // A missing orientation reads as normal, which leaves the matrix and target size
            // untouched.
            final int exifVal = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            if (isRotatedOrientation(exifVal)) {
                if (matrix == null) {
                    matrix = new Matrix();
                }
                // The orientation is post-concatenated after any scale, so pixels are scaled first
                // and then turned or mirrored.
                applyExifOrientation(exifVal, matrix);

                // Maps the decoded bounds through scale plus rotation, then shifts them back to
                // the origin so nothing is drawn at negative coordinates. For example, 4000x3000
                // decoded at 2000x1500, scaled by 0.64 and rotated 90° gives 960x1280.
                RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                matrix.mapRect(rect);
                matrix.postTranslate(-rect.left, -rect.top);
                //xy->new
                targetWidth = Math.round(rect.width());
                targetHeight = Math.round(rect.height());

                scale = true;
            }
        } catch (IOException e) {
            // If EXIF cannot be read, orientation is skipped and only the scale, if any, is
            // applied.
            e.printStackTrace();
        }
        if (scale) {
            // A fresh ARGB_8888 bitmap receives the transformed draw and the decoded bitmap is
            // recycled afterwards; without scale the decoded bitmap itself is saved.
            final Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            drawScaled(bitmap, result, matrix);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = result;
        }

        // The cache key depends only on the source path, so compressing the same path again
        // targets the same cache entry.
        final String key = Md5Utils.md5(imagePath);
        try {
            final boolean save = BitmapDiskCache.instance.saveBitmap(AppUtils.getApplication(), key, bitmap);
            // An explicit false or a thrown exception aborts.
            if (!save) {
                return null;//abort
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;//abort
        }
        // The saved file is looked up with the same key used to store it.
        final File file = BitmapDiskCache.instance.getCacheFile(AppUtils.getApplication(), key);
        //copy exif
        if (scale) {
            try {
                final ExifInterface sourceExif = new ExifInterface(imagePath);
                final ExifInterface newExif = new ExifInterface(file.getAbsolutePath());
                // Public ExifInterface fields whose names start with "TAG" hold tag name strings;
                // they are read statically, since the object argument is ignored for static
                // fields, and every tag present in the source is copied.
                final Field[] fields = ExifInterface.class.getFields();
                String attribute;
                for (int i = 0; i < fields.length; ++i) {
                    final String fieldName = fields[i].getName();
                    if (!TextUtils.isEmpty(fieldName) && fieldName.startsWith("TAG")) {
                        final String fieldValue = fields[i].get(ExifInterface.class).toString();
                        if (null != (attribute = sourceExif.getAttribute(fieldValue))) {
                            newExif.setAttribute(fieldValue, attribute);
                        }
                    }
                }
                // Width, length and orientation are overwritten after the copy because the pixels
                // are already resized and turned upright; a failure anywhere here is only logged
                // and the file is still returned.
                newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(targetWidth));
                newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(targetHeight));
                newExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                newExif.saveAttributes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Draws src into dest through matrix while holding BITMAP_LOCK; unlock runs in finally even if
     * drawing throws.
     */
    public static void drawScaled(Bitmap src, Bitmap dest, Matrix matrix) {
        final Lock lock = BITMAP_LOCK;
        lock.lock();
        try {
            final Canvas canvas = new Canvas(dest);
            canvas.drawBitmap(src, matrix, PAINT);
            recycleCanvas(canvas);
        } finally {
            lock.unlock();
        }
    }

    public static void recycleCanvas(final Canvas canvas) {
        // Detaches dest from the canvas once the draw is done.
        canvas.setBitmap(null);
    }

    /**
     * True for every orientation that needs a transform, false for normal, undefined and unknown
     * values.
     */
    public static boolean isRotatedOrientation(int exifVal) {
        switch (exifVal) {
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSVERSE:
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return true;
        }
        return false;
    }

    /**
     * Maps each EXIF orientation to the rotation and mirror that make it upright, appended to
     * matrix; flip-vertical is a 180° turn plus a horizontal mirror, which equals a vertical
     * mirror.
     */
    public static void applyExifOrientation(final int exifOrientation, final Matrix matrix) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90F);
                matrix.postScale(-1F, 1F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90F);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(-90F);
                matrix.postScale(-1F, 1F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(-90F);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1F, 1F);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postRotate(180F);
                matrix.postScale(-1F, 1F);
                break;
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                //no action
                break;
        }
    }

    /**
     * Lock used on devices not listed in UNSAFE_LOCK_MODELS: locking never blocks, tryLock always
     * succeeds and conditions are not supported.
     */
    public static final class NoOpLock implements Lock {

        @Override
        public void lock() {
            //no action
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            //no action
        }

        @Override
        public boolean tryLock() {
            return true;
        }

        @Override
        public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
            return true;
        }

        @Override
        public void unlock() {
            //no action
        }

        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException("Should not be called");
        }
    }
}

package app.emoji.io

import java.io.File
import java.io.InputStream

/**
 * File and directory helpers. None of them throws: a failure gives false, 0 or nothing.
 */
object FileUtils {

    /** Reads the whole stream as UTF-8 text and closes it. */
    @JvmStatic
    fun readString(input: InputStream): String {
        return input.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    /**
     * Whether [file] can be written as a file: it is not a directory and its parent directory
     * exists or could be made.
     */
    @JvmStatic
    fun isValidFile(file: File?): Boolean {
        if (file == null || file.isDirectory) {
            return false
        }
        val parent = file.parentFile ?: return true
        return parent.isDirectory || parent.mkdirs()
    }

    /** Copies [src] over [dest], making dest's directories; false when it fails. */
    @JvmStatic
    fun copyFile(src: File, dest: File): Boolean {
        return try {
            createParentDirs(dest)
            src.copyTo(dest, overwrite = true)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun copyFile(srcPath: String?, destPath: String?): Boolean {
        if (srcPath.isNullOrEmpty() || destPath.isNullOrEmpty()) {
            return false
        }
        return copyFile(File(srcPath), File(destPath))
    }

    @JvmStatic
    fun createParentDirs(file: File) {
        file.parentFile?.mkdirs()
    }

    /** Deletes the file, or the directory with everything in it. */
    @JvmStatic
    fun deleteRecursively(file: File?): Boolean {
        return file?.deleteRecursively() ?: false
    }

    @JvmStatic
    fun isFile(path: String?): Boolean {
        return !path.isNullOrEmpty() && File(path).isFile
    }

    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        return !path.isNullOrEmpty() && File(path).let { it.isFile && it.delete() }
    }

    /** Deletes the directory with everything in it. */
    @JvmStatic
    fun deleteDirectory(path: String?): Boolean {
        return !path.isNullOrEmpty() && File(path).let { it.isDirectory && it.deleteRecursively() }
    }

    /** Bytes taken by the file, or by everything in the directory. */
    @JvmStatic
    fun getSize(file: File?): Long {
        if (file == null || !file.exists()) {
            return 0L
        }
        return if (file.isDirectory) {
            file.listFiles()?.sumOf { getSize(it) } ?: 0L
        } else {
            file.length()
        }
    }

    /** Deletes everything in the directory and keeps the directory. */
    @JvmStatic
    fun clearDirectory(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}

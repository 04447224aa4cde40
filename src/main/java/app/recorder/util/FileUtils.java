/*
 * Helpers for recorder files: opening a buffered output stream on a freshly created file and
 * moving a file to a new path, each logging errors instead of throwing.
 */
package app.recorder.util;

import android.text.TextUtils;

import app.util2.ActivityLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * 得到OutputSteam的方法
     *
     * @param fileName fileName
     * @return BufferedOutputStream
     */
    public static BufferedOutputStream createOutputStream(String fileName) {
        // Stays null if any step fails, so callers must check the result before writing.
        BufferedOutputStream bufferedOutputStream = null;
        try {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();//保证文件每次都是新的
            }
            file.createNewFile();
            bufferedOutputStream =
                    new BufferedOutputStream(
                            new FileOutputStream(file));
        } catch (Exception e) {
            ActivityLogger.instance.logException(e);
            ActivityLogger.instance.logInfo("TAG", "GetBufferedOutputStreamFromFile异常");
        }
        return bufferedOutputStream;
    }


    // 将源文件移动到目标路径，目标文件已存在时先删除
    public static void moveFile(String filePath, String targetPath) {
        // Null or empty paths make the call a no-op.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(targetPath))
            return;

        // Clearing the target first leaves renameTo no existing file in its way.
        File tp = new File(targetPath);
        if (tp.exists()) {
            tp.delete();
        }
        File oldfile = new File(filePath);
        // A missing source leaves nothing to move; the method returns quietly.
        if (oldfile.exists()) {
            try {
                //移动文件到目标路径
                File newF = new File(targetPath);
                oldfile.renameTo(newF);
            } catch (Exception e) {
                ActivityLogger.instance.logException(e);
                ActivityLogger.instance.logInfo("TAG", "删除本地文件失败");
            }
        }
    }
}

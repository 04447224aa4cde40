/*
 * Mutable music record holding key, title, display name, local path, file id and a progress value;
 * fields are public and some also have accessors.
 */
package music.download;

public class MusicInfo2 {
    public int progress;
    public String title;
    public String key;
    public String name;
    public String path;
    public String fileId;

    /**
     * Leaves name and path null and progress at 0; loadLocal fills the path later.
     */
    public MusicInfo2(String key, String title, String fileId) {
        this.key = key;
        this.title = title;
        this.fileId = fileId;
    }

    public MusicInfo2(){}

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getKey() {
        return key;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getFileId() {
        return fileId;
    }
}

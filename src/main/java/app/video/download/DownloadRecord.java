/*
 * Plain holder of one resource row. DownloadDatabase.Dao copies each field to and from the column
 * of the same name, ResourceClient fills it from the server's JSON, and createTask reads url and
 * path from it.
 */
package app.video.download;

/**
 * One downloadable resource as stored in {@link DownloadDatabase}: where it comes from (url),
 * where it is saved (path) and the fields shown for it.
 */
public class DownloadRecord {
    /**
     * The resource id: primary key of the table and the id passed to DownloadListener's start,
     * progress and finish hooks.
     */
    private int id;
    private String fileId;
    /**
     * Set by ResourceClient: 2 for resources, 3 for MVs, or the type it is asked for;
     * getRecordsByType filters on it.
     */
    private int effectType;
    /**
     * Without a url, createTask returns null for this record.
     */
    private String url;
    /**
     * Null until a download completes or a path is given; insert then keeps the stored path, and
     * createTask falls back to the download folder.
     */
    private String path;
    private String icon;
    private String description;
    /**
     * Stored in the isnew column as an integer.
     */
    private int isNew;
    private int level;
    private String name;
    private String preview;
    private int sort;
    private String previewMp4;
    private String previewPic;
    private String key;
    /**
     * Read with getLongValue from the JSON and stored in an INTEGER column.
     */
    private long duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getEffectType() {
        return effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getPreviewMp4() {
        return previewMp4;
    }

    public void setPreviewMp4(String previewMp4) {
        this.previewMp4 = previewMp4;
    }

    public String getPreviewPic() {
        return previewPic;
    }

    public void setPreviewPic(String previewPic) {
        this.previewPic = previewPic;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}

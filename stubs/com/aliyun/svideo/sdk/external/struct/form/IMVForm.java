// Stand-in for com.aliyun.svideo.sdk.external.struct.form.IMVForm (Aliyun short-video SDK, served by no registry): data holder for one MV template.
package com.aliyun.svideo.sdk.external.struct.form;

/**
 * Only id has a getter in this stub; the other fields are written but never read back, while the
 * SDK's form classes expose them through getters.
 */
public class IMVForm {
    private int id;
    private String name;
    private String key;
    private int level;
    private String tag;
    private int cat;
    private String previewPic;
    private String previewMp4;
    private long duration;
    private int type;
    private int sort;
    private String icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    public void setPreviewPic(String previewPic) {
        this.previewPic = previewPic;
    }

    public void setPreviewMp4(String previewMp4) {
        this.previewMp4 = previewMp4;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

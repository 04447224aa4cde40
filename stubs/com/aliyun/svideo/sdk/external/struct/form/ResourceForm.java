// Stand-in for com.aliyun.svideo.sdk.external.struct.form.ResourceForm (Aliyun short-video SDK, served by no registry): data holder for one downloadable effect resource.
package com.aliyun.svideo.sdk.external.struct.form;

/**
 * Every field here is write-only, unlike the SDK's form class, which reads its fields back through
 * getters.
 */
public class ResourceForm {
    private int id;
    private String name;
    private String description;
    private String icon;
    private int level;
    private int isNew;
    private String previewUrl;
    private int sort;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}

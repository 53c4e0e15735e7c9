// Stands in for PictureSelector's entity.LocalMedia: one picked picture, its path (a file path or a
// content:// URI) and, when cropping was asked for, the cropped copy.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private boolean cut;
    private String cutPath;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isCut() {
        return cut;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
        this.cut = cutPath != null;
    }
}

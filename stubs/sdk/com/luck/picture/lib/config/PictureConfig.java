// Stands in for PictureSelector's config.PictureConfig: the selection-mode constant the app uses.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** Several pictures may be picked (up to maxSelectNum). */
    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}

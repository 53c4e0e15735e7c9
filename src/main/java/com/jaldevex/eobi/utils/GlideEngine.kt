package com.jaldevex.eobi.utils

import com.luck.picture.lib.engine.ImageEngine

/**
 * The image loader handed to the picture picker (PictureUtils); one shared instance.
 */
class GlideEngine private constructor() : ImageEngine {
    companion object {
        private val instance by lazy { GlideEngine() }

        fun createGlideEngine(): ImageEngine = instance
    }
}

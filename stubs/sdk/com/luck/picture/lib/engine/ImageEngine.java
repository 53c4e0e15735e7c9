// Stands in for PictureSelector's engine.ImageEngine: the type of the image loader handed to
// imageEngine(); the system picker shows its own pictures, so nothing is called on it.
package com.luck.picture.lib.engine;

public interface ImageEngine {
}

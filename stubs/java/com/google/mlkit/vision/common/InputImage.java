// Stand-in for ML Kit's InputImage: a media image with its rotation.
package com.google.mlkit.vision.common;

import android.media.Image;

public final class InputImage {
    public final Image image;
    public final int rotationDegrees;

    private InputImage(Image image, int rotationDegrees) {
        this.image = image;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * This stub stores any rotation without a check, unlike ML Kit, which rejects rotations other
     * than 0, 90, 180 and 270.
     */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(image, rotationDegrees);
    }
}

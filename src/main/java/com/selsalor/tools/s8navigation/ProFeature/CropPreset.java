package com.selsalor.tools.s8navigation.ProFeature;

/**
 * Crop screen presets; CropFragment picks its layout from them.
 */
public enum CropPreset {
    RECT,
    CUSTOM,
    CIRCULAR,
    CUSTOMIZED_OVERLAY,
    MIN_MAX_OVERRIDE,
    SCALE_CENTER_INSIDE
}

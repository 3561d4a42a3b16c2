package io.aida.plato.helpers;

import android.os.Bundle;

public final class BundleUtils {
    private BundleUtils() {
    }

    /** Copies what a modal knows of its feature into the arguments of the fragment it hosts. */
    public static void putFeatureInfo(Bundle target, Bundle featureInfo) {
        target.putAll(featureInfo);
    }
}

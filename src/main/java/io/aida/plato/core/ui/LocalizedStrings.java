package io.aida.plato.core.ui;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.components.base.AppComponent;
import io.aida.plato.loaders.AppConfigLoader;

/** The app's labels by key, from the asset labels.json. A key without a label reads as itself. */
public final class LocalizedStrings {
    private final JSONObject labels;

    public LocalizedStrings(Context context, AppComponent appComponent) {
        labels = AppConfigLoader.readAsset(context, "labels.json");
    }

    public String get(String key) {
        return labels.optString(key, key);
    }

    public String getString(String key) {
        return get(key);
    }

    public String translate(String key) {
        return get(key);
    }
}

/*
 * Turns a bundled JSON asset into the app's config object. load hands the asset name to the static
 * readAsset and wraps the parsed object in AppConfig, whose getters read the JSON again on each
 * call.
 */
package io.aida.plato.loaders;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import io.aida.plato.components.base.AppComponent;
import io.aida.plato.models.AppConfig;

/** Loads the app's config, which ships as the asset app_config.json. */
public final class AppConfigLoader {
    private final Context context;

    public AppConfigLoader(Context context, AppComponent appComponent) {
        this.context = context;
    }

    public AppConfig load() {
        return new AppConfig(readAsset(context, "app_config.json"));
    }

    public static JSONObject readAsset(Context context, String name) {
        // try-with-resources closes the stream whether reading succeeds or fails, and readAllBytes
        // loads the whole asset before it is decoded as UTF-8.
        try (InputStream in = context.getAssets().open(name)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // Read errors and parse errors both become one unchecked exception that names the
            // asset, so callers of load declare nothing, and a missing or malformed asset throws
            // rather than giving an empty config.
            throw new IllegalStateException("Unreadable asset " + name, e);
        }
    }
}

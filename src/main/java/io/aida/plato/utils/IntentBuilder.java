/*
 * Collects typed extras in a private Bundle and copies them onto the wrapped Intent when build()
 * or applyExtras() is called. put() picks the Bundle method from the value's runtime type, and
 * putScope() and setComponent() both end up storing the "scope" key, so either can be chained with
 * other puts before building.
 */
package io.aida.plato.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import io.aida.plato.components.base.AppComponent;

/** Gathers extras and puts them into the intent on build(). */
public final class IntentBuilder {
    private final Intent intent;
    private final Bundle extras = new Bundle();

    public IntentBuilder(Intent intent) {
        this.intent = intent;
    }

    /**
     * Booleans, Integers, Parcelables and String arrays keep their type. Anything else becomes its
     * toString(), so a Long 5L is stored as the string "5", and null is stored as a null string
     * under the key.
     */
    public IntentBuilder put(String key, Object value) {
        if (value instanceof Boolean) {
            extras.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            extras.putInt(key, (Integer) value);
        } else if (value instanceof Parcelable) {
            extras.putParcelable(key, (Parcelable) value);
        } else if (value instanceof String[]) {
            extras.putStringArray(key, (String[]) value);
        } else {
            extras.putString(key, value == null ? null : value.toString());
        }
        return this;
    }

    /** The scope that the started activity builds its AppComponent from. */
    public IntentBuilder putScope(String scope) {
        return put("scope", scope);
    }

    public IntentBuilder setComponent(AppComponent appComponent) {
        // Only the component's scope string travels in the intent, under the same "scope" key that
        // putScope() writes.
        return putScope(appComponent.getScope());
    }

    public Intent build() {
        // The extras are merged into the wrapped intent itself, and that same intent is returned.
        return intent.putExtras(extras);
    }

    public Intent applyExtras() {
        return build();
    }
}

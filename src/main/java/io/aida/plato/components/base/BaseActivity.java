package io.aida.plato.components.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.aida.plato.core.ui.LocalizedStrings;
import io.aida.plato.loaders.AppConfigLoader;

/**
 * An activity of the app. It builds its AppComponent from the "scope" extra (the app's package when
 * there is none), and once created applies the theme, sets up its views and loads its data.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private AppComponent appComponent;
    private ThemeHelper themeHelper;
    private LocalizedStrings localizedStrings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String scope = getIntent().getStringExtra("scope");
        appComponent = new AppComponent(scope != null ? scope : getPackageName());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applyTheme();
        setupViews();
        loadData();
    }

    public void applyTheme() {
    }

    public void setupViews() {
    }

    public void loadData() {
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public ThemeHelper getThemeHelper() {
        if (themeHelper == null) {
            themeHelper = new ThemeHelper(this, new AppConfigLoader(this, appComponent).load());
        }
        return themeHelper;
    }

    public LocalizedStrings getLocalizedStrings() {
        if (localizedStrings == null) {
            localizedStrings = new LocalizedStrings(this, appComponent);
        }
        return localizedStrings;
    }
}

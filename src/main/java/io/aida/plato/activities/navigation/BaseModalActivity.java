package io.aida.plato.activities.navigation;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import io.aida.plato.components.base.BaseActivity;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

/**
 * A screen that opens over the others, titled in its bar, and closed with the bar's up button or
 * back. The "hide_toolbar" extra hides the bar.
 */
public abstract class BaseModalActivity extends BaseActivity {

    protected abstract int getLayoutId();

    protected abstract String getModalTitle();

    /** Sets the modal's layout and title, then its content. */
    protected void setupModal() {
        setContentView(getLayoutId());
        setTitle(getModalTitle());
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        if (getFeatureInfo().getBoolean("hide_toolbar")) {
            bar.hide();
        }
        setupContent();
    }

    protected void setupContent() {
        showContent();
    }

    /** Shows the fragment container, which the modal layouts start invisible. */
    protected void showContent() {
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
    }

    protected void closeModal() {
        finish();
    }

    /** What the modal was opened with. */
    public Bundle getFeatureInfo() {
        Bundle extras = getIntent().getExtras();
        return extras != null ? extras : new Bundle();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onModalDismissed();
        closeModal();
        return true;
    }

    @Override
    public void onBackPressed() {
        onModalDismissed();
        closeModal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onModalShown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onModalHidden();
    }

    public void onModalShown() {
    }

    public void onModalHidden() {
    }

    public void onModalDismissed() {
    }
}

/*
 * Shows one image over the whole screen. setupModal sets the show_image layout, then Picasso loads
 * the URL in the "url" extra into its image view in the background. The title is empty, so the bar
 * shows no text.
 */
package io.aida.plato.activities.connects;

import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import io.aida.plato.activities.navigation.BaseModalActivity;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

/** Shows the image at "url" over the whole screen. */
public final class ShowImageModalActivity extends BaseModalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupModal();
        Picasso.get().load(getFeatureInfo().getString("url")).into((ImageView) findViewById(R.id.image));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.show_image;
    }

    @Override
    protected String getModalTitle() {
        return "";
    }
}

/*
 * Reads colour strings from the theme object of the app config and applies them to views, cards,
 * bars, buttons and inputs. Every colour getter goes through color(), which parses the theme's
 * string for a fixed key on each call, so nothing is cached. The background method that takes a
 * URL shows the theme colour first and swaps in a Picasso-loaded bitmap when it arrives.
 */
package io.aida.plato.components.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONObject;

import java.util.List;

import io.aida.plato.models.AppConfig;

/** Colours and styles the screens with the theme of the app's config. */
public final class ThemeHelper {
    private final Context context;
    private final JSONObject theme;

    public ThemeHelper(Context context, AppConfig appConfig) {
        this.context = context;
        this.theme = appConfig.getTheme();
    }

    public int parseColor(String color) {
        return Color.parseColor(color);
    }

    private int color(String name) {
        // A key missing from the theme, or a value Color.parseColor cannot read (neither #RRGGBB,
        // #AARRGGBB nor a colour name it knows), makes this throw IllegalArgumentException.
        return parseColor(theme.optString(name));
    }

    public int getPrimaryColor() {
        return color("primary_color");
    }

    public int getSecondaryColor() {
        return color("secondary_color");
    }

    public int getTextColor() {
        return color("text_color");
    }

    public int getHighlightColor() {
        return color("highlight_color");
    }

    public int getButtonColor() {
        return color("button_color");
    }

    public int getButtonIconColor() {
        return color("button_icon_color");
    }

    public int accentColor() {
        return color("accent_color");
    }

    public int dividerColor() {
        return color("divider_color");
    }

    public int iconColor() {
        return color("icon_color");
    }

    public int backgroundColor() {
        return color("background_color");
    }

    public void applyBackground(View view) {
        view.setBackgroundColor(backgroundColor());
    }

    /** Shows the image at url behind the view once it has loaded; until then, or if it fails, the theme background. */
    public void applyBackground(final View view, String url) {
        // The theme colour covers the wait and stays if the load fails, since onBitmapFailed does
        // nothing.
        applyBackground(view);
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso keeps only a weak reference to its target
        view.setTag(target);
        // The tag holds the target; a later call on the same view replaces it, leaving the earlier
        // target only weakly held.
        Picasso.get().load(url).into(target);
    }

    /** A card: card background, its texts in the text colour, the others in the secondary colour. */
    public void styleCard(View card, List<? extends TextView> texts, List<? extends View> others) {
        // card_color has no public getter and is read only here.
        card.setBackgroundColor(color("card_color"));
        style(texts, getTextColor(), others, getSecondaryColor());
    }

    /** A bar: primary background, its texts in the icon colour, the others in the secondary colour. */
    public void styleBar(View bar, List<? extends TextView> texts, List<? extends View> others) {
        bar.setBackgroundColor(getPrimaryColor());
        style(texts, iconColor(), others, getSecondaryColor());
    }

    private void style(List<? extends TextView> texts, int textColor, List<? extends View> others, int otherColor) {
        for (TextView text : texts) {
            text.setTextColor(textColor);
        }
        // Only TextViews among the others take the colour; any other view in the list is left
        // unchanged.
        for (View other : others) {
            if (other instanceof TextView) {
                ((TextView) other).setTextColor(otherColor);
            }
        }
    }

    public void styleButtons(List<? extends Button> buttons) {
        for (Button button : buttons) {
            // setBackgroundColor replaces the button's background drawable with a plain colour.
            button.setBackgroundColor(getButtonColor());
            button.setTextColor(getButtonIconColor());
        }
    }

    public void styleInputs(List<? extends TextView> inputs) {
        for (TextView input : inputs) {
            input.setTextColor(getTextColor());
            input.setHintTextColor(getSecondaryColor());
        }
    }
}

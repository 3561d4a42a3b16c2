package io.aida.plato.res;

import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

/** The app's view ids, as the screens that look their views up by them name them. */
public final class ViewIds {
    public static final int completed_image = R.id.completed_image;
    public static final int description = R.id.description;
    public static final int photo_bottom_bar = R.id.photo_bottom_bar;
    public static final int photo_title = R.id.photo_title;
    public static final int points = R.id.points;
    public static final int print = R.id.print;
    public static final int start = R.id.start;
    public static final int task_image = R.id.task_image;
    public static final int title = R.id.title;
    public static final int user_image = R.id.user_image;
    public static final int user_image_container = R.id.user_image_container;

    private ViewIds() {
    }
}

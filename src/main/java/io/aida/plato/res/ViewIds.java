/*
 * Re-exports the view ids from the app's generated R class as constants with the same names, so
 * screens can look up views through this class.
 */
package io.aida.plato.res;

import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

/** The app's view ids, as the screens that look their views up by them name them. */
public final class ViewIds {
    /**
     * Each constant only holds the R.id value of the same name. A view id that screens look up
     * through this class needs a field here, and an id removed from the layouts makes this class
     * fail to compile.
     */
    public static final int admin_btn = R.id.admin_btn;
    public static final int audio_btn = R.id.audio_btn;
    public static final int bottom_bar = R.id.bottom_bar;
    public static final int bottomsheet = R.id.bottomsheet;
    public static final int camera_btn = R.id.camera_btn;
    public static final int completed_image = R.id.completed_image;
    public static final int container = R.id.container;
    public static final int description = R.id.description;
    public static final int list = R.id.list;
    public static final int loading_container = R.id.loading_container;
    public static final int overlay = R.id.overlay;
    public static final int photo_bottom_bar = R.id.photo_bottom_bar;
    public static final int photo_title = R.id.photo_title;
    public static final int play_button = R.id.play_button;
    public static final int play_text = R.id.play_text;
    public static final int points = R.id.points;
    public static final int post_btn = R.id.post_btn;
    public static final int print = R.id.print;
    public static final int record_button = R.id.record_button;
    public static final int record_text = R.id.record_text;
    public static final int start = R.id.start;
    public static final int stop_play_button = R.id.stop_play_button;
    public static final int stop_recording_button = R.id.stop_recording_button;
    public static final int submit_button = R.id.submit_button;
    public static final int submit_text = R.id.submit_text;
    public static final int task_image = R.id.task_image;
    public static final int timeline_posts = R.id.timeline_posts;
    public static final int title = R.id.title;
    public static final int user_image = R.id.user_image;
    public static final int user_image_container = R.id.user_image_container;
    public static final int video_btn = R.id.video_btn;
    public static final int wave_view = R.id.wave_view;

    /**
     * The class holds only constants and cannot be instantiated.
     */
    private ViewIds() {
    }
}

/*
 * Builds a new timeline post from the screen's text and any media path given in the extras, then
 * sends it to the server through TimelineRepository. Media are held as URI strings that stay empty
 * when absent, and the empty strings go to the server as they are. On success it posts a
 * ContactEvent with the created post on the event bus, sets RESULT_OK and closes. On failure it
 * shows the first error and keeps the screen open so the user can try again.
 */
package io.aida.plato.activities.posts;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import de.greenrobot.event.EventBus;
import io.aida.plato.activities.navigation.BaseModalActivity;
import io.aida.plato.activities.timeline.TimelineAdapter;
import io.aida.plato.data.ResultCallback;
import io.aida.plato.data.Session;
import io.aida.plato.data.TimelineRepository;
import io.aida.plato.models.PostEntry;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;
import io.aida.plato.utils.ToastUtils;
import io.aida.plato.utils.json.JsonBuilder;
import io.aida.plato.utils.json.JsonParser;

/**
 * Writes a post on a feature's timeline ("feature_id"): its text starts with "prefill", and it
 * carries the photo ("post_image", "path"), video ("post_video", "video_path" or "video_uri_path")
 * or audio clip ("post_audio", "audio_path") it was given. Once the server has it, the post goes
 * on the event bus and the result is RESULT_OK.
 */
public final class NewPostActivity extends BaseModalActivity {
    private String imageUrl = "";
    private String videoUrl = "";
    private String audioUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupModal();
        Bundle extras = getFeatureInfo();
        final EditText text = findViewById(R.id.text);
        text.setText(extras.getString("prefill"));
        if (extras.getBoolean("post_image")) {
            imageUrl = Uri.fromFile(new File(extras.getString("path"))).toString();
            Picasso.get().load(imageUrl).into((ImageView) findViewById(R.id.image));
        } else {
            findViewById(R.id.image).setVisibility(View.GONE);
        }
        if (extras.getBoolean("post_video")) {
            Parcelable picked = extras.getParcelable("video_uri_path");
            // A picked URI in "video_uri_path" takes precedence over the "video_path" file path
            // when both are given.
            videoUrl = picked != null ? picked.toString() : Uri.fromFile(new File(extras.getString("video_path"))).toString();
        }
        if (extras.getBoolean("post_audio")) {
            audioUrl = Uri.fromFile(new File(extras.getString("audio_path"))).toString();
        }
        ((TextView) findViewById(R.id.media)).setText(videoUrl + audioUrl);
        Button post = findViewById(R.id.post_btn);
        post.setText(getLocalizedStrings().get("post.labels.post"));
        getThemeHelper().styleButtons(Collections.singletonList(post));
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(text.getText().toString());
            }
        });
    }

    private void post(String text) {
        JSONArray hashtags = new JSONArray();
        // Collects every HASHTAG match without its leading '#', duplicates included: "Hi #expo and
        // #day_2 #expo" gives ["expo", "day_2", "expo"]. Using the adapter's pattern keeps these
        // the same tags that the timeline turns into links.
        for (Matcher matcher = TimelineAdapter.HASHTAG.matcher(text); matcher.find(); ) {
            hashtags.put(matcher.group().substring(1));
        }
        // created_at is the device clock in milliseconds. The author is the signed-in user's JSON
        // parsed back into an object, so it nests in the post as an object.
        JsonBuilder post = new JsonBuilder().put("type", PostEntry.Companion.getTypeName())
                .put("feature_id", getFeatureInfo().getString("feature_id"))
                .put("author", JsonParser.INSTANCE.parse(new Session(this, getAppComponent()).getCurrentUser().toString()))
                .put("text", text).put("hashtags", hashtags).put("created_at", System.currentTimeMillis())
                .put("image_url", imageUrl).put("video_url", videoUrl).put("audio_url", audioUrl);
        new TimelineRepository(this, getFeatureInfo().getString("feature_id"), getAppComponent()).create(post.build(), new ResultCallback<PostEntry>() {
            @Override
            public void onLoadSuccess(PostEntry result) {
                // The event carries the post as the repository returned it, not the JSON built
                // here.
                EventBus.getDefault().post(new ContactEvent(PostEntry.Companion.getTypeName(), result.toString()));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onLoadFailed(List<String> errors) {
                ToastUtils.show(NewPostActivity.this, errors.get(0));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_post;
    }

    @Override
    protected String getModalTitle() {
        return getLocalizedStrings().get("post.labels.new_post");
    }
}

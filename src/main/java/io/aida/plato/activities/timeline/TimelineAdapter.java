/*
 * Binds timeline entries to rows of one shared layout. The entry's class decides what fills the
 * title and whether a post's media button and owner menu appear. Each bind resets the optional
 * parts first, because rows are recycled. Hashtags in the text become clickable spans that open
 * TimelineSearchModalActivity, and the row holder enables link movement so those spans receive
 * taps. The owner's menu opens in the given bottom sheet, deletes the post through
 * TimelineRepository and announces success with a PostRemovedEvent; the row itself goes only when
 * removeEntry is called.
 */
package io.aida.plato.activities.timeline;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;
import io.aida.plato.activities.posts.PostRemovedEvent;
import io.aida.plato.components.TimelineScrollListener;
import io.aida.plato.components.base.AppComponent;
import io.aida.plato.components.base.BaseActivity;
import io.aida.plato.core.ui.LocalizedStrings;
import io.aida.plato.data.ResultCallback;
import io.aida.plato.data.Session;
import io.aida.plato.data.TimelineRepository;
import io.aida.plato.models.Contact;
import io.aida.plato.models.FeedEntry;
import io.aida.plato.models.PostEntry;
import io.aida.plato.models.TimelineEntry;
import io.aida.plato.models.TimelineItems;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;
import io.aida.plato.utils.IntentBuilder;
import io.aida.plato.utils.ToastUtils;

/**
 * A row per timeline entry: a post's author, text (its hashtags open their timeline), image and
 * audio or video; a feed entry's title, text and image; the filter entry. The signed-in author's
 * own post has a menu, shown in the bottom sheet, that deletes it.
 */
public final class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.EntryHolder> {
    /**
     * Matches a '#' followed by one or more word characters, so in "see #expo_b!" the tag is
     * "#expo_b". NewPostActivity uses the same pattern to build the post's hashtags field.
     */
    public static final Pattern HASHTAG = Pattern.compile("#\\w+");
    private final Activity activity;
    private final AppComponent appComponent;
    private final String featureId;
    /**
     * The view that holds the list with id R.id.list; only scrollToTop uses it.
     */
    private final View view;
    private final BottomSheetLayout bottomSheet;
    private final LocalizedStrings strings;
    /**
     * The object last given to the constructor or to setItems. appendItems, addEntry and
     * removeEntry change it in place.
     */
    private TimelineItems items;

    public TimelineAdapter(Activity activity, AppComponent appComponent, String featureId, TimelineItems items,
                           TimelineScrollListener scrollListener, View view, BottomSheetLayout bottomSheet) {
        this.activity = activity;
        this.appComponent = appComponent;
        this.featureId = featureId;
        this.items = items;
        this.view = view;
        this.bottomSheet = bottomSheet;
        this.strings = ((BaseActivity) activity).getLocalizedStrings();
        scrollListener.setAdapter(this);
    }

    public void setItems(TimelineItems items) {
        this.items = items;
        // Every change here rebinds all rows, which also reads the signed-in user again for each
        // post's menu.
        notifyDataSetChanged();
    }

    public void appendItems(TimelineItems more) {
        items.addAll(more);
        notifyDataSetChanged();
    }

    public void addEntry(TimelineEntry entry) {
        items.add(entry);
        notifyDataSetChanged();
    }

    public void removeEntry(PostEntry post) {
        items.remove(post);
        notifyDataSetChanged();
    }

    /** Binds the rows again, as the signed-in user may have changed meanwhile. */
    public void resume() {
        notifyDataSetChanged();
    }

    public void scrollToTop() {
        ((RecyclerView) view.findViewById(R.id.list)).scrollToPosition(0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EntryHolder(LayoutInflater.from(activity).inflate(R.layout.timeline_item, parent, false));
    }

    @Override
    public void onBindViewHolder(EntryHolder holder, int position) {
        TimelineEntry entry = items.get(position);
        // Menu and media are hidden on every bind and shown again only by bindPost, so a holder
        // recycled from the user's own post does not carry its menu or media button into another
        // entry.
        holder.menu.setVisibility(View.GONE);
        holder.media.setVisibility(View.GONE);
        holder.text.setText(hashtagsOf(entry.getText()));
        // An empty text or image URL hides its view, and an image is requested only when there is
        // a URL.
        holder.text.setVisibility(entry.getText().isEmpty() ? View.GONE : View.VISIBLE);
        holder.image.setVisibility(entry.getImageUrl().isEmpty() ? View.GONE : View.VISIBLE);
        if (!entry.getImageUrl().isEmpty()) {
            Picasso.get().load(entry.getImageUrl()).into(holder.image);
        }
        if (entry instanceof PostEntry) {
            bindPost(holder, (PostEntry) entry);
        } else if (entry instanceof FeedEntry) {
            holder.title.setText(((FeedEntry) entry).getTitle());
        } else {
            // Any entry that is neither a post nor a feed entry gets the localized filter label as
            // its title.
            holder.title.setText(strings.get("timeline.labels.filter"));
        }
    }

    private void bindPost(EntryHolder holder, final PostEntry post) {
        holder.title.setText(post.getAuthor().fullName());
        if (!post.getVideoUrl().isEmpty() || !post.getAudioUrl().isEmpty()) {
            final boolean video = !post.getVideoUrl().isEmpty();
            holder.media.setVisibility(View.VISIBLE);
            holder.media.setText(strings.get(video ? "timeline.labels.video" : "post.audio.play"));
            holder.media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen URL and MIME type let the system pick an installed player.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.parse(video ? post.getVideoUrl() : post.getAudioUrl()), video ? "video/*" : "audio/*"));
                }
            });
        }
        // Read on each bind. With no signed-in user, or a different author id, the menu stays
        // hidden.
        Contact user = new Session(activity, appComponent).getCurrentUser();
        if (user != null && user.getId().equals(post.getAuthor().getId())) {
            holder.menu.setVisibility(View.VISIBLE);
            holder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(post);
                }
            });
        }
    }

    private void showMenu(final PostEntry post) {
        // The sheet has an empty title. A tap on its item first dismisses the sheet, then asks the
        // repository to delete the post.
        MenuSheetView sheet = new MenuSheetView(activity, MenuSheetView.MenuType.LIST, "", new MenuSheetView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                bottomSheet.dismissSheet();
                new TimelineRepository(activity, featureId, appComponent).delete(post, new ResultCallback<PostEntry>() {
                    @Override
                    public void onLoadSuccess(PostEntry result) {
                        // The post's type name and JSON go on the default bus, for any subscriber
                        // listening for deletions.
                        EventBus.getDefault().post(new PostRemovedEvent(PostEntry.Companion.getTypeName(), result.toString()));
                    }

                    @Override
                    public void onLoadFailed(List<String> errors) {
                        // Only the first error is shown, and the post stays listed.
                        ToastUtils.show(activity, errors.get(0));
                    }
                });
                // Returning true marks the item click as handled.
                return true;
            }
        });
        sheet.inflateMenu(R.menu.post);
        sheet.getMenu().findItem(R.id.delete).setTitle(strings.get("timeline.labels.delete"));
        bottomSheet.showWithSheetView(sheet);
    }

    /** The text with each hashtag opening the timeline of its posts. */
    private CharSequence hashtagsOf(String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = HASHTAG.matcher(text);
        while (matcher.find()) {
            // Each match gets its own span, which captures its own tag with the '#' kept. "#expo"
            // opens the search with hashtag "#expo", while NewPostActivity stores the same tag as
            // "expo".
            final String hashtag = matcher.group();
            // The span covers exactly the tag's characters: for "hi #expo" that is 3 to 8, with
            // the end excluded.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, TimelineSearchModalActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    builder.setComponent(appComponent);
                    builder.put("hashtag", hashtag);
                    builder.put("feature_id", featureId);
                    activity.startActivity(builder.build());
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    static final class EntryHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView menu;
        final TextView text;
        final ImageView image;
        final TextView media;

        EntryHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            menu = view.findViewById(R.id.menu);
            text = view.findViewById(R.id.text);
            // Without link movement the ClickableSpans in the text would ignore taps. It is set
            // once per holder and stays across rebinds.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            image = view.findViewById(R.id.image);
            media = view.findViewById(R.id.media);
        }
    }
}

package io.aida.plato.data;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.aida.plato.components.base.AppComponent;
import io.aida.plato.models.FeedEntry;
import io.aida.plato.models.PostEntry;
import io.aida.plato.models.TimelineEntry;
import io.aida.plato.models.TimelineItems;

/**
 * A feature's timeline on the server, newest first, a page at a time. loadPage loads the page
 * after the last one loaded; refresh starts the paging over.
 */
public final class TimelineRepository {
    private static final int PAGE_SIZE = 10;
    private final Server server;
    private final String featureId;
    private int pagesLoaded;

    public TimelineRepository(Context context, String featureId, AppComponent appComponent) {
        this.server = new Server(context, appComponent);
        this.featureId = featureId;
    }

    public void loadPage(PagedCallback<TimelineItems> callback) {
        loadPage(null, callback);
    }

    /** The next page of the timeline, or of its posts with the hashtag when there is one. */
    public void loadPage(String hashtag, final PagedCallback<TimelineItems> callback) {
        final int page = ++pagesLoaded;
        fetch("", "", hashtag, page, new ResultCallback<TimelineItems>() {
            @Override
            public void onLoadSuccess(TimelineItems result) {
                callback.deliver(page > 1, result);
            }

            @Override
            public void onLoadFailed(List<String> errors) {
                pagesLoaded--;
                callback.fail();
            }
        });
    }

    /** Starts the paging over; the callback gets the first page. */
    public void refresh(ResultCallback<TimelineItems> callback) {
        pagesLoaded = 0;
        fetch("", "", null, 1, callback);
    }

    /**
     * The first page of the posts that hold the query text, by the author and with the hashtag
     * that are given (empty or null: any); loadPage goes on from it.
     */
    public void refresh(String query, String authorId, String hashtag, ResultCallback<TimelineItems> callback) {
        pagesLoaded = 1;
        fetch(query, authorId, hashtag, 1, callback);
    }

    private void fetch(String query, String authorId, String hashtag, int page, final ResultCallback<TimelineItems> callback) {
        Uri.Builder path = Uri.parse("/timeline").buildUpon()
                .appendQueryParameter("feature_id", featureId)
                .appendQueryParameter("_sort", "created_at")
                .appendQueryParameter("_order", "desc")
                .appendQueryParameter("_page", String.valueOf(page))
                .appendQueryParameter("_limit", String.valueOf(PAGE_SIZE));
        if (query != null && !query.isEmpty()) {
            path.appendQueryParameter("q", query);
        }
        if (authorId != null && !authorId.isEmpty()) {
            path.appendQueryParameter("author.id", authorId);
        }
        if (hashtag != null) {
            // hashtags are stored as an array, which the server matches as its comma separated text
            path.appendQueryParameter("hashtags_like", "(^|,)" + hashtag.replace("#", "") + "(,|$)");
        }
        server.send("GET", path.build().toString(), null, new ResultCallback<String>() {
            @Override
            public void onLoadSuccess(String result) {
                try {
                    JSONArray entries = new JSONArray(result);
                    List<TimelineEntry> items = new ArrayList<>();
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject entry = entries.getJSONObject(i);
                        items.add(FeedEntry.Companion.getTypeName().equals(entry.optString("type")) ? new FeedEntry(entry) : new PostEntry(entry));
                    }
                    callback.onLoadSuccess(new TimelineItems(items));
                } catch (JSONException e) {
                    callback.onLoadFailed(Collections.singletonList(e.getMessage()));
                }
            }

            @Override
            public void onLoadFailed(List<String> errors) {
                callback.onLoadFailed(errors);
            }
        });
    }

    /** Creates the post on the server; the callback gets it as the server stored it. */
    public void create(JSONObject post, final ResultCallback<PostEntry> callback) {
        server.send("POST", "/timeline", post.toString(), new ResultCallback<String>() {
            @Override
            public void onLoadSuccess(String result) {
                try {
                    callback.onLoadSuccess(new PostEntry(new JSONObject(result)));
                } catch (JSONException e) {
                    callback.onLoadFailed(Collections.singletonList(e.getMessage()));
                }
            }

            @Override
            public void onLoadFailed(List<String> errors) {
                callback.onLoadFailed(errors);
            }
        });
    }

    public void delete(final PostEntry post, final ResultCallback<PostEntry> callback) {
        server.send("DELETE", "/timeline/" + Uri.encode(post.getId()), null, new ResultCallback<String>() {
            @Override
            public void onLoadSuccess(String result) {
                callback.onLoadSuccess(post);
            }

            @Override
            public void onLoadFailed(List<String> errors) {
                callback.onLoadFailed(errors);
            }
        });
    }
}

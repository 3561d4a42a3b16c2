package io.aida.plato.components;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.activities.timeline.TimelineAdapter;
import io.aida.plato.components.base.BaseFragment;
import io.aida.plato.data.PagedCallback;
import io.aida.plato.data.TimelineRepository;
import io.aida.plato.models.TimelineItems;

/**
 * Loads the next page of a timeline (of the hashtag's posts when there is one) into its adapter
 * when the list is scrolled to its end. view is the view of the fragment that shows the list.
 */
public final class TimelineScrollListener<T extends TimelineAdapter> extends RecyclerView.OnScrollListener {
    private final TimelineRepository repository;
    private final View view;
    private final LinearLayoutManager layoutManager;
    private final String hashtag;
    private boolean loading;
    private T adapter;

    public TimelineScrollListener(TimelineRepository repository, View view, LinearLayoutManager layoutManager, boolean loading, String hashtag) {
        this.repository = repository;
        this.view = view;
        this.layoutManager = layoutManager;
        this.loading = loading;
        this.hashtag = hashtag;
    }

    public void setAdapter(T adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (loading || dy <= 0 || layoutManager.findLastVisibleItemPosition() < layoutManager.getItemCount() - 1) {
            return;
        }
        loading = true;
        BaseFragment fragment = FragmentManager.findFragment(view);
        repository.loadPage(hashtag, new PagedCallback<TimelineItems>(fragment) {
            @Override
            public void onPageLoaded(boolean append, TimelineItems data) {
                adapter.appendItems(data);
                // an empty page ends the timeline
                loading = data.size() == 0;
            }
        });
    }
}

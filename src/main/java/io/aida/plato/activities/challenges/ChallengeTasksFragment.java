/*
 * Lists the tasks of one challenge in a RecyclerView. onCreate rebuilds the Challenge from the
 * "challenge" JSON argument and reads feature_id, and bindViews finds the list view.
 * onContentReady then creates a ChallengeTasksAdapter over the challenge's task list and wraps it
 * for alpha fade-in animation. The result is wrapped again through wrapAdapter before finishSetup
 * is called. The screen background comes from the challenge's first background URL when it has
 * one, otherwise from the theme default.
 */
package io.aida.plato.activities.challenges;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.components.base.BaseFragment;
import io.aida.plato.utils.json.JsonParser;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.TaskList;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

import java.util.HashMap;
import java.util.Objects;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

public final class ChallengeTasksFragment extends BaseFragment {
    private Challenge challenge;
    private ChallengeTasksAdapter adapter;
    private RecyclerView recyclerView;
    private String featureId;
    /**
     * Raw map cleared by clearCache; it may be null, which clearCache tolerates.
     */
    private HashMap cache;

    /**
     * Relies on bindViews having set recyclerView and onCreate having set challenge and featureId;
     * a null featureId or a detached activity throws NullPointerException here.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(Objects.requireNonNull(this.getActivity()));
        TaskList taskList = challenge.getTaskList();
        adapter = new ChallengeTasksAdapter(Objects.requireNonNull(this.getActivity()), challenge, taskList, getAppComponent(), Objects.requireNonNull(featureId));

        this.recyclerView.setLayoutManager(layoutManager);
        // Fixed size lets RecyclerView skip resizing the list container itself when items change.
        this.recyclerView.setHasFixedSize(true);

        AlphaInAnimationAdapter wrappedAdapter = new AlphaInAnimationAdapter(adapter);
        // The fade-in wrapper sits inside whatever wrapAdapter adds, so the base class wrapper
        // becomes the outermost adapter given to the list.
        this.recyclerView.setAdapter(this.wrapAdapter(wrappedAdapter));
    }

    @Override
    public void onListReady() {

    }

    @Override
    protected void onContentReady() {
        setupRecyclerView();
        this.finishSetup();
    }

    @Override
    public void refreshAdapter() {
        // adapter exists only after onContentReady, so refreshes that arrive earlier are ignored.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void bindViews() {
        this.recyclerView = Objects.requireNonNull(getView()).findViewById(R.id.list);
    }

    @Override
    public void updateEmptyState() {
        if (this.challenge.hasBackground()) {
            // Only the first background URL is applied; a challenge without a background falls
            // back to the theme's default background.
            getThemeHelper().applyBackground(Objects.requireNonNull(getView()), this.challenge.getBackground().getUrls().get(0));
        } else {
            getThemeHelper().applyBackground(Objects.requireNonNull(getView()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getArguments();
        // feature_id is read without a check here; a missing value surfaces later as
        // NullPointerException in setupRecyclerView.
        featureId = extras.getString("feature_id");
        challenge = new Challenge(JsonParser.INSTANCE.parse(Objects.requireNonNull(extras.getString("challenge"))));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenge_tasks;
    }

    @Override
    public void clearCache() {
        if (cache != null) cache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super.onDestroyView drops cached entries whenever the view is torn down,
        // while challenge and featureId stay for the next view.
        clearCache();
    }
}

/*
 * Shows a single task of a challenge in a modal screen. onCreate parses two JSON extras,
 * "challenge_task" and "challenge", into model objects. It then builds a ChallengeTaskFragment
 * whose arguments carry both back as strings, along with the feature info and its feature_id. The
 * fragment is swapped into fragment_container and setupModal is called. Resume events are passed
 * on to that fragment, the title is the task's, and closing finishes the activity with a fade-in
 * and top-to-bottom exit.
 */
package io.aida.plato.activities.challenges;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

import io.aida.plato.activities.navigation.BaseModalActivity;
import io.aida.plato.components.base.BaseFragment;
import io.aida.plato.helpers.BundleUtils;
import io.aida.plato.utils.json.JsonParser;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;

import java.util.Objects;

public final class ChallengeTaskModalActivity extends BaseModalActivity {
    private ChallengeTask challengeTask;
    private Challenge challenge;
    private BaseFragment fragment;

    /**
     * Both models must already be parsed, since their toString output becomes the fragment's
     * arguments; the parent challenge travels with the task so the fragment receives both.
     */
    private BaseFragment createFragment() {
        ChallengeTaskFragment taskFragment = new ChallengeTaskFragment();
        Bundle bundle = new Bundle();
        BundleUtils.putFeatureInfo(bundle, getFeatureInfo());
        bundle.putString("challenge_task", challengeTask.toString());
        bundle.putString("challenge", challenge.toString());
        bundle.putString("feature_id", getFeatureInfo().getString("feature_id"));
        taskFragment.setArguments(bundle);
        return taskFragment;
    }

    @Override
    protected void setupContent() {
        this.showContent();
    }


    @Override
    protected void closeModal() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_modal;
    }

    @Override
    public void onModalShown() {

    }

    @Override
    public void onModalHidden() {

    }

    @Override
    public void onModalDismissed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Each extra is required: a missing "challenge_task" or "challenge" string throws
        // NullPointerException before any fragment is created or committed.
        challengeTask = new ChallengeTask(JsonParser.INSTANCE.parse(Objects.requireNonNull(extras.getString("challenge_task"))));
        challenge = new Challenge(JsonParser.INSTANCE.parse(Objects.requireNonNull(extras.getString("challenge"))));
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        fragment = createFragment();

        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
        this.setupModal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the host's resume to the fragment; fragment is set in onCreate, which always
        // precedes onResume.
        fragment.onHostResume();
    }

    @Override
    protected String getModalTitle() {
        // The title is the task's own title, not the parent challenge's as in
        // ChallengeModalActivity.
        return challengeTask.getTitle();
    }

}

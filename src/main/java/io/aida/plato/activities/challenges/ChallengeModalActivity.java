/*
 * Hosts a challenge's task list inside a modal screen. onCreate parses the "challenge" JSON extra
 * into a Challenge, then builds a ChallengeTasksFragment. That fragment's arguments carry the
 * challenge back as a string, plus the feature info and its feature_id. The fragment is placed in
 * fragment_container before setupModal is called. Later resume events are forwarded to the
 * fragment, and the modal title comes from the challenge.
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

import java.util.Objects;

public final class ChallengeModalActivity extends BaseModalActivity {

    private Challenge challenge;
    private BaseFragment fragment;

    /**
     * The challenge is passed on as its string form, which ChallengeTasksFragment.onCreate parses
     * again with JsonParser; challenge must already be set, so this runs only after parsing in
     * onCreate.
     */
    private BaseFragment createFragment() {
        ChallengeTasksFragment tasksFragment = new ChallengeTasksFragment();
        Bundle bundle = new Bundle();
        BundleUtils.putFeatureInfo(bundle, getFeatureInfo());
        bundle.putString("challenge", challenge.toString());
        bundle.putString("feature_id", getFeatureInfo().getString("feature_id"));
        tasksFragment.setArguments(bundle);
        return tasksFragment;
    }

    @Override
    protected void setupContent() {
        this.showContent();
    }

    @Override
    protected void closeModal() {
        // Finishing first and then overriding the transition makes the close play a fade-in with
        // the top-to-bottom exit animation instead of the default one.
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

        // requireNonNull makes a missing "challenge" extra fail here with NullPointerException
        // rather than inside the parser.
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
        // fragment is assigned in onCreate, which runs before onResume in the activity lifecycle,
        // so it is non-null here.
        fragment.onHostResume();
    }

    @Override
    protected String getModalTitle() {
        return challenge.getTitle();
    }
}

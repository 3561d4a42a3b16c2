package io.aida.plato.activities.challenges;

import android.os.Bundle;
import android.widget.TextView;

import io.aida.plato.activities.navigation.BaseModalActivity;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;
import io.aida.plato.utils.json.JsonParser;

/**
 * The screen of a task's type, opened by the task's start button on the task it is given
 * ("challenge_task", "challenge", "feature_id"): it shows the task's title and description.
 */
public abstract class ChallengeTaskTypeModalActivity extends BaseModalActivity {
    private ChallengeTask challengeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        challengeTask = new ChallengeTask(JsonParser.INSTANCE.parse(getFeatureInfo().getString("challenge_task")));
        setupModal();
        ((TextView) findViewById(R.id.description)).setText(challengeTask.getDescription());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenge_task_type;
    }

    @Override
    protected String getModalTitle() {
        return challengeTask.getTitle();
    }

    protected ChallengeTask getChallengeTask() {
        return challengeTask;
    }
}

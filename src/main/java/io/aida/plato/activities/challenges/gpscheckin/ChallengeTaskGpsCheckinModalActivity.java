package io.aida.plato.activities.challenges.gpscheckin;

import io.aida.plato.activities.challenges.ChallengeTaskTypeModalActivity;

/** The screen of a GPS check-in task. */
public final class ChallengeTaskGpsCheckinModalActivity extends ChallengeTaskTypeModalActivity {
}

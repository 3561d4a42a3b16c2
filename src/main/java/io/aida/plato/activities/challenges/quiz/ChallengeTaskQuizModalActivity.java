package io.aida.plato.activities.challenges.quiz;

import io.aida.plato.activities.challenges.ChallengeTaskTypeModalActivity;

/** The screen of a quiz task. */
public final class ChallengeTaskQuizModalActivity extends ChallengeTaskTypeModalActivity {
}

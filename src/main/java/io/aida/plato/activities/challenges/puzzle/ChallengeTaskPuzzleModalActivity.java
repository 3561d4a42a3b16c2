package io.aida.plato.activities.challenges.puzzle;

import io.aida.plato.activities.challenges.ChallengeTaskTypeModalActivity;

/** The screen of a puzzle task. */
public final class ChallengeTaskPuzzleModalActivity extends ChallengeTaskTypeModalActivity {
}

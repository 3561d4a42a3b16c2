package io.aida.plato.activities.challenges.takephoto;

import io.aida.plato.activities.challenges.ChallengeTaskTypeModalActivity;

/** The screen of a photo task. */
public final class ChallengeTaskTakePhotoModalActivity extends ChallengeTaskTypeModalActivity {
}

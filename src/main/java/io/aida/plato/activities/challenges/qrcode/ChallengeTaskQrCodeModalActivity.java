package io.aida.plato.activities.challenges.qrcode;

import io.aida.plato.activities.challenges.ChallengeTaskTypeModalActivity;

/** The screen of a QR code task. */
public final class ChallengeTaskQrCodeModalActivity extends ChallengeTaskTypeModalActivity {
}

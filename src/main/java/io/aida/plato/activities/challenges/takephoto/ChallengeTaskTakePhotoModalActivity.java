/*
 * Adds a photo step to a challenge task screen. The start button is relabelled and asks for the
 * camera permission through Dexter; only once the permission is granted does it launch the camera
 * with request code 1000. The camera writes into a fresh media file, held in photoFile until its
 * result arrives. A successful result marks the task complete with that file's path through
 * ChallengeTaskManager and closes the screen; any other result deletes the file.
 */
package io.aida.plato.activities.challenges.takephoto;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import io.aida.plato.activities.challenges.ChallengeTaskTypeModalActivity;
import io.aida.plato.managers.ChallengeTaskManager;
import io.aida.plato.models.Challenge;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;
import io.aida.plato.utils.FileUtil;
import io.aida.plato.utils.ToastUtils;
import io.aida.plato.utils.json.JsonParser;

/**
 * The screen of a photo task: its button takes the photo with the camera, and a photo taken
 * completes the task and closes the screen.
 */
public final class ChallengeTaskTakePhotoModalActivity extends ChallengeTaskTypeModalActivity {
    /**
     * Set by captureImage and cleared in onActivityResult, so it is non-null only while a capture
     * started here awaits its result.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // By now the parent's onCreate has run setupModal, so this view comes from the take-photo
        // layout returned by getLayoutId below.
        Button takePhoto = (Button) findViewById(R.id.start);
        takePhoto.setText(getLocalizedStrings().get("challenge_task.labels.photo"));
        getThemeHelper().styleButtons(Arrays.asList(takePhoto));
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dexter.withActivity(ChallengeTaskTakePhotoModalActivity.this)
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(new BasePermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // Runs only when the permission is granted; a denial leaves the
                                // screen as it is.
                                captureImage();
                            }
                        }).check();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenge_task_take_photo;
    }

    /** The camera writes the photo into a new file in the media folder, read back on its result. */
    private void captureImage() {
        try {
            photoFile = FileUtil.createMediaFile(this, getAppComponent(), ".png");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, 1000);
        } catch (IOException e) {
            ToastUtils.show(this, getLocalizedStrings().getString("global.message.image_setting_failure"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, or results with no pending file, are left alone.
        if (requestCode != 1000 || photoFile == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // The challenge and the feature id come from the extras the task screen was opened
            // with, and they supply the manager's ids.
            Challenge challenge = new Challenge(JsonParser.INSTANCE.parse(getFeatureInfo().getString("challenge")));
            ChallengeTaskManager taskManager = new ChallengeTaskManager(this, getFeatureInfo().getString("feature_id"), challenge.getChallengeId(), getAppComponent().getScope());
            taskManager.completePhotoTask(getChallengeTask().getId(), photoFile.getAbsolutePath());
            finish();
        } else {
            photoFile.delete();
        }
        photoFile = null;
    }
}

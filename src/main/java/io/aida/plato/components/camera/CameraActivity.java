/*
 * Launches the system video recorder, writing into a new file from FileUtil, then returns that
 * file's path to its caller or deletes the file when recording does not succeed.
 */
package io.aida.plato.components.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import io.aida.plato.components.base.BaseActivity;
import io.aida.plato.utils.FileUtil;

/**
 * Records a video of at most "max_video_length" seconds with the system's camera into the app's
 * media folder, and returns its path as "video_path".
 */
public final class CameraActivity extends BaseActivity {
    private File video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because BaseActivity.onCreate builds the AppComponent that
        // createMediaFile needs.
        super.onCreate(savedInstanceState);
        try {
            video = FileUtil.createMediaFile(this, getAppComponent(), ".mp4");
        } catch (IOException e) {
            // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
            finish();
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, getIntent().getIntExtra("max_video_length", 0))
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(video));
        startActivityForResult(capture, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra("video_path", video.getAbsolutePath()));
        } else {
            // Any result other than RESULT_OK removes the file, so no empty or partial recording
            // stays behind.
            video.delete();
        }
        finish();
    }
}

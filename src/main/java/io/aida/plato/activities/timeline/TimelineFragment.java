/*
 * Shows one feature's timeline in a RecyclerView and offers a floating action menu for creating
 * text, photo, video and audio posts, plus an admin screen. onCreate reads the feature id and
 * optional hashtag, and builds the TimelineConfig and TimelineRepository that everything later
 * relies on. onContentReady builds the adapter and list, and refreshItems fills them. Each media
 * button passes through AuthGuard and, where needed, a Dexter permission check before it starts a
 * picker, camera or recorder with its own request code. onActivityResult forwards the result to
 * NewPostActivity under request 1002, and a successful post sets postSubmitted so the next
 * listener-less refresh scrolls to the top. EventBus events add or remove single entries while a
 * view exists.
 */
package io.aida.plato.activities.timeline;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.karumi.dexter.listener.single.BasePermissionListener;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.admin.AdminModalActivity;
import io.aida.plato.activities.posts.ContactEvent;
import io.aida.plato.activities.posts.NewPostActivity;
import io.aida.plato.activities.posts.PostRemovedEvent;
import io.aida.plato.components.camera.CameraActivity;
import io.aida.plato.components.TimelineScrollListener;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu;
import io.aida.plato.components.RefreshListener;
import io.aida.plato.components.base.BaseFragment;
import io.aida.plato.res.ViewIds;
import io.aida.plato.data.PagedCallback;
import io.aida.plato.data.ResultCallback;
import io.aida.plato.data.TimelineRepository;
import io.aida.plato.utils.ActionCallback;
import io.aida.plato.utils.AuthGuard;
import io.aida.plato.utils.BitmapUtils;
import io.aida.plato.utils.FileUtil;
import io.aida.plato.utils.IntentBuilder;
import io.aida.plato.utils.RecyclerViewUtils;
import io.aida.plato.utils.ToastUtils;
import io.aida.plato.utils.json.JsonParser;
import io.aida.plato.loaders.AppConfigLoader;
import io.aida.plato.models.AppConfig;
import io.aida.plato.models.Contact;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.FeedEntry;
import io.aida.plato.models.PostEntry;
import io.aida.plato.models.PostFilterType;
import io.aida.plato.models.TimelineEntry;
import io.aida.plato.models.TimelineItems;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Fields set in onCreate are read by the click listeners and the refresh paths. The adapter and
 * layoutManager stay null until onContentReady builds the list, which is why several callers check
 * the adapter first.
 */
public final class TimelineFragment extends BaseFragment {
    /**
     * Set to true when NewPostActivity returns RESULT_OK under request 1002. The next refresh that
     * has no listener consumes it: that refresh scrolls to the top and resets the flag.
     */
    private boolean postSubmitted;

    /**
     * Carries a media file from launching an activity to handling its result. captureImage and the
     * audio button assign a new file here. Request 1000 reads it and then nulls it. Request 1001
     * sets it through saveBitmapToTempFile and nulls it after forwarding.
     */
    private File photoFile;
    private LinearLayoutManager layoutManager;
    private TimelineAdapter adapter;
    /**
     * Built once in onCreate from the feature's config. Its flags decide which buttons
     * updateFabVisibility hides and which video route the video button takes.
     */
    private TimelineConfig timelineConfig;
    private TimelineRepository repository;
    /**
     * Both values come from the fragment arguments. featureId is passed to every NewPostActivity
     * and CameraActivity launch.
     */
    private String featureId;
    /**
     * When non-null, onContentReady and refreshItems use their hashtag branches, and the value is
     * sent to NewPostActivity as "prefill".
     */
    private String hashtag;

    @Override
    protected int getLayoutId() {
        return R.layout.timeline;
    }

    /**
     * Wires the menu's expand and collapse events to the overlay, then gives each button a click
     * action wrapped in AuthGuard.guard. Each action collapses the menu before starting its next
     * screen or sheet, so the menu is closed when the user returns.
     */
    private void setupFabListeners() {
        final FloatingActionsMenu fab = (FloatingActionsMenu) findViewCached(ViewIds.timeline_posts);
        // The overlay is visible exactly while the menu is expanded and hidden again on collapse.
        fab.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuCollapsed() {
                ImageView overlay = (ImageView) findViewCached(ViewIds.overlay);
                overlay.setVisibility(View.GONE);
            }

            @Override
            public void onMenuExpanded() {
                ImageView overlay = (ImageView) findViewCached(ViewIds.overlay);
                overlay.setVisibility(View.VISIBLE);
            }

        });
        // The message button opens NewPostActivity for a text-only post. It sends an empty path
        // and sets both post_image and post_audio to false.
        FloatingActionButton fabMessage = (FloatingActionButton) findViewCached(ViewIds.post_btn);
        fabMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs only from execute.
                AuthGuard.guard(getActivity(), getAppComponent(), new ActionCallback() {
                    @Override
                    public void execute() {
                        FloatingActionsMenu fab = (FloatingActionsMenu) findViewCached(ViewIds.timeline_posts);
                        fab.collapse();
                        Intent intent = new Intent(getActivity(), NewPostActivity.class);
                        IntentBuilder builder = new IntentBuilder(intent);
                        builder.put("path", "");
                        builder.setComponent(getAppComponent());
                        builder.put("post_image", false);
                        builder.put("post_audio", false);
                        builder.put("prefill", hashtag);
                        builder.put("feature_id", featureId);
                        builder.applyExtras();
                        // Request 1002 is the code onActivityResult uses to mark a post as
                        // submitted.
                        startActivityForResult(intent, 1002);
                    }
                });
            }
        });

        // The audio button first creates an ".m4a" media file. It hands that file's absolute path
        // to AudioRecorderActivity under request 1022.
        FloatingActionButton audioButton = (FloatingActionButton) findViewCached(ViewIds.audio_btn);
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthGuard.guard(getActivity(), getAppComponent(), new ActionCallback() {
                    @Override
                    public void execute() {
                        try {
                            FloatingActionsMenu fab = (FloatingActionsMenu) findViewCached(ViewIds.timeline_posts);
                            fab.collapse();
                            photoFile = FileUtil.createMediaFile(getActivity(), getAppComponent(), ".m4a");
                            Intent intent = new Intent(getActivity(), AudioRecorderActivity.class);
                            IntentBuilder builder = new IntentBuilder(intent);
                            // If createMediaFile returned null, the recorder receives a null
                            // "audio_path" instead of this code throwing.
                            builder.put("audio_path", photoFile != null ? photoFile.getAbsolutePath() : null);
                            builder.setComponent(getAppComponent());
                            builder.applyExtras();
                            // The 1022 result reads "audio_path" back from the returned intent
                            // rather than from photoFile.
                            startActivityForResult(intent, 1022);
                        } catch (Throwable thrown) {
                            // The helper's declared return type only lets this be written as a
                            // throw statement, and it never returns. Any exception from
                            // createMediaFile, checked or not, therefore leaves execute with
                            // no message, unlike captureImage.
                            throw sneakyThrow(thrown);
                        }
                    }

                    // Rethrows a checked exception without declaring it
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                });
            }
        });

        // The admin screen is started without a request code, so onActivityResult never sees a
        // result from it.
        FloatingActionButton adminBtn = (FloatingActionButton) findViewCached(ViewIds.admin_btn);
        adminBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthGuard.guard(getActivity(), getAppComponent(), new ActionCallback() {
                    @Override
                    public void execute() {
                        FloatingActionsMenu fab = (FloatingActionsMenu) findViewCached(ViewIds.timeline_posts);
                        fab.collapse();
                        Intent intent = new Intent(getActivity(), AdminModalActivity.class);
                        IntentBuilder builder = new IntentBuilder(intent);
                        builder.setComponent(getAppComponent());
                        builder.applyExtras();
                        startActivity(intent);
                    }
                });
            }
        });

        // The camera button does not open the camera directly. It shows a sheet where the user
        // picks gallery or camera.
        FloatingActionButton cameraBtn = (FloatingActionButton) findViewCached(ViewIds.camera_btn);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthGuard.guard(getActivity(), getAppComponent(), new ActionCallback() {
                    @Override
                    public void execute() {
                        FloatingActionsMenu fab = (FloatingActionsMenu) findViewCached(ViewIds.timeline_posts);
                        fab.collapse();
                        showImageSourceSheet();
                    }
                });
            }
        });

        // Chooses a video route from two config flags. With both flags set, the user picks from a
        // sheet. With only upload set (for example upload true, recording false), the gallery
        // opens directly. With only recording set, recording starts. With neither set, the click
        // does nothing, though updateFabVisibility hides this button for non-admins in that case.
        FloatingActionButton videoButton = (FloatingActionButton) findViewCached(ViewIds.video_btn);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthGuard.guard(getActivity(), getAppComponent(), new ActionCallback() {
                    @Override
                    public void execute() {
                        FloatingActionsMenu fab = (FloatingActionsMenu) findViewCached(ViewIds.timeline_posts);
                        fab.collapse();
                        if (timelineConfig.isVideoUploadEnabled() && timelineConfig.isVideoRecordingEnabled()) {
                            showVideoSourceSheet();
                        } else if (timelineConfig.isVideoUploadEnabled()) {
                            pickVideoFromGallery();
                        } else if (timelineConfig.isVideoRecordingEnabled()) {
                            recordVideo();
                        }
                    }
                });
            }
        });

    }

    /**
     * Builds a list sheet from R.menu.pick_image, retitles its items with localized strings and
     * shows it in the bottom sheet layout. A click dismisses the sheet and then asks for the
     * permission that choice needs. Only onPermissionGranted is overridden, so a denied permission
     * starts nothing.
     */
    private void showImageSourceSheet() {
        MenuSheetView sheet = new MenuSheetView(getActivity(), MenuSheetView.MenuType.LIST, getStrings().getString("timeline.labels.upload_photo"), new MenuSheetView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                BottomSheetLayout bottomSheetLayout = (BottomSheetLayout) findViewCached(ViewIds.bottomsheet);
                // Close the sheet if it is still showing
                if (bottomSheetLayout.isSheetShowing()) {
                    bottomSheetLayout.dismissSheet();
                }
                if (item.getItemId() == R.id.from_gallery) {
                    Dexter.withActivity(getActivity())
                            .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .withListener(new BasePermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);

                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
                                }
                            }).check();
                } else if (item.getItemId() == R.id.take_photo) {
                    Dexter.withActivity(getActivity())
                            .withPermission(Manifest.permission.CAMERA)
                            .withListener(new BasePermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    captureImage();
                                }
                            }).check();
                }
                // Returning true marks the click as handled for every item, including ids matched
                // by neither branch.
                return true;
            }
        });
        // The menu must be inflated before getMenu and findItem, or the two items would not exist
        // to be retitled.
        sheet.inflateMenu(R.menu.pick_image);

        Menu menu = sheet.getMenu();
        MenuItem gallery = menu.findItem(R.id.from_gallery);
        MenuItem take = menu.findItem(R.id.take_photo);

        gallery.setTitle(getStrings().getString("timeline.labels.from_gallery"));
        take.setTitle(getStrings().getString("timeline.labels.take_photo"));

        BottomSheetLayout bottomSheetLayout = (BottomSheetLayout) findViewCached(ViewIds.bottomsheet);
        bottomSheetLayout.showWithSheetView(sheet);
    }

    /**
     * Same sheet pattern as showImageSourceSheet, using R.menu.pick_video. No permission is
     * requested here, because pickVideoFromGallery and recordVideo each request their own.
     */
    private void showVideoSourceSheet() {
        MenuSheetView sheet = new MenuSheetView(getActivity(), MenuSheetView.MenuType.LIST, getStrings().getString("timeline.labels.upload_video"), new MenuSheetView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                BottomSheetLayout bottomSheetLayout = (BottomSheetLayout) findViewCached(ViewIds.bottomsheet);
                // Close the sheet if it is still showing
                if (bottomSheetLayout.isSheetShowing()) {
                    bottomSheetLayout.dismissSheet();
                }
                if (item.getItemId() == R.id.from_gallery) {
                    pickVideoFromGallery();
                } else if (item.getItemId() == R.id.take_video) {
                    recordVideo();
                }
                return true;
            }
        });
        sheet.inflateMenu(R.menu.pick_video);

        Menu menu = sheet.getMenu();
        MenuItem gallery = menu.findItem(R.id.from_gallery);
        MenuItem take = menu.findItem(R.id.take_video);

        gallery.setTitle(getStrings().getString("timeline.labels.from_gallery"));
        take.setTitle(getStrings().getString("timeline.labels.take_video"));

        BottomSheetLayout bottomSheetLayout = (BottomSheetLayout) findViewCached(ViewIds.bottomsheet);
        bottomSheetLayout.showWithSheetView(sheet);
    }

    /**
     * Creates an empty PNG file in the media directory and keeps it in photoFile. It then passes
     * the file's Uri as EXTRA_OUTPUT so the camera writes the photo into that file under request
     * 1000. If getMediaDir or createImageFile throws IOException, the user sees a failure toast
     * and no camera starts.
     */
    private void captureImage() {
        try {
            File dir = FileUtil.getMediaDir(getActivity(), getAppComponent());
            photoFile = createImageFile(dir);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            IntentBuilder builder = new IntentBuilder(intent);
            builder.put(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            builder.applyExtras();
            startActivityForResult(intent, 1000);
        } catch (IOException e) {
            ToastUtils.show(getActivity(), getStrings().getString("global.message.image_setting_failure"));
        }
    }

    private void pickVideoFromGallery() {
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new BasePermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        Intent intent = new Intent();
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Video"), 1020);

                    }
                }).check();
    }

    /**
     * Needs both CAMERA and RECORD_AUDIO. If either is denied, report.areAllPermissionsGranted is
     * false and nothing is launched. On API 21 and above, CameraActivity is started with the
     * configured maximum length and the feature id under request 1012. Older devices get a toast
     * instead.
     */
    private void recordVideo() {

        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .withListener(new BaseMultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Intent intent = new Intent(getActivity(), CameraActivity.class);
                                IntentBuilder builder = new IntentBuilder(intent);
                                builder.put("max_video_length", timelineConfig.getMaxVideoLength());
                                builder.put("feature_id", featureId);
                                builder.applyExtras();
                                startActivityForResult(intent, 1012);
                            } else {
                                ToastUtils.show(getActivity(), "Requires android 5.0 LOLLIPOP and above to record video");
                            }
                        }
                    }
                }).check();

    }

    /**
     * Admins get the menu and the post, camera, video and admin buttons made visible; the audio
     * button is not touched in that branch. For other users, each disabled config flag hides its
     * control and the admin button is always hidden. No button is made visible in that branch, so
     * enabled buttons keep their layout or earlier state.
     */
    @Override
    protected void updateFabVisibility() {
        Contact currentUser = getSession().getCurrentUser();
        if (currentUser != null && currentUser.isAdmin()) {
            FloatingActionsMenu fab = (FloatingActionsMenu) findViewCached(ViewIds.timeline_posts);
            fab.setVisibility(View.VISIBLE);
            FloatingActionButton postBtn = (FloatingActionButton) findViewCached(ViewIds.post_btn);
            postBtn.setVisibility(View.VISIBLE);

            FloatingActionButton cameraBtn = (FloatingActionButton) findViewCached(ViewIds.camera_btn);
            cameraBtn.setVisibility(View.VISIBLE);

            FloatingActionButton videoBtn = (FloatingActionButton) findViewCached(ViewIds.video_btn);
            videoBtn.setVisibility(View.VISIBLE);

            FloatingActionButton adminBtn = (FloatingActionButton) findViewCached(ViewIds.admin_btn);
            adminBtn.setVisibility(View.VISIBLE);
        } else {

            if (!timelineConfig.isPostMenuEnabled()) {
                FloatingActionsMenu menu = (FloatingActionsMenu) findViewCached(ViewIds.timeline_posts);
                // INVISIBLE keeps the menu's layout space, while the single buttons below use GONE
                // and release theirs.
                menu.setVisibility(View.INVISIBLE);
            }

            if (!timelineConfig.isMessageEnabled()) {
                FloatingActionButton fab = (FloatingActionButton) findViewCached(ViewIds.post_btn);
                fab.setVisibility(View.GONE);
            }

            if (!timelineConfig.isPhotoEnabled()) {
                FloatingActionButton fab = (FloatingActionButton) findViewCached(ViewIds.camera_btn);
                fab.setVisibility(View.GONE);
            }

            if (!timelineConfig.isVideoRecordingEnabled() && !timelineConfig.isVideoUploadEnabled()) {
                FloatingActionButton fab = (FloatingActionButton) findViewCached(ViewIds.video_btn);
                fab.setVisibility(View.GONE);
            }

            if (!timelineConfig.isAudioEnabled()) {
                FloatingActionButton fab = (FloatingActionButton) findViewCached(ViewIds.audio_btn);
                fab.setVisibility(View.GONE);
            }

            FloatingActionButton adminBtn = (FloatingActionButton) findViewCached(ViewIds.admin_btn);
            adminBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Results are ignored once isReady is false. Each media request code builds a NewPostActivity
     * intent that carries the hashtag as prefill and the feature id. It is started under 1002, so
     * a completed post comes back through the 1002 branch.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!isReady()) {
            return;
        }
        // For a camera result, RESULT_OK forwards the photo's path with post_image set to true.
        // Any other result deletes the empty file that captureImage created. In both cases
        // photoFile is then cleared.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(getActivity(), NewPostActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.put("path", photoFile.getAbsolutePath());
                builder.setComponent(getAppComponent());
                builder.put("post_image", true);
                builder.put("prefill", hashtag);
                builder.put("feature_id", featureId);
                builder.applyExtras();
                startActivityForResult(intent, 1002);
            } else {
                if (photoFile != null) {
                    // Removes the placeholder file so a cancelled capture leaves no empty PNG
                    // behind.
                    photoFile.delete();
                }
            }
            photoFile = null;
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                postSubmitted = true;
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                Uri selectedImageUri = data.getData();
                try {
                    Bitmap selectedImage = MediaStore.Images.Media.getBitmap(this.getActivity().getContentResolver(), selectedImageUri);
                    if (selectedImage != null) {
                        // The returned bitmap is not used; the call is made for its effect of
                        // writing the file and setting photoFile.
                        saveBitmapToTempFile(selectedImage);
                        Intent intent = new Intent(getActivity(), NewPostActivity.class);
                        IntentBuilder builder = new IntentBuilder(intent);
                        builder.put("path", photoFile.getAbsolutePath());
                        builder.setComponent(getAppComponent());
                        builder.put("post_image", true);
                        builder.put("prefill", hashtag);
                        builder.put("feature_id", featureId);
                        builder.applyExtras();
                        startActivityForResult(intent, 1002);
                        // Clearing is safe here because the path string was already copied into
                        // the intent extras.
                        photoFile = null;
                    } else {
                        ToastUtils.show(getActivity(), getStrings().getString("global.message.image_setting_failure"));
                    }

                } catch (IOException e) {
                    ToastUtils.show(getActivity(), getStrings().getString("global.message.image_setting_failure"));
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(getActivity(), getStrings().getString("global.message.image_setting_failure"));
            }
        } else if (requestCode == 1020) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                Uri uri = data.getData();
                Intent intent = new Intent(getActivity(), NewPostActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.put("video_uri_path", uri);
                builder.setComponent(getAppComponent());
                builder.put("post_video", true);
                builder.put("prefill", hashtag);
                builder.put("feature_id", featureId);
                builder.applyExtras();
                startActivityForResult(intent, 1002);
            } else {
                ToastUtils.show(getActivity(), getStrings().getString("global.message.image_setting_failure"));
            }
        } else if (requestCode == 1012) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(getActivity(), NewPostActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.put("video_path", data.getStringExtra("video_path"));
                builder.setComponent(getAppComponent());
                builder.put("post_video", true);
                builder.put("prefill", hashtag);
                builder.put("feature_id", featureId);
                builder.applyExtras();
                startActivityForResult(intent, 1002);

            } else {
                ToastUtils.show(getActivity(), "Unable to access video");
            }
        } else if (requestCode == 1022) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(getActivity(), NewPostActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.put("audio_path", data.getStringExtra("audio_path"));
                builder.setComponent(getAppComponent());
                builder.put("post_audio", true);
                builder.put("prefill", hashtag);
                builder.put("feature_id", featureId);
                builder.applyExtras();
                startActivityForResult(intent, 1002);

            } else {
                ToastUtils.show(getActivity(), "Unable to access audio");
            }
        }
    }

    /**
     * getArguments returns null when no arguments were set, so the fragment must be created with a
     * Bundle holding "feature_id". The app config is loaded here to find that feature and build
     * timelineConfig and the repository before any view code runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        featureId = args.getString("feature_id");
        hashtag = args.getString("hashtag");
        AppConfig appConfig = new AppConfigLoader(getActivity(), getAppComponent()).load();
        Feature feature = appConfig.getFeature(featureId);
        FeatureConfig featureConfig = feature.getFeatureConfig();
        timelineConfig = new TimelineConfig(featureConfig);
        repository = new TimelineRepository(getActivity(), featureId, getAppComponent());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here is paired with unregistering in onDestroyView, so the onEvent handlers
        // only run while a view exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Without a hashtag, the first page is loaded before the list exists. Its data seeds the
     * adapter, and then reloadTimeline runs. With a hashtag, the list is built at once around an
     * empty TimelineItems. The scroll listener receives the hashtag, and refreshItems(null) then
     * replaces the items.
     */
    @Override
    protected void onContentReady() {
        if (hashtag == null) {
            repository.loadPage(new PagedCallback<TimelineItems>(this) {
                @Override
                public void onPageLoaded(boolean append, TimelineItems data) {
                    // init recyclerview
                    layoutManager = new LinearLayoutManager(getActivity());
                    // The scroll listener shares the repository and layoutManager with the list;
                    // its final argument is null because no hashtag applies in this branch.
                    TimelineScrollListener scrollListener = new TimelineScrollListener<>(repository, getView(), layoutManager, false, null);
                    adapter = new TimelineAdapter(getActivity(), getAppComponent(), featureId, data, scrollListener, getView(), (BottomSheetLayout) findViewCached(ViewIds.bottomsheet));
                    RecyclerView list = (RecyclerView) findViewCached(ViewIds.list);
                    list.setLayoutManager(layoutManager);
                    list.setHasFixedSize(false);
                    // The list holds the wrapped adapter, while the adapter field keeps the
                    // unwrapped one that setItems, addEntry and removeEntry are called on.
                    list.setAdapter(wrapAdapter(adapter));
                    list.addOnScrollListener(scrollListener);
                    RecyclerViewUtils.configure(list);
                    reloadTimeline();
                }
            });
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            TimelineScrollListener scrollListener = new TimelineScrollListener<>(repository, getView(), layoutManager, false, hashtag);
            adapter = new TimelineAdapter(getActivity(), getAppComponent(), featureId, new TimelineItems(), scrollListener, getView(), (BottomSheetLayout) findViewCached(ViewIds.bottomsheet));
            RecyclerView list = (RecyclerView) findViewCached(ViewIds.list);
            list.setLayoutManager(layoutManager);
            list.setHasFixedSize(false);
            list.setAdapter(wrapAdapter(adapter));
            list.addOnScrollListener(scrollListener);
            RecyclerViewUtils.configure(list);
            // A null listener puts the success path into replace mode (setItems) instead of append
            // mode.
            refreshItems(null);

        }
    }


    /**
     * Resumes the adapter only when onContentReady has already built it.
     */
    @Override
    public void onShown() {
        super.onShown();
        if (adapter != null) {
            adapter.resume();
        }

    }

    /**
     * Passes no listener, so the loaded items replace the list and a pending postSubmitted scroll
     * is applied.
     */
    @Override
    public void onRefreshRequested() {
        refreshItems(null);
    }

    /**
     * Names the file with a random UUID plus ".png", creates any missing parent directories and
     * creates the empty file. The booleans from mkdirs and createNewFile are ignored, and
     * createNewFile throws IOException if the file cannot be created.
     */
    private File createImageFile(File mediaStorageDir) throws IOException {
        String unique = UUID.randomUUID().toString();
        File file = new File(mediaStorageDir, unique + ".png");
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;

    }

    /**
     * Writes the bitmap with FileUtil.saveBitmap to a temp file in the activity's cache directory
     * and points photoFile at that path. The input bitmap is returned unchanged.
     */
    private Bitmap saveBitmapToTempFile(Bitmap bitmap) throws IOException {
        File cacheDir = getActivity().getCacheDir();
        File f = File.createTempFile(UUID.randomUUID().toString(), "png", cacheDir);
        FileUtil.saveBitmap(bitmap, f);
        photoFile = new File(f.getPath());
        return bitmap;
    }

    /**
     * Unregisters from EventBus before tearing down the view. Clearing the cache afterwards stops
     * findViewCached from returning views from the destroyed hierarchy.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        clearCache();
    }

    /**
     * Attaches the button listeners first, then the presenter together with the theme helper.
     */
    @Override
    public void setListeners() {
        setupFabListeners();
        getPresenter().attach(this, getThemeHelper());
    }

    @Override
    public void hideLoading() {
        LinearLayout progress = (LinearLayout) findViewCached(ViewIds.loading_container);
        progress.setVisibility(View.GONE);
    }

    /**
     * Each of the five buttons gets the theme button color and an icon tinted with the button icon
     * color. Titles are then set on four of them; the audio button gets no title here.
     */
    @Override
    public void applyTheme() {
        getThemeHelper().applyBackground(getView());
        FloatingActionsMenu fab = (FloatingActionsMenu) findViewCached(ViewIds.timeline_posts);
        fab.setAddButtonColorNormal(getThemeHelper().getButtonColor());
        fab.setAddButtonPlusColor(getThemeHelper().getButtonIconColor());

        FloatingActionButton fabMessage = (FloatingActionButton) findViewCached(ViewIds.post_btn);
        fabMessage.setColorNormal(getThemeHelper().getButtonColor());
        Bitmap postIcon = BitmapUtils.getTintedBitmap(getActivity(), R.drawable.floating_post, getThemeHelper().getButtonIconColor());
        fabMessage.setIconDrawable(new BitmapDrawable(getActivity().getResources(), postIcon));

        FloatingActionButton adminBtn = (FloatingActionButton) findViewCached(ViewIds.admin_btn);
        adminBtn.setColorNormal(getThemeHelper().getButtonColor());
        Bitmap adminIcon = BitmapUtils.getTintedBitmap(getActivity(), R.drawable.floating_admin, getThemeHelper().getButtonIconColor());
        adminBtn.setIconDrawable(new BitmapDrawable(getActivity().getResources(), adminIcon));

        FloatingActionButton cameraBtn = (FloatingActionButton) findViewCached(ViewIds.camera_btn);
        cameraBtn.setColorNormal(getThemeHelper().getButtonColor());
        Bitmap cameraIcon = BitmapUtils.getTintedBitmap(getActivity(), R.drawable.floating_camera, getThemeHelper().getButtonIconColor());
        cameraBtn.setIconDrawable(new BitmapDrawable(getActivity().getResources(), cameraIcon));

        FloatingActionButton videoBtn = (FloatingActionButton) findViewCached(ViewIds.video_btn);
        videoBtn.setColorNormal(getThemeHelper().getButtonColor());
        Bitmap videoIcon = BitmapUtils.getTintedBitmap(getActivity(), R.drawable.floating_video, getThemeHelper().getButtonIconColor());
        videoBtn.setIconDrawable(new BitmapDrawable(getActivity().getResources(), videoIcon));

        FloatingActionButton audioBtn = (FloatingActionButton) findViewCached(ViewIds.audio_btn);
        audioBtn.setColorNormal(getThemeHelper().getButtonColor());
        Bitmap audioIcon = BitmapUtils.getTintedBitmap(getActivity(), R.drawable.mic, getThemeHelper().getButtonIconColor());
        audioBtn.setIconDrawable(new BitmapDrawable(getActivity().getResources(), audioIcon));

        // These lookups return the same cached view instances used above, so the titles land on
        // the buttons that were just themed.
        FloatingActionButton fabMsg = (FloatingActionButton) findViewCached(ViewIds.post_btn);
        fabMsg.setTitle(getStrings().getString("timeline.labels.message"));

        FloatingActionButton camBtn = (FloatingActionButton) findViewCached(ViewIds.camera_btn);
        camBtn.setTitle(getStrings().getString("timeline.labels.photo"));

        FloatingActionButton videoB = (FloatingActionButton) findViewCached(ViewIds.video_btn);
        videoB.setTitle(getStrings().getString("timeline.labels.video"));

        FloatingActionButton adminB = (FloatingActionButton) findViewCached(ViewIds.admin_btn);
        adminB.setTitle(getStrings().getString("timeline.labels.admin"));
    }

    /**
     * Builds a timeline entry from the event's type name. Post and feed types parse the event's
     * JSON data, the filter type is created with no data, and any other type returns early.
     * Entries that arrive before the adapter exists are dropped.
     */
    public void onEvent(final ContactEvent event) {
        TimelineEntry timelineEntry = null;
        if (PostEntry.Companion.getTypeName().equals(event.getType())) {
            JSONObject json = JsonParser.INSTANCE.parse(event.getData());
            timelineEntry = new PostEntry(json);
        } else if (FeedEntry.Companion.getTypeName().equals(event.getType())) {
            JSONObject json = JsonParser.INSTANCE.parse(event.getData());
            timelineEntry = new FeedEntry(json);
        } else if (PostFilterType.Companion.getTypeName().equals(event.getType())) {
            timelineEntry = new PostFilterType();

        } else {
            return;
        }

        if (adapter != null && timelineEntry != null) {
            adapter.addEntry(timelineEntry);
        }
    }

    /**
     * Only post-type events are handled. A PostEntry is rebuilt from the JSON and passed to the
     * adapter to remove; other types, or a missing adapter, leave the list unchanged.
     */
    public void onEvent(final PostRemovedEvent event) {
        PostEntry removedPost = null;
        if (PostEntry.Companion.getTypeName().equals(event.getType())) {
            JSONObject json = JsonParser.INSTANCE.parse(event.getData());
            removedPost = new PostEntry(json);
        }

        if (adapter != null && removedPost != null) {
            adapter.removeEntry(removedPost);
        }
    }

    /**
     * With a hashtag, refresh is called with two empty strings and the hashtag. Both its outcomes
     * call reloadTimeline and complete the listener. Without a hashtag, a successful refresh is
     * followed by loadPage, and a failure only completes the listener. In both modes a non-null
     * listener appends the loaded items. A null listener replaces them and, if postSubmitted is
     * set, scrolls to the top once.
     */
    @Override
    public void refreshItems(final RefreshListener listener) {
        if (hashtag != null) {
            repository.refresh("", "", hashtag, new ResultCallback<TimelineItems>() {
                @Override
                public void onLoadFailed(List<String> errors) {
                    reloadTimeline();
                    if (listener != null) {
                        listener.onRefreshComplete();
                    }
                }

                @Override
                public void onLoadSuccess(TimelineItems data) {
                    reloadTimeline();
                    if (listener != null) {
                        listener.onRefreshComplete();
                    }
                    // The listener decides the mode: a listener-driven refresh appends, while a
                    // listener-less one replaces and handles postSubmitted.
                    if (listener != null) {
                        adapter.appendItems(data);
                    } else {
                        adapter.setItems(data);
                        if (postSubmitted) {
                            adapter.scrollToTop();
                            postSubmitted = false;
                        }
                    }
                }
            });
        } else {
            repository.refresh(new ResultCallback<TimelineItems>() {
                @Override
                public void onLoadFailed(List<String> errors) {
                    if (listener != null) {
                        listener.onRefreshComplete();
                    }
                }

                @Override
                public void onLoadSuccess(TimelineItems data) {
                    if (listener != null) {
                        // The listener is told the refresh is complete before the follow-up page
                        // has loaded.
                        listener.onRefreshComplete();
                    }
                    // The follow-up page goes through the same append-or-replace choice as the
                    // hashtag branch. Outer is named explicitly because "this" here would be the
                    // anonymous callback.
                    repository.loadPage(new PagedCallback<TimelineItems>(TimelineFragment.this) {
                        @Override
                        public void onPageLoaded(boolean append, TimelineItems data) {
                            if (listener != null) {
                                adapter.appendItems(data);
                            } else {
                                adapter.setItems(data);
                                if (postSubmitted) {
                                    adapter.scrollToTop();
                                    postSubmitted = false;
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Looks each id up once and serves later calls from the map. While the fragment has no view,
     * it returns null without caching anything. A lookup that finds nothing stores null, and
     * because get then returns null, the next call looks the view up again.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<Integer, View>();
        }

        View view = viewCache.get(id);
        if (view == null) {
            View v = getView();
            if (v == null) {
                return null;
            }
            view = v.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Created lazily by findViewCached, keyed by view id, and emptied by clearCache when the view
     * is destroyed.
     */
    private HashMap<Integer, View> viewCache;

}

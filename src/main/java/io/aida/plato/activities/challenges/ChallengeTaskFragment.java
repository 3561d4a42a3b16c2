/*
 * Shows one challenge task and lets the user start it or see its completed result. onCreate parses
 * the task and its challenge from JSON arguments and builds a ChallengeTaskManager that holds the
 * user's progress. applyTheme creates tinted icon drawables, and updateView later puts them on the
 * circle images, so those drawables are null until applyTheme has run. updateView first fills in
 * the task's details and then switches to the completed layout when the manager reports the user's
 * task as completed. The start button opens one of five task activities, chosen by task kind, and
 * each view is looked up through a per-fragment cache that is emptied when the view is destroyed.
 */
package io.aida.plato.activities.challenges;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.print.PrintHelper;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.aida.plato.activities.challenges.gpscheckin.ChallengeTaskGpsCheckinModalActivity;
import io.aida.plato.activities.challenges.puzzle.ChallengeTaskPuzzleModalActivity;
import io.aida.plato.activities.challenges.qrcode.ChallengeTaskQrCodeModalActivity;
import io.aida.plato.activities.challenges.quiz.ChallengeTaskQuizModalActivity;
import io.aida.plato.activities.challenges.takephoto.ChallengeTaskTakePhotoModalActivity;
import io.aida.plato.components.LinkifyTextView;
import io.aida.plato.managers.ChallengeTaskManager;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.UserTask;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;
import io.aida.plato.res.ViewIds;
import io.aida.plato.components.base.BaseFragment;
import io.aida.plato.utils.ActionCallback;
import io.aida.plato.utils.ActionRunner;
import io.aida.plato.utils.BitmapUtils;
import io.aida.plato.utils.IntentBuilder;
import io.aida.plato.utils.json.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class ChallengeTaskFragment extends BaseFragment {

    /**
     * Read from the arguments and passed on unchanged to the task manager and to every task
     * activity that is launched.
     */
    private String featureId;
    /**
     * Parsed once in onCreate; its toString() value is what gets sent to task activities under the
     * same "challenge_task" key it was read from.
     */
    private ChallengeTask challengeTask;
    private Challenge challenge;
    /**
     * Scoped to the feature, the challenge id and the fragment scope; it is asked for the UserTask
     * that matches this task's id.
     */
    private ChallengeTaskManager taskManager;

    /**
     * Tinted copies of the task-kind icons, made in applyTheme: the kind icons use the primary
     * color and okBitmap uses the text color.
     */
    private Bitmap puzzleBitmap;
    private Bitmap cameraBitmap;
    private Bitmap gpsBitmap;
    private Bitmap quizBitmap;
    private Bitmap qrBitmap;
    private Bitmap okBitmap;

    /**
     * Each tinted bitmap wrapped with a 16 dp inset so the icon sits inside the circle border;
     * updateView picks one by task kind.
     */
    private InsetDrawable puzzleDrawable;
    private InsetDrawable photoDrawable;
    private InsetDrawable gpsDrawable;
    private InsetDrawable qrDrawable;
    private InsetDrawable quizDrawable;
    private InsetDrawable completedDrawable;

    // Views looked up by id, cleared when the view is destroyed
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.challenge_task;
    }

    @Override
    protected void onViewReady() {
        setupView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must hold "feature_id" plus "challenge_task" and "challenge" as JSON strings;
        // without arguments this throws. The same three keys are forwarded to every task activity
        // in setListeners.
        Bundle extras = getArguments();
        featureId = extras.getString("feature_id");
        challengeTask = new ChallengeTask(JsonParser.INSTANCE.parseObject(extras.getString("challenge_task")));
        challenge = new Challenge(JsonParser.INSTANCE.parseObject(extras.getString("challenge")));

        // Must come after the challenge is parsed because it needs the challenge id.
        taskManager = new ChallengeTaskManager(getActivity(), featureId, challenge.getChallengeId(), getScope());
    }

    @Override
    public void onContentReady() {
        // Both content-ready and refresh requests redraw from the manager's current UserTask, so a
        // result recorded elsewhere shows up here.
        updateView();
    }

    /** Back from the task's screen, the task shows the result that screen recorded. */
    @Override
    public void onRefreshRequested() {
        updateView();
    }

    /**
     * Left empty because everything this fragment shows comes from its arguments and from
     * taskManager.
     */
    @Override
    public void loadData() {

    }

    /**
     * Wires the start button, the completed badge and the print icon; the views come from the
     * cache, so the fragment's view must exist by this point.
     */
    @Override
    public void setListeners() {
        ((Button) findCachedViewById(ViewIds.start)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kinds are checked in the order quiz, QR code, photo, GPS check-in, puzzle, and a
                // task matching none of them does nothing on tap. Each branch puts the same extras
                // (scope, hidden toolbar, task, feature id, challenge) into the intent wrapped by
                // the builder and calls build() before startActivity; only the target activity
                // differs.
                if (challengeTask.isQuiz()) {
                    Intent intent = new Intent(getActivity(), ChallengeTaskQuizModalActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.putScope(getScope());
                    intentBuilder.put("hide_toolbar", true);
                    intentBuilder.put("challenge_task", challengeTask.toString());
                    intentBuilder.put("feature_id", featureId);
                    intentBuilder.put("challenge", challenge.toString());
                    intentBuilder.build();
                    getActivity().startActivity(intent);
                } else if (challengeTask.isQrCode()) {
                    Intent intent = new Intent(getActivity(), ChallengeTaskQrCodeModalActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.putScope(getScope());
                    intentBuilder.put("hide_toolbar", true);
                    intentBuilder.put("challenge_task", challengeTask.toString());
                    intentBuilder.put("feature_id", featureId);
                    intentBuilder.put("challenge", challenge.toString());
                    intentBuilder.build();
                    getActivity().startActivity(intent);

                } else if (challengeTask.isPhoto()) {
                    Intent intent = new Intent(getActivity(), ChallengeTaskTakePhotoModalActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.putScope(getScope());
                    intentBuilder.put("hide_toolbar", true);
                    intentBuilder.put("challenge_task", challengeTask.toString());
                    intentBuilder.put("feature_id", featureId);
                    intentBuilder.put("challenge", challenge.toString());
                    intentBuilder.build();

                    getActivity().startActivity(intent);
                } else if (challengeTask.isGpsCheckin()) {
                    Intent intent = new Intent(getActivity(), ChallengeTaskGpsCheckinModalActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.putScope(getScope());
                    intentBuilder.put("hide_toolbar", true);
                    intentBuilder.put("challenge_task", challengeTask.toString());
                    intentBuilder.put("feature_id", featureId);
                    intentBuilder.put("challenge", challenge.toString());
                    intentBuilder.build();
                    getActivity().startActivity(intent);
                } else if (challengeTask.isPuzzle()) {
                    Intent intent = new Intent(getActivity(), ChallengeTaskPuzzleModalActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.putScope(getScope());
                    intentBuilder.put("hide_toolbar", true);
                    intentBuilder.put("challenge_task", challengeTask.toString());
                    intentBuilder.put("feature_id", featureId);
                    intentBuilder.put("challenge", challenge.toString());
                    intentBuilder.build();
                    getActivity().startActivity(intent);
                }
            }
        });

        ((CircleImageView) findCachedViewById(ViewIds.completed_image)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the completed badge closes the hosting activity rather than just this
                // fragment.
                getActivity().finish();
            }
        });

        ((ImageView) findCachedViewById(ViewIds.print)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionRunner.run(new ActionCallback() {
                    @Override
                    public void execute() {
                        // The user task is read again on every tap, so printing follows the latest
                        // stored state and not the state from when the view was drawn. This is the
                        // same condition under which updateView shows the print icon: completed
                        // and a photo task.
                        UserTask userTask = taskManager.getUserTask(challengeTask.getId());
                        if (userTask != null && userTask.isCompleted()) {
                            if (challengeTask.isPhoto()) {
                                // Print the photo taken for this task
                                String path = userTask.getPhotoPath();
                                File file = new File(path);
                                // If the stored photo file is gone, the tap quietly does nothing.
                                if (file.exists()) {
                                    PrintHelper printHelper = new PrintHelper(getActivity());
                                    // SCALE_MODE_FIT scales the whole photo to fit the page
                                    // without cropping; "photo.png" is only the print job name.
                                    printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                    printHelper.printBitmap("photo.png", bitmap);
                                }
                            }
                        }
                    }
                });
            }
        });

    }

    @Override
    public void applyTheme() {
        ((TextView) findCachedViewById(ViewIds.title)).setTextColor(getThemeHelper().getTextColor());
        ((LinkifyTextView) findCachedViewById(ViewIds.description)).setTextColor(getThemeHelper().getTextColor());
        ((TextView) findCachedViewById(ViewIds.points)).setTextColor(getThemeHelper().getTextColor());
        // Only the start button gets themed button styling; the print icon and the badge are
        // styled separately.
        getThemeHelper().styleButtons(Arrays.asList((Button) findCachedViewById(ViewIds.start)));

        ((CircleImageView) findCachedViewById(ViewIds.task_image)).setFillColor(getThemeHelper().getSecondaryColor());
        ((CircleImageView) findCachedViewById(ViewIds.task_image)).setBorderColor(getThemeHelper().getPrimaryColor());

        // The bar across the bottom of the user's photo is themed together with its title text,
        // with no extra views.
        getThemeHelper().styleBar((RelativeLayout) findCachedViewById(ViewIds.photo_bottom_bar), Arrays.asList((TextView) findCachedViewById(ViewIds.photo_title)), new ArrayList<>());

        puzzleBitmap = BitmapUtils.getTintedBitmap(getActivity(), R.drawable.puzzle_selected, getThemeHelper().getPrimaryColor());
        cameraBitmap = BitmapUtils.getTintedBitmap(getActivity(), R.drawable.camera, getThemeHelper().getPrimaryColor());
        gpsBitmap = BitmapUtils.getTintedBitmap(getActivity(), R.drawable.location_black_filled, getThemeHelper().getPrimaryColor());
        qrBitmap = BitmapUtils.getTintedBitmap(getActivity(), R.drawable.qr_selected, getThemeHelper().getPrimaryColor());
        quizBitmap = BitmapUtils.getTintedBitmap(getActivity(), R.drawable.quiz_selected, getThemeHelper().getPrimaryColor());
        // The check mark uses the text color so it stands out on the badge, which is filled with
        // the highlight color further down.
        okBitmap = BitmapUtils.getTintedBitmap(getActivity(), R.drawable.modal_ok, getThemeHelper().getTextColor());

        // dpToPx converts the 16 dp inset to pixels for the current display, so the padding inside
        // the circle looks the same on every screen density.
        photoDrawable = new InsetDrawable(new BitmapDrawable(getActivity().getResources(), cameraBitmap), BitmapUtils.dpToPx(getActivity(), 16));

        gpsDrawable = new InsetDrawable(new BitmapDrawable(getActivity().getResources(), gpsBitmap), BitmapUtils.dpToPx(getActivity(), 16));

        qrDrawable = new InsetDrawable(new BitmapDrawable(getActivity().getResources(), qrBitmap), BitmapUtils.dpToPx(getActivity(), 16));

        quizDrawable = new InsetDrawable(new BitmapDrawable(getActivity().getResources(), quizBitmap), BitmapUtils.dpToPx(getActivity(), 16));

        completedDrawable = new InsetDrawable(new BitmapDrawable(getActivity().getResources(), okBitmap), BitmapUtils.dpToPx(getActivity(), 16));

        puzzleDrawable = new InsetDrawable(new BitmapDrawable(getActivity().getResources(), puzzleBitmap), BitmapUtils.dpToPx(getActivity(), 16));

        ((CircleImageView) findCachedViewById(ViewIds.completed_image)).setFillColor(getThemeHelper().getHighlightColor());
        ((CircleImageView) findCachedViewById(ViewIds.completed_image)).setBorderColor(getThemeHelper().getTextColor());
        ((CircleImageView) findCachedViewById(ViewIds.completed_image)).setImageDrawable(completedDrawable);
        ((CircleImageView) findCachedViewById(ViewIds.task_image)).setFillColor(getThemeHelper().getSecondaryColor());
        ((CircleImageView) findCachedViewById(ViewIds.task_image)).setBorderColor(getThemeHelper().getPrimaryColor());
    }

    /**
     * Redraws the whole screen for the current task and its stored completion state. Because it
     * resets the toggled views first, it can run again after a task finishes without leaving stale
     * elements behind.
     */
    private void updateView() {
        ((ImageView) findCachedViewById(ViewIds.print)).setVisibility(View.GONE);
        ((TextView) findCachedViewById(ViewIds.points)).setVisibility(View.GONE);
        ((RelativeLayout) findCachedViewById(ViewIds.user_image_container)).setVisibility(View.GONE);
        ((LinkifyTextView) findCachedViewById(ViewIds.description)).setVisibility(View.VISIBLE);
        ((TextView) findCachedViewById(ViewIds.title)).setVisibility(View.VISIBLE);

        ((TextView) findCachedViewById(ViewIds.title)).setText(challengeTask.getTitle());
        ((LinkifyTextView) findCachedViewById(ViewIds.description)).setText(challengeTask.getDescription());

        // Chooses the icon and start label by kind in the order QR, photo, quiz, GPS, puzzle; if
        // no kind matches, the icon and label stay as they were. The GPS and puzzle labels come
        // from "checkin_task" keys and the rest from "challenge_task" keys.
        if (challengeTask.isQrCode()) {
            ((CircleImageView) findCachedViewById(ViewIds.task_image)).setImageDrawable(qrDrawable);
            ((Button) findCachedViewById(ViewIds.start)).setText(getLabels().get("challenge_task.labels.qr_code"));
        } else if (challengeTask.isPhoto()) {
            ((CircleImageView) findCachedViewById(ViewIds.task_image)).setImageDrawable(photoDrawable);
            ((Button) findCachedViewById(ViewIds.start)).setText(getLabels().get("challenge_task.labels.photo"));
        } else if (challengeTask.isQuiz()) {
            ((CircleImageView) findCachedViewById(ViewIds.task_image)).setImageDrawable(quizDrawable);
            ((Button) findCachedViewById(ViewIds.start)).setText(getLabels().get("challenge_task.labels.quiz"));
        } else if (challengeTask.isGpsCheckin()) {
            ((CircleImageView) findCachedViewById(ViewIds.task_image)).setImageDrawable(gpsDrawable);
            ((Button) findCachedViewById(ViewIds.start)).setText(getLabels().get("checkin_task.labels.checkin"));
        } else if (challengeTask.isPuzzle()) {
            ((CircleImageView) findCachedViewById(ViewIds.task_image)).setImageDrawable(puzzleDrawable);
            ((Button) findCachedViewById(ViewIds.start)).setText(getLabels().get("checkin_task.labels.puzzle"));
        }

        // When the challenge has an image, the background uses the first URL in its list;
        // otherwise the theme's default background is applied.
        if (challenge.hasImage()) {
            getThemeHelper().applyBackground(getView(), challenge.getImage().getUrls().get(0));
        } else {
            getThemeHelper().applyBackground(getView());
        }

        UserTask userTask = taskManager.getUserTask(challengeTask.getId());
        // A missing UserTask counts the same as an incomplete one, so the start button stays
        // visible.
        if (userTask != null && userTask.isCompleted()) {
            ((Button) findCachedViewById(ViewIds.start)).setVisibility(View.GONE);
            ((CircleImageView) findCachedViewById(ViewIds.completed_image)).setVisibility(View.VISIBLE);
            ((CircleImageView) findCachedViewById(ViewIds.completed_image)).setImageDrawable(completedDrawable);
            //Set points
            if (challengeTask.hasPoints()) {
                ((TextView) findCachedViewById(ViewIds.points)).setVisibility(View.VISIBLE);
                ((TextView) findCachedViewById(ViewIds.points)).setText(String.format("%s " + getLabels().get("challenge_task.labels.points"), String.valueOf(challengeTask.getPoints(userTask))));
            }

            // For a finished photo task, the user's photo with its title bar replaces the title
            // and description, and the print icon appears.
            if (challengeTask.isPhoto()) {
                //Set photo
                ((RelativeLayout) findCachedViewById(ViewIds.user_image_container)).setVisibility(View.VISIBLE);
                ((LinkifyTextView) findCachedViewById(ViewIds.description)).setVisibility(View.GONE);
                ((TextView) findCachedViewById(ViewIds.title)).setVisibility(View.GONE);
                ((ImageView) findCachedViewById(ViewIds.user_image)).setVisibility(View.VISIBLE);
                ((TextView) findCachedViewById(ViewIds.photo_title)).setText(challengeTask.getTitle());
                ((ImageView) findCachedViewById(ViewIds.print)).setVisibility(View.VISIBLE);

                // Picasso loads the stored photo file into the image view asynchronously, so it
                // may show up after this method returns.
                Picasso.get().load(new File(userTask.getPhotoPath())).into((ImageView) findCachedViewById(ViewIds.user_image));

            }

            // A finished puzzle shows the start button again with a result label, so tapping it
            // reopens the puzzle activity instead of hiding the button.
            if (challengeTask.isPuzzle()) {
                ((Button) findCachedViewById(ViewIds.start)).setVisibility(View.VISIBLE);
                ((Button) findCachedViewById(ViewIds.start)).setText(getLabels().get("checkin_task.labels.result"));
            }
        } else {
            ((Button) findCachedViewById(ViewIds.start)).setVisibility(View.VISIBLE);
            ((CircleImageView) findCachedViewById(ViewIds.completed_image)).setVisibility(View.GONE);
        }
    }

    /**
     * Creates the map on first use, then returns a stored view or looks it up under the root view.
     * When there is no root view yet, it returns null without storing anything; a null lookup
     * result is stored but treated as a miss, so it is looked up again next time.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearCache() {
        // The map may never have been created if no view was ever looked up.
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here stops later calls from returning views of the old, destroyed
        // hierarchy after the view is recreated.
        clearCache();
    }

}

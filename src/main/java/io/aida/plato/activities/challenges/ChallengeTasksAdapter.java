/*
 * Lists a challenge's tasks in a RecyclerView, one row each, from the TaskList given at
 * construction. Binding tints an icon chosen by task type with the theme's primary color and shows
 * the title. When the task has points, it also shows them with a localized label. Tapping a row
 * opens ChallengeTaskModalActivity with the task and the challenge as strings plus the feature id,
 * so the opened screen can rebuild both models.
 */
package io.aida.plato.activities.challenges;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.components.base.AppComponent;
import io.aida.plato.components.base.BaseActivity;
import io.aida.plato.components.base.ThemeHelper;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.TaskList;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;
import io.aida.plato.utils.BitmapUtils;
import io.aida.plato.utils.IntentBuilder;

/** A row per task of a challenge: its type's icon, title and points. A tap opens the task. */
public final class ChallengeTasksAdapter extends RecyclerView.Adapter<ChallengeTasksAdapter.TaskHolder> {
    /**
     * Used to inflate rows and start the task screen, and, cast to BaseActivity, to read the theme
     * and the localized strings.
     */
    private final Activity activity;
    private final Challenge challenge;
    private final TaskList taskList;
    private final AppComponent appComponent;
    private final String featureId;

    public ChallengeTasksAdapter(Activity activity, Challenge challenge, TaskList taskList, AppComponent appComponent, String featureId) {
        this.activity = activity;
        this.challenge = challenge;
        this.taskList = taskList;
        this.appComponent = appComponent;
        this.featureId = featureId;
    }

    @Override
    public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskHolder(LayoutInflater.from(activity).inflate(R.layout.challenge_task_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TaskHolder holder, int position) {
        final ChallengeTask task = taskList.get(position);
        ThemeHelper theme = ((BaseActivity) activity).getThemeHelper();
        holder.icon.setImageBitmap(BitmapUtils.getTintedBitmap(activity, iconOf(task), theme.getPrimaryColor()));
        holder.title.setText(task.getTitle());
        holder.title.setTextColor(theme.getTextColor());
        // The text is set on every bind and is empty when the task has no points, so a recycled
        // row never keeps another task's points. With 50 points and a label reading "points" it
        // shows "50 points".
        holder.points.setText(task.hasPoints() ? task.getPoints() + " " + ((BaseActivity) activity).getLocalizedStrings().get("challenge_task.labels.points") : "");
        holder.points.setTextColor(theme.getSecondaryColor());
        // The listener captures this position's task and replaces any listener set when the holder
        // was bound before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChallengeTaskModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.setComponent(appComponent);
                builder.put("challenge_task", task.toString());
                builder.put("challenge", challenge.toString());
                builder.put("feature_id", featureId);
                activity.startActivity(builder.build());
            }
        });
    }

    /**
     * The checks run in order and the first match decides, so a task reporting more than one type
     * gets the earlier icon. Any other task gets the puzzle icon.
     */
    private static int iconOf(ChallengeTask task) {
        if (task.isQuiz()) {
            return R.drawable.quiz_selected;
        } else if (task.isQrCode()) {
            return R.drawable.qr_selected;
        } else if (task.isPhoto()) {
            return R.drawable.camera;
        } else if (task.isGpsCheckin()) {
            return R.drawable.location_black_filled;
        }
        return R.drawable.puzzle_selected;
    }

    @Override
    public int getItemCount() {
        return taskList.size();
    }

    static final class TaskHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView points;

        TaskHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.task_image);
            title = view.findViewById(R.id.title);
            points = view.findViewById(R.id.points);
        }
    }
}

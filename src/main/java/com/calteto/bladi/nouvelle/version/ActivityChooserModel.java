/*
 * Lists the activities that resolve one intent and keeps them ranked by the recorded choices.
 * Every choice or new default is appended to the history and the list is re-sorted at once. The
 * adapter and the view read activities directly, so they always see the current order, with index
 * 0 as the default button.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that can take one intent, ranked by DefaultSorter from the history of choices:
 * the first one is the default.
 */
final class ActivityChooserModel {

    /** Weight of one choice in the history. */
    private static final float CHOICE_WEIGHT = 1.0f;
    /** What a newly set default gets above the old default's weight. */
    private static final float DEFAULT_ACTIVITY_INFLATION = 5.0f;

    /**
     * Read directly by ActivityChooserViewAdapter. Its order changes on every sort, so an index is
     * only good until the next recorded choice.
     */
    final List<ActivityResolveInfo> activities = new ArrayList<ActivityResolveInfo>();
    private final List<HistoricalRecord> history = new ArrayList<HistoricalRecord>();
    private final ActivitySorter ranker = new DefaultSorter(this, (byte) 0);
    private final Intent intent;

    /**
     * The first sort runs with an empty history.
     */
    ActivityChooserModel(Context context, Intent intent) {
        this.intent = intent;
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            activities.add(new ActivityResolveInfo(this, info));
        }
        ranker.sort(activities, history);
    }

    /**
     * The index of the activity in the ranked list, or -1.
     */
    int getActivityIndex(ResolveInfo activity) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The intent aimed at the activity at the index. The choice goes into the history, which may
     * change the ranking.
     */
    Intent chooseActivity(int index) {
        ComponentName component = componentAt(index);
        // Copies the intent, so the model's own intent never gets a component and can be reused
        // for the next choice.
        Intent choice = new Intent(intent);
        choice.setComponent(component);
        addHistory(new HistoricalRecord(component, System.currentTimeMillis(), CHOICE_WEIGHT));
        return choice;
    }

    /**
     * Makes the activity at the index the first one, by recording a choice that outweighs the
     * current default.
     */
    void setDefaultActivity(int index) {
        // The record weighs the gap to the first activity plus the inflation. With 3.0 at index 0
        // and 1.0 at the chosen index, the record weighs 3.0 - 1.0 + 5.0 = 7.0.
        float weight = activities.get(0).weight - activities.get(index).weight + DEFAULT_ACTIVITY_INFLATION;
        addHistory(new HistoricalRecord(componentAt(index), System.currentTimeMillis(), weight));
    }

    /**
     * The index must lie within activities, or get throws IndexOutOfBoundsException.
     */
    private ComponentName componentAt(int index) {
        ActivityInfo info = activities.get(index).resolveInfo.activityInfo;
        return new ComponentName(info.packageName, info.name);
    }

    private void addHistory(HistoricalRecord record) {
        history.add(record);
        ranker.sort(activities, history);
    }
}

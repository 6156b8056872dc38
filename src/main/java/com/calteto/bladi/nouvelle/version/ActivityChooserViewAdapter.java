/*
 * Maps the model's ranked activities onto popup rows. Position p maps to model index p, or to p +
 * 1 when the default is hidden. The row count is capped by maxActivityCount, and one footer row is
 * appended when showFooterView is set. ActivityChooserView sets these three fields and then calls
 * notifyDataSetChanged.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The popup list of the chooser: up to maxActivityCount activities of the model, then a footer
 * (view type 1) that opens the full list. Without showDefaultActivity the default activity,
 * which has its own button, is left out.
 */
final class ActivityChooserViewAdapter extends BaseAdapter {

    /**
     * View types must stay within 0 to getViewTypeCount() - 1 so the list recycles footer rows and
     * activity rows separately.
     */
    static final int ITEM_VIEW_TYPE_ACTIVITY = 0;
    static final int ITEM_VIEW_TYPE_FOOTER = 1;

    private final Context context;
    private final ActivityChooserModel dataModel;
    int maxActivityCount = 4;
    boolean showDefaultActivity;
    boolean showFooterView;

    ActivityChooserViewAdapter(Context context, ActivityChooserModel dataModel) {
        this.context = context;
        this.dataModel = dataModel;
    }

    /** The first activity of the model, or null when there is none. */
    ResolveInfo getDefaultActivity() {
        return dataModel.activities.isEmpty() ? null : dataModel.activities.get(0).resolveInfo;
    }

    ActivityChooserModel getDataModel() {
        return dataModel;
    }

    boolean getShowDefaultActivity() {
        return showDefaultActivity;
    }

    /** Activities that the list can show, leaving out a hidden default. */
    int getActivityCount() {
        int count = dataModel.activities.size();
        // The count > 0 guard keeps an empty model at 0 instead of -1.
        return !showDefaultActivity && count > 0 ? count - 1 : count;
    }

    @Override
    public int getCount() {
        // Example: 6 activities, default hidden, limit 4 gives min(5, 4) = 4 rows, and the footer
        // makes it 5.
        int count = Math.min(getActivityCount(), maxActivityCount);
        return showFooterView ? count + 1 : count;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last row; in the example above it is position 4.
        return showFooterView && position == getCount() - 1 ? ITEM_VIEW_TYPE_FOOTER : ITEM_VIEW_TYPE_ACTIVITY;
    }

    /** The ResolveInfo of an activity row, null for the footer. */
    @Override
    public Object getItem(int position) {
        if (getItemViewType(position) == ITEM_VIEW_TYPE_FOOTER) {
            return null;
        }
        // Skips index 0 when the default is hidden, so position 0 then shows the model's second
        // activity.
        return dataModel.activities.get(showDefaultActivity ? position : position + 1).resolveInfo;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == ITEM_VIEW_TYPE_FOOTER) {
            // convertView always comes from a row of the same view type, so the cast to TextView
            // holds.
            TextView footer = convertView != null ? (TextView) convertView : (TextView) LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            footer.setText(com.actionbarsherlock.R.string.abs__activity_chooser_view_see_all);
            return footer;
        }
        View row = convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.activity_list_item, parent, false);
        PackageManager packageManager = context.getPackageManager();
        // The icon and label are loaded from the package manager every time a row is bound.
        ResolveInfo activity = (ResolveInfo) getItem(position);
        ((ImageView) row.findViewById(android.R.id.icon)).setImageDrawable(activity.loadIcon(packageManager));
        ((TextView) row.findViewById(android.R.id.text1)).setText(activity.loadLabel(packageManager));
        return row;
    }
}

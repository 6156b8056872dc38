/*
 * Builds a horizontal pair of buttons over an ActivityChooserModel, plus a list popup that is
 * created on first use and filled by the adapter. The constructor wires both buttons, and later
 * the popup's item and dismiss events, to one Callbacks object, which reads the package-visible
 * fields. showPopupUnchecked sets the adapter's flags before each show so the list matches the
 * current mode, and dismissPopup closes the popup.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Two buttons for choosing an activity of an ActivityChooserModel: one starts the default activity
 * (a long press picks another default), the other opens a popup list of the rest. Callbacks
 * handles the clicks and reads the fields below.
 */
final class ActivityChooserView extends LinearLayout {

    final Context context;
    final ActivityChooserViewAdapter adapter;
    final ImageButton defaultActivityButton;
    final ImageButton expandActivityOverflowButton;
    /** True while the popup picks a new default instead of starting an activity. */
    boolean isSelectingDefaultActivity;
    /** How many activities the popup shows before its "see all" footer. */
    int initialActivityCount = 4;
    PopupWindow.OnDismissListener onDismissListener;
    /** Told when the popup opens and closes. */
    ActionProvider provider;
    private final Callbacks callbacks = new Callbacks(this, (byte) 0);
    private ListPopupWindow popup;

    ActivityChooserView(Context context, ActivityChooserModel dataModel) {
        super(context);
        this.context = context;
        adapter = new ActivityChooserViewAdapter(context, dataModel);

        // The overflow button is added first, so it sits to the left of the default button.
        expandActivityOverflowButton = new ImageButton(context);
        expandActivityOverflowButton.setImageResource(android.R.drawable.ic_menu_share);
        expandActivityOverflowButton.setOnClickListener(callbacks);
        addView(expandActivityOverflowButton);

        defaultActivityButton = new ImageButton(context);
        defaultActivityButton.setOnClickListener(callbacks);
        defaultActivityButton.setOnLongClickListener(callbacks);
        // The default is the first ranked activity. With no activity at all the button is set to
        // GONE, and showPopupUnchecked then lists the default in the popup.
        ResolveInfo defaultActivity = adapter.getDefaultActivity();
        if (defaultActivity != null) {
            defaultActivityButton.setImageDrawable(defaultActivity.loadIcon(context.getPackageManager()));
        } else {
            defaultActivityButton.setVisibility(GONE);
        }
        addView(defaultActivityButton);
    }

    /**
     * Closes the popup if it is showing. Always returns true.
     */
    boolean dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        return true;
    }

    /**
     * Opens the popup with at most maxActivityCount activities; a footer opens the full list when
     * some are left out. The default activity is listed only while a new default is picked or
     * when it has no button.
     */
    void showPopupUnchecked(int maxActivityCount) {
        adapter.showDefaultActivity = isSelectingDefaultActivity || defaultActivityButton.getVisibility() != VISIBLE;
        adapter.maxActivityCount = maxActivityCount;
        // Computed after showDefaultActivity, because getActivityCount depends on it. For example,
        // 6 activities with the default hidden count as 5, so a limit of 4 shows a footer.
        adapter.showFooterView = adapter.getActivityCount() > maxActivityCount;
        adapter.notifyDataSetChanged();
        // The popup is made once and reused; later calls only reset the adapter's flags and show
        // it again.
        if (popup == null) {
            popup = new ListPopupWindow(context);
            popup.setAdapter(adapter);
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(callbacks);
            popup.setOnDismissListener(callbacks);
        }
        popup.show();
        // When no provider is set, nobody is told that the popup opened.
        if (provider != null) {
            provider.subUiVisibilityChanged(true);
        }
    }
}

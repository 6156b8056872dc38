/*
 * Handles taps in an activity chooser. A tap on the default button launches the default target;
 * the overflow button and a long press on the default button open the popup. A row in the popup
 * either launches its activity or, in default-selection mode, makes it the new default. The view's
 * isSelectingDefaultActivity flag carries that mode from the long press that sets it to the row
 * tap that reads it, and a tap on the overflow button clears it. Launch intents come from the
 * adapter's data model through chooseActivity, and dismissing the popup tells the view's listener
 * and provider.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * Single listener for the chooser's two buttons, its popup list and popup dismissal. It reads and
 * changes the chooser view's fields directly.
 */
final class Callbacks
        implements
            View.OnClickListener,
            View.OnLongClickListener,
            AdapterView.OnItemClickListener,
            PopupWindow.OnDismissListener {

        /**
         * The view whose buttons, adapter, popup and flags every handler reads and changes.
         */
        final ActivityChooserView chooserView;

        private Callbacks(final ActivityChooserView view) {
            chooserView = view;
        }

        Callbacks(final ActivityChooserView view, final byte b) {
            this(view);
        }
        @Override
        public final void onClick(final View view) {
            if (view == chooserView.defaultActivityButton) {
                // The popup is closed before the default target is looked up and launched.
                chooserView.dismissPopup();
                ResolveInfo defaultActivity = chooserView.adapter.getDefaultActivity();

                // chooseActivity takes a model index, so the default ResolveInfo is first mapped
                // back to its index. Nothing starts if no intent comes back.
                final int historicalRecordIndex =
                    chooserView.adapter.getDataModel().getActivityIndex(defaultActivity);
                // chooseActivity returns the intent for that model entry or null.
                final Intent launchIntent =
                    chooserView.adapter.getDataModel().chooseActivity(historicalRecordIndex);
                if (launchIntent != null) {
                    // Started from the chooser's own context.
                    chooserView.context.startActivity(launchIntent);
                }
            } else if (view == chooserView.expandActivityOverflowButton) {
                // Leave default-selection mode so that a tap in the popup launches the activity
                // instead of making it the default.
                chooserView.isSelectingDefaultActivity = false;
                // The popup opens with at most initialActivityCount rows.
                chooserView.showPopupUnchecked(chooserView.initialActivityCount);
            } else {
                // Only the default and overflow buttons are expected here.
                throw new IllegalArgumentException();
            }
        }
        @Override
        public final void onDismiss() {
            if (chooserView.onDismissListener != null) {
                // The view's own listener is told first, then the provider.
                chooserView.onDismissListener.onDismiss();
            }
            if (chooserView.provider != null) {
                // false tells the provider that its sub-UI is no longer shown.
                chooserView.provider.subUiVisibilityChanged(false);
            }
        }
        @Override
        public final void onItemClick(final AdapterView<?> parent, final View view,
                final int position, final long id) {
            // View type 0 is an activity entry and type 1 opens the full list. Any other type
            // throws.
            switch (parent.getAdapter().getItemViewType(position)) {
                // The popup is closed whether the row launches an activity or picks a new default.
                case ActivityChooserViewAdapter.ITEM_VIEW_TYPE_ACTIVITY :
                    chooserView.dismissPopup();
                    if (chooserView.isSelectingDefaultActivity) {
                        // Picking position 0 leaves the default unchanged.
                        if (position > 0) {
                            // In default-selection mode the row position is used directly as the
                            // model index.
                            chooserView.adapter.getDataModel().setDefaultActivity(position);
                        }
                    } else {
                        // If the default target is not shown in the
                        // list, the first item in the model is the
                        // intent for the default target. Hence, we
                        // need to add one to get the correct intent
                        // index in the model.
                        final int modelIndex = chooserView.adapter.getShowDefaultActivity() ? position
                                : position + 1;
                        // Example: with the default target hidden, row 2 launches model entry 3.
                        final Intent launchIntent =
                            chooserView.adapter.getDataModel().chooseActivity(modelIndex);
                        if (launchIntent != null) {
                            chooserView.context.startActivity(launchIntent);
                        }
                    }
                    break;
                case ActivityChooserViewAdapter.ITEM_VIEW_TYPE_FOOTER :
                    // Reopen the popup with no practical limit on how many activities it shows.
                    chooserView.showPopupUnchecked(Integer.MAX_VALUE);
                    // A footer tap reopens the popup rather than launching anything.
                    break;
                default :
                    throw new IllegalArgumentException();
            }
        }
        @Override
        public final boolean onLongClick(final View view) {
            if (view == chooserView.defaultActivityButton) {
                // Long press enters default-selection mode only when there is something to pick.
                // Returning true consumes the press either way.
                if (chooserView.adapter.getCount() > 0) {
                    // Sets the mode that makes the next row tap pick a new default.
                    chooserView.isSelectingDefaultActivity = true;
                    chooserView.showPopupUnchecked(chooserView.initialActivityCount);
                }
            } else {
                throw new IllegalArgumentException();
            }
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }
}

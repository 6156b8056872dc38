/*
 * Contract for binding a host activity and its content view, and for resetting.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.Activity;
import android.view.View;

public interface ViewHostCallback {
    void bindHost(Activity hostActivity, View contentView);
    void reset();
}

package com.calteto.bladi.nouvelle.version;

import android.view.View;

final class BlinkRunnable2
    implements Runnable
{

    BlinkRunnable2(Radio165762 radio165762)
    {
        radio = radio165762;
    }

    /**
     * Each run flips blinkVisible, so repeated posts alternate the time view between VISIBLE (0)
     * and INVISIBLE (4).
     */
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            if(radio.blinkVisible)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio165762 radio;
}

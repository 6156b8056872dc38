package com.calteto.bladi.nouvelle.version;

import android.view.View;

final class BlinkRunnableCopy
    implements Runnable
{

    BlinkRunnableCopy(Radio165763 radio165763)
    {
        radio = radio165763;
    }

    /**
     * Each run flips blinkVisible, so repeated posts alternate the time view between VISIBLE (0)
     * and INVISIBLE (4).
     */
    public final void run()
    {
        if(radio.timeCurrent != null)
        {
            if(radio.blinkVisible)
                radio.timeCurrent.setVisibility(View.VISIBLE);
            else
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio165763 radio;
}

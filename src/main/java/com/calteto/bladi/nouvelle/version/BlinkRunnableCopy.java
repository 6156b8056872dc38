package com.calteto.bladi.nouvelle.version;

final class BlinkRunnableCopy
    implements Runnable
{

    BlinkRunnableCopy(Radio165763 radio165763)
    {
        radio = radio165763;
    }

    /**
     * Each run flips progressActive, so repeated posts alternate the time view between VISIBLE (0)
     * and INVISIBLE (4).
     */
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            if(radio.progressActive)
                radio.currentTimeView.setVisibility(0);
            else
                radio.currentTimeView.setVisibility(4);
            radio.progressActive = !radio.progressActive;
        }
    }

    final Radio165763 radio;
}

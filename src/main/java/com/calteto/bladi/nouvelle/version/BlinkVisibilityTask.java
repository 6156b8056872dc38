package com.calteto.bladi.nouvelle.version;

import android.view.View;

final class BlinkVisibilityTask implements Runnable {
    
    final Radio165761 radio;
    
    BlinkVisibilityTask(Radio165761 radio) {
        this.radio = radio;
    }
    
    /**
     * Each run flips timeCurrentView between visible and invisible, using blinkVisible as the
     * phase. A missing view leaves the flag unchanged.
     */
    @Override
    public final void run() {
        if(this.radio.timeCurrentView != null) {
            if(this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}

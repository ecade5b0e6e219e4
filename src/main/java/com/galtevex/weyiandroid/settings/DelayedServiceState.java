package com.galtevex.weyiandroid.settings;

/**
 * Re-runs setActive with the same state once its delay has passed.
 */
class DelayedServiceState implements Runnable {
    final SettingsManager settings;
    final boolean state;

    DelayedServiceState(SettingsManager settings, boolean state) {
        this.settings = settings;
        this.state = state;
    }
    @Override
    public void run(){
        settings.setActive(state);
    }
}

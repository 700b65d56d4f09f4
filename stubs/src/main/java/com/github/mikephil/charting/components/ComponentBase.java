/* Stand-in for MPAndroidChart's chart part (JitPack only; see charts.LineChart): shown or not. */
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

/*
 * Event posted after a section subscription, with a flag for whether a congratulation dialog
 * should follow.
 */
package com.melmevel.events;

public class SectionSubscriptionEvent {

    /**
     * The constructor always overwrites this default.
     */
    private boolean showCongratulationDialog = true;

    public SectionSubscriptionEvent(boolean showCongratulationDialog) {
        this.showCongratulationDialog = showCongratulationDialog;
    }

    public boolean isShowCongratulationDialog() {
        return showCongratulationDialog;
    }
}

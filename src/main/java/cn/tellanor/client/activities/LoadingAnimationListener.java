/*
 * Acts only on the end of the loading animation: it clears the tip text, then calls showState(1)
 * on the assistant activity. The start and repeat callbacks are empty.
 */
package cn.tellanor.client.activities;

import android.view.animation.Animation;

/** When the loading animation ends the found devices are shown to pick from, with the re-search panel. */
public class LoadingAnimationListener implements Animation.AnimationListener {

    private final TvAssistantActivity activity;

    public LoadingAnimationListener(TvAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Setting null empties the tip so no earlier search message remains.
        activity.searchTipsText.setText(null);
        activity.showState(1);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

/*
 * Runs entirely in its constructor: it reads a done flag from shared preferences and, when forced
 * or not yet done and a popup activity exists, shows the long-press tutorial and sets the flag.
 */
package unnamed

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.DialogUtil

/**
 * Shows the first-run tutorial over the home screen, once, or again when forced ("/onboarding").
 */
class OnboardingFlow(private val launcher: LauncherContext, force: Boolean) {

    init {
        val done = launcher.sharedPreferences.getBoolean(KEY_ONBOARDING_DONE, false)
        val activity = launcher.popups.activity
        // Without an activity, nothing is shown and the flag stays unset, so the tutorial is tried
        // again on the next run.
        if ((force || !done) && activity != null) {
            DialogUtil.showLongPressTutorial(activity)
            launcher.sharedPreferences.edit().putBoolean(KEY_ONBOARDING_DONE, true).apply()
        }
    }

    companion object {
        const val KEY_ONBOARDING_DONE = "dralalio.launcher.key.ONBOARDING_DONE"
    }
}

package fi.fenravo.snap.launch

/**
 * The launch activity on a phone; the manifest locks it to portrait.
 */
class LaunchActivityPortrait : AbstractLaunchActivity()

package fi.fenravo.snap.launch

/**
 * The launch activity on a tablet, or on a phone when rotation is allowed; it follows the sensor.
 */
class LaunchActivityTablet : AbstractLaunchActivity()

package fi.hs.android.settings

/** The settings activity locked to portrait (manifest) for phones that don't rotate activities. */
class SettingsActivityPortrait : SettingsActivity()

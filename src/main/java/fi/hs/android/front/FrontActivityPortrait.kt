package fi.hs.android.front

/**
 * FrontActivity on a phone: the manifest locks it to portrait.
 */
class FrontActivityPortrait : FrontActivity()

package fi.hs.android.edition

/**
 * The edition reader on phones, held in portrait.
 */
class EditionActivityPortrait : EditionActivity()

/**
 * The edition reader on tablets (and phones set to rotate), in any orientation.
 */
class EditionActivityTablet : EditionActivity()

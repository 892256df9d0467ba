package fi.hs.android.database.boa

/** Color of an edition section that gives none (opaque black). */
const val DEFAULT_SECTION_COLOR: Int = -0x1000000

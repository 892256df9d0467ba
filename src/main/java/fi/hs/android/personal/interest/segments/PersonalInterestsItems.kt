package fi.hs.android.personal.interest.segments

/**
 * The interests offered for the personal feed. The first commit holds neither a list of them nor
 * a call that loads one, so none is offered until one is supplied.
 */
internal val items: List<Item> = emptyList()

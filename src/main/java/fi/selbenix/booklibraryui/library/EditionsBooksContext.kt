package fi.selbenix.booklibraryui.library

import fi.selbenix.editions.Editions

/** The Editions SDK as the library uses it: the SDK and the token of its initialisation. */
class EditionsBooksContext(val editions: Editions, val initToken: EditionsInitToken)

package fi.hs.android.article.delegate

import fi.hs.android.common.api.model.BoaPicture

/**
 * The credit line of a picture; the boa picture carries the photographer (and agency) in one field.
 */
val BoaPicture.photographerAndAgency: String?
    get() = photographer

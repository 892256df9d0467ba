@file:JvmName("IssueJsonAdapterFactory")

package fi.hs.android.database.boa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import fi.hs.android.common.api.model.RawIssue

/**
 * Picks the raw issue type by its "type" label: a facsimile or an edition.
 */
fun issueJsonAdapterFactory(): JsonAdapter.Factory =
    PolymorphicJsonAdapterFactory.of(RawIssue::class.java, "type")
        .withSubtype(FacsimileModel::class.java, "facsimile")
        .withSubtype(EditionDataModel::class.java, "edition")

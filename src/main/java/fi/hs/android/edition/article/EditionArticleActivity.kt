package fi.hs.android.edition.article

import fi.hs.android.common.api.Id
import fi.hs.android.database.boa.Edition
import fi.hs.android.database.boa.EditionSection
import mu.KotlinLogging

private val logger = KotlinLogging.logger { }

/**
 * Returns the first section listing the article, or null when no section does.
 */
fun Edition.getSectionForArticle(id: Id): EditionSection? =
        editionSections.firstOrNull { it.articles.any { it.id == id.value } }

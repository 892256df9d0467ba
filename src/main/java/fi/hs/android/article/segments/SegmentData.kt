package fi.hs.android.article.segments

import fi.hs.android.common.api.model.Article

/** What the related-links segment shows: the links of this article. */
data class LinksSegmentData(val article: Article)

/** What the tags segment shows: the tags of this article. */
data class TagsSegmentData(val article: Article)

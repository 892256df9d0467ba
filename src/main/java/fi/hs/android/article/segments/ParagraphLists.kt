package fi.hs.android.article.segments

/** A numbered list of the body. */
typealias OrderedList = ParagraphList.Ordered

/** A bulleted list of the body. */
typealias UnorderedList = ParagraphList.Unordered

package fi.hs.android.article.segments

/**
 * One piece of an article's body as the parser cuts it: something shown ([RealBodyPart]) or a
 * marker such as [AdPosition].
 */
sealed class BodyPart {

    /**
     * The space between this part (above) and [consume] (below), as a dimension resource; null
     * for none. For example a paragraph above a picture gives the paragraph spacing.
     */
    fun BodyPart?.getSpacing(consume: BodyPart?): Int? =
        fi.hs.android.article.segments.getSpacing(this, consume)
}

/**
 * Where the body allows an in-article ad; it shows nothing itself.
 */
object AdPosition : BodyPart()

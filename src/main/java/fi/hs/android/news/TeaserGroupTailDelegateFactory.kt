/*
 * Builds the internal teaser-group tail delegate from a theme pair. The second value goes to the
 * delegate, the first themes the inflater, and TeaserGroupTailBindAction is passed as the bind
 * action.
 */
package fi.hs.android.news

import fi.hs.android.news.databinding.NewsTeaserGroupTailBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.bindingInflaterWithTheme

internal object TeaserGroupTailDelegateFactory :
    (Pair<Int?, Int>) -> BindingDelegate<TeaserGroupTailDelegateData, NewsTeaserGroupTailBinding> {
    override fun invoke(theme: Pair<Int?, Int>) =
        TeaserGroupTailBindingDelegate(
            theme.second,
            bindingInflaterWithTheme(TeaserGroupTailInflater, theme.first),
            TeaserGroupTailBindAction
        )
}

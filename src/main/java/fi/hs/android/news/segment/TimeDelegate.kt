package fi.hs.android.news.segment

import androidx.annotation.StyleRes

import fi.hs.android.news.databinding.NewsListTimestampItemBinding
import fi.hs.android.news.onArticleClickAction
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.bindingInflaterWithTheme

/** A row of a timestamp list: the teaser's publishing time and title; a tap opens the article. */
internal class TimeDelegate(@StyleRes theme: Int) : BindingDelegate<GenericListItemDelegate.Data, NewsListTimestampItemBinding>(
    bindingInflaterWithTheme<NewsListTimestampItemBinding>(NewsListTimestampItemBinding::inflate, theme)
) {
    override fun onBind(binding: NewsListTimestampItemBinding, value: GenericListItemDelegate.Data) {
        binding.setData(value)
        binding.layoutWrapper.setOnClickListener {
            onArticleClickAction(it.context, value.analytics, value.newsElementData())
        }
    }
}

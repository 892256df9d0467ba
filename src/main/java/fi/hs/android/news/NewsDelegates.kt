package fi.hs.android.news

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingComponent

import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.api.model.EditionCover
import fi.hs.android.common.paging.PagedSegment
import fi.hs.android.news.databinding.NewsEditionCoverBinding
import fi.hs.android.news.databinding.NewsListFooterBinding
import fi.hs.android.news.databinding.NewsShowMoreLoadingBinding
import fi.hs.android.news.databinding.NewsTeaserGroupDividerBinding
import fi.hs.android.news.databinding.NewsTeaserGroupTailBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.BindingDelegateImpl

import kotlin.reflect.KMutableProperty0

/** Opens a teaser group: a divider in the group's theme, keyed by the group's hash code. */
val teaserGroupHeadDelegate by BindingDelegate.productDelegate { themeRes: Int? ->
    BindingDelegate.create<Int, NewsTeaserGroupDividerBinding>(themeRes, NewsTeaserGroupDividerBinding::inflate) { binding, _ ->
        binding.setNegative(false)
        binding.setHighlight(false)
    }
}

/** The divider between a teaser and each of its links. */
internal val teaserGroupDividerDelegate by BindingDelegate.productDelegate { themeRes: Int? ->
    BindingDelegate.create<TeaserGroupDividerDelegateData, NewsTeaserGroupDividerBinding>(
        themeRes,
        NewsTeaserGroupDividerBinding::inflate
    ) { binding, data ->
        binding.setNegative(data.negative)
        binding.setHighlight(data.highlight)
    }
}

/** Closes a teaser group; one delegate per (theme, layout width). */
internal val teaserGroupTailDelegate by BindingDelegate.productDelegate(TeaserGroupTailDelegateFactory)

/** The "show more" button under a list; one delegate per (theme, layout width). */
val listFooterDelegate by BindingDelegate.productDelegate(ListFooterDelegateFactory)

/** The divider between the items of a list; one delegate per (theme, layout width). */
val sectionListDividerDelegate by BindingDelegate.productDelegate(SectionListDividerDelegateFactory)

object ListFooterInflater : (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> NewsListFooterBinding {
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean, component: DataBindingComponent?) =
        NewsListFooterBinding.inflate(inflater, parent, attachToParent, component)
}

/**
 * The button shows `increment` more items of the list (maxSizeObservable) and sends the footer's
 * analytics event.
 */
class ListFooterBindingDelegate(
    @DimenRes private val layoutWidth: Int,
    inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> NewsListFooterBinding
) : BindingDelegate<ListFooterDelegateData, NewsListFooterBinding>(inflater) {
    override fun initBinding(root: ViewGroup, binding: NewsListFooterBinding) {
        super.initBinding(root, binding)
        binding.root.setLayoutWrapperWidth(layoutWidth)
    }

    override fun onBind(binding: NewsListFooterBinding, value: ListFooterDelegateData) {
        binding.setData(value)
        binding.listButton.setOnClickListener {
            value.analytics.sendEvent(value.analyticsCategory, value.analyticsAction, value.analyticsLabel, value.analyticsPageId)
            value.maxSizeObservable.value += value.increment
        }
    }
}

object SectionListDividerInflater : (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> NewsTeaserGroupDividerBinding {
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean, component: DataBindingComponent?) =
        NewsTeaserGroupDividerBinding.inflate(inflater, parent, attachToParent, component)
}

class SectionListDividerBindingDelegate(
    @DimenRes private val layoutWidth: Int,
    inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> NewsTeaserGroupDividerBinding,
    binder: (NewsTeaserGroupDividerBinding, Any) -> Unit
) : BindingDelegateImpl<Any, NewsTeaserGroupDividerBinding>(inflater, binder) {
    override fun initBinding(root: ViewGroup, binding: NewsTeaserGroupDividerBinding) {
        super.initBinding(root, binding)
        binding.root.setLayoutWrapperWidth(layoutWidth)
    }
}

object TeaserGroupTailInflater : (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> NewsTeaserGroupTailBinding {
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean, component: DataBindingComponent?) =
        NewsTeaserGroupTailBinding.inflate(inflater, parent, attachToParent, component)
}

internal object TeaserGroupTailBindAction : (NewsTeaserGroupTailBinding, TeaserGroupTailDelegateData) -> Unit {
    override fun invoke(binding: NewsTeaserGroupTailBinding, data: TeaserGroupTailDelegateData) {
        binding.setNegative(data.negative)
    }
}

internal class TeaserGroupTailBindingDelegate(
    @DimenRes private val layoutWidth: Int,
    inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> NewsTeaserGroupTailBinding,
    bindAction: (NewsTeaserGroupTailBinding, TeaserGroupTailDelegateData) -> Unit
) : BindingDelegateImpl<TeaserGroupTailDelegateData, NewsTeaserGroupTailBinding>(inflater, bindAction) {
    override fun initBinding(root: ViewGroup, binding: NewsTeaserGroupTailBinding) {
        super.initBinding(root, binding)
        binding.root.setLayoutWrapperWidth(layoutWidth)
    }
}

/** The "loading more" row of a paged feed; binding it asks for the next page. */
object LoadMoreDelegate : BindingDelegateImpl<PagedSegment.LoadMoreDelegateData, NewsShowMoreLoadingBinding>(
    NewsShowMoreLoadingBinding::inflate,
    LoadMoreDelegateOnBind
)

/** The row shown while the first page of a paged feed loads. */
object LoadingDelegate : BindingDelegateImpl<Any, NewsShowMoreLoadingBinding>(NewsShowMoreLoadingBinding::inflate, { _, _ -> })

internal object LoadMoreLogMessage : () -> Any? {
    override fun invoke(): Any? = "Loading more news"
}

internal object RelatedArticleClickErrorLog : () -> Any? {
    override fun invoke(): Any? = "Opening a related article failed"
}

/** Stores the web view made for a teaser's ingress iframe on the teaser's row data. */
internal class EmbedHtmlWebViewSetup(data: NewsSegment.Data) : KMutableProperty0<IFrameWebView?> by data::ingressWebView

/** Drawables of one theme, resolved through a context wrapped with that theme. */
class ContextCompatResourceCache private constructor(private val themedContext: Context) {
    fun provideDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(themedContext, id)

    companion object {
        private val instances = mutableMapOf<Int, ContextCompatResourceCache>()

        fun getInstance(@StyleRes themeId: Int, context: Context): ContextCompatResourceCache =
            instances.getOrPut(themeId) { ContextCompatResourceCache(ContextThemeWrapper(context.applicationContext, themeId)) }
    }
}

/** An edition cover in a feed: its picture and title; a tap opens (or downloads) the edition. */
object EditionCoverDelegate : BindingDelegate<EditionCoverDelegate.Data, NewsEditionCoverBinding>(NewsEditionCoverBinding::inflate) {
    class Data(val cover: EditionCover, val layoutData: IssueLayoutData)

    override fun onBind(binding: NewsEditionCoverBinding, value: Data) {
        binding.setData(value)
        binding.editionCover.setOnClickListener(value.layoutData.onClick)
        binding.editionCover.setOnLongClickListener(value.layoutData.onLongClick)
    }
}

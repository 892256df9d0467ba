/*
 * Links the article toolbar's look to reactive state. A toolbar state is derived from the current
 * fragment's adapter visibility. Subscriptions built from it fade the background alpha of the
 * given views, switch the app bar behavior on or off, and redraw the views, while the theme
 * observable re-tints the same backgrounds. The mutated drawables are made once and shared by the
 * fade and tint subscriptions. The caller owns the returned subscriptions.
 */
package fi.hs.android.article

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.fragment.app.Fragment
import com.fenravo.android.attrToColorAttrOrRes
import com.fenravo.android.extensions.withTheme
import fi.hs.android.common.R
import fi.hs.android.common.newspage.AdapterVisibilityListener
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.runAndOnChangeOnMain
import info.ljungqvist.yaol.immutableObservable

/**
 * Resolved against a themed context each time the theme changes, in themeViews.
 */
val backgroundColor = attrToColorAttrOrRes(R.attr.snap_color_header_bg)

fun setupArticleActivityToolbarHandler(
    context: Context,
    fragmentObservable: Observable<Fragment?>,

    themeObservable: Observable<Int?>,
    useTransparentBackgroundObservable: Observable<Boolean>,
    textToSpeechActiveObservable: Observable<Boolean>,
    nestedWebViewAppBarLayout: NestedWebViewAppBarLayout?,

    fadingViews: List<View>,
): List<Subscription> {

    // Built once so that fading and tinting change the same mutated drawable instances.
    val viewsMutableDrawables = fadingViews.mutableDrawables()
    // One shared state observable feeds the fade, app bar and invalidate subscriptions.
    val toolbarStateObservable = fragmentObservable.toolbarStateObservable()

    // filterNotNull drops the app bar subscription when there is no layout or internal behavior.
    return listOf(
        fadeViews(
            toolbarStateObservable,
            viewsMutableDrawables,
            useTransparentBackgroundObservable,
            textToSpeechActiveObservable,
        ),
        appBarBehavior(
            toolbarStateObservable,
            nestedWebViewAppBarLayout,
        ),
        invalidate(
            toolbarStateObservable,
            fadingViews,
        ),
        themeViews(
            themeObservable,
            context,
            viewsMutableDrawables,
        ),
        invalidate(
            themeObservable,
            fadingViews,
        )
    ).filterNotNull()
}

private fun invalidate(
    observable: Observable<*>,
    viewsToFadeOnScroll: List<View>
) = observable.runAndOnChangeOnMain {
    // Changing a drawable's alpha or tint needs a redraw, so every view is invalidated now and on
    // each change, on the main thread.
    viewsToFadeOnScroll.forEach {
        it.invalidate()
    }
}

private fun Observable<Fragment?>.toolbarStateObservable() =
    map(fragmentToAdapterVisibilityListener).flatMap {
        // Without a listener, the flow falls back to the EMPTY state, so a toolbar state is still
        // emitted.
        it?.visibleStateObservable ?: immutableObservable(AdapterVisibilityListener.VisibleState.EMPTY)
    }.map(visibleStateToToolbarState)

/**
 * mutate() stops alpha and tint changes from reaching other users of the same drawable state.
 * Views without a background are skipped, so this list can be shorter than fadingViews.
 */
private fun List<View>.mutableDrawables() =
    mapNotNull { it.background?.mutate() }

private fun fadeViews(
    toolbarStateObservable: Observable<ToolbarState>,
    viewsMutableDrawables: List<Drawable>,
    useTransparentBackgroundObservable: Observable<Boolean>,
    textToSpeechActiveObservable: Observable<Boolean>,
) = toolbarStateObservable.map(toolbarStateToFadeSource)
    .map(fadeSourceToAlpha)
    .join(
        useTransparentBackgroundObservable,
        textToSpeechActiveObservable,
        joinFadeAlpha
    ).runAndOnChangeOnMain { alpha ->
        viewsMutableDrawables.forEach {
            // The joined alpha is truncated to Int for Drawable.alpha.
            it.alpha = alpha.toInt()
        }
    }

private fun appBarBehavior(
    toolbarStateObservable: Observable<ToolbarState>,
    nestedWebViewAppBarLayout: NestedWebViewAppBarLayout?,
) = nestedWebViewAppBarLayout?.internalBehavior?.let { behavior ->
    toolbarStateObservable.map(stateToInUse).runAndOnChange() {
        // Unlike the other subscriptions, this one uses runAndOnChange rather than the main-thread
        // variant.
        behavior.inUse = it
    }
}

private fun themeViews(
    themeObservable: Observable<Int?>,
    context: Context,
    viewsMutableDrawables: List<Drawable>
) = themeObservable.runAndOnChangeOnMain { theme ->
    val color = backgroundColor.get(
        theme?.let { context.withTheme(it) } ?: context)
    viewsMutableDrawables.forEach {
        it.setTint(color)
    }
}

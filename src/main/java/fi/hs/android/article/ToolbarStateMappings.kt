package fi.hs.android.article

import androidx.fragment.app.Fragment
import fi.hs.android.common.newspage.AdapterVisibilityListener

/**
 * The visible rows of an article page: pages other than article pages have none.
 */
val fragmentToAdapterVisibilityListener: (Fragment?) -> AdapterVisibilityListener? = { fragment ->
    (fragment as? AbstractArticleViewFragment)?.adapterVisibilityListener
}

/**
 * While the article's first row (the toolbar filler or the top picture) shows, the toolbar stays and its
 * background fades in by the share of that row scrolled away; further down the toolbar hides on scroll.
 */
val visibleStateToToolbarState: (AdapterVisibilityListener.VisibleState) -> ToolbarState = { state ->
    if (!state.isEmpty && state.visibleRange.first == 0) {
        ToolbarState.Fading(state.rateHiddenOfFirst.coerceIn(0f, 1f))
    } else {
        ToolbarState.Hiding
    }
}

/** The share (0..1) of the toolbar background that shows. */
val toolbarStateToFadeSource: (ToolbarState) -> Float = { it.backgroundAlpha }

/** A share 0..1 as a drawable alpha 0..255. */
val fadeSourceToAlpha: (Float) -> Float = { it * 255f }

/**
 * Only a transparent-top article fades its toolbar background; while text-to-speech is on, the
 * background is opaque.
 */
val joinFadeAlpha: (Float, Boolean, Boolean) -> Float = { alpha, useTransparentBackground, textToSpeechActive ->
    if (useTransparentBackground && !textToSpeechActive) alpha else 255f
}

/** The app bar collapses with the scroll only while the toolbar may hide. */
val stateToInUse: (ToolbarState) -> Boolean = { it.hidable }

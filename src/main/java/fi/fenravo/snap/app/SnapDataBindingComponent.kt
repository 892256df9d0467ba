/*
 * Installs the process-wide default DataBindingComponent, building its three helpers once from the
 * injected services.
 */
package fi.fenravo.snap.app

import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.utils.ImageUtils
import fi.hs.android.news.NewsBindingUtils
import fi.hs.android.news.onArticleClickAction
import info.ljungqvist.yaol.Observable

/**
 * Sets the component that layouts inflated without their own component bind through: pictures,
 * news teasers and tag pictures.
 */
fun setDataBindingComponent(
    analytics: Analytics,
    componentProvider: ComponentProvider,
    imageUtils: ImageUtils,
    remoteConfigComponent: Observable<RemoteConfig>,
    urlUtils: UrlUtils
) {
    // All three helpers are created before the component, so every binding through the default
    // component shares these same instances.
    val pictureLoader = SnapPictureLoader(remoteConfigComponent, imageUtils, componentProvider)
    // Article clicks go to onArticleClickAction with the clicked view's context and the captured
    // analytics.
    val newsBindingUtils = NewsBindingUtils(urlUtils) { view, data -> onArticleClickAction(view.context, analytics, data) }
    val tagPictureLoader = SnapTagPictureLoader(remoteConfigComponent)
    // DataBindingUtil holds a single default, so calling this function again replaces the earlier
    // component and its helpers.
    DataBindingUtil.setDefaultComponent(object : DataBindingComponent {
        override fun getPictureLoader() = pictureLoader
        override fun getNewsBindingUtils() = newsBindingUtils
        override fun getTagPictureLoader() = tagPictureLoader
    })
}

package com.fenravo.android

import android.content.Context
import android.content.MutableContextWrapper
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.fenravo.android.extensions.addLifecycleObserver
import com.fenravo.android.extensions.removeFromParent

/**
 * Base class to keep a cache of [WebView] instances.
 */
abstract class WebViewCache<V : WebView> : ViewModel() {
    /**
     * The map is replaced rather than mutated, and every read or write happens inside
     * synchronized(this).
     */
    private var cache: Map<String, V> = emptyMap()
    
    /**
     * The owner currently displaying the view for each key, guarded the same way as [cache].
     */
    private var owners: Map<String, LifecycleOwner> = emptyMap()
    
    /**
     * Gets a [WebView] for a [key], attaching it to the [Context] via a [MutableContextWrapper] with the correct
     * [lifecycleOwner].
     * If a [WebView] is not available for [key] in the cache a new one will be created and cached.
     * On [WebView] creation the [Context] specified will be used. The context of the returned [WebView] is always
     * updated.
     * @param [context] the context to attach to the [WebView] when reusing a cached [WebView]
     * @param [lifecycleOwner] owner whose lifecycle is used to release the [WebView] once it's lifecycle ends
     * @param [key] key for the internal [WebView] cache
     * @param [urlGetter] getter for the URL used to initialize the new [WebView] when no [WebView] is cached
     * @see [createWebView]
     */
    fun get(context: Context, lifecycleOwner: LifecycleOwner, key: String, urlGetter: () -> String) =
        synchronized(this) {
            // A cached view is detached from its previous parent first, then its wrapper is
            // pointed at the caller's context.
            val webView = cache[key]?.let { detach(it).also { it.setBaseContext(context) } }
                ?: createWebView(MutableContextWrapper(context)).also {
                    // The URL is loaded only on creation, so a reused view keeps whatever page it
                    // already shows.
                    it.loadUrl(urlGetter())
                    cache += key to it
                }
            owners += key to lifecycleOwner
            webView.also {
                // When the current owner is destroyed the view is detached but stays cached for
                // later reuse by the same key.
                lifecycleOwner.addLifecycleObserver(Lifecycle.Event.ON_DESTROY to { _ ->
                    synchronized(this@WebViewCache) {
                        if (owners[key] === lifecycleOwner) {
                            owners -= key
                            detach(it)
                        }
                    }
                })
            }
        }
    
    /**
     * Override this method to provide a [WebView]. The context provided can be assumed to be a [MutableContextWrapper].
     * @param [context] the context provided by [get]
     * @return a new [WebView] instance
     */
    abstract fun createWebView(context: Context): V
    
    /**
     * Will be called when a [WebView] is removed from its parent.
     * @param [webView] the [WebView] being detached
     */
    open fun onDetach(webView: V) {}
    
    /**
     * Will be called when a [WebView] needs to be cleared.
     * @param [webView] the [WebView] to clear
     */
    open fun onClear(webView: V) {}
    
    /**
     * Will clear and destroy all cached [WebView]'s.
     */
    override fun onCleared() {
        // This lock is shared with get, so no view is handed out while the cache is being
        // destroyed.
        synchronized(this) {
            cache.values.forEach {
                onClear(it)
                it.destroy()
            }
            cache = emptyMap()
            owners = emptyMap()
            super.onCleared()
        }
    }
    
    fun detach(webView: V): V =
        webView.apply {
            removeFromParent()
            onDetach(this)
            // The view falls back to the application context so the cache holds no reference to
            // the old context.
            setBaseContext(baseContext.applicationContext)
        }
}

internal val <V : WebView> V.baseContext: Context
    get() = context

/**
 * Does nothing when the view was not created with a MutableContextWrapper.
 */
internal fun <V : WebView> V.setBaseContext(context: Context) {
    (baseContext as? MutableContextWrapper)?.setBaseContext(context)
}

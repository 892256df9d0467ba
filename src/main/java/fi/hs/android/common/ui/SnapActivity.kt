/*
 * Base activity that inflates a given layout, sets up an optional toolbar and keeps the window's
 * bar colors in step with observable theme and configuration state. In onCreate it inflates the
 * layout, recreates the activity when night mode changes, and binds the status bar color; both
 * subscriptions are closed on destroy. Tooltips requested while paused are queued and retried on
 * resume, and tooltips the provider pauses are added back to that queue. Activity-result and
 * permission-result callbacks are passed to registered listener lists, which are replaced rather
 * than mutated on each change. Extension functions find the enclosing SnapActivity from a Context
 * or a View.
 */
package fi.hs.android.common.ui

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar

import com.fenravo.android.ColorAttrOrRes
import com.fenravo.android.attrToColorAttrOrRes
import com.fenravo.android.colorFromAttr
import com.fenravo.android.isColorLight
import com.fenravo.android.extensions.viewOpt

import fi.hs.android.common.Permission
import fi.hs.android.common.PermissionProvider
import fi.hs.android.common.R
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.AnalyticsValues
import fi.hs.android.common.api.providers.Tooltip
import fi.hs.android.common.api.providers.TooltipProvider
import fi.hs.android.common.api.settings.Settings
import fi.fenravo.kit.sanomakit_analytics_base.Engine
import fi.fenravo.kit.sanomakit_analytics_base.events.AppEvent

import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.lazyMutableWrapper
import info.ljungqvist.yaol.mutableObservable
import info.ljungqvist.yaol.android.closeOnDestroy
import info.ljungqvist.yaol.android.onChangeOnMain
import info.ljungqvist.yaol.android.runAndOnChangeOnMain

import java.lang.ref.WeakReference

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import android.content.Context
import com.fenravo.android.extensions.findParent
import mu.KotlinLogging

/**
 * Passing -1 as layoutResource makes the default onCreateLayout throw, so subclasses that pass -1
 * must override it.
 */
abstract class SnapActivity(@LayoutRes private val layoutResource: Int) : AppCompatActivity() {

  private val analytics: Analytics by inject()
  val locationPermission: Permission by lazy {
    get<PermissionProvider>().createLocationPermission(this)
  }
  val settings: Settings by inject()
  val tooltipProvider: TooltipProvider by inject()

  open val toolbar: Toolbar? by viewOpt(R.id.toolbar)

  /**
   * Add and remove build a new list, so dispatch iterates a snapshot even if a listener registers
   * or unregisters during the call.
   */
  private var onRequestPermissionListeners = listOf<(Int, Array<out String>, IntArray) -> Unit>()

  /**
   * A set, so enqueueing an equal tooltip twice queues it once.
   */
  private var tooltipsToShowOnResume = mutableSetOf<Tooltip>()
  /**
   * Starts true so tooltips enqueued before the first onResume are queued rather than shown.
   */
  private var isPaused = true

  /**
   * Each listener returns true once it has handled a result; listeners returning false stay for
   * later results.
   */
  var onActivityResultListeners = listOf<(Int, Int, Intent?) -> Boolean>()

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Listeners returning true are done and get removed
    onActivityResultListeners = onActivityResultListeners.filterNot { it(requestCode, resultCode, data) }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    onCreateLayout()

    // The night-mode lambda captures only this weak reference, not the activity itself.
    val weakThis = WeakReference(this)
    settings.nightModeObservable.onChangeOnMain { weakThis.get()?.recreate() }.closeOnDestroy(this)

    // Only on API 23+ with the night UI mode flag set does the navigation bar get the brand black
    // color.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
      (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    ) {
      window.navigationBarColor =
        colorFromAttr(this, R.attr.snap_color_brand_black)
    }
    statusBarColorObservable.runAndOnChangeOnMain(false) { color ->
      window.statusBarColor = color
      // A light status bar color sets the light-status-bar flag, which gives dark icons; a dark
      // color clears it. Below API 23 the flags are left alone.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && color.isColorLight) {
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
      }
    }.closeOnDestroy(this)
  }

  override fun onResume() {
    super.onResume()
    isPaused = false
    // The null check traces three cases: no target view gives null, which is not false, so the
    // tooltip is retained; a shown tooltip gives !true = false and is dropped; an unshown one
    // gives true and is retained.
    val tooltipsToRetain = mutableListOf<Tooltip>()
    tooltipsToShowOnResume.forEach {
      if (getTooltipTargetView(it)?.let { view ->
        // A tooltip has been shown, so don't retain
          !tooltipProvider.showTooltip(this, it, view)
        } != false) {
        // The view doesn't exist yet or the tooltip wasn't shown, so retain
        tooltipsToRetain += it
      }
    }
    tooltipsToShowOnResume = tooltipsToRetain.toMutableSet()
  }

  override fun onPause() {
    // Set before pausing dialogs so any enqueueTooltip from this point on is queued.
    isPaused = true
    tooltipsToShowOnResume.addAll(tooltipProvider.pauseDialogs())
    super.onPause()
  }

  fun enqueueTooltip(tooltip: Tooltip) {
    if (isPaused) {
      tooltipsToShowOnResume += tooltip
    } else {
      // While resumed, a tooltip whose target view is null is dropped rather than queued.
      getTooltipTargetView(tooltip)?.let { view ->
        tooltipProvider.showTooltip(this, tooltip, view)
      }
    }
  }

  /**
   * Default has no targets, so queued tooltips are retained across resumes until a subclass
   * supplies a view.
   */
  open fun getTooltipTargetView(tooltip: Tooltip): View? = null

  override fun onDestroy() {
    super.onDestroy()
    // The close event is sent only when the launching intent carries the boolean extra "root" set
    // to true.
    if (intent.getBooleanExtra("root", false)) {
      Engine.send(AppEvent(AppEvent.AppEventType.Close))
    }
  }

  open fun onCreateLayout() {
    if (layoutResource == -1) {
      throw RuntimeException("layout should not be inflated for ${javaClass.simpleName}")
    }
    setContentView(layoutResource)

    // The toolbar is optional; every step is skipped when the layout has no R.id.toolbar view.
    toolbar?.let { setSupportActionBar(it) }
    toolbar?.setLogo(null)
    toolbar?.setNavigationOnClickListener { onBackPressed() }
  }

  open fun onLongBackground() {
    logger.debug { "onLongBackground $this" }
  }

  fun addOnRequestPermissionResultCallback(listener: (Int, Array<out String>, IntArray) -> Unit) {
    onRequestPermissionListeners = onRequestPermissionListeners + listener
  }
  fun removeOnRequestPermissionResultCallback(listener: (Int, Array<out String>, IntArray) -> Unit) {
    // Removal matches by equality, so callers must pass the same lambda instance they added.
    onRequestPermissionListeners = onRequestPermissionListeners - listener
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    // Every listener receives every result and has to filter by requestCode itself.
    onRequestPermissionListeners.forEach {
      it(requestCode, permissions, grantResults)
    }
  }

  fun requestLocationPermission(callback: (granted: Boolean, requested: Boolean) -> Unit) {
    locationPermission.request(callback)
  }

  fun useToolbarAsBack(titleRes: Int) {
    useToolbarAsBack(resources.getString(titleRes))
  }
  fun useToolbarAsBack(title: String? = null) {
    useToolbarAsBackWithCustomView(title, R.layout.toolbar_title)
  }

  /**
   * Does nothing when no support action bar is set. The custom view is inflated without a parent,
   * so only the width and height of layoutParams reach the toolbar, centered through
   * toolbarCustomViewLayoutParams.
   */
  fun useToolbarAsBackWithCustomView(title: String? = null, @LayoutRes layoutRes: Int, layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)) {
    supportActionBar?.apply {
      setDisplayShowTitleEnabled(false)
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowCustomEnabled(true)
      val view = layoutInflater.inflate(layoutRes, null)
      setCustomView(
              view,
              toolbarCustomViewLayoutParams(layoutParams)
      )
      // The title is applied only if the inflated layout contains an R.id.toolbarTitle TextView.
      view?.findViewById<TextView>(R.id.toolbarTitle)?.text = title
      setHomeAsUpIndicator(
        AppCompatResources.getDrawable(this@SnapActivity, R.drawable.back_icon)
      )
      toolbar?.setNavigationOnClickListener { onBackPressed() }
    }
  }

  @CallSuper
  open fun toolbarCustomViewLayoutParams(layoutParams: ViewGroup.LayoutParams): ActionBar.LayoutParams {
    return ActionBar.LayoutParams(layoutParams.width, layoutParams.height, Gravity.CENTER)
  }

  /**
   * Seeded from resources.configuration on first access.
   */
  val internalConfigurationObservable: MutableObservable<Configuration> by lazy { mutableObservable(resources.configuration) }
  /**
   * Reads and writes go through the observable, so the assignment in onConfigurationChanged
   * notifies observers of the new configuration.
   */
  var configuration: Configuration by lazyMutableWrapper { internalConfigurationObservable }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    configuration = newConfig
  }

  fun sendLinkEvent(intent: Intent, label: String?, source: String? = null) {
    val data = intent.data
    val host = data?.host

    val share = data?.getQueryParameter("share")
    // A missing share parameter or label is sent as an empty string.
    analytics.sendEvent("link", AnalyticsValues.Action.getOpenAction(host, source), share ?: "", label ?: "")
  }

  open val themeObservable: Observable<Int?> = immutableObservable(null)
  open val statusBarColorAttrOrRes: ColorAttrOrRes = attrToColorAttrOrRes(R.attr.snap_color_header_bg)
  /**
   * Lazy because subclasses may override themeObservable and statusBarColorAttrOrRes, and those
   * overrides are only initialized after this base class is constructed. A null theme resolves the
   * color against the activity itself.
   */
  val statusBarColorObservable: Observable<Int> by lazy {
    // Resolve the status bar color within the current theme, if one is set
    themeObservable.map { theme ->
      statusBarColorAttrOrRes.getColor(if (theme != null) ContextThemeWrapper(this, theme) else this)
    }
  }

  /**
   * Activity.referrer exists from API 22; older devices get null.
   */
  val supportReferrer: Uri?
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) referrer else null

  companion object
}

/**
 * Walks the context chain with findParent and returns null when no SnapActivity is found.
 */
fun Context.getSnapActivity() = findParent { this is SnapActivity }?.let { it as? SnapActivity }
fun View.getSnapActivity() = context.getSnapActivity()

/**
 * Used by onLongBackground for debug output.
 */
internal val logger = KotlinLogging.logger {}

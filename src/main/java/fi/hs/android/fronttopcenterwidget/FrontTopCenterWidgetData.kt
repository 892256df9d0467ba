/*
 * Builds the binding data for a front-page top widget. One observable widget type is split into
 * three booleans, so exactly one of text, subscribe button or logo is true at a time. These are
 * paired with the observable text and a click listener that starts an in-app purchase.
 * shouldBeShown decides separately whether the widget appears, by combining remote config with the
 * user's subscription state.
 */
package fi.hs.android.fronttopcenterwidget

import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.fenravo.android.extensions.activity
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.fronttopcenterwidget.FrontTopCenterWidgetData.Type
import fi.hs.android.inapppurchase.ui.InAppPurchaseUtils
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.observableField
import info.ljungqvist.yaol.android.primitive

data class FrontTopCenterWidgetData(
    val showText: ObservableBoolean,
    val showSubscribeButton: ObservableBoolean,
    val showHsVisioLogo: ObservableBoolean,
    val text: ObservableField<String?>,
    val clickListener: View.OnClickListener
) {

    enum class Type {
        TEXT,
        SUBSCRIBE_BUTTON,
        HS_VISIO_LOGO
    }

    companion object {
        /**
         * The listener does nothing unless the clicked view resolves to an activity. When it does,
         * it calls onIapTrigger, then starts the purchase, then sends the analytics event. The
         * product id is read from the current remote config value at click time, not when create
         * runs.
         */
        fun create(
            componentProvider: ComponentProvider,
            analytics: Analytics,
            remoteConfigComponent: Observable<RemoteConfig>,
            topWidgetType: Observable<Type>,
            text: Observable<String?>,
            onIapTrigger: () -> Unit = {}
        ) = FrontTopCenterWidgetData(
            topWidgetType.primitiveFor(Type.TEXT),
            topWidgetType.primitiveFor(Type.SUBSCRIBE_BUTTON),
            topWidgetType.primitiveFor(Type.HS_VISIO_LOGO),
            text.observableField(),
            View.OnClickListener { view ->
                view.activity?.let { activity ->
                    onIapTrigger()
                    InAppPurchaseUtils.startInAppPurchaseProcess(
                        analytics,
                        componentProvider,
                        activity,
                        remoteConfigComponent.value.iapProductIdDigiMonthly.productId
                    )
                    analytics.sendEvent(
                        "ui_action",
                        "click",
                        SubscriptionButtonPrimaryLabel
                    )
                }
            }
        )

        /**
         * Combines the latest values of the three observables. The result is true only when the
         * config allows the widget and the user has neither a premium nor a mini subscription; for
         * example, a mini subscriber gets false even if the config allows it.
         */
        fun shouldBeShown(
            remoteConfigComponent: Observable<RemoteConfig>,
            safe: Safe
        ): Observable<Boolean> = remoteConfigComponent.map { shouldFrontWidgetBeShown(it) }.join(
            safe.isPremiumSubscriberObservable,
            safe.isMiniSubscriberObservable
        ) { result, hasPremium, hasMini -> result && !hasPremium && !hasMini }
    }
}

/**
 * Example: when the type is SUBSCRIBE_BUTTON, primitiveFor(SUBSCRIBE_BUTTON) gives true, while
 * primitiveFor(TEXT) and primitiveFor(HS_VISIO_LOGO) give false.
 */
fun Observable<Type>.primitiveFor(type: Type): ObservableBoolean = map { it == type }.primitive()

/**
 * Used as the label of the ui_action click event sent after a purchase starts.
 */
private const val SubscriptionButtonPrimaryLabel = "Tilaa HS"

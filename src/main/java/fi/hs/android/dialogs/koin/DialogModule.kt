/*
 * Registers one DialogProvider in the dependency module, built from analytics, login and session
 * managers, observable remote config and settings. The provider passes default and bottom dialogs
 * to shared builders and reuses one prebuilt configuration for the login dialog. It builds the
 * landing page selector from the bottom menu pages in the remote config and saves the chosen page
 * id to settings.
 */
package fi.hs.android.dialogs.koin

import android.app.Dialog
import android.content.Context
import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.providers.DialogButton
import fi.hs.android.common.api.providers.DialogConfiguration
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.common.api.providers.NativeDialogConfiguration
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.dialogs.R
import fi.hs.android.dialogs.createBottomDialog
import fi.hs.android.dialogs.createDefaultDialog
import fi.hs.android.dialogs.createSingleChoiceDialog
import info.ljungqvist.yaol.Observable

fun getDialogModule(): SnapModule = snapModule {
    single<DialogProvider> {
        dialogProvider(
            get(),
            get(),
            get(),
            get<Observable<out RemoteConfig>>(),
            get(),
        )
    }
}

private fun dialogProvider(
    analytics: Analytics,
    safeLoginManager: SafeLoginManager,
    safeManager: SafeManager,
    remoteConfigComponent: Observable<out RemoteConfig>,
    settings: Settings,
) = object : DialogProvider {
    // Delegated property, so each access reads through the observable instead of a value captured
    // at construction.
    private val config by remoteConfigComponent
    // Built once per provider, so every login dialog shares the same texts and button handlers.
    private val loginDialogConfiguration = loginDialogConfiguration(safeLoginManager)

    fun singleChoiceDialog(
        context: Context,
        title: String,
        items: List<String>,
        selectedIndex: Int,
        callback: (Int) -> Unit
    ): Dialog = createSingleChoiceDialog(context, title, items, selectedIndex, callback)

    override fun defaultDialog(context: Context, configuration: DialogConfiguration, callback: (Dialog) -> Unit) =
        createDefaultDialog(safeManager, context, configuration, callback)

    override fun bottomDialog(context: Context, configuration: DialogConfiguration, callback: (Dialog) -> Unit) =
        createBottomDialog(safeManager, context, configuration, callback)

    override fun loginDialog(context: Context, callback: (Dialog) -> Unit) =
        createBottomDialog(safeManager, context, loginDialogConfiguration, callback)

    override fun landingPageSelectorDialog(context: Context): Dialog {
        val pages = config.bottomMenu.pages
        val options = pages.map { it.name }
        val backendValues = pages.map { it.id }
        // Gives -1 when the saved page is null or no longer among the configured pages, and the
        // dialog is opened with that index.
        val selectedIndex = backendValues.indexOf(settings.selectedLandingPage)

        return singleChoiceDialog(context, context.getString(R.string.dialogs_select_landing_page_label), options, selectedIndex) { which ->
            val page = pages.getOrNull(which)
            page?.name?.let { analytics.sendEvent("settings", "default_view", it) }
            settings.selectedLandingPage = pages.getOrNull(which)?.id
        }
    }
}

/**
 * Each button opens the login flow with the clicked view's context, one for registration and one
 * for direct login.
 */
private fun loginDialogConfiguration(manager: SafeLoginManager) = NativeDialogConfiguration(
    headerTextRes = R.string.dialogs_login_dialog_title,
    descriptionTextRes = R.string.dialogs_login_dialog_description,
    buttons = listOf(
        DialogButton(R.string.dialogs_login_dialog_create_account, false) {
            manager.openLogin(it.context, SafeViewType.Registration)
        },
        DialogButton(R.string.dialogs_login_dialog_login_button, true) {
            manager.openLogin(it.context, SafeViewType.DirectLogin)
        }
    ),
    onDismiss = {}
)

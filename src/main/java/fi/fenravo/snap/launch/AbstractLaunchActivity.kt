/*
 * Runs app startup as a single coroutine on the view model's scope on the main thread, then starts
 * the activity stack and finishes itself. The Facebook app link lookup starts first and runs
 * concurrently, while the backend flavor choice, error report consent and splash screen run one
 * after another, each suspending until resumed. The splash screen's FUE steps come back through a
 * Launch.Handler into fueStepImpl, which shows a fragment and waits for the step's done flag. Both
 * user-facing waits set viewModel.waitingUserInput and keep their subscriptions in the view model,
 * and startup duration is reported only when that flag stayed false. The companion object stores
 * launch parameters as intent extras and picks the tablet or portrait subclass for new launch
 * intents.
 */
package fi.fenravo.snap.launch

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.viewModelScope
import com.fenravo.android.ColorAttrOrRes
import com.fenravo.android.colorResToColorAttrOrRes
import com.fenravo.android.extensions.notificationManager
import com.fenravo.android.intentParcelableOpt
import com.fenravo.android.intentStringOpt
import com.fenravo.android.time.Duration
import com.fenravo.android.time.seconds
import fi.hs.android.common.DeviceType
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.config.BackendFlavor
import fi.hs.android.common.api.config.getDefaultBackendFlavor
import fi.hs.android.common.api.launch.FueStep
import fi.hs.android.common.api.launch.Launch
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.getDeviceType
import fi.hs.android.common.ui.SnapActivity
import fi.hs.android.common.ui.dialog.alertDialogBuilder
import fi.hs.android.common.ui.dialog.snapDismiss
import fi.hs.android.common.ui.dialog.snapShow
import fi.hs.android.common.utils.BoaLinkHandling
import fi.fenravo.kit.sanomakit_analytics_base.ActionRef
import fi.fenravo.kit.sanomakit_analytics_base.Engine
import fi.fenravo.kit.sanomakit_analytics_base.events.AppEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mu.KotlinLogging
import org.koin.android.ext.android.inject

/**
 * File-level logger shared by the activity and its companion.
 */
private val logger = KotlinLogging.logger {}

abstract class AbstractLaunchActivity : SnapActivity(R.layout.launch_activity) {
    /**
     * Koin resolves each injected dependency lazily, on first access.
     */
    val analytics: Analytics by inject()
    val componentProvider: ComponentProvider by inject()
    val unpersistedSettings: UnpersistedSettings by inject()
    val dialogProvider: DialogProvider by inject()
    val launch: Launch by inject()
    val buildConfigProvider: BuildConfigProvider by inject()

    val viewModel by viewModels<LaunchViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on Dispatchers.Main because the steps show dialogs and commit fragments.
        viewModel.viewModelScope.launch(context = Dispatchers.Main) {

            // Started before the dialogs so the link lookup overlaps with user interaction, and
            // its timeout is counted from view model creation.
            val deferredFacebookAppLinkAsync = async { getFacebookAppLink() }

            // Backend flavor is settled before consent and splash steps, and each call returns
            // only after its continuation is resumed.
            selectBackendFlavor()
            errorReportsConsent(context = this@AbstractLaunchActivity, settings, dialogProvider)

            // The handler passes every FUE step requested by the splash screen to fueStepImpl.
            launch.runInSplashScreen(this@AbstractLaunchActivity, this, object : Launch.Handler {
                override suspend fun fueStep(step: FueStep, displayOnlyOnFirstTime: Boolean) {
                    fueStepImpl(step, displayOnlyOnFirstTime)
                }
            })

            // The result may be null, for example when the timeout wins.
            val deferredFacebookAppLink = deferredFacebookAppLinkAsync.await()

            // Called only after runInSplashScreen, so the launchCount check in fueStepImpl runs
            // before these updates.
            incLaunchCount(settings)
            setTimeOfFirstLaunch(settings)
            // Keeps the location setting off whenever the permission is missing.
            if (!locationPermission.isGranted()) {
                logger.debug { "Location permission not granted, disabling location" }
                settings.isLocationEnabled = false
            }

            // Canceling notification (no-op if not needed)
            intent?.notificationId?.let { notificationManager.cancel(it) }

            // Collected only after all waits finish, so the deep link result is known.
            val intents = launchActivityStack(deferredFacebookAppLink)

            // TaskStackBuilder puts the first intent at the bottom and the last on top, so the
            // front activity sits beneath any article or deep link screen.
            TaskStackBuilder
                    .create(this@AbstractLaunchActivity)
                    .apply { intents.forEach { intent -> addNextIntent(intent) } }
                    .startActivities()

            if (!viewModel.waitingUserInput) {
                // Only report startup duration here if we didn't show any UI for user to tap
                // through.
                reportStartupDuration(analytics, unpersistedSettings)
            }

            // Sent on every completed launch, whether or not the user was asked anything.
            Engine.send(AppEvent(AppEvent.AppEventType.Launch), false)

            // Finishes itself so the launch screen is not left in the started stack.
            finish()
        }
    }

    /**
     * Transparent status bar for the splash layout.
     */
    override val statusBarColorAttrOrRes: ColorAttrOrRes = R.color.transparent.colorResToColorAttrOrRes()

    /**
     * If the previous app instance crashed and the user hasn't yet been asked for error reports
     * consent, shows the consent dialog and resumes once the user has been asked.
     * Otherwise resumes immediately.
     */
    suspend fun errorReportsConsent(
        context: Context,
        settings: Settings,
        dialogProvider: DialogProvider
    ) = suspendCoroutine<Unit> { continuation ->
        if (settings.previousAppInstanceCrashed && !settings.hasUserBeenAskedForErrorReportsConsent) {

            // Tells onCreate that startup time now includes waiting for the user.
            viewModel.waitingUserInput = true

            val config = createErrorReportsConsentDialogConfiguration(settings)
            // The empty callback is unused for completion, and the code resumes only when the
            // settings flag changes.
            dialogProvider.defaultDialog(
                context = context,
                configuration = config,
                callback = { }
            )

            // The lambda resumes only when the flag is true and returns the flag, and the
            // subscription is kept in the view model so it can be closed and cleared afterwards.
            viewModel.errorReportsConsentCompletedSubscription = settings
                .hasUserBeenAskedForErrorReportsConsentObservable
                .runAndOnChangeUntilTrue { hasBeenAsked ->
                    if (hasBeenAsked) {
                        continuation.resume(Unit)
                        viewModel.errorReportsConsentCompletedSubscription?.close()
                        viewModel.errorReportsConsentCompletedSubscription = null
                    }
                    hasBeenAsked
                }
        } else {
            continuation.resume(Unit)
        }
    }

    /**
     * Three cases: a stored flavor resumes at once, debug builds ask the user, and other builds
     * store the default flavor.
     */
    suspend fun selectBackendFlavor() = suspendCoroutine<Unit> { continuation ->
        if (settings.backendFlavor != null) {
            continuation.resume(Unit)
        } else if (buildConfigProvider.buildType.debug) {
            // Each enum value's key becomes a list item, and the clicked index picks the same
            // entry from this array.
            val backendFlavors = BackendFlavor.values()

            // Not cancelable and with no preselection (-1), so the coroutine resumes only after an
            // item is tapped.
            this@AbstractLaunchActivity.alertDialogBuilder {
                setCancelable(false)
                    .setTitle("Select Backend Flavor")
                    .setSingleChoiceItems(
                            backendFlavors.map { it.key }.toTypedArray(),
                            -1,
                            DialogInterface.OnClickListener { dialog, which ->
                                settings.backendFlavor = backendFlavors[which]
                                // Dismissed before resuming so the dialog is gone when the
                                // remaining startup steps run.
                                dialog.snapDismiss()
                                continuation.resume(Unit)
                            }
                    )
            }.snapShow()
        } else {
            // Stores the default, so later launches take the first branch.
            settings.backendFlavor = getDefaultBackendFlavor()
            continuation.resume(Unit)
        }
    }

    /**
     * Wraps the context-taking overload with a timeout and an analytics id, and the timeout is
     * whatever remains of the limit since the view model was created.
     */
    suspend fun getFacebookAppLink() =
        withTimeoutAndAnalytics(
            analytics,
            timeoutMillis = TIMEOUT_FACEBOOK_APP_LINK.toRelativeMs(),
            id = "wait-for-facebook-link"
        ) {
            // Calls the top-level overload that takes a Context, not this member.
            getFacebookAppLink(this@AbstractLaunchActivity)
        }

    /**
     * Resumes at once for a finished step, otherwise shows the step's fragment and resumes when
     * its done flag becomes true.
     */
    suspend fun fueStepImpl(step: FueStep, displayOnlyOnFirstTime: Boolean) = suspendCoroutine<Unit> { continuation ->

        val isDoneObservable = step.isDoneObservable(this@AbstractLaunchActivity)

        // On later launches an unfinished first-time-only step calls setToCurrent, and the done
        // value is read again below.
        if (displayOnlyOnFirstTime && settings.launchCount > 0 && !isDoneObservable.value) {
            step.setToCurrent(this@AbstractLaunchActivity)
        }

        if (isDoneObservable.value) {
            continuation.resume(Unit)
        } else {

            // Marks that the user had to tap through, so onCreate skips the startup duration
            // report.
            viewModel.waitingUserInput = true

            // Replaces the root content with the step's fragment, and commitAllowingStateLoss lets
            // the commit go through even after state has been saved.
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.launch_fue_fade_in, R.anim.launch_fue_hold)
                .replace(R.id.root, step.fragment())
                .commitAllowingStateLoss()

            // Here the subscription is closed and cleared before resuming, so no further change
            // reaches the continuation.
            viewModel.fueStepCompletedSubscription = isDoneObservable
                .runAndOnChangeUntilTrue { isDone ->
                    if (isDone) {
                        viewModel.fueStepCompletedSubscription?.close()
                        viewModel.fueStepCompletedSubscription = null
                        continuation.resume(Unit)
                    }
                    isDone
                }
        }
    }

    /**
     * Builds the ordered intent list from the launch intent's extras and the app link: front
     * activity, then an optional article or tag screen, then an optional deep link intent.
     */
    fun launchActivityStack(deferredFacebookAppLinkUri: Uri?): List<Intent> {
        val frontActivityIntent = componentProvider.createFrontActivityIntent(
                context = this@AbstractLaunchActivity,
                openFragmentById = intent.openFragmentById,
                openFragmentByName = intent.openFragmentByName,
                openThisFragment = intent.openFragment
        )

        // An article from the Facebook app link has priority over notification article and tag.
        val articleIntent: Intent? = run {
            // An app link counts only when an article id can be parsed from it, and otherwise the
            // notification extras are used.
            if (deferredFacebookAppLinkUri != null) {
                val articleId = BoaLinkHandling.getArticleIdFromDeepLink(deferredFacebookAppLinkUri.toString())

                if (articleId != null) {
                    logger.info { "Start ArticleActivity from deep link" }
                    componentProvider.createArticleActivityIntent(
                            context = this@AbstractLaunchActivity,
                            articleId = articleId,
                            source = ArticleSource.Builder
                                    .APP_LINK(reference = supportReferrer)
                                    .build()
                    )
                } else {
                    null
                }
            } else {
                null
            }
        } ?: run {
            // ----------------------------------------------------------------
            // Start ArticleActivity or TagActivity
            // ----------------------------------------------------------------
            intent?.notificationArticleId?.let { articleId ->
                logger.info("Start ArticleActivity from intent")

                // A ref matching the notification or widget action ref picks that source, and null
                // or any other ref gives OTHER.
                val source = when (intent.ref) {
                    ActionRef.getInstance(ActionRef.StandardActionRef.Notif).value -> ArticleSource.Builder.NOTIFICATION.build()
                    ActionRef.getInstance(ActionRef.StandardActionRef.Widget).value -> ArticleSource.Builder.WIDGET.build()
                    else -> ArticleSource.Builder.OTHER().build()
                }

                componentProvider.createArticleActivityIntent(
                    context = this@AbstractLaunchActivity,
                    articleId = articleId,
                    source = source,
                    isPreview = intent.notificationShare
                )
            } ?: intent?.notificationTagId?.let { tagId ->
                componentProvider.createTagActivityIntent(
                    this@AbstractLaunchActivity,
                    tagId
                )
            }
        }

        // Deep link intent passed in the extras
        val deepLinkIntent = intent?.deepLink

        // listOfNotNull drops an absent article or deep link, so the list always starts with the
        // front activity intent.
        return listOfNotNull(
                frontActivityIntent,
                articleIntent,
                deepLinkIntent
        )
    }

    /**
     * Remaining time = duration minus time since view model creation, clamped at zero. Example: 5
     * s with 2 s elapsed gives 3 s, and with 6 s elapsed gives 0 s.
     */
    fun Duration.relativeToViewModel(): Duration {
        val elapsed = viewModel.createdAt.elapsed

        return (this - elapsed)
                .coerceAtLeast(0.seconds)
    }

    fun Duration.toRelativeMs() =
        relativeToViewModel()
            .toMilliseconds

    companion object {

        /**
         * Extension properties backed by intent extras: the first three use explicit keys, the
         * rest use the delegate's default key.
         */
        var Intent.openFragmentById: String? by intentStringOpt("OPEN_FRAGMENT_BY_ID")
        var Intent.openFragmentByName: String? by intentStringOpt("OPEN_FRAGMENT_BY_NAME")
        var Intent.openFragment: String? by intentStringOpt("OPEN_THIS_FRAGMENT")
        var Intent.notificationArticleId: String? by intentStringOpt()
        var Intent.notificationTagId: String? by intentStringOpt()
        var Intent.ref: String? by intentStringOpt()
        var Intent.deepLink: Intent? by intentParcelableOpt()

        fun createIntentTemplate(context: Context, settings: Settings): Intent {
            // Tablets, or phones with rotatePhoneActivities set, get the tablet subclass, and all
            // others get the portrait one.
            val clazz = if (context.getDeviceType() == DeviceType.TABLET || settings.rotatePhoneActivities) {
                LaunchActivityTablet::class.java
            } else {
                LaunchActivityPortrait::class.java
            }

            return Intent(context, clazz)
        }

        fun createIntentTemplateNewTask(context: Context, settings: Settings): Intent =
                createIntentTemplate(context, settings).apply {
                    // NEW_TASK with CLEAR_TASK starts the launch activity in a fresh task,
                    // replacing whatever that task held.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }

        /**
         * Either id or ref may be null, which launchActivityStack treats as no article and as
         * source OTHER.
         */
        fun createIntent(context: Context, settings: Settings, articleId: String?, ref: String?): Intent {
            return createIntentTemplateNewTask(context, settings).apply {
                notificationArticleId = articleId
                this.ref = ref
            }
        }

        fun createIntentByTag(context: Context, settings: Settings, tagId: String?): Intent {
            return createIntentTemplateNewTask(context, settings).apply {
                notificationTagId = tagId
            }
        }

        /**
         * The given intent travels as a parcelable extra and ends up on top of the started stack.
         */
        fun createIntentByDeepLink(context: Context, settings: Settings, intent: Intent): Intent {
            return createIntentTemplateNewTask(context, settings).apply {
                deepLink = intent
            }
        }
    }
}

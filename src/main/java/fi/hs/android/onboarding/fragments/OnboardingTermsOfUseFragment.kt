/*
 * Shows the terms-of-use onboarding step. It positions the welcome content, can load a background
 * image, and plays the intro animations once. After the intro is marked as animated, it asks the
 * consent provider for its UI, adds the returned consent view to the welcome layout, and completes
 * the step when consent finishes or fails. A fragment-level observable flag records whether the
 * intro has finished. Work that waits on it is launched in a coroutine, and a view generation
 * counter lets waits started for an older view skip their work.
 */
package fi.hs.android.onboarding.fragments

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.fenravo.android.pass
import com.fenravo.android.runInUi
import com.fenravo.android.extensions.context
import com.fenravo.android.extensions.lifecycleActivity
import com.fenravo.android.extensions.height
import com.fenravo.android.extensions.realSize
import com.fenravo.android.extensions.resources
import com.fenravo.android.extensions.setLayoutParamsMarginTop
import com.fenravo.android.extensions.windowManager
import com.fenravo.android.time.milliseconds
import com.fenravo.android.time.seconds
import fi.hs.android.common.ScreenUtils
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.providers.ConsentListener
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.onboarding.OnboardingFragment
import fi.hs.android.onboarding.OnboardingUtils
import fi.hs.android.onboarding.R
import fi.hs.android.onboarding.databinding.OnboardingTermsOfUseBinding
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.mutableObservable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import mu.KotlinLogging
import org.koin.android.ext.android.inject

private val logger = KotlinLogging.logger {}

/**
 * A false resource value skips both the Glide background load and the zoom-out animation, leaving
 * only the text fade.
 */
val Context.hasOnboardingVideo: Boolean
    get() = resources.getBoolean(R.bool.onboarding_video)

class OnboardingTermsOfUseFragment: OnboardingFragment<OnboardingTermsOfUseBinding>(OnboardingTermsOfUseStep, OnboardingTermsOfUseBinding::inflate) {
    private val analytics: Analytics by inject()
    private val consentProvider: ConsentProvider by inject()
    // Held by the fragment rather than the binding, so it stays true when the view is recreated
    // and the intro is not replayed.
    private val hasAnimatedObservable: MutableObservable<Boolean> = mutableObservable(false)
    // Bumped on each binding creation and read inside coroutine callbacks, hence the volatile
    // marker.
    @Volatile
    private var viewGeneration = 0

    private val consentListener = object : ConsentListener {
        override fun onConsentUIReady(activity: Activity, showAppConsents: Boolean, consentView: View) {
            logger.debug { "onConsentUIReady" }

            // If the view has already been destroyed, the binding is null and the consent view is
            // simply not attached.
            binding?.welcomeView?.addView(consentView)
        }

        override fun onConsentUIFinished(consentView: View) {
            logger.debug { "onConsentUIFinished" }

            complete()
        }

        // Completion waits on the intro flag, so the step never ends while the intro is still
        // running.
        override fun onError() {
            logger.debug { "onError" }

            // Let the user continue even when the consent UI fails
            onAnimationComplete { complete() }
        }
    }

    override fun onBindingCreated(binding: OnboardingTermsOfUseBinding, savedInstanceState: Bundle?) {
        super.onBindingCreated(binding, savedInstanceState)

        // Captured so the wait registered below can detect that a newer view has replaced this
        // one.
        val generation = ++viewGeneration
        val hasOnboardingVideo = binding.context.hasOnboardingVideo
        val animationDeltaY: Float = binding.resources.getDimension(R.dimen.onboarding_animation_delta)

        // The top margin is half the real display height minus the status bar, half the logo size
        // and the animation delta. For example, 2000 px height, 80 status bar, 200 logo and 60
        // delta give 1000 − 80 − 100 − 60 = 760 px.
        binding.welcomeContent.setLayoutParamsMarginTop(
            (binding.context.windowManager.defaultDisplay.realSize.height / 2 -
                    ScreenUtils.getStatusBarHeight(binding.context) -
                    (binding.resources.getDimension(R.dimen.brand_logo_foreground_round_size) / 2).toInt() -
                    animationDeltaY.toInt()
                    ))

        if (hasOnboardingVideo) {
            Glide.with(binding.context)
                    .load(R.raw.onboarding_terms_of_use_background)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions().placeholder(ColorDrawable(Color.TRANSPARENT)))
                    .into(binding.backgroundImage)
        }

        // When the intro has already played, the content is shown in place with no animation.
        if (!hasAnimatedObservable.value) {
            // Only the returned animation gets the end listener. With a background image this is
            // the 3-second zoom, otherwise the text fade ending at 2 seconds.
            val animation: Animation = when (hasOnboardingVideo) {
                true -> {
                    lateinit var scaleAnimation: Animation

                    binding.backgroundImage.startAnimation(OnboardingUtils.zoomOut(binding.context, at = 0.milliseconds, duration = 3.seconds).also { scaleAnimation = it })
                    binding.welcomeText.startAnimation(OnboardingUtils.fadeIn(at = 1.seconds, duration = 1.seconds))

                    scaleAnimation
                }
                false              -> {
                    OnboardingUtils.fadeIn(at = 1.seconds, duration = 1.seconds).also {
                        binding.welcomeText.startAnimation(it)
                    }
                }
            }.apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) { pass }

                    override fun onAnimationEnd(animation: Animation?) {
                        // Mark the intro as animated after a short pause
                        runInUi(1500.milliseconds) { hasAnimatedObservable.value = true }
                    }

                    override fun onAnimationStart(animation: Animation) { pass }
                })
            }
            // Runs in both branches: it slides the content from the delta offset back to zero,
            // with overshoot.
            val animationUp = OnboardingUtils.animateUp(at = 1.seconds, duration = 1.seconds, overshoot = true, fromY = animationDeltaY, toY = 0f)

            binding.welcomeContent.startAnimation(animationUp)
        }

        // Registered on every binding creation. Waits left over from earlier views are filtered
        // out by the generation and null-binding checks.
        onAnimationComplete {
            if (generation != viewGeneration || this.binding == null) return@onAnimationComplete
            consentProvider.checkConsents(
                lifecycleActivity ?: return@onAnimationComplete,
                consentListener,
                false,
                true
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Without an attached activity, no section view is sent.
        with(lifecycleActivity ?: return) {
            analytics.sendSectionView(this, section = "Käyttöehdot", EventType.Appear,
                sectionHierarchy = listOf("Käyttöehdot"))
        }
    }

    // The callback runs only when the value is true, and the value itself is returned to
    // runAndOnChangeUntilTrue. Because it is launched in GlobalScope, the callback is not tied to
    // the fragment's lifecycle.
    private fun onAnimationComplete(callback: () -> Unit) {
        GlobalScope.launch {
            hasAnimatedObservable.runAndOnChangeUntilTrue { hasAnimated ->
                if (hasAnimated) callback()
                hasAnimated
            }
        }
    }

}

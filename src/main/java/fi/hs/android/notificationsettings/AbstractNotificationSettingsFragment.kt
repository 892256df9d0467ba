/*
 * Shows one toggle row for each notification tag that the subclass's manager reports, plus a
 * banner that opens the system's per-app notification settings. onBindingCreated builds a row for
 * each lazily created item, then joins every item's isChecked observable into a set of checked
 * tags. Each change to that set goes to the manager and, when the set is not empty, closes the
 * notifications onboarding card. onResume reloads the system-level enabled flag for the banner.
 * Listeners opened when binding are closed in onBindingDestroyed, so each bind must be paired with
 * a destroy.
 */
package fi.hs.android.notificationsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.fenravo.android.BindingFragment
import com.fenravo.android.extensions.isTrue
import com.fenravo.android.extensions.notificationManagerCompat
import com.fenravo.android.time.Timestamp

import fi.hs.android.common.NotificationsManager
import fi.hs.android.common.api.onboarding.OnboardingCardUtils
import fi.hs.android.common.api.providers.CardProvider.Notifications
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.notificationsettings.databinding.NotificationItemBinding
import fi.hs.android.notificationsettings.databinding.NotificationSettingsLayoutBinding

import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.join
import info.ljungqvist.yaol.mutableObservable
import info.ljungqvist.yaol.android.primitive

import org.koin.android.ext.android.inject

abstract class AbstractNotificationSettingsFragment : BindingFragment<NotificationSettingsLayoutBinding>(NotificationSettingsLayoutBinding::inflate) {

    /**
     * Subclasses supply the manager: items read its tags and enabled state, and
     * updateNotificationManager writes the checked set back to it.
     */
    abstract val notificationsManager: NotificationsManager

    val settings: Settings by inject()

    val onboardingCardUtils: OnboardingCardUtils by inject()

    val notificationsCardProvider: Notifications by inject()

    /**
     * Built on first access, in onBindingCreated, because getString needs an attached fragment;
     * each initial checked value comes from notificationsManager.isEnabled at that time, and the
     * list outlives the binding, so a rebind reuses the same observables.
     */
    val items by lazy {
        (notificationsManager.allTags).map {
            notificationItem(it.titleResId, it.descriptionResId, it.tag, it.iconResId)
        }
    }

    /**
     * Starts false and changes only in updateEnabledDisabled, so the bound banner state shows
     * false until the first onResume.
     */
    private val notificationsEnabled = mutableObservable(false)

    private val notificationsHelper = NotificationsHelper

    /**
     * Holds the joined tag-set listener; each row's icon listener is kept on its item instead.
     */
    private val subscriptionsToClose = mutableListOf<Subscription>()

    override fun onBindingCreated(binding: NotificationSettingsLayoutBinding, savedInstanceState: Bundle?) {
        super.onBindingCreated(binding, savedInstanceState)

        binding.disabledLayout.setOnClickListener {
            startActivity(
                notificationsHelper.getAndroidNotificationSettingIntent(it.context)
            )
        }

        // primitive() exposes the flag as a data-binding observable, so the layout follows its
        // changes.
        binding.notificationsEnabled = notificationsEnabled.primitive()

        layoutInflater?.let { inflater ->
            binding.itemContainer?.let { parent ->
                items.forEach { item ->
                    insertNotificationItemView(settings, inflater, parent, item)
                }
                binding.container.requestLayout()
            }
        }
        // Collects the tags of all checked items into one set
        items.map { item -> item.isChecked.map { isChecked -> if (isChecked) item.tag else null } }
            .join { tags -> tags.filterNotNull().toSet() }
            .onChange(this::updateNotificationManager)
            .apply {
                // Kept so onBindingDestroyed closes it before a later bind creates another join
                // over the same items.
                subscriptionsToClose.add(this)
            }
    }

    override fun onBindingDestroyed() {
        // Closes the per-row icon listeners, which refer to row views of the binding being
        // destroyed, and then the tag-set join.
        items.mapNotNull { it.subscription }.forEach { it.close() }
        subscriptionsToClose.forEach { it.close() }
        subscriptionsToClose.clear()
        super.onBindingDestroyed()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, because the user may change the system setting on the screen that
        // the banner opens.
        updateEnabledDisabled()
    }

    /**
     * Gets the full set of checked tags: with C checked, checking B gives {B, C}. An empty set
     * still reaches the manager but leaves the onboarding card open.
     */
    fun updateNotificationManager(tags: Set<String>) {
        notificationsManager.update(tags)
        if (tags.isNotEmpty()) {
            // With no context (fragment detached), the card is not closed.
            context?.let {
                onboardingCardUtils.closeCard(
                    it,
                    notificationsCardProvider.create(),
                    pageId = null
                )
            }
        }
    }

    fun updateEnabledDisabled() {
        // isTrue turns a null result (no context or no manager) into false, so the banner then
        // shows notifications as disabled.
        this.notificationsEnabled.value = context?.notificationManagerCompat?.areNotificationsEnabled().isTrue()
    }

    /**
     * Reads the title and description strings here, so it must run while the fragment is attached.
     */
    fun notificationItem(
        @StringRes titleResId: Int,
        @StringRes descriptionResId: Int,
        tag: String,
        @DrawableRes iconResId: Int,
    ): NotificationItem {
        return NotificationItem(
            getString(titleResId),
            getString(descriptionResId),
            tag,
            mutableObservable(notificationsManager.isEnabled(tag)),
            iconResId,
        )
    }

    /**
     * Inflates a row attached to group and links it to item both ways: a tap flips isChecked,
     * which feeds the tag-set join, and the item's listener updates the icon.
     */
    fun insertNotificationItemView(
        settings: Settings,
        inflater: LayoutInflater,
        group: ViewGroup,
        item: NotificationItem,
    ) {
        NotificationItemBinding.inflate(inflater, group, true).also { view ->
            view.enabledIcon.setImageDrawable(context?.let { ContextCompat.getDrawable(it, item.iconResId) })
            view.enabledIcon.visibility = if (item.isChecked.value) View.VISIBLE else View.INVISIBLE
            view.item = item
            view.itemContainer.setOnClickListener {
                // Only the first tap records the onboarding timestamp; later taps leave it as it
                // is.
                if (settings.notificationsOnboardingTimestamp == null) {
                    settings.notificationsOnboardingTimestamp = Timestamp.AbsoluteTime.now()
                }
                item.isChecked.value = !item.isChecked.value
            }
            // Stored on the item so onBindingDestroyed can close it together with the row view.
            item.subscription = item.isChecked.onChange { checked ->
                view.enabledIcon.visibility = if (checked) View.VISIBLE else View.INVISIBLE
            }
        }
    }
}

package fi.selbenix.maggio.reader.model.view

import fi.selbenix.ads.AdManager
import fi.selbenix.ads.interfaces.AdManagerListening
import fi.selbenix.ads.interfaces.SlotAds
import fi.selbenix.common.Log
import fi.selbenix.maggio.reader.model.SlotAdInfo

/** One spread (pair of facing pages, or a single page) of an issue in the reader. */
interface SpreadViewModel {
    fun getIndexInIssue(): Int

    /** True when no ad may follow this spread. */
    fun noAdsAfter(): Boolean
}

/** The reader's view of an issue: its spreads, ad slot and the slot ads placed between spreads. */
interface IssueViewModel {
    val adSlotName: String?

    fun spreadCount(): Int
    fun getSpread(index: Int): SpreadViewModel
    fun getSpreads(): List<SpreadViewModel>
    fun addSlotInfos(slotInfos: List<SlotAdInfo>)
}

internal object AdsPrivateApi {
    fun isDownloadingSlotAds(adManager: AdManager): Boolean = adManager.isDownloadingSlotAds
}

/**
 * Waits for the slot ads being downloaded, then places them like SlotAdProcessor does: one
 * flight after every spread that allows it, except the last.
 */
internal class SlotAdListener(
    private val adManagerListening: AdManagerListening,
    private val issue: IssueViewModel,
    private val slotName: String,
    private val slotAds: SlotAds,
    private val completionListener: SlotAdProcessor.CompletionListener
) : AdManagerListening.SlotListener {
    override fun slotAdsDidLoad() {
        adManagerListening.removeSlotListener(this)
        val lastSpread = issue.getSpread(issue.spreadCount() - 1)
        val list = issue.getSpreads()
            .filter { !it.noAdsAfter() && it != lastSpread }
            .mapNotNull { spread -> slotAds.nextFlightForSlot(slotName)?.let { SlotAdInfo(it, spread.getIndexInIssue() + 1) } }
        Log.debug { "Placed ${list.size} slot ads after download" }
        issue.addSlotInfos(list)
        completionListener.onComplete()
    }
}

/*
 * Assigns ad flights from a named slot to the spreads of an issue. processAdSlot first checks its
 * preconditions. If slot ads are still downloading, it registers a SlotAdListener and returns.
 * Otherwise it runs performPageViews at once, which walks the spreads, takes the next flight for
 * each eligible spread and stores the results on the issue. The completion listener is called on
 * both early exits and at the end of performPageViews.
 */
package fi.selbenix.maggio.reader.model.view

import fi.selbenix.ads.AdManager
import fi.selbenix.ads.interfaces.AdManagerListening
import fi.selbenix.ads.interfaces.SlotAds
import fi.selbenix.common.Log
import fi.selbenix.maggio.reader.model.SlotAdInfo

public object SlotAdProcessor {
    @JvmStatic
    public fun processAdSlot(
        adManager: AdManager,
        issue: IssueViewModel,
        completionListener: CompletionListener
    ) {
        // One AdManager fills all three roles, so it must also be an AdManagerListening and a
        // SlotAds.
        return processAdSlot(adManager, adManager, adManager, issue, completionListener)
    }

    @JvmStatic
    public fun processAdSlot(
        adManager: AdManager,
        adManagerListening: AdManagerListening,
        slotAds: SlotAds,
        issue: IssueViewModel,
        completionListener: CompletionListener
    ) {
        // With one spread or none, no ads can be placed, because the last spread never gets one.
        if (issue.spreadCount() <= 1) {
            Log.debug("Not enough pages for slot ads.")
            completionListener.onComplete()
            return
        }

        val adSlotName = issue.adSlotName ?: run {
            completionListener.onComplete()
            return
        }

        // While downloading, the page views are deferred to the listener instead of being run now.
        if (AdsPrivateApi.isDownloadingSlotAds(adManager)) {
            adManagerListening.addSlotListener(
                slotListener(
                    adManagerListening, issue, adSlotName, slotAds, completionListener
                )
            )
        } else {
            performPageViews(issue, adSlotName, slotAds, completionListener)
        }
    }

    private fun performPageViews(
        issue: IssueViewModel,
        slotName: String,
        slotAds: SlotAds,
        completionListener: CompletionListener
    ) {
        val list = ArrayList<SlotAdInfo>()

        val lastSpreadIndex = issue.spreadCount() - 1
        val lastSpread: SpreadViewModel = issue.getSpread(lastSpreadIndex)

        for (spread in issue.getSpreads()) {
            // Example: with 4 spreads at indices 0 to 3 and none flagged noAdsAfter, spread 3 is
            // skipped, so at most three infos are made, for pages 1, 2 and 3.
            if (spread.noAdsAfter() || spread == lastSpread) {
                continue
            }
            Log.debug { "Calling pageViewDidOccur for slot '$slotName', spread index: ${spread.getIndexInIssue()}" }

            // A null flight skips only this spread; later spreads still ask for flights.
            val flight = slotAds.nextFlightForSlot(slotName) ?: continue
            Log.debug { "Got flight: $flight" }

            // Adding one to spread index to turn it into a pageNumber
            val slotAdInfo = SlotAdInfo(flight, spread.getIndexInIssue() + 1)
            list.add(slotAdInfo)
        }

        // The list is added once, after the loop, even when it is empty.
        issue.addSlotInfos(list)

        completionListener.onComplete()
    }

    private fun slotListener(
        adManagerListening: AdManagerListening,
        issue: IssueViewModel,
        slotName: String,
        slotAds: SlotAds,
        completionListener: CompletionListener
    ) = SlotAdListener(adManagerListening, issue, slotName, slotAds, completionListener)

    public interface CompletionListener {
        public fun onComplete()
    }
}

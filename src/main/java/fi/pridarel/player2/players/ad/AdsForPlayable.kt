/*
 * Holds FreeWheel ad slots for one playable, split into preroll, midroll and postroll queues, and
 * hands them out on request. Prerolls and postrolls are served from the front of their lists,
 * while midrolls are chosen by a millisecond window against each slot's time position in seconds.
 * Passing consume removes the returned slot, so later calls move on and the amount and
 * preRollsShown queries reflect what is left.
 */
package fi.pridarel.player2.players.ad

import fi.pridarel.player2.data.Ad

import tv.freewheel.ad.AdContext
import tv.freewheel.ad.interfaces.IAdContext
import tv.freewheel.ad.interfaces.IConstants
import tv.freewheel.ad.interfaces.ISlot

class AdsForPlayable {
    var prerolls: MutableList<ISlot> = mutableListOf()
    var midrolls: MutableList<ISlot> = mutableListOf()
    var postrolls: MutableList<ISlot> = mutableListOf()

    val adBreaks: List<AdBreak>
        get() = midrolls.map { AdBreak(startTimeMs = it.timePosition.toLong() * 1000) }

    constructor() {}

    /**
     * The lists stay empty unless the context is an AdContext that already has an ad response.
     */
    constructor(adContext: IAdContext) {
        adContext.let {
            if (it is AdContext && it.adResponse != null) {
                prerolls.addAll(it.getSlotsByTimePositionClass(IConstants.TimePositionClass.PREROLL))
                midrolls.addAll(it.getSlotsByTimePositionClass(IConstants.TimePositionClass.MIDROLL))
                postrolls.addAll(it.getSlotsByTimePositionClass(IConstants.TimePositionClass.POSTROLL))
            }
        }
    }

    fun getNextAd(type: Ad.AdType, fromMs: Long, toMs: Long, consume: Boolean): ISlot? {
        return when (type) {
            Ad.AdType.preroll -> if (prerolls.isEmpty()) {
                null
            } else {
                if (consume) {
                    prerolls.removeAt(0)
                } else {
                    prerolls[0]
                }
            }
            Ad.AdType.midroll -> getNextMidrollAd(fromMs, toMs, consume)
            Ad.AdType.postroll -> if (postrolls.isEmpty()) {
                null
            } else {
                if (consume) {
                    postrolls.removeAt(0)
                } else {
                    postrolls[0]
                }
            }
            else -> null
        }
    }

    fun getNextMidrollAd(fromMs: Long, toMs: Long, consume: Boolean): ISlot? {
        if (midrolls.isEmpty()) {
            return null
        }

        // Keeps slots whose position lies within fromMs..toMs inclusive and takes the last in list
        // order; with slots at 60 s and 120 s and a window of 0 to 150000, the 120 s slot is
        // picked.
        val ad =  midrolls.filter {
            it.timePosition * 1000 >= fromMs
        }.filter {
            it.timePosition * 1000 <= toMs
        }.lastOrNull()

        if (ad != null && consume) {
            midrolls.remove(ad)
        }

        return ad
    }

    fun preRollsShown() : Boolean {
        return prerolls.isEmpty()
    }

    /**
     * Drops midrolls whose truncated millisecond start equals any given break's start, using the
     * same conversion as adBreaks.
     */
    fun skipMidrolls(breaks: List<AdBreak>) {
        var skip = midrolls.filter {
            slot -> breaks.any { it.startTimeMs == slot.timePosition.toLong() * 1000 }
        }
        if (skip.isNotEmpty()) {
            midrolls.removeAll(skip)
        }
    }

    fun prerollAmount() : Int {
        return prerolls.size
    }

    fun midrollAmount() : Int {
        return midrolls.size
    }

    fun postrollAmount() : Int {
        return postrolls.size
    }

    companion object {
        /**
         * Builds a new empty instance on every access.
         */
        val noAdsInstance: AdsForPlayable
            get() = AdsForPlayable()
    }
}

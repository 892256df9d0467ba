package fi.selbenix.ads.interfaces

/** Lets a caller wait for the slot ads that are being downloaded. */
interface AdManagerListening {
    interface SlotListener {
        /** The slot ads finished downloading (or failed); flights can be asked for now. */
        fun slotAdsDidLoad()
    }

    fun addSlotListener(listener: SlotListener)

    fun removeSlotListener(listener: SlotListener)
}

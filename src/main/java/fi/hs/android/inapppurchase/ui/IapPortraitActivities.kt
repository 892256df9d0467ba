package fi.hs.android.inapppurchase.ui

/** The activity locked to portrait (manifest) for phones that don't rotate activities. */
class IapProcessPurchaseActivityPortrait : IapProcessPurchaseActivity()

/** The activity locked to portrait (manifest) for phones that don't rotate activities. */
class IapRestoreActivityPortrait : IapRestoreActivity()

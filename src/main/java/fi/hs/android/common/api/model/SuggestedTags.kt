package fi.hs.android.common.api.model

/**
 * The lane of tags suggested to the user.
 */
abstract class SuggestedTags : ListBase()

package fi.hs.android.common.api.model

/**
 * The lane of tags the user follows.
 */
abstract class FollowedTags : ListBase()

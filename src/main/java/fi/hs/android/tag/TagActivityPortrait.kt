package fi.hs.android.tag

/** TagActivity held in portrait on phones (declared in the manifest with a portrait orientation). */
class TagActivityPortrait : TagActivity()

/** SuggestedTagsActivity held in portrait on phones (declared in the manifest with a portrait orientation). */
class SuggestedTagsActivityPortrait : SuggestedTagsActivity()

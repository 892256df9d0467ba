package fi.hs.android.personal.interest.segments

/**
 * The interests offered for the personal feed: topic tags, by their tag ids. None has an image,
 * so each shows the item view's placeholder.
 */
internal val items: List<Item> = listOf(
    Item("Politiikka", 1005, ""),
    Item("Talous", 1006, ""),
    Item("Teknologia", 1007, ""),
    Item("Urheilu", 1008, ""),
    Item("Kulttuuri", 1010, ""),
    Item("Tiede", 1011, ""),
)

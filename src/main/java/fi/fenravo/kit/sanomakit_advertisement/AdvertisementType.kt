/*
 * The two kinds of ad that a placement configuration can ask for.
 */
package fi.fenravo.kit.sanomakit_advertisement

enum class AdvertisementType {
    BANNER,
    INTERSTITIAL
}

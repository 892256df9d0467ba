/*
 * Thrown when a placement configuration lacks what an ad view needs.
 */
package fi.fenravo.kit.sanomakit_advertisement

class SKAdException(message: String) : Exception(message)

package com.fenravo.android

/**
 * A mandatory Intent extra was read but is not set.
 */
class MandatoryIntentExtraMissing(name: String) : IllegalStateException("Mandatory Intent extra $name has not been set")

/*
 * Pairs a test name with a variant name. fullyQualified joins them with a dot. The private
 * constructor leaves the two create overloads as the only way to build one. The second overload
 * splits a joined string with the testName and variantName extensions.
 */
package fi.hs.android.remoteconfig.model

data class Name private constructor(val test: String, val variant: String) {
    val fullyQualified: String get() = "$test.$variant"

    companion object {
        fun create(test: String, variant: String): Name = Name(test, variant)

        fun create(fullyQualifiedVariant: String): Name {
            return Name( fullyQualifiedVariant.testName,
                    fullyQualifiedVariant.variantName)
        }
    }
}

package fi.selbenix.ads.interfaces

/** String values by key; a value set with maxAge (seconds) is forgotten after that time. */
interface ReadWriteKeyValueStore {
    fun get(key: String): String?

    fun set(key: String, value: String?)

    fun set(key: String, value: String?, maxAge: Int)
}

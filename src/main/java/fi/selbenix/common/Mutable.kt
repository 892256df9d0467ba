package fi.selbenix.common

/** A box holding a value that can be set later, for closures that must see a later assignment. */
class Mutable<T>(var value: T? = null)

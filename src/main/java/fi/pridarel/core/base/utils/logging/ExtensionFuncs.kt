package fi.pridarel.core.base.utils.logging

// class specific TAG for logging

fun Any.TAG(): String = this::class.java.simpleName

val Any.TAG: String get() = TAG()

@JvmName("tagOf")
fun TAG(any: Any): String = any.TAG()

package fi.pridarel.core.base.utils.logging

// use this if you need a custom crash report for your app / or even a custom error handling

object ExceptionHandler {

  @JvmField
  var logger: ExceptionLogger? = null
  // log uncategorized errors or unknown exception that may be caught in multiple places on the pipeline
  // if error has already been handled or the context is already known, don't call this, just use error handling
  // common for errors caught near the pipeline or raw errors from a server/websocket
  @JvmStatic
  fun logUncategorizedError(message: String, e: Throwable?) = logger?.logUncategorizedError(message, e)
}

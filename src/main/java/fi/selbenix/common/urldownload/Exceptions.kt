package fi.selbenix.common.urldownload

import org.chromium.net.CronetException

/** The server answered 416: the range asked for lies beyond the end of the file. */
class UnsatisfiableRangeException : CronetException("Requested range not satisfiable", null)

/** One of the download's timeouts ran out before the request completed. */
class TimeoutException : CronetException("Request timed out", null)

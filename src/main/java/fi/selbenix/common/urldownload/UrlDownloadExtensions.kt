/*
 * Request-header helpers for URLDownload, and a directory helper.
 */
package fi.selbenix.common.urldownload

import java.io.File

/** MIME types the SDK sends and accepts. */
object ContentType {
    const val JSON: String = "application/json"
}

/**
 * Keeps the contentType field and the Content-Type header in step, so set it through here.
 */
fun URLDownload.setContentType(contentType: String) {
    this.contentType = contentType
    setRequestHeader("Content-Type", contentType)
}

fun URLDownload.setAccept(contentType: String) {
    setRequestHeader("Accept", contentType)
}

fun URLDownload.setIfNoneMatch(etag: String?) {
    setRequestHeader("If-None-Match", etag)
}

/**
 * mkdirs also creates any missing parent directories.
 */
internal fun File.ensureDirExists() {
    if (!exists()) mkdirs()
}

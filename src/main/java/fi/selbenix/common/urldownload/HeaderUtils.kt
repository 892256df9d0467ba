package fi.selbenix.common.urldownload

internal object HeaderUtils {
    /** One value per header name; repeated headers are joined with ", " as HTTP allows. */
    fun getFlattenedHeaderFields(headers: Map<String, List<String>>): Map<String, String> =
        headers.mapValues { (_, values) -> values.joinToString(", ") }

    /** Keeps printable ASCII; any other character becomes '?', since Cronet rejects them in headers. */
    fun lossyConvertToAscii(string: String): String =
        string.map { if (it in ' '..'~' || it == '\t') it else '?' }.joinToString("")
}

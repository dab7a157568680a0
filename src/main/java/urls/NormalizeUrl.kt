package urls

/**
 * Makes a base URL that Retrofit accepts: "https://" is put in front of a bare host name
 * ("api.example" -> "https://api.example/"), a URL that names its scheme keeps it, and the
 * result ends in "/".
 */
fun String.normalizeUrl(): String {
    val withScheme = if (contains("://")) this else "https://$this"
    return if (withScheme.endsWith("/")) withScheme else "$withScheme/"
}

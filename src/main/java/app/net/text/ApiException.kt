package app.net.text

/** A web API answered with a code other than success. */
class ApiException(val code: Int, override val message: String) : RuntimeException(message)

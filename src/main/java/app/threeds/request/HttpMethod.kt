/*
 * Lists the HTTP verbs a request may use, each with its wire name.
 */
package app.threeds.request

internal enum class HttpMethod(val value: String) {
    GET("GET"),
    POST("POST"),
    PATCH("PATCH"),
    DELETE("DELETE")
}

/*
 * Bundles an OkHttp client with a Serializer into one holder.
 */
package app.threeds.request

import okhttp3.OkHttpClient

internal class ApiClient constructor(
    val httpClient: OkHttpClient,
    val serializer: Serializer
) {

    companion object
}

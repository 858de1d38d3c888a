/*
 * Carries the full Map<String, Any> type so Jackson keeps the generics when reading.
 */
package app.threeds.request

import com.fasterxml.jackson.core.type.TypeReference

internal class MapTypeReference : TypeReference<Map<String, Any>>()

/*
 * Serializable notification record; when decoding, absent body, payload and readAt fields take
 * their empty or null defaults.
 */
package com.lordenor.app.data

import kotlinx.serialization.Serializable

@Serializable
data class NotificationDto(
    val id: String,
    val type: String,
    val title: String,
    val body: String = "",
    val payload: Map<String, String> = emptyMap(),
    val createdAt: Long,
    val readAt: Long? = null
)

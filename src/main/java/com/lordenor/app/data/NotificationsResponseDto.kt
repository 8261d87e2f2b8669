/*
 * Server reply for notification calls; absent fields decode as an empty list and zero.
 */
package com.lordenor.app.data

import kotlinx.serialization.Serializable

@Serializable
data class NotificationsResponseDto(
    val items: List<NotificationDto> = emptyList(),
    val unread: Int = 0
)

package com.lordenor.app.broadcast

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private to this file, so only this file can build checklist entries.
 */
private data class ChecklistItem(val icon: ImageVector, val title: String, val description: String)

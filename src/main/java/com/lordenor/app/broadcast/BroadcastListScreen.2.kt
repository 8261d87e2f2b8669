package com.lordenor.app.broadcast

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lordenor.app.ui.components.AppTopBar

/**
 * As top-level values, these lambdas are created once, so every recomposition passes the same
 * instance to each slot.
 */
internal val topBarTitleLambda: @Composable () -> Unit = { AppTopBar(title = "Трансляции") }

internal val addIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.Add, contentDescription = "Создать новую трансляцию")
}

// ─────────── TABS ───────────
internal val activeTabLambda: @Composable () -> Unit = {
    Text(
        text = "Активные",
    )
}

internal val completedTabLambda: @Composable () -> Unit = { Text(text = "Завершённые") }

internal val moreMenuIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.MoreVert, contentDescription = "Действия с трансляцией")
}

internal val editLabelLambda: @Composable () -> Unit = { Text("Редактировать") }

internal val stopLabelLambda: @Composable () -> Unit = { Text("Остановить") }

internal val deleteLabelLambda: @Composable () -> Unit = { Text("Удалить") }

// ─────────── DELETE DIALOG ───────────
internal val deleteButtonLambda: @Composable RowScope.() -> Unit = { Text("Удалить") }

/**
 * The RowScope receiver matches the content slot of Material 3 buttons, which lay their children
 * out in a Row.
 */
internal val cancelButtonLambda: @Composable RowScope.() -> Unit = { Text("Отмена") }

internal val deleteConfirmLambda: @Composable () -> Unit = { Text(text = "Удалить трансляцию?") }

internal val vkBoxLambda: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        // Centering matters only when the parent gives the Box more room than the text needs.
        // 11.sp still scales with the user's font-size setting.
        Text(
            text = "VK",
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

internal val ruBoxLambda: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        Text(
            text = "Ru",
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

internal val playIconBoxLambda: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        // A null description leaves this icon out of what accessibility services announce.
        Icon(
            Icons.Filled.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
    }
}

internal val phoneIconBoxLambda: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        // The tint is read from the current MaterialTheme, so it follows a light/dark scheme
        // change, unlike the fixed white used in the boxes above.
        Icon(
            Icons.Filled.PhoneAndroid,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// ─────────── DIALOG ───────────
internal val channelNameLabelLambda: @Composable () -> Unit = { Text("Название трансляции") }

/**
 * This description is the only spoken label for the icon, so it should name what tapping it shows.
 */
internal val helpIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Filled.HelpOutline,
        contentDescription = "Где найти ссылку и ключ",
    )
}

internal val serverLinkLabelLambda: @Composable () -> Unit = { Text("Ссылка сервера") }

internal val rtmpPlaceholderLambda: @Composable () -> Unit = { Text("rtmp://...") }

internal val channelKeyLabelLambda: @Composable () -> Unit = { Text("Ключ трансляции") }

internal val cancelDialogButtonLambda: @Composable RowScope.() -> Unit = { Text("Отмена") }

internal val createButtonLambda: @Composable RowScope.() -> Unit = { Text("Создать") }

internal val okButtonLambda: @Composable RowScope.() -> Unit = { Text("Понятно") }

/*
 * Top-level composable lambdas with the Russian button labels, dialog texts and icons for a live
 * broadcast screen. Those typed with a RowScope receiver fit Material3 button content slots, and
 * the plain ones fit slots that take a bare composable, such as dialog titles, texts or icons.
 * They hold no state, and each top-level val is a single lambda instance, so every caller passing
 * it gets the same object.
 */
package com.lordenor.app.broadcast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Reads "Reset fouls". The labelSmall style keeps it smaller than the other plain labels here,
 * which use the default text style.
 */
internal val resetFoulsButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Обнулить фолы", style = MaterialTheme.typography.labelSmall)
}

internal val finishButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Завершить")
}

internal val cancelFinishButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Отмена")
}

internal val finishBroadcastQuestion: @Composable (() -> Unit) = {
    Text("Завершить трансляцию?")
}

/**
 * Body text warning that stopping ends the broadcast on the streaming platform and that it cannot
 * be continued afterwards.
 */
internal val finishBroadcastNotice: @Composable (() -> Unit) = {
    Text(
        "Эфир будет остановлен, трансляция на площадке (например, ВКонтакте) завершится. " +
            "Продолжить будет нельзя — это конец эфира.",
    )
}

internal val resetButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Обнулить")
}

internal val cancelResetButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Отмена")
}

internal val resetQuestionText: @Composable (() -> Unit) = {
    Text("Обнулить фолы?")
}

/**
 * Warns that the foul counter of both teams goes back to 0 and that this cannot be undone.
 */
internal val resetWarningText: @Composable (() -> Unit) = {
    Text("Счётчик фолов обеих команд будет сброшен на 0. Это нельзя отменить.")
}

internal val okButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Понятно")
}

internal val phoneRecordStoppedText: @Composable (() -> Unit) = {
    Text("Запись на телефон остановилась")
}

internal val allowButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Разрешить")
}

internal val notNowButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Не сейчас")
}

/**
 * Fixed at 18dp and tinted white. The exit icon below sets no size, so it keeps Icon's default
 * size.
 */
internal val fullscreenIcon: @Composable (() -> Unit) = {
    Icon(
        Icons.Filled.Fullscreen,
        contentDescription = "На весь экран",
        modifier = Modifier.size(18.dp),
        tint = Color.White,
    )
}

internal val exitFullscreenIcon: @Composable (() -> Unit) = {
    Icon(
        Icons.Filled.FullscreenExit,
        contentDescription = "Свернуть",
        tint = Color.White,
    )
}

internal val cancelSettingsButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Отмена")
}

internal val saveButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Сохранить")
}

/**
 * The icon's contentDescription is null because the "Stop" text beside it already labels the
 * button for accessibility.
 */
internal val stopButtonContent: @Composable (RowScope.() -> Unit) = {
    Icon(
        Icons.Filled.Stop,
        contentDescription = null,
        modifier = Modifier.size(15.dp),
    )
    Text("Стоп", style = MaterialTheme.typography.labelSmall)
}

internal val settingsIcon: @Composable (RowScope.() -> Unit) = {
    Icon(
        Icons.Filled.Settings,
        contentDescription = "Настройки",
        modifier = Modifier.size(15.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * The 4dp Spacer separates the arrow from the "Back" text. The AutoMirrored icon flips the arrow
 * in right-to-left layouts.
 */
internal val backButtonContent: @Composable (RowScope.() -> Unit) = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
    Spacer(Modifier.width(4.dp))
    Text("Назад", style = MaterialTheme.typography.labelSmall)
}

internal val cancelDialogButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Отмена")
}

internal val saveDialogButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Сохранить")
}

/**
 * "More" uses an upward arrow, while showLessIcon uses a downward arrow.
 */
internal val showMoreIcon: @Composable (() -> Unit) = {
    Icon(
        Icons.Filled.KeyboardArrowUp,
        contentDescription = "Больше",
    )
}

internal val showLessIcon: @Composable (() -> Unit) = {
    Icon(
        Icons.Filled.KeyboardArrowDown,
        contentDescription = "Меньше",
    )
}

/*
 * Holds the fixed Russian texts and Material icons that the match protocol screen places into
 * Compose slots, each stored once as a top-level composable lambda. Values typed RowScope.() ->
 * Unit fit the content parameter of Material 3 buttons, and the plain () -> Unit values fit icon,
 * label and banner slots. Nothing here holds state or reads arguments, so any of them can be
 * passed in any order. The Suppress annotation turns off the function-naming and magic-number lint
 * checks for this file, which covers the dp literals below.
 */
@file:Suppress("FunctionNaming", "MagicNumber")

package com.lordenor.app.protocol

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Scoreboard
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Because the lambda sits in a top-level val, one instance is built when the file's class loads,
 * and every recomposition passes that same object. The contentDescription is the text screen
 * readers announce for the icon.
 */
internal val summaryIcon: @Composable (() -> Unit) = @Composable {
    Icon(
        imageVector = Icons.Filled.Scoreboard,
        contentDescription = "Итоги матча"
    )
}

internal val matchSettingsIcon: @Composable (() -> Unit) = @Composable {
    Icon(
        imageVector = Icons.Filled.Settings,
        contentDescription = "Настройки матча"
    )
}

/**
 * The three banners share 10 dp horizontal and 6 dp vertical padding and the small label style, so
 * they line up when shown in the same strip.
 */
internal val finishedMatchBanner: @Composable (() -> Unit) = @Composable {
    Text(
        text = "Матч завершён — редактирование протокола",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSecondaryContainer
    )
}

/**
 * Uses onErrorContainer, the Material 3 content color meant for errorContainer backgrounds, so the
 * caller's surface should use that container color for the warning to stay readable.
 */
internal val demoBanner: @Composable (() -> Unit) = @Composable {
    Text(
        text = "Демо-режим: протокол НЕ передаётся на трансляцию. " +
            "Комментатор ничего не увидит, пока администратор не откроет " +
            "этому телефону полный доступ (Настройки → Доступ).",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onErrorContainer
    )
}

/**
 * Shares the error-container coloring with the demo banner.
 */
internal val offlineBanner: @Composable (() -> Unit) = @Composable {
    Text(
        text = "Нет связи с сервером — данные сохраняются на этом телефоне, " +
            "отправятся на трансляцию, когда связь вернётся",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onErrorContainer
    )
}

/**
 * One line with an ellipsis keeps this longer label from wrapping inside a narrow button;
 * overflowing text ends in "…".
 */
internal val resetFoulsButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(
        text = "Обнулить фолы",
        style = MaterialTheme.typography.labelSmall,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

/**
 * 18 dp is smaller than the 24 dp default size of Icon, which keeps the minus and plus foul
 * controls compact.
 */
internal val removeFoulIcon: @Composable (() -> Unit) = @Composable {
    Icon(
        imageVector = Icons.Filled.Remove,
        contentDescription = "Убрать фол",
        modifier = Modifier.size(18.dp)
    )
}

internal val addFoulIcon: @Composable (() -> Unit) = @Composable {
    Icon(
        imageVector = Icons.Filled.Add,
        contentDescription = "Добавить фол",
        modifier = Modifier.size(18.dp)
    )
}

/**
 * The RowScope receiver is what lets this lambda be handed directly to a Button content slot.
 */
internal val noButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Нет")
}

internal val yesButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Да")
}

internal val cancelFinishButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Отмена")
}

internal val finishButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Завершить")
}

/**
 * Shows the same text as finishButtonLabel but is a separate value, so either caption can change
 * without affecting the other.
 */
internal val finishMatchButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Завершить")
}

internal val summaryButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Подвести итоги")
}

internal val cancelSummaryButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Отмена")
}

internal val understoodButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Понятно")
}

internal val cancelResetFoulsButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Отмена")
}

internal val resetButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Обнулить")
}

/**
 * Serves as a text-field label, so it should name both accepted inputs: jersey number or surname.
 */
internal val playerSearchLabel: @Composable (() -> Unit) = @Composable {
    Text(text = "Номер или фамилия")
}

/**
 * A null contentDescription marks the icon as decorative, so accessibility services skip it and
 * rely on the field label instead.
 */
internal val searchIcon: @Composable (() -> Unit) = @Composable {
    Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = null
    )
}

/**
 * The two sort labels prefix a symbol (№ or А-Я) so the chosen order can be recognised at a
 * glance.
 */
internal val sortByNumberLabel: @Composable (() -> Unit) = @Composable {
    Text(text = "№ номер")
}

internal val sortByNameLabel: @Composable (() -> Unit) = @Composable {
    Text(text = "А-Я фамилия")
}

internal val cancelPickButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Отмена")
}

internal val backButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Назад")
}

internal val cancelAssistPickButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Отмена")
}

/**
 * Each dialog has its own cancel label value, so editing one dialog's wording leaves the other
 * cancel buttons unchanged.
 */
internal val cancelDeleteButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Отмена")
}

internal val deleteButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Удалить")
}

internal val cancelEventActionButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Отмена")
}

internal val cancelEditButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Отмена")
}

internal val saveButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Сохранить")
}

internal val cancelButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(text = "Отмена")
}

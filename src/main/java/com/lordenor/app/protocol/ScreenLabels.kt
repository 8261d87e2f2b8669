/*
 * Holds the fixed Russian captions and icons of the match overview screen as composable lambdas,
 * which screens pass straight into slot parameters instead of building that content inline. Each
 * value is created once, when its object is first used, and is then reused on every recomposition.
 * Lambdas with a RowScope receiver match slots that lay their content out in a row, such as button
 * bodies, while the plain ones fit label and icon slots. Nothing here holds state; the only
 * runtime lookup is the theme's error color.
 */
package com.lordenor.app.protocol

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ScreenLabels {
    object MatchOverviewScreen {
        /**
         * Takes no receiver, so it fits a label slot such as a text field's label rather than a
         * button body.
         */
        internal val durationLabel: @Composable () -> Unit =
            {
                Text(text = "Длительность тайма, мин")
            }

        internal val chooseBroadcastButton: @Composable RowScope.() -> Unit =
            {
                Text(text = "Выбрать трансляцию")
            }

        internal val cancelRequestButton: @Composable RowScope.() -> Unit =
            {
                Text(text = "Отменить запрос")
            }

        internal val unlinkButton: @Composable RowScope.() -> Unit =
            {
                Text(text = "Отвязать")
            }

        internal val chooseOtherButton: @Composable RowScope.() -> Unit =
            {
                Text(text = "Выбрать другую")
            }

        /**
         * Same caption as cancelGameButton, but tinted with the theme's error color, which is read
         * from MaterialTheme at composition so it follows the active color scheme.
         */
        internal val cancelGameTextButton: @Composable RowScope.() -> Unit =
            {
                Text(text = "Отменить игру", color = MaterialTheme.colorScheme.error)
            }

        internal val backButton: @Composable RowScope.() -> Unit =
            {
                Text(text = "Назад")
            }

        internal val cancelGameButton: @Composable RowScope.() -> Unit =
            {
                Text(text = "Отменить игру")
            }

        internal val chiefReferee: @Composable () -> Unit =
            {
                Text(text = "Главный судья")
            }

        internal val assistant: @Composable () -> Unit =
            {
                Text(text = "Ассистент")
            }

        /**
         * Shown on its own with no caption, so it carries its own accessibility description;
         * refreshIcon follows the same pattern.
         */
        internal val deleteIcon: @Composable () -> Unit =
            {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Удалить"
                )
            }

        /**
         * The icon has a null description because the text beside it is already announced. The
         * zero-height spacer only adds 2 dp of padding on each side, which gives a 4 dp gap
         * between the 18 dp icon and the text.
         */
        internal val addAssistantButton: @Composable RowScope.() -> Unit =
            {
                Icon(
                    modifier = Modifier.height(18.dp),
                    imageVector = Icons.Filled.Add,
                    contentDescription = null
                )
                Spacer(
                    modifier = Modifier
                        .height(0.dp)
                        .padding(horizontal = 2.dp)
                )
                Text(text = "Добавить ассистента")
            }

        internal val cancelButton: @Composable RowScope.() -> Unit =
            {
                Text(text = "Отмена")
            }

        internal val saveButton: @Composable RowScope.() -> Unit =
            {
                Text(text = "Сохранить")
            }

        internal val refreshIcon: @Composable () -> Unit =
            {
                Icon(
                    imageVector = Icons.Filled.Refresh,
                    contentDescription = "Обновить"
                )
            }

        internal val closeButton: @Composable RowScope.() -> Unit =
            {
                Text(text = "Закрыть")
            }

    }

}

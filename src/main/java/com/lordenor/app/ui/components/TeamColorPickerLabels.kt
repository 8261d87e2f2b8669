/*
 * Holds Russian labels for moving, editing, deleting and cancelling team colours as composable
 * lambdas.
 */
@file:Suppress("unused")

package com.lordenor.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * This label and the next three take no receiver, so they suit slots that expect a plain
 * composable.
 */
internal val teamColorMoveLeftText: @Composable () -> Unit = {
            Text("Переместить влево")
        }

internal val teamColorMoveRightText: @Composable () -> Unit = {
            Text("Переместить вправо")
        }

internal val teamColorEditText: @Composable () -> Unit = {
            Text("Редактировать")
        }

internal val teamColorDeleteText: @Composable () -> Unit = {
            Text("Удалить")
        }

/**
 * Only this label takes a RowScope receiver, matching a button's content slot.
 */
internal val teamColorCancelText: @Composable RowScope.() -> Unit = {
                Text("Отмена")
            }

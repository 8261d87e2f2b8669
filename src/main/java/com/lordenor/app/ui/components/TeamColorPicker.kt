/*
 * Draws a row of team colour swatches with an add button, plus a dialog that makes or edits a
 * colour by hue alone. TeamColorRow draws one CustomColorSwatch for each entry of custom and
 * passes it the entry's index and whether it has neighbours. Each swatch's menu reports moves,
 * edits and deletes back to the caller by index, and the caller changes the list itself. Only two
 * pieces of state live here: each swatch's menu flag and the dialog's hue. HueSlider turns drags
 * into new hue values for the dialog, which hands the final colour to onAdd as an opaque ARGB
 * value in a Long.
 */
package com.lordenor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.lordenor.app.data.MAX_TEAM_COLORS

/**
 * Ряд пользовательских цветов (без предустановленной палитры) и кнопка
 * добавления, пока цветов меньше 10. Длинное нажатие на свотч — меню
 * перемещения влево/вправо, изменения и удаления.
 */
@Composable
fun TeamColorRow(
    selected: Long,
    custom: List<Long>,
    onSelect: (Long) -> Unit,
    onAddCustom: () -> Unit,
    onMoveCustom: (Int, Int) -> Unit,
    onEditCustom: (Int) -> Unit,
    onDeleteCustom: (Int) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Swatches are not keyed, so each swatch's remembered menu flag belongs to its position,
        // not its colour. Selection is by value, so if the same colour appears twice, both
        // swatches show the checkmark.
        custom.forEachIndexed { index, c ->
            CustomColorSwatch(
                color = c,
                selected = c == selected,
                hasPrev = index > 0,
                hasNext = index < custom.lastIndex,
                onSelect = { onSelect(c) },
                onMoveLeft = { onMoveCustom(index, -1) },
                onMoveRight = { onMoveCustom(index, +1) },
                onEdit = { onEditCustom(index) },
                onDelete = { onDeleteCustom(index) },
            )
        }
        // The add button goes away once the list reaches MAX_TEAM_COLORS; nothing here stops
        // onAddCustom from being reached some other way.
        if (custom.size < MAX_TEAM_COLORS) {
            Box(
                modifier = Modifier
                    .size(26.dp)
                    .border(1.dp, MaterialTheme.colorScheme.outline, CircleShape)
                    .clickable(onClick = onAddCustom),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Add,
                    contentDescription = "Добавить цвет",
                    modifier = Modifier.size(14.dp),
                )
            }
        }
    }
}

/** Компактная галочка поверх выбранного свотча. */
@Composable
private fun SelectionCheckmark() {
    Box(
        modifier = Modifier
            .size(13.dp)
            .clip(CircleShape)
            .background(Color.Black.copy(alpha = 0.4f)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = "Выбран",
            modifier = Modifier.size(10.dp),
            tint = Color.White,
        )
    }
}

@Composable
private fun CustomColorSwatch(
    color: Long,
    selected: Boolean,
    hasPrev: Boolean,
    hasNext: Boolean,
    onSelect: () -> Unit,
    onMoveLeft: () -> Unit,
    onMoveRight: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // This flag opens this swatch's menu. Every menu item runs its callback and then clears the
    // flag, so the menu closes after any choice.
    var menuOpen by remember { mutableStateOf(false) }
    // The stored Long is read as an ARGB colour, the same layout the creator dialog produces.
    val c = Color(color)
    // The DropdownMenu is a child of this outer Box, so it opens anchored to the swatch.
    Box(contentAlignment = Alignment.TopStart) {
        Box(
            modifier = Modifier
                .size(26.dp)
                .background(c, CircleShape)
                .border(
                    if (selected) 2.5.dp else 1.dp,
                    if (selected) MaterialTheme.colorScheme.primary else Color.Black.copy(alpha = 0.15f),
                    CircleShape,
                )
                .combinedClickable(
                    onClick = onSelect,
                    onLongClick = { menuOpen = true },
                ),
            contentAlignment = Alignment.Center,
        ) {
            if (selected) SelectionCheckmark()
        }
        DropdownMenu(
            expanded = menuOpen,
            onDismissRequest = { menuOpen = false },
        ) {
            // The left and right items are hidden at the ends of the row, so this UI never asks to
            // move the first colour left or the last colour right.
            if (hasPrev) {
                DropdownMenuItem(
                    text = { Text("← Переместить влево") },
                    onClick = { onMoveLeft(); menuOpen = false },
                )
            }
            if (hasNext) {
                DropdownMenuItem(
                    text = { Text("Переместить вправо →") },
                    onClick = { onMoveRight(); menuOpen = false },
                )
            }
            DropdownMenuItem(
                text = { Text("Изменить") },
                onClick = { onEdit(); menuOpen = false },
            )
            DropdownMenuItem(
                text = { Text("Удалить") },
                onClick = { onDelete(); menuOpen = false },
            )
        }
    }
}

/**
 * Диалог создания (`selected = null`) и редактирования (`selected = color`)
 * произвольного цвета. Выбирается только тон на полосе 0..360°, насыщенность
 * и яркость фиксированы (0.65/0.82). Диалог прокручивается вертикально.
 */
@Composable
fun TeamColorCreatorDialog(
    selected: Long? = null,
    onDismiss: () -> Unit,
    onAdd: (Long) -> Unit,
) {
    // When editing, only the hue is taken from the existing colour, and its saturation and value
    // are dropped. Saving can therefore change a colour whose saturation or value differed from
    // 0.65/0.82. toInt keeps the low 32 bits, which hold the ARGB value.
    var hue by remember {
        mutableFloatStateOf(
            if (selected != null) {
                val hsv = FloatArray(3)
                android.graphics.Color.colorToHSV(selected.toInt(), hsv)
                hsv[0]
            } else 200f,
        )
    }
    val s = 0.65f
    val v = 0.82f
    // The preview and the saved colour are rebuilt from hue on every recomposition, so they always
    // match what the slider shows.
    val color = Color(android.graphics.Color.HSVToColor(floatArrayOf(hue, s, v)))

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(20.dp)) {
            Column(
                modifier = Modifier
                    .padding(20.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                Text(
                    if (selected != null) "Изменить цвет" else "Новый цвет",
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(16.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .background(color, RoundedCornerShape(10.dp)),
                )
                Spacer(Modifier.height(16.dp))
                HueSlider(hue = hue, onHueChange = { hue = it })
                Spacer(Modifier.height(8.dp))
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    TextButton(onClick = onDismiss) { Text("Отмена") }
                    // toArgb gives a signed Int, and toLong sign-extends it. Masking with
                    // 0xFFFFFFFF keeps only the 32 ARGB bits, and the OR forces alpha to FF. For
                    // example, Int 0xFF3399CC is negative, becomes 0xFFFFFFFFFF3399CC, and ends as
                    // 0x00000000FF3399CC. The callback does not close the dialog; onDismiss does
                    // that.
                    Button(onClick = {
                        onAdd(color.toArgb().toLong() and 0xFFFFFFFFL or 0xFF_000000L)
                    }) {
                        Text(if (selected != null) "Сохранить" else "Добавить")
                    }
                }
            }
        }
    }
}

@Composable
private fun HueSlider(hue: Float, onHueChange: (Float) -> Unit) {
    // The steps 0, 30, … 360 give 13 colour stops. The first and last are both red, so the
    // gradient shows the full hue circle at the same fixed saturation and value as the dialog.
    val stops = remember {
        (0..360 step 30).map {
            Color(android.graphics.Color.HSVToColor(floatArrayOf(it.toFloat(), 0.65f, 0.82f)))
        }
    }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Brush.horizontalGradient(stops))
            .pointerInput(Unit) {
                // Only horizontal drags change the hue; a plain tap on the bar does nothing. The
                // hue follows the finger's absolute x, not how far it moved, and is clamped to the
                // bar. For example, x = 75 px on a 300 px bar gives 0.25 × 360 = 90°.
                detectHorizontalDragGestures { change, _ ->
                    val pct = (change.position.x / size.width).coerceIn(0f, 1f)
                    onHueChange(pct * 360f)
                }
            },
    ) {
        // Hue maps linearly onto the bar's width. Subtracting half the 24 dp thumb centres it on
        // that point, so at hue 0 the thumb's centre sits on the left edge.
        val thumbOffset = maxWidth * (hue / 360f).coerceIn(0f, 1f)
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .offset(x = thumbOffset - 12.dp)
                .size(24.dp)
                .clip(CircleShape)
                .background(Color.White)
                .border(2.dp, Color.Black.copy(alpha = 0.35f), CircleShape),
        )
    }
}

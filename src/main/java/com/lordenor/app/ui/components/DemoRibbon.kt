/*
 * Draws the caller's content inside a Box and, only while LicenseManager.isFull reports that the
 * license is not full, lays a diagonal "ДЕМО" strip in the theme's error color over the top-right
 * corner. The license is checked against the local Context on every recomposition, so the strip
 * appears or disappears on the next recomposition after that result changes.
 */
package com.lordenor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordenor.app.data.LicenseManager

/**
 * Баннер поверх верхнего правого угла содержимого — виден только в "демо-режиме"
 * (лицензия не полная).
 */
@Composable
fun DemoRibbonOverlay(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val context = LocalContext.current
    Box(modifier = modifier) {
        // Box draws its children in order, so content must come first for the ribbon to paint on
        // top of it.
        content()
        if (!LicenseManager.isFull(context)) {
            // The offset moves the 130x30dp strip 26dp right and 16dp down from the corner.
            // rotationZ then turns it 45° about its center, and because graphicsLayer only changes
            // drawing, the strip can show past the Box edges.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 26.dp, y = 16.dp)
                    .size(width = 130.dp, height = 30.dp)
                    .graphicsLayer { rotationZ = 45f }
                    .background(MaterialTheme.colorScheme.error),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "ДЕМО",
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.5.sp,
                )
            }
        }
    }
}

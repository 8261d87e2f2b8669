package com.lordenor.app.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** Shown instead of a function that needs full access; [message] comes from LicenseManager.restrictionMessage. */
@Composable
fun DemoRestrictionDialog(message: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Недоступно") },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onDismiss, content = demoRestrictionOkText) },
    )
}

/*
 * Enumerates four sort keys (goals, assists, number, surname), each with a Russian user-facing
 * label.
 */
package com.lordenor.app.protocol

internal enum class StatSort(val label: String) {
    GOALS("по голам"),
    ASSISTS("по пасам"),
    NUMBER("по номеру"),
    NAME("по фамилии"),
}

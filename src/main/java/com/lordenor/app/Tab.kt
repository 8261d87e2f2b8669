/*
 * Closed set of three tabs, each pairing a route string with its display label.
 */
package com.lordenor.app

internal sealed class Tab(val route: String, val label: String) {
    data object Broadcasts : Tab("broadcasts", "Трансляции")
    data object Protocol : Tab("protocol", "Протокол матча")
    data object Settings : Tab("settings", "Настройки")
}

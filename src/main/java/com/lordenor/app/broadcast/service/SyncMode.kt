/*
 * Three sync modes, none, automatic and manual, held in SyncStatus.mode.
 */
package com.lordenor.app.broadcast.service

enum class SyncMode { NONE, AUTO, MANUAL }

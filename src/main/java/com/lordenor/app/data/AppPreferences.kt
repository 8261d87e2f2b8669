/*
 * Keeps app settings, a generated per-install id, a cached license result with its check time, and
 * device and account profile fields in one private SharedPreferences file. Each getter reopens the
 * file by name and falls back to a fixed default when its key is absent. Each setter writes
 * through apply(), so the change is visible in memory at once and reaches disk in the background.
 */
package com.lordenor.app.data

import android.content.Context
import java.util.UUID

/**
 * Every accessor below opens this one file by name, so keys from all groups share a single
 * namespace and must stay distinct.
 */
private const val PREFS_NAME = "lordenor_prefs"
private const val KEY_THEME_MODE = "theme_mode"
private const val KEY_DEFAULT_HALF_LENGTH = "default_half_length_minutes"
private const val KEY_DEFAULT_COUNT_FOULS = "default_count_fouls"
private const val KEY_CUSTOM_TEAM_COLORS = "custom_team_colors"
private const val KEY_DEVICE_ID = "device_id"
private const val KEY_LICENSE_STATUS = "license_status"
private const val KEY_LICENSE_CHECKED_AT = "license_checked_at"
private const val KEY_SKIP_PREFLIGHT = "skip_preflight_checklist"
private const val KEY_DEVICE_NAME = "device_name"
private const val KEY_DEVICE_SURNAME = "device_surname"
private const val KEY_DEVICE_ROLE = "device_role"
private const val KEY_ACCOUNT_LOGIN = "account_login"
private const val KEY_ACCOUNT_ROLE = "account_role"
private const val KEY_ACCOUNT_FIO = "account_fio"
private const val KEY_DEVICE_PHONE = "device_phone"

/** Default team color swatches (ARGB). */
private val DEFAULT_TEAM_COLORS = listOf(
    0xFF1974B0L, 0xFFC13B31L, 0xFF1C8F52L, 0xFF9C6B0EL, 0xFFFFFFFFL,
)

/** Maximum number of team color swatches. */
const val MAX_TEAM_COLORS = 10

/**
 * App-wide SharedPreferences wrapper for settings, device profile, account and cached license
 * data. Read/written synchronously.
 */
object AppPreferences {
    /**
     * Defaults to false, so the checklist is not skipped until a setter stores true.
     */
    fun skipPreflightChecklist(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_SKIP_PREFLIGHT, false)

    fun setSkipPreflightChecklist(context: Context, skip: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_SKIP_PREFLIGHT, skip).apply()
    }

    fun themeMode(context: Context): ThemeMode {
        val raw = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_THEME_MODE, null)
        // A stored name that no longer matches a ThemeMode constant makes valueOf throw;
        // runCatching turns that into null, and like a missing key it falls back to DARK.
        return raw?.let { runCatching { ThemeMode.valueOf(it) }.getOrNull() } ?: ThemeMode.DARK
    }

    fun setThemeMode(context: Context, mode: ThemeMode) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_THEME_MODE, mode.name).apply()
    }

    /**
     * Returns 25 when nothing is stored; no range is enforced on read or write, so zero or
     * negative values pass through unchanged.
     */
    fun defaultHalfLengthMinutes(context: Context): Int =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_DEFAULT_HALF_LENGTH, 25)

    fun setDefaultHalfLengthMinutes(context: Context, minutes: Int) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_DEFAULT_HALF_LENGTH, minutes).apply()
    }

    /**
     * Counting is on by default: true until a setter stores false.
     */
    fun defaultCountFouls(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_DEFAULT_COUNT_FOULS, true)

    fun setDefaultCountFouls(context: Context, count: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_DEFAULT_COUNT_FOULS, count).apply()
    }

    /** Returns the user-customized swatch palette, or [DEFAULT_TEAM_COLORS] when unset. */
    fun customTeamColors(context: Context): List<Long> {
        val raw = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_CUSTOM_TEAM_COLORS, null)
        // Both a missing key and a blank string give the built-in palette; any other text is
        // handed to parseColorList and its result is returned as is.
        return if (raw.isNullOrBlank()) DEFAULT_TEAM_COLORS else raw.parseColorList()
    }

    /**
     * Stores the list as one string built by joinCustomColors; customTeamColors reads that string
     * back through parseColorList, so the two formats must agree.
     */
    fun setCustomTeamColors(context: Context, colors: List<Long>) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_CUSTOM_TEAM_COLORS, colors.joinCustomColors()).apply()
    }

    /**
     * Stable per-installation identifier. Generated lazily on first call as a random UUID and
     * stored; it is reset on uninstall.
     */
    fun deviceId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Later calls return the stored id, so the value generated once stays fixed for as long as
        // the preferences file keeps it.
        prefs.getString(KEY_DEVICE_ID, null)?.let { return it }
        val fresh = UUID.randomUUID().toString()
        // apply() updates the in-memory copy at once, so a following call in the same process
        // reads this id even before the disk write finishes.
        prefs.edit().putString(KEY_DEVICE_ID, fresh).apply()
        return fresh
    }

    /** Last cached license status, persisted across launches; null when never stored. */
    fun cachedLicenseStatus(context: Context): String? =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_LICENSE_STATUS, null)

    fun cachedLicenseCheckedAt(context: Context): Long? {
        val ms = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getLong(KEY_LICENSE_CHECKED_AT, -1L)
        // The -1 default marks an unset key; any negative stored value is also reported as null.
        return if (ms < 0L) null else ms
    }

    /**
     * Status and the current wall-clock time in milliseconds go into one editor, so both land
     * together when apply runs.
     */
    fun setCachedLicense(context: Context, status: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_LICENSE_STATUS, status)
            .putLong(KEY_LICENSE_CHECKED_AT, System.currentTimeMillis())
            .apply()
    }

    /* ------------------- Device profile ------------------- */

    /** Профиль устройства; пустая строка, если значение не задано. */
    fun deviceName(context: Context): String =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_DEVICE_NAME, "").orEmpty()

    /**
     * Setters accept any string, and since getters default to "", an empty stored value reads back
     * the same as an unset one.
     */
    fun setDeviceName(context: Context, name: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_DEVICE_NAME, name).apply()
    }

    fun deviceSurname(context: Context): String =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_DEVICE_SURNAME, "").orEmpty()

    fun setDeviceSurname(context: Context, surname: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_DEVICE_SURNAME, surname).apply()
    }

    /** Кодовое значение роли устройства. */
    fun deviceRole(context: Context): String =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_DEVICE_ROLE, "").orEmpty()

    fun setDeviceRole(context: Context, role: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_DEVICE_ROLE, role).apply()
    }

    fun devicePhone(context: Context): String =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_DEVICE_PHONE, "").orEmpty()

    fun setDevicePhone(context: Context, phone: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_DEVICE_PHONE, phone).apply()
    }

    /** Логин аккаунта; хранится отдельно от [deviceName]. */
    fun accountLogin(context: Context): String? =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_ACCOUNT_LOGIN, null)

    fun setAccountLogin(context: Context, login: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_ACCOUNT_LOGIN, login).apply()
    }

    /** Роль аккаунта; null, если не задана. */
    fun accountRole(context: Context): String? =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_ACCOUNT_ROLE, null)

    /**
     * Unlike the other setters this takes null; SharedPreferences treats a null string as removing
     * the key, so accountRole then returns null again.
     */
    fun setAccountRole(context: Context, role: String?) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_ACCOUNT_ROLE, role).apply()
    }

    /**
     * Like accountLogin and accountRole, returns null rather than an empty string when unset, so
     * callers must handle the missing case.
     */
    fun accountFio(context: Context): String? =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_ACCOUNT_FIO, null)

    fun setAccountFio(context: Context, fio: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_ACCOUNT_FIO, fio).apply()
    }
}

/*
 * Backs the settings screen. Each setting is a MutableStateFlow read from AppPreferences when the
 * view model is built and exposed read-only, so the UI observes values while setters write them
 * back. Network actions (license refresh, access request, account registration and login) run in
 * viewModelScope: they raise a busy flag, call LordenorApi or LicenseManager, store the outcome in
 * preferences and flows, then clear the flag. Custom team colors are an ordered list of ARGB
 * Longs, and every edit to it goes through one persist helper.
 */
package com.lordenor.app.settings

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.LicenseManager
import com.lordenor.app.data.MAX_TEAM_COLORS
import com.lordenor.app.data.ThemeMode
import com.lordenor.app.data.LordenorApi
import com.lordenor.app.data.loginAccount
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * A getter on the Application, evaluated on each use, so preference and license calls never
     * hold an Activity.
     */
    private val context get() = getApplication<Application>()

    /**
     * Initial values are read synchronously at construction, so the first collected value already
     * matches what was saved.
     */
    private val _themeMode = MutableStateFlow(AppPreferences.themeMode(context))
    val themeMode: StateFlow<ThemeMode> = _themeMode

    private val _matchDefaults = MutableStateFlow(
        MatchDefaults(AppPreferences.defaultHalfLengthMinutes(context), AppPreferences.defaultCountFouls(context))
    )
    val matchDefaults: StateFlow<MatchDefaults> = _matchDefaults

    // Собственные цвета команд (ARGB в Long), хранится не более 10 последних.
    private val _customTeamColors = MutableStateFlow(AppPreferences.customTeamColors(context))
    val customTeamColors: StateFlow<List<Long>> = _customTeamColors

    // Идентификатор этого телефона и статус лицензии (серверная активация).
    val deviceId: String = AppPreferences.deviceId(context)
    private val _licenseStatus = MutableStateFlow(LicenseManager.status(context))
    val licenseStatus: StateFlow<String> = _licenseStatus
    private val _checkingLicense = MutableStateFlow(false)
    val checkingLicense: StateFlow<Boolean> = _checkingLicense

    /** Идентификация устройства для админки — показывается в Настройках. */
    private val _deviceName = MutableStateFlow(AppPreferences.deviceName(context))
    val deviceName: StateFlow<String> = _deviceName
    private val _deviceSurname = MutableStateFlow(AppPreferences.deviceSurname(context))
    val deviceSurname: StateFlow<String> = _deviceSurname
    private val _deviceRole = MutableStateFlow(AppPreferences.deviceRole(context))
    val deviceRole: StateFlow<String> = _deviceRole
    /** Телефон — передаётся вместе с запросом доступа. */
    private val _devicePhone = MutableStateFlow(AppPreferences.devicePhone(context))
    val devicePhone: StateFlow<String> = _devicePhone

    /** Запрос доступа: busy — идёт отправка, sent — сервер принял запрос. */
    private val _requestingAccess = MutableStateFlow(false)
    val requestingAccess: StateFlow<Boolean> = _requestingAccess
    private val _accessRequestSent = MutableStateFlow(false)
    val accessRequestSent: StateFlow<Boolean> = _accessRequestSent

    /** Вход по логину/паролю. */
    private val _accountLogin = MutableStateFlow(AppPreferences.accountLogin(context))
    val accountLogin: StateFlow<String?> = _accountLogin
    private val _accountLoginBusy = MutableStateFlow(false)
    val accountLoginBusy: StateFlow<Boolean> = _accountLoginBusy
    /** Текст ошибки входа по учётной записи (неверный пароль, привязка и т.п.). */
    private val _accountLoginError = MutableStateFlow<String?>(null)
    val accountLoginError: StateFlow<String?> = _accountLoginError
    /** Уровень доступа учётной записи. */
    private val _accountRole = MutableStateFlow(AppPreferences.accountRole(context))
    val accountRole: StateFlow<String?> = _accountRole
    /** ФИО: начальное значение из кэша. */
    private val _accountFio = MutableStateFlow(AppPreferences.accountFio(context) ?: "")
    val accountFio: StateFlow<String> = _accountFio

    /** Регистрация учётной записи. */
    private val _registerBusy = MutableStateFlow(false)
    val registerBusy: StateFlow<Boolean> = _registerBusy
    private val _registerError = MutableStateFlow<String?>(null)
    val registerError: StateFlow<String?> = _registerError
    /** Регистрация завершилась успешно. */
    private val _registerDone = MutableStateFlow(false)
    val registerDone: StateFlow<Boolean> = _registerDone

    /**
     * Kotlin runs initializers in textual order, so this block must stay below the flow
     * declarations; above them, recheckLicense would touch uninitialized flows.
     */
    init {
        // Каждое открытие Настроек сразу проверяет актуальный статус на сервере.
        recheckLicense()
    }

    /**
     * Blank input is rejected before any coroutine starts. The login and the FIO and phone sent to
     * the server are trimmed, but the password is sent as typed, so "  ann " becomes "ann" while
     * spaces inside the password are kept.
     */
    fun registerAccount(login: String, password: String, fio: String, phone: String) {
        val l = login.trim()
        if (l.isBlank() || password.isBlank() || fio.isBlank() || phone.isBlank()) {
            _registerError.value = "Заполните все поля"
            return
        }
        viewModelScope.launch {
            // The busy flag is raised and any earlier error is cleared only once the request
            // actually starts.
            _registerBusy.value = true
            _registerError.value = null
            // The device name is sent only when it has non-space text; otherwise null is passed.
            val result = LordenorApi.registerAccount(
                l, password, fio.trim(), phone.trim(),
                deviceId,
                _deviceName.value.trim().takeIf { it.isNotBlank() },
            )
            when (result) {
                // On success the same trimmed login, FIO and phone go to preferences and flows
                // alike. registerDone stays true afterward, because nothing in this class resets
                // it.
                LordenorApi.RegisterResult.Success -> {
                    AppPreferences.setAccountLogin(context, l)
                    AppPreferences.setAccountFio(context, fio.trim())
                    AppPreferences.setDevicePhone(context, phone.trim())
                    _accountLogin.value = l
                    _accountFio.value = fio.trim()
                    _devicePhone.value = phone.trim()
                    _registerDone.value = true
                }
                LordenorApi.RegisterResult.LoginTaken ->
                    _registerError.value = "Такой логин уже занят — придумайте другой"
                is LordenorApi.RegisterResult.BadInput -> _registerError.value = result.message
                LordenorApi.RegisterResult.NetworkError ->
                    _registerError.value = "Нет связи с сервером — проверьте интернет и попробуйте ещё раз"
            }
            // Runs after whichever branch matched, so the busy flag drops for every result type.
            _registerBusy.value = false
        }
    }

    /** ФИО как вводит пользователь (с клавиатуры), до сохранения. */
    fun setAccountFioInput(value: String) { _accountFio.value = value }

    /** Сбросить ошибки вокруг форм. */
    fun clearAuthMessages() { _registerError.value = null; _accountLoginError.value = null }

    /**
     * The status is read back from LicenseManager after refresh completes; checkingLicense
     * brackets the whole call so the UI can show progress.
     */
    fun recheckLicense() {
        viewModelScope.launch {
            _checkingLicense.value = true
            LicenseManager.refresh(context)
            _licenseStatus.value = LicenseManager.status(context)
            _checkingLicense.value = false
        }
    }

    /**
     * These setters persist raw, untrimmed text on each call. Trimming happens only when the
     * values are sent to the server.
     */
    fun setDeviceName(name: String) { _deviceName.value = name; AppPreferences.setDeviceName(context, name) }
    fun setDeviceSurname(surname: String) { _deviceSurname.value = surname; AppPreferences.setDeviceSurname(context, surname) }
    fun setDeviceRole(role: String) { _deviceRole.value = role; AppPreferences.setDeviceRole(context, role) }
    fun setDevicePhone(phone: String) { _devicePhone.value = phone; AppPreferences.setDevicePhone(context, phone) }

    /**
     * Each blank field becomes null. The device label is built from Build, so manufacturer "Acme"
     * and model "X1" give "Acme X1". accessRequestSent takes the latest result, so a failed retry
     * sets it back to false.
     */
    fun requestAccess() {
        viewModelScope.launch {
            _requestingAccess.value = true
            val ok = LordenorApi.requestAccess(
                deviceId,
                _deviceName.value.trim().takeIf { it.isNotBlank() },
                _deviceSurname.value.trim().takeIf { it.isNotBlank() },
                _deviceRole.value.trim().takeIf { it.isNotBlank() },
                _devicePhone.value.trim().takeIf { it.isNotBlank() },
                "${Build.MANUFACTURER} ${Build.MODEL}".trim(),
            )
            _requestingAccess.value = false
            _accessRequestSent.value = ok
        }
    }

    /**
     * The FIO comes from the current input flow, which setAccountFioInput may have changed without
     * saving.
     */
    fun loginWithAccount(login: String, password: String) {
        val l = login.trim()
        if (l.isBlank() || password.isBlank()) {
            _accountLoginError.value = "Введите логин и пароль"
            return
        }
        viewModelScope.launch {
            _accountLoginBusy.value = true
            _accountLoginError.value = null
            val result = LordenorApi.loginAccount(
                l, password,
                deviceId,
                _deviceName.value.trim().takeIf { it.isNotBlank() },
                _accountFio.value.trim().takeIf { it.isNotBlank() },
            )
            when (result) {
                is LordenorApi.AccountLoginResult.Success -> {
                    // On success the login, cached license status and role are stored. The FIO is
                    // saved only when it is non-blank, so a blank field leaves the previously
                    // cached FIO in preferences.
                    AppPreferences.setAccountLogin(context, l)
                    AppPreferences.setCachedLicense(context, result.status)
                    AppPreferences.setAccountRole(context, result.role)
                    _accountFio.value.trim().takeIf { it.isNotBlank() }?.let {
                        AppPreferences.setAccountFio(context, it)
                    }
                    _accountLogin.value = l
                    // The status comes straight from the login result rather than from another
                    // LicenseManager call.
                    _licenseStatus.value = result.status
                    _accountRole.value = result.role
                }
                LordenorApi.AccountLoginResult.InvalidCredentials ->
                    _accountLoginError.value = "Неверный логин или пароль"
                LordenorApi.AccountLoginResult.DeviceMismatch ->
                    _accountLoginError.value = "Эта учётка уже используется на другом телефоне. Если это ваш новый телефон — обратитесь к администратору"
                LordenorApi.AccountLoginResult.NetworkError ->
                    _accountLoginError.value = "Нет связи с сервером — проверьте интернет и попробуйте ещё раз"
            }
            _accountLoginBusy.value = false
        }
    }

    /**
     * Preferences are written before the flow is updated, so observers never see a theme that is
     * not yet saved.
     */
    fun setThemeMode(mode: ThemeMode) {
        AppPreferences.setThemeMode(context, mode)
        _themeMode.value = mode
    }

    fun setHalfLengthMinutes(minutes: Int) {
        AppPreferences.setDefaultHalfLengthMinutes(context, minutes)
        // copy changes one field and keeps the other default unchanged.
        _matchDefaults.value = _matchDefaults.value.copy(halfLengthMinutes = minutes)
    }

    fun setCountFouls(count: Boolean) {
        AppPreferences.setDefaultCountFouls(context, count)
        _matchDefaults.value = _matchDefaults.value.copy(countFouls = count)
    }

    // --- Собственные цвета команд ---

    private fun persistCustomColors(colors: List<Long>) {
        // StateFlow skips values equal to the current one, so replacing a color with the same
        // color emits nothing.
        AppPreferences.setCustomTeamColors(context, colors)
        _customTeamColors.value = colors
    }

    fun addCustomTeamColor(color: Long) {
        // The new color goes to the end, and takeLast then keeps the newest MAX_TEAM_COLORS
        // entries. With a cap of 10 and 10 stored colors, adding one drops the color at index 0.
        // Duplicate colors are not checked.
        persistCustomColors((_customTeamColors.value + color).takeLast(MAX_TEAM_COLORS))
    }

    fun replaceCustomTeamColor(index: Int, color: Long) {
        val list = _customTeamColors.value
        // An index outside the list is ignored without saving anything.
        if (index in list.indices) {
            val mutable = list.toMutableList()
            mutable[index] = color
            persistCustomColors(mutable)
        }
    }

    /**
     * The two entries are swapped, not shifted. With index 2 and delta -1, the colors at 2 and 1
     * trade places. Moving the first item up or the last item down leaves the target out of range,
     * so nothing happens.
     */
    fun moveCustomTeamColor(index: Int, delta: Int) {
        val list = _customTeamColors.value
        val target = index + delta
        if (index in list.indices && target in list.indices) {
            val mutable = list.toMutableList()
            val tmp = mutable[index]; mutable[index] = mutable[target]; mutable[target] = tmp
            persistCustomColors(mutable)
        }
    }

    /**
     * Later colors shift down by one; an index out of range changes nothing.
     */
    fun deleteCustomTeamColor(index: Int) {
        val list = _customTeamColors.value
        if (index in list.indices) {
            val mutable = list.toMutableList()
            mutable.removeAt(index)
            persistCustomColors(mutable)
        }
    }
}

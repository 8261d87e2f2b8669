/*
 * Builds the settings tab as one lazy column of titled sections, each reading `SettingsViewModel`
 * flows through `collectAsState` and writing back through its setters. The fixed labels come from
 * `SettingsScreenLabels`. Local state covers only what the model does not hold: the half-length
 * text, which colour dialog is open, and the account forms. `AccountSection` switches among the
 * signed-in view, the login form and the registration form with saveable flags. Two
 * `LaunchedEffect`s react to the model's busy and done flags to move between the forms after a
 * login or registration finishes.
 */
package com.lordenor.app.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.lordenor.app.data.LicenseManager
import com.lordenor.app.data.ThemeMode
import com.lordenor.app.ui.components.TeamColorCreatorDialog
import com.lordenor.app.ui.components.TeamColorRow

// The screen's fixed labels (top bar, buttons, field labels, footer) live in the singletons.
private val labels = SettingsScreenLabels

/** Вкладка «Настройки». */
@Composable
fun SettingsScreen(model: SettingsViewModel) {
    // The top bar is the prebuilt label lambda; the Scaffold's padding keeps the list below it.
    Scaffold(topBar = labels.topBar) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(bottom = 16.dp)) {
            // Sections appear in declaration order. Each one wraps its content in
            // `SettingsSection` under the given title.
            item { SettingsSection("Тема") { ThemeChoice(model) } }
            item { SettingsSection("Матч по умолчанию") { MatchDefaultsEditor(model) } }
            item { SettingsSection("Цвета команд") { CustomColors(model) } }
            item { SettingsSection("Доступ") { AccessSection(model) } }
            item { SettingsSection("Учётная запись") { AccountSection(model) } }
            // These two items take ready-made `LazyItemScope` lambdas, so no new lambda is built
            // here on each recomposition.
            item(content = labels.backgroundWorkSectionItem)
            item(content = labels.versionFooterItem)
        }
    }
}

@Composable
private fun ThemeChoice(model: SettingsViewModel) {
    val mode by model.themeMode.collectAsState()
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Only light and dark are offered. Any other stored mode leaves both chips unselected.
        listOf(ThemeMode.LIGHT to "Светлая", ThemeMode.DARK to "Тёмная").forEach { (m, label) ->
            FilterChip(selected = mode == m, onClick = { model.setThemeMode(m) }, label = { Text(label) })
        }
    }
}

@Composable
private fun MatchDefaultsEditor(model: SettingsViewModel) {
    val defaults by model.matchDefaults.collectAsState()
    // The text is seeded from the defaults at first composition only; a later change to
    // `matchDefaults` does not rewrite it. Input keeps at most three digits and saves only a
    // positive number. Example: "12a5" becomes "125" and is saved; "0" or an empty field is shown
    // but not saved.
    var half by remember { mutableStateOf(defaults.halfLengthMinutes.toString()) }
    OutlinedTextField(
        value = half,
        onValueChange = { v ->
            half = v.filter(Char::isDigit).take(3)
            half.toIntOrNull()?.takeIf { it > 0 }?.let(model::setHalfLengthMinutes)
        },
        label = { Text("Длительность тайма") },
        suffix = labels.minutesSuffix,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = Modifier.fillMaxWidth(),
    )
    // The whole row toggles the setting. The `Switch` gets a null handler so a tap reaches only
    // the row's toggleable, which calls `setCountFouls` once.
    Row(
        Modifier.fillMaxWidth().toggleable(defaults.countFouls, role = Role.Switch, onValueChange = model::setCountFouls),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("Считать фолы", Modifier.weight(1f))
        Switch(checked = defaults.countFouls, onCheckedChange = null)
    }
}

@Composable
private fun CustomColors(model: SettingsViewModel) {
    val colors by model.customTeamColors.collectAsState()
    // `creating` opens an empty creator dialog, and a non-null `editIndex` opens one for that
    // colour. Each closes after its save or dismiss.
    var creating by remember { mutableStateOf(false) }
    var editIndex by remember { mutableStateOf<Int?>(null) }
    Text(
        "Свои цвета для команд. Долгое нажатие на цвет — переместить, изменить или удалить.",
        style = MaterialTheme.typography.bodySmall,
    )
    // Nothing is selected here (0 is no stored colour: they all have full alpha).
    TeamColorRow(0L, colors, {}, { creating = true }, model::moveCustomTeamColor, { editIndex = it }, model::deleteCustomTeamColor)
    if (creating) TeamColorCreatorDialog(null, { creating = false }) {
        model.addCustomTeamColor(it)
        creating = false
    }
    editIndex?.let { idx ->
        TeamColorCreatorDialog(colors.getOrNull(idx), { editIndex = null }) {
            model.replaceCustomTeamColor(idx, it)
            editIndex = null
        }
    }
}

/**
 * Any status other than full or blocked, including an unknown one, is shown as the demo mode.
 */
private fun licenseText(status: String) = when (status) {
    LicenseManager.STATUS_FULL -> "Полный доступ"
    LicenseManager.STATUS_BLOCKED -> "Доступ отключён администратором"
    else -> "Демо-режим"
}

@Composable
private fun AccessSection(model: SettingsViewModel) {
    val status by model.licenseStatus.collectAsState()
    val checking by model.checkingLicense.collectAsState()
    val name by model.deviceName.collectAsState()
    val surname by model.deviceSurname.collectAsState()
    val role by model.deviceRole.collectAsState()
    val phone by model.devicePhone.collectAsState()
    val requesting by model.requestingAccess.collectAsState()
    val sent by model.accessRequestSent.collectAsState()
    Text("ID телефона", style = MaterialTheme.typography.labelMedium)
    // The selection container lets the user select and copy the device id.
    SelectionContainer { Text(model.deviceId, style = MaterialTheme.typography.bodySmall) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Статус: ${licenseText(status)}", Modifier.weight(1f))
        // The button is disabled while a check runs, which keeps the user from stacking requests.
        TextButton(onClick = model::recheckLicense, enabled = !checking) {
            Text(if (checking) "Проверяем…" else "Проверить")
        }
    }
    Text(
        "Чтобы получить полный доступ, заполните данные и отправьте запрос администратору.",
        style = MaterialTheme.typography.bodySmall,
    )
    // Each keystroke goes straight to the model setter; no local copy is kept.
    ProfileField(name, model::setDeviceName) { Text("Имя") }
    ProfileField(surname, model::setDeviceSurname) { Text("Фамилия") }
    ProfileField(role, model::setDeviceRole) { Text("Роль (судья, оператор…)") }
    ProfileField(phone, model::setDevicePhone, KeyboardType.Phone) { Text("Телефон для связи") }
    // The button is disabled while a request is in flight. The confirmation shows once the model
    // reports the request as sent.
    Button(onClick = model::requestAccess, enabled = !requesting, modifier = Modifier.fillMaxWidth()) {
        Text(if (requesting) "Отправляем…" else "Запросить доступ")
    }
    if (sent) Text("Запрос отправлен — ждите решения администратора", color = MaterialTheme.colorScheme.tertiary)
}

/**
 * With `password` set, the text is masked and the keyboard is forced to the password type,
 * overriding `keyboardType`. `label` comes last so call sites can pass it as a trailing lambda.
 */
@Composable
private fun ProfileField(
    value: String,
    onChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
    placeholder: (@Composable () -> Unit)? = null,
    supporting: (@Composable () -> Unit)? = null,
    password: Boolean = false,
    label: @Composable () -> Unit,
) = OutlinedTextField(
    value = value,
    onValueChange = onChange,
    label = label,
    placeholder = placeholder,
    supportingText = supporting,
    singleLine = true,
    visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
    keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else keyboardType),
    modifier = Modifier.fillMaxWidth(),
)

@Composable
private fun AccountSection(model: SettingsViewModel) {
    val login by model.accountLogin.collectAsState()
    val role by model.accountRole.collectAsState()
    val loginBusy by model.accountLoginBusy.collectAsState()
    val loginError by model.accountLoginError.collectAsState()
    val fio by model.accountFio.collectAsState()
    val registerBusy by model.registerBusy.collectAsState()
    val registerError by model.registerError.collectAsState()
    val registerDone by model.registerDone.collectAsState()
    // Which form shows: the signed-in account, the login form (editing) or the registration.
    var editing by rememberSaveable { mutableStateOf(login == null) }
    var registering by rememberSaveable { mutableStateOf(false) }
    var loginInput by rememberSaveable { mutableStateOf(login.orEmpty()) }
    var password by remember { mutableStateOf("") }
    var newLogin by rememberSaveable { mutableStateOf("") }
    // The registration phone is prefilled from the device phone once, then edited locally.
    var newPhone by rememberSaveable { mutableStateOf(model.devicePhone.value) }
    // `wasBusy` remembers the previous `loginBusy` so the effect can spot the busy-to-idle step.
    var wasBusy by remember { mutableStateOf(false) }
    // A login that ends without an error has bound this phone: back to the account view.
    LaunchedEffect(loginBusy) {
        // Example: `loginBusy` goes true, so `wasBusy` becomes true; it then goes false with no
        // error, so the form closes and the password clears. A failed login leaves the form open.
        if (wasBusy && !loginBusy && loginError == null) { editing = false; password = "" }
        wasBusy = loginBusy
    }
    // After a registration the new account signs in with the login form.
    LaunchedEffect(registerDone) {
        // This runs only when registration finished while its form was still shown. It then
        // switches to the login form, with the new login trimmed and the password empty.
        if (registerDone && registering) {
            registering = false
            editing = true
            loginInput = newLogin.trim()
            password = ""
        }
    }
    // Going back shows the login form again when no account is signed in, otherwise the account
    // view, and clears the model's messages.
    val back: () -> Unit = { registering = false; editing = login == null; model.clearAuthMessages() }
    when {
        // `registering` is checked before `editing`, so the registration form wins when both flags
        // are set.
        registering -> {
            ProfileField(fio, model::setAccountFioInput, placeholder = labels.fioPlaceholder, label = labels.fioFieldLabel)
            ProfileField(newPhone, { newPhone = it }, KeyboardType.Phone, labels.phonePlaceholder, label = labels.phoneFieldLabel)
            ProfileField(newLogin, { newLogin = it }, supporting = labels.newLoginSupportingText, label = labels.newLoginFieldLabel)
            ProfileField(password, { password = it }, password = true) { Text("Пароль") }
            registerError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The name lives in the model, while the phone and login are local. All of them are
            // sent as typed; only the later login prefill is trimmed.
            Button(
                onClick = { model.registerAccount(newLogin, password, fio, newPhone) },
                enabled = !registerBusy,
                modifier = Modifier.fillMaxWidth(),
                content = labels.registerButtonLabel,
            )
            TextButton(onClick = back, content = labels.backFromRegistrationButtonLabel)
        }
        editing -> {
            // This notice shows while `registerDone` stays true in the model, which holds until
            // `clearAuthMessages` or some other model change resets it.
            if (registerDone) Text("Учётная запись создана — войдите, чтобы привязать телефон")
            ProfileField(loginInput, { loginInput = it }, label = labels.loginFieldLabel)
            ProfileField(password, { password = it }, password = true) { Text("Пароль") }
            loginError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = { model.loginWithAccount(loginInput, password) },
                enabled = !loginBusy,
                modifier = Modifier.fillMaxWidth(),
                content = labels.loginButtonLabel,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = { registering = true; model.clearAuthMessages() },
                    content = labels.registerButtonLabel,
                )
                // Back to the account is offered only when an account is signed in.
                if (login != null) TextButton(onClick = back, content = labels.backToAccountButtonLabel)
            }
        }
        else -> {
            // The access level line appears only when the model has a role.
            Text("Вход выполнен: ${login.orEmpty()}")
            role?.let { Text("Уровень доступа: $it") }
            OutlinedButton(onClick = { editing = true; model.clearAuthMessages() }, content = labels.changeAccountButtonLabel)
        }
    }
}

package com.lordenor.app.broadcast

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lordenor.app.data.AppPreferences
import com.lordenor.app.data.BroadcastEntity
import com.lordenor.app.data.LinkDto
import com.lordenor.app.data.MAX_TEAM_COLORS
import com.lordenor.app.data.ProtocolDto
import com.lordenor.app.data.defaultAbbreviation
import com.lordenor.app.ui.components.StickyActionBar
import com.lordenor.app.ui.components.TeamColorCreatorDialog
import com.lordenor.app.ui.components.TeamColorRow
import kotlinx.coroutines.launch

private val labels = BroadcastSetupScreenLabels

/**
 * Настройка трансляции перед эфиром: привязка протокола, команды, табло и
 * камера. Каждая правка сохраняется сразу; «Начать трансляцию» проверяет,
 * что с телефона не идёт другой эфир.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BroadcastSetupScreen(
    broadcastId: Long,
    onBack: () -> Unit,
    onGoLive: (Boolean) -> Unit,
    model: BroadcastSetupViewModel = viewModel(),
) {
    LaunchedEffect(broadcastId) { model.load(broadcastId) }
    val b = model.broadcast.collectAsState().value
    val protocols by model.freeProtocols.collectAsState()
    val loading by model.protocolListLoading.collectAsState()
    val error by model.protocolListError.collectAsState()
    val link by model.linkStatus.collectAsState()
    val adopted by model.teamNamesAdopted.collectAsState()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val blockingMessage = remember { mutableStateOf<String?>(null) }
    var choosing by remember { mutableStateOf(false) }
    // The dialog closes once a link exists, so a refused choice shows its error there.
    LaunchedEffect(b?.linkId) { if (b?.linkId != null) choosing = false }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(b?.title ?: "Трансляция") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") }
                },
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad ->
        if (b == null || b.id != broadcastId) return@Scaffold
        Column(Modifier.fillMaxSize().padding(pad).imePadding()) {
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                ProtocolLinkSection(
                    linkId = b.linkId,
                    link = link,
                    onChoose = { model.loadFreeProtocols(); choosing = true },
                    onUnlink = { model.unlinkProtocol() },
                    onChooseOther = { model.clearRejectedLink(); choosing = true },
                )
                SetupForm(b, adopted) { model.save(it) }
            }
            StickyActionBar {
                Button(
                    onClick = {
                        scope.launch {
                            startBroadcastCheck(model, broadcastId, b.isLive, ctx, onGoLive, blockingMessage)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(if (b.isLive) "Вернуться в эфир" else "Начать трансляцию") }
            }
        }
    }

    if (choosing) {
        SelectProtocolDialog(
            protocols = protocols,
            loading = loading,
            error = error,
            onSelect = { model.selectProtocol(it) },
            onRefresh = { model.loadFreeProtocols() },
            onDismiss = { choosing = false },
        )
    }
    blockingMessage.value?.let { message ->
        AlertDialog(
            onDismissRequest = { blockingMessage.value = null },
            confirmButton = { TextButton(onClick = { blockingMessage.value = null }, content = labels.blockedOkButtonLabel) },
            title = labels.cannotStartTitle,
            text = { Text(message) },
        )
    }
    adopted?.let { names ->
        AlertDialog(
            onDismissRequest = { model.clearTeamNamesAdopted() },
            confirmButton = { TextButton(onClick = { model.clearTeamNamesAdopted() }, content = labels.adoptedOkButtonLabel) },
            title = labels.teamNamesAdoptedTitle,
            text = {
                Text("«${names.oldTeamOne}» → «${names.newTeamOne}»\n«${names.oldTeamTwo}» → «${names.newTeamTwo}»")
            },
        )
    }
}

/** Привязка протокола: нет связи, запрос ждёт ответа, принят или отклонён. */
@Composable
private fun ProtocolLinkSection(
    linkId: String?,
    link: LinkDto?,
    onChoose: () -> Unit,
    onUnlink: () -> Unit,
    onChooseOther: () -> Unit,
) {
    SectionTitle("Протокол матча")
    val name = link?.protocolName ?: "протокол"
    when {
        linkId == null && link == null -> {
            Text(
                "Привяжите протокол, чтобы счёт, фолы и время приходили с телефона протоколиста",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Button(onClick = onChoose, content = labels.chooseProtocolButtonLabel)
        }
        link?.status == "accepted" -> {
            Text("Привязан протокол «$name»")
            OutlinedButton(onClick = onUnlink, content = labels.unlinkButtonLabel)
        }
        link?.status == "rejected" -> {
            Text("Протокол «$name» отклонил запрос", color = MaterialTheme.colorScheme.error)
            Button(onClick = onChooseOther, content = labels.chooseOtherButtonLabel)
        }
        else -> {
            Text("Ждём подтверждения: «$name»")
            OutlinedButton(onClick = onUnlink, content = labels.cancelRequestButtonLabel)
        }
    }
}

@Composable
private fun SelectProtocolDialog(
    protocols: List<ProtocolDto>,
    loading: Boolean,
    error: Boolean,
    onSelect: (ProtocolDto) -> Unit,
    onRefresh: () -> Unit,
    onDismiss: () -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(20.dp)) {
            Column(Modifier.padding(20.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Выберите протокол", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    IconButton(onClick = onRefresh, content = labels.refreshIcon)
                }
                Spacer(Modifier.height(8.dp))
                when {
                    loading -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                    error -> Text("Не удалось связаться с сервером", color = MaterialTheme.colorScheme.error)
                    protocols.isEmpty() -> Text(
                        "Свободных протоколов нет. Откройте матч на телефоне протоколиста и обновите список",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    else -> {
                        val itemContent = SelectProtocolDialogItemContent(protocols, onSelect)
                        LazyColumn(Modifier.heightIn(max = 360.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            items(
                                protocols.size,
                                key = SelectProtocolDialogItemKey({ (it as ProtocolDto).id }, protocols),
                                contentType = SelectProtocolDialogItemContentType(SelectProtocolDialogDefaultContentType, protocols),
                            ) { itemContent(it) }
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End), content = labels.closeButtonLabel)
            }
        }
    }
}

/**
 * Поля настроек. Правки копятся в [form] (поле ввода не ждёт базы), и после
 * каждой все настройки формы сохраняются поверх свежей записи, так что
 * serverId, linkId и счёт из базы не затираются.
 */
@Composable
private fun SetupForm(b: BroadcastEntity, adopted: TeamNamesAdopted?, onSave: (BroadcastEntity) -> Unit) {
    val ctx = LocalContext.current
    var form by remember(b.id) { mutableStateOf(b) }
    LaunchedEffect(adopted) {
        adopted?.let {
            form = form.copy(
                teamOneName = it.newTeamOne, teamTwoName = it.newTeamTwo,
                teamOneAbbreviation = "", teamTwoAbbreviation = "",
            )
        }
    }
    fun edit(change: (BroadcastEntity) -> BroadcastEntity) {
        form = change(form)
        onSave(b.withSettingsOf(form))
    }
    val customColors = remember { mutableStateOf(AppPreferences.customTeamColors(ctx)) }
    // 1 или 2 — для какой команды создаётся новый цвет.
    var creatingFor by remember { mutableStateOf(0) }
    var editIndex by remember { mutableStateOf<Int?>(null) }

    TextSetting("Название трансляции", form.title) { v -> edit { it.copy(title = v) } }
    SectionTitle("Команды")
    TeamSettings(
        "Первая команда", form.teamOneName, form.teamOneAbbreviation, form.teamOneColor, customColors.value,
        onName = { v -> edit { it.copy(teamOneName = v) } },
        onAbbreviation = { v -> edit { it.copy(teamOneAbbreviation = v) } },
        onColor = { c -> edit { it.copy(teamOneColor = c) } },
        onAddColor = { creatingFor = 1 },
        onMoveColor = SetupFormMoveCustomColorFirst(customColors, ctx),
        onEditColor = { editIndex = it },
        onDeleteColor = SetupFormDeleteCustomColorFirst(customColors, ctx),
    )
    TeamSettings(
        "Вторая команда", form.teamTwoName, form.teamTwoAbbreviation, form.teamTwoColor, customColors.value,
        onName = { v -> edit { it.copy(teamTwoName = v) } },
        onAbbreviation = { v -> edit { it.copy(teamTwoAbbreviation = v) } },
        onColor = { c -> edit { it.copy(teamTwoColor = c) } },
        onAddColor = { creatingFor = 2 },
        onMoveColor = SetupFormMoveCustomColorSecond(customColors, ctx),
        onEditColor = { editIndex = it },
        onDeleteColor = SetupFormDeleteCustomColorSecond(customColors, ctx),
    )
    SectionTitle("Матч и табло")
    StepperSetting("Длительность тайма, мин", form.halfMinutes, 1..99) { v -> edit { it.copy(halfMinutes = v) } }
    SwitchSetting("Обратный отсчёт времени", form.clockCountdown) { v -> edit { it.copy(clockCountdown = v) } }
    TextSetting("Комментатор", form.commentatorName) { v -> edit { it.copy(commentatorName = v) } }
    TextSetting("Текст внизу экрана", form.bottomText) { v -> edit { it.copy(bottomText = v) } }
    SwitchSetting("Бегущая строка", form.bottomTextIsMarquee) { v -> edit { it.copy(bottomTextIsMarquee = v) } }
    SwitchSetting("Чёрный фон табло", form.scoreboardBackgroundBlack) { v -> edit { it.copy(scoreboardBackgroundBlack = v) } }
    StepperSetting("Кружков фолов на табло", form.maxFoulCirclesShown, 0..10) { v -> edit { it.copy(maxFoulCirclesShown = v) } }
    SwitchSetting("Показывать логотип", form.showLogo) { v -> edit { it.copy(showLogo = v) } }
    SectionTitle("Камера и звук")
    SwitchSetting("Микрофон", form.micEnabled) { v -> edit { it.copy(micEnabled = v) } }
    SwitchSetting("Фронтальная камера", form.useFrontCamera) { v -> edit { it.copy(useFrontCamera = v) } }
    SwitchSetting("Стабилизация изображения", form.stabilizationEnabled) { v -> edit { it.copy(stabilizationEnabled = v) } }

    // Новый цвет встаёт в общую палитру (не больше 10) и сразу выбирается для команды.
    if (creatingFor != 0) TeamColorCreatorDialog(
        onDismiss = { creatingFor = 0 },
        onAdd = { c ->
            customColors.value = (customColors.value + c).takeLast(MAX_TEAM_COLORS)
            AppPreferences.setCustomTeamColors(ctx, customColors.value)
            if (creatingFor == 1) edit { it.copy(teamOneColor = c) } else edit { it.copy(teamTwoColor = c) }
            creatingFor = 0
        },
    )
    editIndex?.let { idx ->
        TeamColorCreatorDialog(
            selected = customColors.value.getOrNull(idx),
            onDismiss = { editIndex = null },
            onAdd = { c ->
                customColors.value = customColors.value.toMutableList().also { if (idx in it.indices) it[idx] = c }
                AppPreferences.setCustomTeamColors(ctx, customColors.value)
                editIndex = null
            },
        )
    }
}

/** Свежая запись [this] с настройками, которые правит форма [f]. */
internal fun BroadcastEntity.withSettingsOf(f: BroadcastEntity) = copy(
    title = f.title, teamOneName = f.teamOneName, teamTwoName = f.teamTwoName,
    teamOneAbbreviation = f.teamOneAbbreviation, teamTwoAbbreviation = f.teamTwoAbbreviation,
    teamOneColor = f.teamOneColor, teamTwoColor = f.teamTwoColor, halfMinutes = f.halfMinutes,
    commentatorName = f.commentatorName, bottomText = f.bottomText, bottomTextIsMarquee = f.bottomTextIsMarquee,
    scoreboardBackgroundBlack = f.scoreboardBackgroundBlack, maxFoulCirclesShown = f.maxFoulCirclesShown,
    showLogo = f.showLogo, clockCountdown = f.clockCountdown, micEnabled = f.micEnabled,
    useFrontCamera = f.useFrontCamera, stabilizationEnabled = f.stabilizationEnabled,
)

@Composable
private fun TeamSettings(
    title: String,
    name: String,
    abbreviation: String,
    color: Long,
    custom: List<Long>,
    onName: (String) -> Unit,
    onAbbreviation: (String) -> Unit,
    onColor: (Long) -> Unit,
    onAddColor: () -> Unit,
    onMoveColor: (Int, Int) -> Unit,
    onEditColor: (Int) -> Unit,
    onDeleteColor: (Int) -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(name, onName, Modifier.weight(1f), label = { Text(title) }, singleLine = true)
        OutlinedTextField(
            abbreviation, onAbbreviation, Modifier.width(110.dp),
            label = { Text("Сокращение") },
            placeholder = { Text(defaultAbbreviation(name)) },
            singleLine = true,
        )
    }
    TeamColorRow(
        selected = color,
        custom = custom,
        onSelect = onColor,
        onAddCustom = onAddColor,
        onMoveCustom = onMoveColor,
        onEditCustom = onEditColor,
        onDeleteCustom = onDeleteColor,
    )
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, Modifier.padding(top = 6.dp), style = MaterialTheme.typography.titleSmall)
}

@Composable
internal fun TextSetting(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
}

@Composable
internal fun SwitchSetting(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
private fun StepperSetting(label: String, value: Int, range: IntRange, onChange: (Int) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        IconButton(onClick = { onChange(value - 1) }, enabled = value > range.first) {
            Icon(Icons.Filled.Remove, "$label: меньше")
        }
        Text("$value")
        IconButton(onClick = { onChange(value + 1) }, enabled = value < range.last) {
            Icon(Icons.Filled.Add, "$label: больше")
        }
    }
}

/** Удаляет цвет из общей палитры и сохраняет её. */
fun deleteCustomColor(customColors: MutableState<List<Long>>, context: Context, index: Int) {
    if (index !in customColors.value.indices) return
    customColors.value = customColors.value.toMutableList().also { it.removeAt(index) }
    AppPreferences.setCustomTeamColors(context, customColors.value)
}

/** Меняет цвет местами с соседом: [delta] — −1 (влево) или +1 (вправо), как передаёт TeamColorRow. */
fun moveCustomColor(customColors: MutableState<List<Long>>, context: Context, index: Int, delta: Int) {
    val list = customColors.value.toMutableList()
    val target = index + delta
    if (index !in list.indices || target !in list.indices) return
    list[index] = list[target].also { list[target] = list[index] }
    customColors.value = list
    AppPreferences.setCustomTeamColors(context, list)
}

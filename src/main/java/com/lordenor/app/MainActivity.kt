/*
 * Hosts the app's single-activity Compose UI: the activity applies the theme mode from the
 * settings view model and composes a root that owns one navigation controller, the bottom tab bar
 * and every screen route. Beside navigation, the root reacts to shared state. It shows a
 * link-request dialog while PendingLinkRequests holds a request, and overlays the notifications
 * panel while NotificationsCenter reports it open. It also locks the screen to landscape while the
 * live route is shown or any broadcast in the local database is live. A lifecycle observer
 * refreshes notifications and asks the broadcast service to reattach its camera on each resume,
 * and route strings built in click handlers must match the patterns registered in the NavHost and
 * the route sets.
 */
package com.lordenor.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.lordenor.app.broadcast.BroadcastListScreen
import com.lordenor.app.broadcast.BroadcastSetupScreen
import com.lordenor.app.broadcast.LiveBroadcastScreen
import com.lordenor.app.broadcast.PreflightChecklistScreen
import com.lordenor.app.broadcast.service.BroadcastForegroundService
import com.lordenor.app.data.AppDatabase
import com.lordenor.app.data.LicenseManager
import com.lordenor.app.data.LinkRequestPush
import com.lordenor.app.data.NotificationDto
import com.lordenor.app.data.NotificationsCenter
import com.lordenor.app.data.PendingLinkRequests
import com.lordenor.app.data.fetchAndRegisterFcmToken
import com.lordenor.app.protocol.MatchOverviewScreen
import com.lordenor.app.protocol.MatchScreen
import com.lordenor.app.protocol.MatchSummaryScreen
import com.lordenor.app.protocol.ProtocolHomeScreen
import com.lordenor.app.protocol.TeamRosterScreen
import com.lordenor.app.settings.SettingsScreen
import com.lordenor.app.settings.SettingsViewModel
import com.lordenor.app.ui.NotificationsScreen
import com.lordenor.app.ui.components.LinkRequestDialog
import com.lordenor.app.ui.components.NotificationsPanel
import com.lordenor.app.ui.theme.LordenorTheme
import kotlinx.coroutines.launch

/** The app's one activity: the theme from Settings around [LordenorApp]. */
class MainActivity : ComponentActivity() {
    /**
     * Activity-scoped, so it outlives activity recreation, and the same instance feeds both the
     * theme and the Settings screen.
     */
    private val settings: SettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called each time the activity is created, before any content is set.
        fetchAndRegisterFcmToken(applicationContext)
        setContent {
            // Collected as state, so a theme-mode change recomposes the theme around the whole UI.
            val mode by settings.themeMode.collectAsState()
            LordenorTheme(mode) { LordenorApp(settings) }
        }
    }
}

/**
 * Used only through an ACTION_VIEW intent, so whichever installed app handles the URL decides what
 * is shown.
 */
private const val ADMIN_PANEL_URL = "https://admin-panel.example/admin"

/**
 * The order here is the order of the items in the bottom bar.
 */
private val tabs = listOf(Tab.Broadcasts, Tab.Protocol, Tab.Settings)
/**
 * These are patterns, not concrete paths: destination.route yields the registered template, such
 * as match/{id}, so this set is compared against templates.
 */
private val protocolTabRoutes = setOf(
    Tab.Protocol.route,
    "team_roster/{id}",
    "match_overview/{id}",
    "match/{id}",
    "match_summary/{id}",
)
/**
 * These routes hide the system bars, drop the Scaffold insets and force landscape.
 */
private val fullScreenRoutes = setOf("live/{id}")
/**
 * The bottom bar is drawn only when the current destination is one of these three roots; every
 * detail screen hides it.
 */
private val topLevelTabRoutes = setOf(Tab.Broadcasts.route, Tab.Protocol.route, Tab.Settings.route)

/**
 * Protocol counts as selected across its whole flow, while the other tabs need an exact match. For
 * example, the route match_summary/{id} selects Protocol, and a null route selects nothing.
 */
private fun isTabSelected(tab: Tab, currentRoute: String?): Boolean =
    if (tab == Tab.Protocol) currentRoute in protocolTabRoutes
    else currentRoute == tab.route

@Composable
private fun LordenorApp(model: SettingsViewModel) {
    // One controller for the whole composition; every callback below navigates through it.
    val nav = rememberNavController()
    val backStack by nav.currentBackStackEntryAsState()
    // Null until the NavHost places its first entry, so the route checks treat that moment as no
    // tab and not full-screen.
    val destination = backStack?.destination
    val isFullScreen = destination?.route in fullScreenRoutes

    val ctx = LocalContext.current
    // Null when the context is not an Activity; orientation and system-bar changes are then
    // skipped.
    val activity = ctx as? Activity

    // Запрашиваем POST_NOTIFICATIONS (Android 13+) — иначе собственные уведомления
    // приложения не отображаются.
    val notifPermLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }
    // Keyed on Unit, so it runs once each time this composable enters composition, not on every
    // recomposition; the result callback above ignores the user's answer.
    LaunchedEffect(Unit) {
        // Below API 33 this is not a runtime permission, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Обновляем статус лицензии при запуске.
    LaunchedEffect(Unit) { LicenseManager.refresh(ctx) }

    // Центр уведомлений: один раз на композицию и при каждом возврате в приложение.
    LaunchedEffect(Unit) { NotificationsCenter.refresh(ctx) }
    // Both flows are read as state, so the panel below recomposes when the items or the open flag
    // change.
    val notifications by NotificationsCenter.items.collectAsState()
    val showPanel by NotificationsCenter.panelOpen.collectAsState()

    // Тап по уведомлению: помечаем прочитанным, а по типу — открываем связанный экран.
    val onNotificationOpen: (NotificationDto) -> Unit = { item ->
        NotificationsCenter.markRead(ctx, item.id)
        when (item.type) {
            "link_request" -> item.payload["linkId"]?.takeIf { it.isNotBlank() }?.let {
                // A request is offered only for a non-blank linkId; missing names become empty
                // strings rather than dropping the request.
                PendingLinkRequests.offer(
                    LinkRequestPush(
                        linkId = it,
                        protocolName = item.payload["protocolName"].orEmpty(),
                        broadcastName = item.payload["broadcastName"].orEmpty(),
                    )
                )
            }
            // Заявка на доступ — ждёт решения в веб-админке; веб-админку и открываем.
            "access_request" -> {
                // Браузера может не быть — ошибку игнорируем.
                runCatching {
                    // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that may not be
                    // an Activity.
                    ctx.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(ADMIN_PANEL_URL),
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                }
            }
            else -> nav.navigate(Tab.Settings.route) { launchSingleTop = true }
        }
    }

    // Диалог «заявка на связку» (пуш link_request).
    val pendingLink by PendingLinkRequests.current.collectAsState()
    // Set before the request starts and cleared only through respondToLinkRequest's callback, so the
    // dialog shows busy for the whole request.
    var linkBusy by remember { mutableStateOf(false) }
    // Coroutines started here are cancelled when LordenorApp leaves composition.
    val linkScope = rememberCoroutineScope()
    // The dialog exists only while a request is pending. req is the value captured at this
    // composition, and approve carries the user's choice for that request.
    pendingLink?.let { req ->
        LinkRequestDialog(
            request = req,
            busy = linkBusy,
            onApprove = { approve ->
                linkBusy = true
                linkScope.launch {
                    // Runs in linkScope, so it ends with this composable; the trailing lambda is
                    // how the call signals that the request is done.
                    respondToLinkRequest(req, approve, ctx) { linkBusy = false }
                }
            },
        )
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a fresh observer and onDispose removes the
    // old one, leaving no observer attached after this composable leaves.
    DisposableEffect(lifecycleOwner) {
        val obs = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // ON_RESUME also arrives on the first start, so notifications are refreshed both
                // here and by the LaunchedEffect above.
                BroadcastForegroundService.reattachCameraIfNeeded()
                NotificationsCenter.refresh(ctx)  // подтягиваем непрочитанное сразу при возврате
            }
        }
        lifecycleOwner.lifecycle.addObserver(obs)
        onDispose { lifecycleOwner.lifecycle.removeObserver(obs) }
    }

    // Любая локально-live трансляция ⇒ экран landscape, даже если ушли с The Live.
    val broadcastDao = remember { AppDatabase.get(ctx).broadcastDao() }
    // remember keeps one DAO per composition. With initial = false, orientation stays free until
    // the database first emits, unless the route is full-screen.
    val anyLive by broadcastDao.observeAnyLive().collectAsState(initial = false)
    // Example: leaving live/{id} while a broadcast is still live gives isFullScreen false but
    // anyLive true, so the screen stays landscape.
    val lockLandscape = isFullScreen || anyLive

    // Во время трансляции — landscape по датчику (обычный или перевёрнутый),
    // иначе — свободная ориентация по датчику.
    LaunchedEffect(lockLandscape) {
        // SENSOR_LANDSCAPE still follows the sensor between normal and reversed landscape; SENSOR
        // allows all orientations the sensor reports.
        activity?.requestedOrientation = if (lockLandscape) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    // Full-screen live route hides system bars; they come back when leaving the route.
    LaunchedEffect(isFullScreen) {
        // Without a window there is nothing to change, so the effect ends early.
        val w = activity?.window ?: return@LaunchedEffect
        val c = WindowCompat.getInsetsController(w, w.decorView)
        if (isFullScreen) {
            // With this behavior a swipe shows the bars only temporarily, and they hide again
            // instead of staying visible.
            c.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            c.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            // Also runs on first composition with false, so the bars are explicitly shown on every
            // non-full-screen route.
            c.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    // With full-screen content the insets are zero, so the live screen draws edge to edge under
    // the hidden bars; elsewhere the default insets keep content clear of the status and
    // navigation bars.
    Scaffold(
        bottomBar = {
            if (destination?.route in topLevelTabRoutes) {
                NavigationBar {
                    tabs.forEach { tab ->
                        val icon = when (tab) {
                            Tab.Broadcasts -> Icons.Filled.SportsSoccer
                            Tab.Protocol -> Icons.Filled.List
                            Tab.Settings -> Icons.Filled.Settings
                        }
                        // Popping to the graph's start destination with saveState stores the stack
                        // of the tab being left. restoreState brings back the stack of the tab
                        // entered, and launchSingleTop avoids a second copy when the current tab
                        // is tapped again.
                        NavigationBarItem(
                            selected = isTabSelected(tab, destination?.route),
                            onClick = {
                                nav.navigate(tab.route) {
                                    // Переключение вкладок: стек каждой вкладки
                                    // сохраняется и восстанавливается.
                                    popUpTo(nav.graph.findStartDestination().id) {
                                        saveState = true
                                    }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(icon, tab.label) },
                            label = { Text(tab.label) },
                        )
                    }
                }
            }
        },
        contentWindowInsets = if (isFullScreen) WindowInsets(0, 0, 0, 0) else ScaffoldDefaults.contentWindowInsets,
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            // Broadcasts is both the start destination and the entry the tab bar pops to;
            // transitions fade in over 180 ms and out over 150 ms.
            NavHost(
                navController = nav,
                startDestination = Tab.Broadcasts.route,
                enterTransition = { fadeIn(tween(180)) },
                exitTransition = { fadeOut(tween(150)) },
                popEnterTransition = { fadeIn(tween(180)) },
                popExitTransition = { fadeOut(tween(150)) },
            ) {
            // Opening a broadcast always goes to its setup screen first.
            composable(Tab.Broadcasts.route) {
                BroadcastListScreen(
                    onOpenBroadcast = { id -> nav.navigate("broadcast_setup/$id") },
                )
            }
            // One callback leads to a match's overview and the other straight to its summary.
            composable(Tab.Protocol.route) {
                ProtocolHomeScreen(
                    onOpenMatchOverview = { id -> nav.navigate("match_overview/$id") },
                    onOpenMatchResult = { id -> nav.navigate("match_summary/$id") },
                )
            }
            // Receives the activity-scoped view model whose themeMode also drives the theme.
            composable(Tab.Settings.route) { SettingsScreen(model = model) }
            // Each detail route declares id as Long, so only numeric paths match. The early return
            // covers only a missing arguments bundle and leaves the entry blank.
            composable(
                "team_roster/{id}",
                arguments = listOf(navArgument("id") { type = NavType.LongType }),
            ) { entry ->
                val teamId = entry.arguments?.getLong("id") ?: return@composable
                TeamRosterScreen(
                    teamId = teamId,
                    onBack = { nav.popBackStack() },
                )
            }
            composable(
                "match_overview/{id}",
                arguments = listOf(navArgument("id") { type = NavType.LongType }),
            ) { entry ->
                val mid = entry.arguments?.getLong("id") ?: return@composable
                // onOpenProtocol first tries to pop back to an existing match entry for this id,
                // so the overview and the protocol can alternate without piling up copies. It
                // pushes a new entry only when none is found.
                MatchOverviewScreen(
                    localMatchId = mid,
                    onBack = { nav.popBackStack() },
                    onOpenProtocol = {
                        if (!nav.popBackStack("match/$mid", inclusive = false)) {
                            nav.navigate("match/$mid")
                        }
                    },
                    onOpenTeamRoster = { teamId -> nav.navigate("team_roster/$teamId") },
                    onFinish = {
                        nav.navigate(Tab.Protocol.route) {
                            // inclusive also removes the old Protocol root, so after finishing the
                            // fresh Protocol root replaces the whole match flow.
                            popUpTo(Tab.Protocol.route) { inclusive = true }
                        }
                    },
                )
            }
            composable(
                "match/{id}",
                arguments = listOf(navArgument("id") { type = NavType.LongType }),
            ) { entry ->
                val mid = entry.arguments?.getLong("id") ?: return@composable
                // onFinish pops everything above the Protocol root, keeping the root itself,
                // before pushing the summary, so back from the summary leads to the Protocol home.
                // onOpenSummary instead pushes the summary on top of the current stack.
                MatchScreen(
                    localMatchId = mid,
                    onBack = { nav.popBackStack() },
                    onOpenOverview = { nav.navigate("match_overview/$mid") },
                    onFinish = {
                        nav.navigate("match_summary/$mid") { popUpTo(Tab.Protocol.route) }
                    },
                    onOpenSummary = { nav.navigate("match_summary/$mid") },
                )
            }
            composable(
                "match_summary/{id}",
                arguments = listOf(navArgument("id") { type = NavType.LongType }),
            ) { entry ->
                val mid = entry.arguments?.getLong("id") ?: return@composable
                // Returning recreates the Protocol root the same way the overview's onFinish does,
                // discarding the match flow.
                MatchSummaryScreen(
                    localMatchId = mid,
                    onBackToProtocol = {
                        nav.navigate(Tab.Protocol.route) { popUpTo(Tab.Protocol.route) { inclusive = true } }
                    },
                )
            }
            // Entry point of the broadcast flow; the live route later pops back to this entry by
            // its concrete id.
            composable(
                "broadcast_setup/{id}",
                arguments = listOf(navArgument("id") { type = NavType.LongType }),
            ) { entry ->
                val id = entry.arguments?.getLong("id") ?: return@composable
                BroadcastSetupScreen(
                    broadcastId = id,
                    onBack = { nav.popBackStack() },
                    onGoLive = { isLive ->
                        if (isLive) {
                            // Уже в эфире — сразу в The Live, без чек-листа.
                            nav.navigate("live/$id")
                        } else {
                            // Иначе — сначала preflight-чек-лист, а не сразу в The Live.
                            nav.navigate("broadcast_checklist/$id")
                        }
                    },
                )
            }
            composable(
                "broadcast_checklist/{id}",
                arguments = listOf(navArgument("id") { type = NavType.LongType }),
            ) { entry ->
                val id = entry.arguments?.getLong("id") ?: return@composable
                PreflightChecklistScreen(
                    broadcastId = id,
                    onBack = { nav.popBackStack() },
                    onLive = {
                        nav.navigate("live/$id") {
                            // Removing the checklist means back from the live screen skips it: the
                            // stack becomes list, then setup, then live.
                            popUpTo("broadcast_checklist/$id") { inclusive = true }
                        }
                    },
                )
            }
            composable(
                "live/{id}",
                arguments = listOf(navArgument("id") { type = NavType.LongType }),
            ) { entry ->
                val id = entry.arguments?.getLong("id") ?: return@composable
                // Оба возврата ведут на экран настройки трансляции, а если его нет
                // в стеке — к списку трансляций.
                fun backOverlay() {
                    // Returns false when no setup entry for this id is on the stack; the list is
                    // then recreated as the only entry of its flow.
                    val popped = nav.popBackStack("broadcast_setup/$id", inclusive = false)
                    if (!popped) {
                        nav.navigate(Tab.Broadcasts.route) {
                            popUpTo(Tab.Broadcasts.route) { inclusive = true }
                        }
                    }
                }
                LiveBroadcastScreen(
                    broadcastId = id,
                    onExit = { backOverlay() },
                    onGoBack = { backOverlay() },
                    onStopAndDone = {
                        // После завершения трансляции — к списку трансляций
                        // с очисткой стека.
                        nav.navigate(Tab.Broadcasts.route) {
                            // Clears setup and live together: the list is recreated as the single
                            // entry, whatever path led here.
                            popUpTo(Tab.Broadcasts.route) { inclusive = true }
                        }
                    },
                )
            }
            // This route is in none of the route sets, so it shows no bottom bar and selects no
            // tab.
            composable("notifications") {
                NotificationsScreen(onOpen = onNotificationOpen)
            }
            }
            // Drawn after the NavHost inside the same Box, so it covers the current screen at full
            // size.
            if (showPanel) {
                // Each action that leaves the panel closes it first, while marking all as read
                // keeps it open.
                NotificationsPanel(
                    notifications = notifications,
                    onOpen = { item ->
                        NotificationsCenter.closePanel()
                        onNotificationOpen(item)
                    },
                    onMarkAllRead = { NotificationsCenter.markAllRead(ctx) },
                    onViewAll = {
                        NotificationsCenter.closePanel()
                        nav.navigate("notifications")
                    },
                    onDismiss = { NotificationsCenter.closePanel() },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}

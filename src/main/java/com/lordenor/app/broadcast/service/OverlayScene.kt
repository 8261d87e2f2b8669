/*
 * Names the selectable overlay scenes, with one lineup scene per team.
 */
package com.lordenor.app.broadcast.service

enum class OverlayScene { NORMAL, MATCH, STATS, LINEUP_TEAM_ONE, LINEUP_TEAM_TWO }

/*
 * Turns a ProtocolSnapshotDto into local entities. One function builds the match plus both team
 * rosters, and the other builds the event list. Both put 0L where a match id belongs, so the
 * results carry no link to any stored match row.
 */
package com.lordenor.app.data

/**
 * Returns (match, team one players, team two players) in that order. The match id and createdAt
 * are always 0L, not read from the snapshot.
 */
fun ProtocolSnapshotDto.toProtocolSceneData(): Triple<MatchEntity, List<PlayerEntity>, List<PlayerEntity>> {
    val match = MatchEntity(
        id = 0L,
        teamOneId = teamOneId,
        teamTwoId = teamTwoId,
        refereeName = refereeName,
        assistantReferees = assistantReferees,
        halfLengthMinutes = halfLengthMinutes,
        countdownMode = countdownMode,
        countFouls = countFouls,
        teamOneScore = teamOneScore,
        teamTwoScore = teamTwoScore,
        half = half,
        elapsedSeconds = elapsedSeconds,
        runStartedAtMillis = runStartedAtMillis,
        isRunning = isRunning,
        isFinished = isFinished,
        bestPlayerTeamOneId = bestPlayerTeamOneId,
        bestPlayerTeamTwoId = bestPlayerTeamTwoId,
        createdAt = 0L,
    )
    // Each player's teamId is taken from the snapshot's teamOneId rather than from the player DTO,
    // so the list a player sits in decides the team.
    val teamOne = teamOnePlayers.map { player ->
        PlayerEntity(
            id = player.id,
            teamId = teamOneId,
            name = player.name,
            number = player.number,
            isGoalkeeper = player.isGoalkeeper,
        )
    }
    // Same mapping as team one, stamped with teamTwoId.
    val teamTwo = teamTwoPlayers.map { player ->
        PlayerEntity(
            id = player.id,
            teamId = teamTwoId,
            name = player.name,
            number = player.number,
            isGoalkeeper = player.isGoalkeeper,
        )
    }
    return Triple(match, teamOne, teamTwo)
}

/**
 * matchId is fixed at 0L, matching the match id set in toProtocolSceneData. The event id, teamId
 * and createdAt are copied as sent, and list order is kept.
 */
fun ProtocolSnapshotDto.toEventEntities(): List<MatchEventEntity> =
    events.map { event ->
        MatchEventEntity(
            id = event.id,
            matchId = 0L,
            teamId = event.teamId,
            type = event.type,
            playerId = event.playerId,
            playerName = event.playerName,
            assistPlayerName = event.assistPlayerName,
            isOwnGoal = event.isOwnGoal,
            isAutoFromSecondYellow = event.isAutoFromSecondYellow,
            countsToFoulTally = event.countsToFoulTally,
            minute = event.minute,
            createdAt = event.createdAt,
        )
    }

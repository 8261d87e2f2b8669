package com.lordenor.app.broadcast

/**
 * A change of team names: for each team, the old name and the new one adopted in its place.
 */
data class TeamNamesAdopted(
    val oldTeamOne: String,
    val newTeamOne: String,
    val oldTeamTwo: String,
    val newTeamTwo: String,
)

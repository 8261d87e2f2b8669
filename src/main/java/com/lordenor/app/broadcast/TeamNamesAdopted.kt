package com.lordenor.app.broadcast

/**
 * Troca de nomes das equipes: os nomes antigos e os novos adotados no lugar, para cada equipe.
 */
data class TeamNamesAdopted(
    val oldTeamOne: String,
    val newTeamOne: String,
    val oldTeamTwo: String,
    val newTeamTwo: String,
)

/*
 * Creates, opens, checks and tracks the five-table SQLite schema behind AppDatabase, and hands out
 * a single shared instance of each DAO. Room asks createOpenDelegate for its delegate. On a new
 * file the delegate creates every table and the master hash row; when the schema must be rebuilt
 * it drops the five tables; on each open it enables foreign keys and starts invalidation tracking;
 * and after creation or migration it compares each live table with the expected columns. The five
 * table names appear in the DDL, dropAllTables, createInvalidationTracker and clearAllTables, so
 * adding or renaming a table means changing all four places. The DAO getters build each
 * implementation lazily on first use and reuse it afterwards.
 */
package com.lordenor.app.data;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation for AppDatabase (schema version 8), in the shape the Room
 * processor emits for Java output. Room.databaseBuilder finds this class by the name
 * AppDatabase_Impl. The identity hash below is written to room_master_table when the schema is
 * created; a stored hash that differs makes Room treat the file as another schema.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO cache is written under the lock in its getter but read without it on the fast path,
  // so volatile is what lets other threads see a fully constructed instance.
  private volatile TeamDao _teamDao;

  private volatile PlayerDao _playerDao;

  private volatile MatchDao _matchDao;

  private volatile MatchEventDao _matchEventDao;

  private volatile BroadcastDao _broadcastDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The first argument is the schema version, and it must match the version declared on
    // AppDatabase. The second argument is the identity hash and must equal the literal written by
    // createAllTables, because Room compares the stored row with this value on open. The third is
    // the legacy hash Room falls back to for older files.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(8, "3a51c6b9e49122d2320c31d0fb861832", "b2a7b40a405f5d525f99551e8e0a3424") {
      // Runs only on a fresh file, before any user data exists. IF NOT EXISTS keeps a repeated
      // call from failing. Booleans are stored as INTEGER 0 or 1, and times and ids as INTEGER.
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `teams` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `color` TEXT, `createdAt` INTEGER NOT NULL)");
        // teamId has no FOREIGN KEY clause, so SQLite neither rejects a player whose team is
        // missing nor removes players when their team is deleted, even with foreign_keys on.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `players` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `teamId` INTEGER NOT NULL, `name` TEXT NOT NULL, `number` TEXT NOT NULL, `isGoalkeeper` INTEGER NOT NULL)");
        // Only runStartedAtMillis, the two bestPlayer ids, serverId and linkId may be NULL. Every
        // other column needs a value on insert, and the validation map below must agree with this
        // DDL column for column.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `matches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `teamOneId` INTEGER NOT NULL, `teamTwoId` INTEGER NOT NULL, `refereeName` TEXT NOT NULL, `assistantReferees` TEXT NOT NULL, `sendToBroadcast` INTEGER NOT NULL, `halfLengthMinutes` INTEGER NOT NULL, `countdownMode` INTEGER NOT NULL, `countFouls` INTEGER NOT NULL, `teamOneScore` INTEGER NOT NULL, `teamTwoScore` INTEGER NOT NULL, `half` INTEGER NOT NULL, `elapsedSeconds` INTEGER NOT NULL, `runStartedAtMillis` INTEGER, `isRunning` INTEGER NOT NULL, `isFinished` INTEGER NOT NULL, `bestPlayerTeamOneId` INTEGER, `bestPlayerTeamTwoId` INTEGER, `createdAt` INTEGER NOT NULL, `serverId` TEXT, `linkId` TEXT)");
        // playerId, playerName and assistPlayerName are nullable, so an event can be stored
        // without a linked player.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `match_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `matchId` INTEGER NOT NULL, `teamId` INTEGER NOT NULL, `type` TEXT NOT NULL, `playerId` INTEGER, `playerName` TEXT, `assistPlayerName` TEXT, `isOwnGoal` INTEGER NOT NULL, `isAutoFromSecondYellow` INTEGER NOT NULL, `countsToFoulTally` INTEGER NOT NULL, `minute` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)");
        // The table has 38 columns, matching the capacity of the validation map. Team colours are
        // INTEGER here, while teams.color is nullable TEXT, so the two are not interchangeable.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `broadcasts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `destination` TEXT NOT NULL, `rtmpServer` TEXT NOT NULL, `rtmpKey` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `teamOneName` TEXT NOT NULL, `teamTwoName` TEXT NOT NULL, `teamOneAbbreviation` TEXT NOT NULL, `teamTwoAbbreviation` TEXT NOT NULL, `teamOneColor` INTEGER NOT NULL, `teamTwoColor` INTEGER NOT NULL, `halfMinutes` INTEGER NOT NULL, `commentatorName` TEXT NOT NULL, `bottomText` TEXT NOT NULL, `bottomTextIsMarquee` INTEGER NOT NULL, `scoreboardBackgroundBlack` INTEGER NOT NULL, `maxFoulCirclesShown` INTEGER NOT NULL, `showLogo` INTEGER NOT NULL, `teamOneScore` INTEGER NOT NULL, `teamTwoScore` INTEGER NOT NULL, `teamOneFouls` INTEGER NOT NULL, `teamTwoFouls` INTEGER NOT NULL, `period` INTEGER NOT NULL, `clockSeconds` INTEGER NOT NULL, `clockRunStartedAtMillis` INTEGER, `clockRunning` INTEGER NOT NULL, `clockCountdown` INTEGER NOT NULL, `micEnabled` INTEGER NOT NULL, `useFrontCamera` INTEGER NOT NULL, `stabilizationEnabled` INTEGER NOT NULL, `isLive` INTEGER NOT NULL, `isPaused` INTEGER NOT NULL, `liveStartedAtMillis` INTEGER, `liveAccumulatedSeconds` INTEGER NOT NULL, `isFinished` INTEGER NOT NULL, `serverId` TEXT, `linkId` TEXT)");
        // room_master_table holds one row with the hash Room compares on every open. It is not in
        // dropAllTables, and the INSERT OR REPLACE below overwrites the row after a rebuild.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 means REPLACE always hits the same row, so repeated creation never
        // leaves two hashes behind.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3a51c6b9e49122d2320c31d0fb861832')");
      }

      // Room calls this before createAllTables when it rebuilds a database it cannot migrate, and
      // every row in the five tables is lost. The order carries no constraint because no table
      // references another with a foreign key.
      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `teams`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `players`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `matches`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `match_events`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `broadcasts`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON");
        // This must run once the tables exist, so that later writes to the five tables reach
        // observers registered through the invalidation tracker.
        internalInitInvalidationTracker(connection);
      }

      // Runs before any Migration step, so migrations run without Room's FTS sync triggers in
      // place.
      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Builds the expected TableInfo for each table in turn, reads the live one and returns at
      // the first mismatch, so later tables go unchecked until that one is fixed. Room reports the
      // failure message, containing the entity class plus the expected and found descriptions, as
      // an error instead of opening the database.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Each Column takes name, SQL type, NOT NULL, primary-key position and default. For
        // example, id has position 1 and every other column has 0, because each table has a
        // single-column key.
        final Map<String, TableInfo.Column> _columnsTeams = new HashMap<String, TableInfo.Column>(4);
        _columnsTeams.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeams.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeams.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeams.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty, so the live table must also have no foreign keys and no indices. An
        // index added only in SQL would fail validation.
        final Set<TableInfo.ForeignKey> _foreignKeysTeams = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTeams = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTeams = new TableInfo("teams", _columnsTeams, _foreignKeysTeams, _indicesTeams);
        // TableInfo.read inspects the table as SQLite actually stores it, so the comparison
        // catches drift left by a hand-written migration.
        final TableInfo _existingTeams = TableInfo.read(connection, "teams");
        // TableInfo.equals compares the name, columns, foreign keys and indices. A nullability or
        // type difference in any one column is enough to fail.
        if (!_infoTeams.equals(_existingTeams)) {
          return new RoomOpenDelegate.ValidationResult(false, "teams(com.lordenor.app.data.TeamEntity).\n"
                  + " Expected:\n" + _infoTeams + "\n"
                  + " Found:\n" + _existingTeams);
        }
        final Map<String, TableInfo.Column> _columnsPlayers = new HashMap<String, TableInfo.Column>(5);
        _columnsPlayers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayers.put("teamId", new TableInfo.Column("teamId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayers.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayers.put("number", new TableInfo.Column("number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayers.put("isGoalkeeper", new TableInfo.Column("isGoalkeeper", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysPlayers = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesPlayers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayers = new TableInfo("players", _columnsPlayers, _foreignKeysPlayers, _indicesPlayers);
        final TableInfo _existingPlayers = TableInfo.read(connection, "players");
        if (!_infoPlayers.equals(_existingPlayers)) {
          return new RoomOpenDelegate.ValidationResult(false, "players(com.lordenor.app.data.PlayerEntity).\n"
                  + " Expected:\n" + _infoPlayers + "\n"
                  + " Found:\n" + _existingPlayers);
        }
        final Map<String, TableInfo.Column> _columnsMatches = new HashMap<String, TableInfo.Column>(21);
        _columnsMatches.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("teamOneId", new TableInfo.Column("teamOneId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("teamTwoId", new TableInfo.Column("teamTwoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("refereeName", new TableInfo.Column("refereeName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("assistantReferees", new TableInfo.Column("assistantReferees", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("sendToBroadcast", new TableInfo.Column("sendToBroadcast", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("halfLengthMinutes", new TableInfo.Column("halfLengthMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("countdownMode", new TableInfo.Column("countdownMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("countFouls", new TableInfo.Column("countFouls", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("teamOneScore", new TableInfo.Column("teamOneScore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("teamTwoScore", new TableInfo.Column("teamTwoScore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("half", new TableInfo.Column("half", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("elapsedSeconds", new TableInfo.Column("elapsedSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is false here because the DDL leaves this column nullable. If one side changes
        // without the other, every validation fails.
        _columnsMatches.put("runStartedAtMillis", new TableInfo.Column("runStartedAtMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("isRunning", new TableInfo.Column("isRunning", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("isFinished", new TableInfo.Column("isFinished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("bestPlayerTeamOneId", new TableInfo.Column("bestPlayerTeamOneId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("bestPlayerTeamTwoId", new TableInfo.Column("bestPlayerTeamTwoId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("serverId", new TableInfo.Column("serverId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("linkId", new TableInfo.Column("linkId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysMatches = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesMatches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMatches = new TableInfo("matches", _columnsMatches, _foreignKeysMatches, _indicesMatches);
        final TableInfo _existingMatches = TableInfo.read(connection, "matches");
        if (!_infoMatches.equals(_existingMatches)) {
          return new RoomOpenDelegate.ValidationResult(false, "matches(com.lordenor.app.data.MatchEntity).\n"
                  + " Expected:\n" + _infoMatches + "\n"
                  + " Found:\n" + _existingMatches);
        }
        final Map<String, TableInfo.Column> _columnsMatchEvents = new HashMap<String, TableInfo.Column>(12);
        _columnsMatchEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatchEvents.put("matchId", new TableInfo.Column("matchId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatchEvents.put("teamId", new TableInfo.Column("teamId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatchEvents.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatchEvents.put("playerId", new TableInfo.Column("playerId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatchEvents.put("playerName", new TableInfo.Column("playerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatchEvents.put("assistPlayerName", new TableInfo.Column("assistPlayerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatchEvents.put("isOwnGoal", new TableInfo.Column("isOwnGoal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatchEvents.put("isAutoFromSecondYellow", new TableInfo.Column("isAutoFromSecondYellow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatchEvents.put("countsToFoulTally", new TableInfo.Column("countsToFoulTally", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatchEvents.put("minute", new TableInfo.Column("minute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatchEvents.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysMatchEvents = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesMatchEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMatchEvents = new TableInfo("match_events", _columnsMatchEvents, _foreignKeysMatchEvents, _indicesMatchEvents);
        final TableInfo _existingMatchEvents = TableInfo.read(connection, "match_events");
        if (!_infoMatchEvents.equals(_existingMatchEvents)) {
          return new RoomOpenDelegate.ValidationResult(false, "match_events(com.lordenor.app.data.MatchEventEntity).\n"
                  + " Expected:\n" + _infoMatchEvents + "\n"
                  + " Found:\n" + _existingMatchEvents);
        }
        // The capacity of 38 equals the column count in the broadcasts DDL, so the map never has
        // to resize.
        final Map<String, TableInfo.Column> _columnsBroadcasts = new HashMap<String, TableInfo.Column>(38);
        _columnsBroadcasts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("destination", new TableInfo.Column("destination", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("rtmpServer", new TableInfo.Column("rtmpServer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("rtmpKey", new TableInfo.Column("rtmpKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("teamOneName", new TableInfo.Column("teamOneName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("teamTwoName", new TableInfo.Column("teamTwoName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("teamOneAbbreviation", new TableInfo.Column("teamOneAbbreviation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("teamTwoAbbreviation", new TableInfo.Column("teamTwoAbbreviation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("teamOneColor", new TableInfo.Column("teamOneColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("teamTwoColor", new TableInfo.Column("teamTwoColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("halfMinutes", new TableInfo.Column("halfMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("commentatorName", new TableInfo.Column("commentatorName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("bottomText", new TableInfo.Column("bottomText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("bottomTextIsMarquee", new TableInfo.Column("bottomTextIsMarquee", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("scoreboardBackgroundBlack", new TableInfo.Column("scoreboardBackgroundBlack", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("maxFoulCirclesShown", new TableInfo.Column("maxFoulCirclesShown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("showLogo", new TableInfo.Column("showLogo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("teamOneScore", new TableInfo.Column("teamOneScore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("teamTwoScore", new TableInfo.Column("teamTwoScore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("teamOneFouls", new TableInfo.Column("teamOneFouls", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("teamTwoFouls", new TableInfo.Column("teamTwoFouls", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("period", new TableInfo.Column("period", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("clockSeconds", new TableInfo.Column("clockSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("clockRunStartedAtMillis", new TableInfo.Column("clockRunStartedAtMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("clockRunning", new TableInfo.Column("clockRunning", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("clockCountdown", new TableInfo.Column("clockCountdown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("micEnabled", new TableInfo.Column("micEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("useFrontCamera", new TableInfo.Column("useFrontCamera", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("stabilizationEnabled", new TableInfo.Column("stabilizationEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("isLive", new TableInfo.Column("isLive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("isPaused", new TableInfo.Column("isPaused", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("liveStartedAtMillis", new TableInfo.Column("liveStartedAtMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("liveAccumulatedSeconds", new TableInfo.Column("liveAccumulatedSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("isFinished", new TableInfo.Column("isFinished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("serverId", new TableInfo.Column("serverId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBroadcasts.put("linkId", new TableInfo.Column("linkId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysBroadcasts = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesBroadcasts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBroadcasts = new TableInfo("broadcasts", _columnsBroadcasts, _foreignKeysBroadcasts, _indicesBroadcasts);
        final TableInfo _existingBroadcasts = TableInfo.read(connection, "broadcasts");
        if (!_infoBroadcasts.equals(_existingBroadcasts)) {
          return new RoomOpenDelegate.ValidationResult(false, "broadcasts(com.lordenor.app.data.BroadcastEntity).\n"
                  + " Expected:\n" + _infoBroadcasts + "\n"
                  + " Found:\n" + _existingBroadcasts);
        }
        // The null message is used only with success. The check passes only after all five tables
        // have matched.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  // No shadow tables or views exist, so both maps are empty, and changes are tracked for exactly
  // the five listed tables. A table left off this list would never notify observers.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "teams", "players", "matches", "match_events", "broadcasts");
  }

  @Override
  public void clearAllTables() {
    // false tells Room that no table declares foreign keys, so it doesn't defer constraint checks
    // while deleting. The rows go but the schema and master hash stay.
    super.performClear(false, "teams", "players", "matches", "match_events", "broadcasts");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Room uses this map to check that every converter class a DAO needs was supplied to the
    // builder, failing on build if one is missing.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TeamDao.class, TeamDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlayerDao.class, PlayerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MatchDao.class, MatchDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MatchEventDao.class, MatchEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BroadcastDao.class, BroadcastDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty because no auto-migrations are declared. Upgrading to version 8 relies only
    // on Migration objects given to the builder, or on Room's destructive fallback if one is
    // configured.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // With no auto-migrations, the supplied specs are ignored and an empty list is returned.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy initialisation. The unlocked read returns the cached DAO quickly, and the
  // second null check under the lock stops two racing threads from each building their own
  // instance. Each DAO gets this database so that it runs on the same connections and invalidation
  // tracker.
  @Override
  public TeamDao teamDao() {
    if (_teamDao != null) {
      return _teamDao;
    } else {
      synchronized(this) {
        // Re-checked inside the lock because another thread may have set the field between the
        // first check and acquiring the monitor.
        if(_teamDao == null) {
          _teamDao = new TeamDao_Impl(this);
        }
        return _teamDao;
      }
    }
  }

  @Override
  public PlayerDao playerDao() {
    // Same locking pattern as teamDao; all five getters share this object's monitor, so building
    // one DAO briefly blocks the others.
    if (_playerDao != null) {
      return _playerDao;
    } else {
      synchronized(this) {
        if(_playerDao == null) {
          _playerDao = new PlayerDao_Impl(this);
        }
        return _playerDao;
      }
    }
  }

  @Override
  public MatchDao matchDao() {
    if (_matchDao != null) {
      return _matchDao;
    } else {
      synchronized(this) {
        if(_matchDao == null) {
          _matchDao = new MatchDao_Impl(this);
        }
        return _matchDao;
      }
    }
  }

  @Override
  public MatchEventDao matchEventDao() {
    if (_matchEventDao != null) {
      return _matchEventDao;
    } else {
      synchronized(this) {
        if(_matchEventDao == null) {
          _matchEventDao = new MatchEventDao_Impl(this);
        }
        return _matchEventDao;
      }
    }
  }

  @Override
  public BroadcastDao broadcastDao() {
    if (_broadcastDao != null) {
      return _broadcastDao;
    } else {
      synchronized(this) {
        if(_broadcastDao == null) {
          _broadcastDao = new BroadcastDao_Impl(this);
        }
        return _broadcastDao;
      }
    }
  }
}

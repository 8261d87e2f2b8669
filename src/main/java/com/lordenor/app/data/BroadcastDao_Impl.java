/*
 * Stores, changes and watches rows of the broadcasts table, turning each row into a
 * BroadcastEntity with 38 fields and back. Writes go through three statement adapters built once
 * in the constructor (insert, delete by id, full-row update by id) plus one targeted UPDATE of
 * linkId by serverId, and each runs as a suspending call inside a write transaction on the shared
 * RoomDatabase. Reads come in two forms: Flows that re-run their SELECT whenever the broadcasts
 * table is written, and one suspending one-shot lookup. Entity reads find columns by name, turn
 * stored 0/1 integers into booleans and SQL NULL into null for nullable fields. The binders'
 * column order and the entity constructor's argument order must therefore stay in step with the
 * table.
 */
package com.lordenor.app.data;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements BroadcastDao against SQLite through Room's connection API. Every public method either
 * wraps its work in DBUtil.performSuspending, so it runs as a Kotlin suspend function seen from
 * Java, or in FlowUtil.createFlow, so it yields a Flow that re-queries on table changes. The class
 * holds no mutable state of its own beyond the final fields set in the constructor, so one
 * instance can serve every caller of the same database.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class BroadcastDao_Impl implements BroadcastDao {
  // The database every statement in this class runs against. The write helpers take their
  // connections and transactions from it, and the Flow helpers register with it to learn when the
  // broadcasts table has been written, which is what makes the observe methods re-emit.
  private final RoomDatabase db;

  // Holds the INSERT text and the code that binds all 38 entity fields to it; insert hands it a
  // connection and gets the new row id back.
  private final EntityInsertAdapter<BroadcastEntity> insertAdapterOfBroadcastEntity;

  // Holds the DELETE-by-id text and its one-parameter binder; only the entity's id matters to it,
  // so the remaining fields of the passed entity are ignored.
  private final EntityDeleteOrUpdateAdapter<BroadcastEntity> deleteAdapterOfBroadcastEntity;

  // Holds the full-row UPDATE text and a binder that fills 39 parameters: the 38 column values
  // followed by the id again for the WHERE clause.
  private final EntityDeleteOrUpdateAdapter<BroadcastEntity> updateAdapterOfBroadcastEntity;

  // Builds the three adapters and keeps the database reference; no SQL is run here, so
  // constructing the DAO is cheap and does not touch the disk. The adapters are anonymous
  // subclasses that only supply query text and binding logic, and the library base classes prepare
  // and execute the statements when insert, delete or update call them with a live connection.
  public BroadcastDao_Impl(@NonNull final RoomDatabase db) {
    this.db = db;
    this.insertAdapterOfBroadcastEntity = new EntityInsertAdapter<BroadcastEntity>() {
      @Override
      protected
      @NonNull
      String createQuery() {
        // Column list and placeholder list run in the same order, and the bind method below fills
        // them by position, so adding or moving a column needs the SQL, every bindX index and the
        // reader constructor order changed together. nullif(?, 0) stores a bound id of 0 as NULL;
        // when id is an INTEGER PRIMARY KEY, SQLite then assigns the next rowid itself, so an
        // entity built with id 0 gets a fresh key. OR ABORT makes a constraint clash, such as an
        // existing id, throw and undo only this statement.
        return "INSERT OR ABORT INTO `broadcasts` (`id`,`title`,`destination`,`rtmpServer`,`rtmpKey`,`createdAt`,`teamOneName`,`teamTwoName`,`teamOneAbbreviation`,`teamTwoAbbreviation`,`teamOneColor`,`teamTwoColor`,`halfMinutes`,`commentatorName`,`bottomText`,`bottomTextIsMarquee`,`scoreboardBackgroundBlack`,`maxFoulCirclesShown`,`showLogo`,`teamOneScore`,`teamTwoScore`,`teamOneFouls`,`teamTwoFouls`,`period`,`clockSeconds`,`clockRunStartedAtMillis`,`clockRunning`,`clockCountdown`,`micEnabled`,`useFrontCamera`,`stabilizationEnabled`,`isLive`,`isPaused`,`liveStartedAtMillis`,`liveAccumulatedSeconds`,`isFinished`,`serverId`,`linkId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final BroadcastEntity entity) {
        // Parameter 1 feeds the nullif above: an entity with id 0 ends up with a database-chosen
        // id, while an entity with id 7 is inserted with id 7 and throws if row 7 already exists.
        statement.bindLong(1, entity.getId());
        // Nullable text columns are bound with an explicit bindNull when the getter returns null,
        // so the column holds SQL NULL rather than an empty string, and the readers below map that
        // NULL back to a null String. The same check-then-bind pattern repeats for every nullable
        // String field through linkId at index 38.
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        if (entity.getDestination() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDestination());
        }
        if (entity.getRtmpServer() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getRtmpServer());
        }
        if (entity.getRtmpKey() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getRtmpKey());
        }
        // createdAt is a non-null long and is the sort key of all three list Flows, which order by
        // it descending, so the value stored here decides where the broadcast shows in those
        // lists.
        statement.bindLong(6, entity.getCreatedAt());
        if (entity.getTeamOneName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getTeamOneName());
        }
        if (entity.getTeamTwoName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getTeamTwoName());
        }
        if (entity.getTeamOneAbbreviation() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getTeamOneAbbreviation());
        }
        if (entity.getTeamTwoAbbreviation() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getTeamTwoAbbreviation());
        }
        // Both team colors go in as longs, not ints, and are read back with getLong without
        // narrowing, so the full 64-bit value survives the round trip.
        statement.bindLong(11, entity.getTeamOneColor());
        statement.bindLong(12, entity.getTeamTwoColor());
        // halfMinutes, like the other count-style fields below, is bound with bindLong, which
        // widens it; the readers narrow it back to int with a cast.
        statement.bindLong(13, entity.getHalfMinutes());
        if (entity.getCommentatorName() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getCommentatorName());
        }
        if (entity.getBottomText() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getBottomText());
        }
        // Booleans are stored as integers 1 and 0, as SQLite has no boolean type. The readers
        // treat any nonzero value as true, and observeActive and observeFinished compare
        // isFinished with exactly 0 and 1, which matches what this binder writes.
        final int _tmp = entity.getBottomTextIsMarquee() ? 1 : 0;
        statement.bindLong(16, _tmp);
        final int _tmp_1 = entity.getScoreboardBackgroundBlack() ? 1 : 0;
        statement.bindLong(17, _tmp_1);
        // maxFoulCirclesShown is stored as a plain integer with no bounds check here, so whatever
        // limit the entity carries is written unchanged, including negative values.
        statement.bindLong(18, entity.getMaxFoulCirclesShown());
        final int _tmp_2 = entity.getShowLogo() ? 1 : 0;
        statement.bindLong(19, _tmp_2);
        // Scores, fouls, period and clockSeconds go in as integers in columns 20 to 25; the SQL
        // above lists them in exactly that order, so swapping two bind lines would silently store
        // one team's score in the other's column.
        statement.bindLong(20, entity.getTeamOneScore());
        statement.bindLong(21, entity.getTeamTwoScore());
        statement.bindLong(22, entity.getTeamOneFouls());
        statement.bindLong(23, entity.getTeamTwoFouls());
        statement.bindLong(24, entity.getPeriod());
        statement.bindLong(25, entity.getClockSeconds());
        // clockRunStartedAtMillis is a nullable Long; null is written as SQL NULL rather than 0,
        // so readers can tell "no start time" apart from a start time of 0 milliseconds.
        if (entity.getClockRunStartedAtMillis() == null) {
          statement.bindNull(26);
        } else {
          // The boxed Long is unboxed for bindLong only inside the else branch, after the null
          // check, so a null getter result cannot reach the unboxing.
          statement.bindLong(26, entity.getClockRunStartedAtMillis());
        }
        // Flags 27 to 33 (clockRunning, clockCountdown, micEnabled, useFrontCamera,
        // stabilizationEnabled, isLive, isPaused) use the same 1/0 encoding. isLive=1 is what
        // findOtherLive and observeAnyLive search for, so this bind decides whether a broadcast
        // counts as live for those queries.
        final int _tmp_3 = entity.getClockRunning() ? 1 : 0;
        statement.bindLong(27, _tmp_3);
        final int _tmp_4 = entity.getClockCountdown() ? 1 : 0;
        statement.bindLong(28, _tmp_4);
        final int _tmp_5 = entity.getMicEnabled() ? 1 : 0;
        statement.bindLong(29, _tmp_5);
        final int _tmp_6 = entity.getUseFrontCamera() ? 1 : 0;
        statement.bindLong(30, _tmp_6);
        final int _tmp_7 = entity.getStabilizationEnabled() ? 1 : 0;
        statement.bindLong(31, _tmp_7);
        final int _tmp_8 = entity.isLive() ? 1 : 0;
        statement.bindLong(32, _tmp_8);
        final int _tmp_9 = entity.isPaused() ? 1 : 0;
        statement.bindLong(33, _tmp_9);
        // liveStartedAtMillis follows the same nullable-Long rule as clockRunStartedAtMillis: null
        // becomes SQL NULL, and otherwise the millisecond value is stored as is.
        if (entity.getLiveStartedAtMillis() == null) {
          statement.bindNull(34);
        } else {
          statement.bindLong(34, entity.getLiveStartedAtMillis());
        }
        // liveAccumulatedSeconds is non-null and bound directly; readers narrow it to int, so the
        // stored value is expected to fit in an int.
        statement.bindLong(35, entity.getLiveAccumulatedSeconds());
        // isFinished written as 1 places the row in observeFinished, and 0 places it in
        // observeActive.
        final int _tmp_10 = entity.isFinished() ? 1 : 0;
        statement.bindLong(36, _tmp_10);
        // serverId is the column setLinkIdByServerId matches on; a null here stores SQL NULL, and
        // such a row cannot be reached by that method, because an equality test against NULL is
        // not true in SQL.
        if (entity.getServerId() == null) {
          statement.bindNull(37);
        } else {
          statement.bindText(37, entity.getServerId());
        }
        // linkId is parameter 38, the last value in the insert; the count of placeholders in the
        // SQL above must equal this highest index or the statement fails to bind.
        if (entity.getLinkId() == null) {
          statement.bindNull(38);
        } else {
          statement.bindText(38, entity.getLinkId());
        }
      }
    };
    // Deletes by primary key alone. The entity passed in only supplies its id, so a copy with
    // stale fields still deletes the right row.
    this.deleteAdapterOfBroadcastEntity = new EntityDeleteOrUpdateAdapter<BroadcastEntity>() {
      @Override
      protected
      @NonNull
      String createQuery() {
        // When no row has the given id, the DELETE affects zero rows and does not throw, so
        // deleting an already removed broadcast is a silent no-op.
        return "DELETE FROM `broadcasts` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final BroadcastEntity entity) {
        // An entity whose id is still 0, because it was never inserted or its returned id was not
        // copied back, deletes nothing, as a nullif-inserted row never keeps id 0 under an integer
        // primary key.
        statement.bindLong(1, entity.getId());
      }
    };
    // Rewrites every column of the row whose id matches the entity's id, so callers must pass a
    // complete, current entity: any field left at a default in the passed object replaces the
    // stored value.
    this.updateAdapterOfBroadcastEntity = new EntityDeleteOrUpdateAdapter<BroadcastEntity>() {
      @Override
      protected
      @NonNull
      String createQuery() {
        // SET lists all 38 columns in the same order as the insert, then WHERE id = ? adds a 39th
        // parameter. OR ABORT makes a constraint clash throw and undo only this statement; if no
        // row has the id, zero rows change and no error is raised. id is also set, to the same
        // value bound again at index 39, so the key stays unchanged.
        return "UPDATE OR ABORT `broadcasts` SET `id` = ?,`title` = ?,`destination` = ?,`rtmpServer` = ?,`rtmpKey` = ?,`createdAt` = ?,`teamOneName` = ?,`teamTwoName` = ?,`teamOneAbbreviation` = ?,`teamTwoAbbreviation` = ?,`teamOneColor` = ?,`teamTwoColor` = ?,`halfMinutes` = ?,`commentatorName` = ?,`bottomText` = ?,`bottomTextIsMarquee` = ?,`scoreboardBackgroundBlack` = ?,`maxFoulCirclesShown` = ?,`showLogo` = ?,`teamOneScore` = ?,`teamTwoScore` = ?,`teamOneFouls` = ?,`teamTwoFouls` = ?,`period` = ?,`clockSeconds` = ?,`clockRunStartedAtMillis` = ?,`clockRunning` = ?,`clockCountdown` = ?,`micEnabled` = ?,`useFrontCamera` = ?,`stabilizationEnabled` = ?,`isLive` = ?,`isPaused` = ?,`liveStartedAtMillis` = ?,`liveAccumulatedSeconds` = ?,`isFinished` = ?,`serverId` = ?,`linkId` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final BroadcastEntity entity) {
        // Indexes 1 to 38 here mirror the insert binder exactly; the two bind methods must be
        // edited together, or insert and update will write different columns.
        statement.bindLong(1, entity.getId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        if (entity.getDestination() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDestination());
        }
        if (entity.getRtmpServer() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getRtmpServer());
        }
        if (entity.getRtmpKey() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getRtmpKey());
        }
        // createdAt is overwritten on every update from the entity, so an entity whose createdAt
        // was changed moves position in the newest-first lists after this update.
        statement.bindLong(6, entity.getCreatedAt());
        if (entity.getTeamOneName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getTeamOneName());
        }
        if (entity.getTeamTwoName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getTeamTwoName());
        }
        if (entity.getTeamOneAbbreviation() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getTeamOneAbbreviation());
        }
        if (entity.getTeamTwoAbbreviation() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getTeamTwoAbbreviation());
        }
        statement.bindLong(11, entity.getTeamOneColor());
        statement.bindLong(12, entity.getTeamTwoColor());
        statement.bindLong(13, entity.getHalfMinutes());
        if (entity.getCommentatorName() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getCommentatorName());
        }
        if (entity.getBottomText() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getBottomText());
        }
        // Uses the same 1/0 boolean encoding as insert, so the isFinished and isLive filters in
        // the queries below see updated rows the same way as newly inserted ones.
        final int _tmp = entity.getBottomTextIsMarquee() ? 1 : 0;
        statement.bindLong(16, _tmp);
        final int _tmp_1 = entity.getScoreboardBackgroundBlack() ? 1 : 0;
        statement.bindLong(17, _tmp_1);
        statement.bindLong(18, entity.getMaxFoulCirclesShown());
        final int _tmp_2 = entity.getShowLogo() ? 1 : 0;
        statement.bindLong(19, _tmp_2);
        statement.bindLong(20, entity.getTeamOneScore());
        statement.bindLong(21, entity.getTeamTwoScore());
        statement.bindLong(22, entity.getTeamOneFouls());
        statement.bindLong(23, entity.getTeamTwoFouls());
        statement.bindLong(24, entity.getPeriod());
        statement.bindLong(25, entity.getClockSeconds());
        if (entity.getClockRunStartedAtMillis() == null) {
          statement.bindNull(26);
        } else {
          statement.bindLong(26, entity.getClockRunStartedAtMillis());
        }
        final int _tmp_3 = entity.getClockRunning() ? 1 : 0;
        statement.bindLong(27, _tmp_3);
        final int _tmp_4 = entity.getClockCountdown() ? 1 : 0;
        statement.bindLong(28, _tmp_4);
        final int _tmp_5 = entity.getMicEnabled() ? 1 : 0;
        statement.bindLong(29, _tmp_5);
        final int _tmp_6 = entity.getUseFrontCamera() ? 1 : 0;
        statement.bindLong(30, _tmp_6);
        final int _tmp_7 = entity.getStabilizationEnabled() ? 1 : 0;
        statement.bindLong(31, _tmp_7);
        final int _tmp_8 = entity.isLive() ? 1 : 0;
        statement.bindLong(32, _tmp_8);
        final int _tmp_9 = entity.isPaused() ? 1 : 0;
        statement.bindLong(33, _tmp_9);
        if (entity.getLiveStartedAtMillis() == null) {
          statement.bindNull(34);
        } else {
          statement.bindLong(34, entity.getLiveStartedAtMillis());
        }
        // liveAccumulatedSeconds and the other counters are replaced, not added to, so any
        // accumulation must be done on the entity before it is passed in.
        statement.bindLong(35, entity.getLiveAccumulatedSeconds());
        final int _tmp_10 = entity.isFinished() ? 1 : 0;
        statement.bindLong(36, _tmp_10);
        if (entity.getServerId() == null) {
          statement.bindNull(37);
        } else {
          statement.bindText(37, entity.getServerId());
        }
        if (entity.getLinkId() == null) {
          statement.bindNull(38);
        } else {
          statement.bindText(38, entity.getLinkId());
        }
        // Parameter 39 is the WHERE key. For an entity with id 12, both index 1 and index 39
        // receive 12, so row 12 is matched and its id is left at 12.
        statement.bindLong(39, entity.getId());
      }
    };
  }

  // Suspending insert: performSuspending with isReadOnly false and inTransaction true runs the
  // block in a write transaction, so an exception, such as an OR ABORT conflict, rolls it back and
  // reaches the caller. Seen from Java, the Object result is either the boxed row id or the
  // coroutine-suspended marker, with the real value delivered through the Continuation.
  @Override
  public Object insert(final BroadcastEntity broadcast,
      final Continuation<? super Long> $completion) {
    return DBUtil.performSuspending(db, false, true, (_connection) -> {
      // insertAndReturnId returns the rowid SQLite assigned. For an entity with id 0 this is the
      // newly chosen key, which the caller needs to copy onto its entity before update or delete
      // can target the row.
      return insertAdapterOfBroadcastEntity.insertAndReturnId(_connection, broadcast);
    }, $completion);
  }

  // Suspending delete in a write transaction; completes with Unit whether or not a row was
  // removed.
  @Override
  public Object delete(final BroadcastEntity broadcast,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(db, false, true, (_connection) -> {
      // handle returns the number of rows affected, but this method discards it and returns Unit,
      // so a caller cannot tell from the result whether the id existed.
      deleteAdapterOfBroadcastEntity.handle(_connection, broadcast);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Suspending full-row update in a write transaction. Writing the table here makes every Flow
  // below that watches broadcasts run its query again.
  @Override
  public Object update(final BroadcastEntity broadcast,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(db, false, true, (_connection) -> {
      // As with delete, the changed-row count from handle is dropped; an entity whose id has no
      // row completes normally with no effect.
      updateAdapterOfBroadcastEntity.handle(_connection, broadcast);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Emits every broadcast, newest createdAt first, and emits a fresh list each time the broadcasts
  // table is written through this database. createFlow's inTransaction argument is false, so the
  // SELECT is not wrapped in an explicit transaction.
  @Override
  public Flow<List<BroadcastEntity>> observeAll() {
    // With no filter the list includes live, active and finished rows alike. Rows with equal
    // createdAt have no defined order relative to each other, as ORDER BY has no tie-breaker.
    final String _sql = "SELECT * FROM broadcasts ORDER BY createdAt DESC";
    // The table-name array is the invalidation set: any insert, update or delete touching
    // broadcasts triggers a re-query, even when the changed row would not alter this result.
    return FlowUtil.createFlow(db, false, new String[] {"broadcasts"}, (_connection) -> {
      // A new statement is prepared on each run of the block, and the finally clause below closes
      // it, so no statement outlives one emission.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are located by name on the prepared statement, and getColumnIndexOrThrow throws
        // if a name is missing, so a table without one of these 38 columns fails here instead of
        // returning wrong data. Looking up indexes once, before the row loop, keeps the per-row
        // work to plain indexed reads.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDestination = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "destination");
        final int _columnIndexOfRtmpServer = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rtmpServer");
        final int _columnIndexOfRtmpKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rtmpKey");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfTeamOneName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneName");
        final int _columnIndexOfTeamTwoName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoName");
        final int _columnIndexOfTeamOneAbbreviation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneAbbreviation");
        final int _columnIndexOfTeamTwoAbbreviation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoAbbreviation");
        final int _columnIndexOfTeamOneColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneColor");
        final int _columnIndexOfTeamTwoColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoColor");
        final int _columnIndexOfHalfMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "halfMinutes");
        final int _columnIndexOfCommentatorName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "commentatorName");
        final int _columnIndexOfBottomText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bottomText");
        final int _columnIndexOfBottomTextIsMarquee = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bottomTextIsMarquee");
        final int _columnIndexOfScoreboardBackgroundBlack = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scoreboardBackgroundBlack");
        final int _columnIndexOfMaxFoulCirclesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "maxFoulCirclesShown");
        final int _columnIndexOfShowLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showLogo");
        final int _columnIndexOfTeamOneScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneScore");
        final int _columnIndexOfTeamTwoScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoScore");
        final int _columnIndexOfTeamOneFouls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneFouls");
        final int _columnIndexOfTeamTwoFouls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoFouls");
        final int _columnIndexOfPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "period");
        final int _columnIndexOfClockSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockSeconds");
        final int _columnIndexOfClockRunStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockRunStartedAtMillis");
        final int _columnIndexOfClockRunning = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockRunning");
        final int _columnIndexOfClockCountdown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockCountdown");
        final int _columnIndexOfMicEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "micEnabled");
        final int _columnIndexOfUseFrontCamera = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "useFrontCamera");
        final int _columnIndexOfStabilizationEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stabilizationEnabled");
        final int _columnIndexOfIsLive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isLive");
        final int _columnIndexOfIsPaused = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPaused");
        final int _columnIndexOfLiveStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "liveStartedAtMillis");
        final int _columnIndexOfLiveAccumulatedSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "liveAccumulatedSeconds");
        final int _columnIndexOfIsFinished = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFinished");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfLinkId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkId");
        // An empty table yields an empty list, not null, so collectors can iterate the result
        // without a null check.
        final List<BroadcastEntity> _result = new ArrayList<BroadcastEntity>();
        // step advances one row at a time and returns false after the last one; each pass builds
        // one entity and appends it, keeping the SELECT's createdAt-descending order.
        while (_stmt.step()) {
          final BroadcastEntity _item;
          final long _tmpId;
          // id and createdAt are read with getLong without an isNull check, because the entity
          // takes primitive longs for them; a NULL in either column would arrive as 0.
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpTitle;
          // Text columns are checked with isNull before getText, so SQL NULL becomes a Java null
          // and a stored empty string stays an empty string.
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDestination;
          if (_stmt.isNull(_columnIndexOfDestination)) {
            _tmpDestination = null;
          } else {
            _tmpDestination = _stmt.getText(_columnIndexOfDestination);
          }
          final String _tmpRtmpServer;
          if (_stmt.isNull(_columnIndexOfRtmpServer)) {
            _tmpRtmpServer = null;
          } else {
            _tmpRtmpServer = _stmt.getText(_columnIndexOfRtmpServer);
          }
          final String _tmpRtmpKey;
          if (_stmt.isNull(_columnIndexOfRtmpKey)) {
            _tmpRtmpKey = null;
          } else {
            _tmpRtmpKey = _stmt.getText(_columnIndexOfRtmpKey);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpTeamOneName;
          if (_stmt.isNull(_columnIndexOfTeamOneName)) {
            _tmpTeamOneName = null;
          } else {
            _tmpTeamOneName = _stmt.getText(_columnIndexOfTeamOneName);
          }
          final String _tmpTeamTwoName;
          if (_stmt.isNull(_columnIndexOfTeamTwoName)) {
            _tmpTeamTwoName = null;
          } else {
            _tmpTeamTwoName = _stmt.getText(_columnIndexOfTeamTwoName);
          }
          final String _tmpTeamOneAbbreviation;
          if (_stmt.isNull(_columnIndexOfTeamOneAbbreviation)) {
            _tmpTeamOneAbbreviation = null;
          } else {
            _tmpTeamOneAbbreviation = _stmt.getText(_columnIndexOfTeamOneAbbreviation);
          }
          final String _tmpTeamTwoAbbreviation;
          if (_stmt.isNull(_columnIndexOfTeamTwoAbbreviation)) {
            _tmpTeamTwoAbbreviation = null;
          } else {
            _tmpTeamTwoAbbreviation = _stmt.getText(_columnIndexOfTeamTwoAbbreviation);
          }
          final long _tmpTeamOneColor;
          // Colors are read back as full longs with no narrowing cast, matching how they were
          // bound.
          _tmpTeamOneColor = _stmt.getLong(_columnIndexOfTeamOneColor);
          final long _tmpTeamTwoColor;
          _tmpTeamTwoColor = _stmt.getLong(_columnIndexOfTeamTwoColor);
          final int _tmpHalfMinutes;
          // Integer columns come back from getLong and are cast to int for the entity constructor;
          // the cast keeps the low 32 bits, so, for example, a stored 4294967297 would come back
          // as 1.
          _tmpHalfMinutes = (int)(_stmt.getLong(_columnIndexOfHalfMinutes));
          final String _tmpCommentatorName;
          if (_stmt.isNull(_columnIndexOfCommentatorName)) {
            _tmpCommentatorName = null;
          } else {
            _tmpCommentatorName = _stmt.getText(_columnIndexOfCommentatorName);
          }
          final String _tmpBottomText;
          if (_stmt.isNull(_columnIndexOfBottomText)) {
            _tmpBottomText = null;
          } else {
            _tmpBottomText = _stmt.getText(_columnIndexOfBottomText);
          }
          final boolean _tmpBottomTextIsMarquee;
          final int _tmp;
          _tmp = (int)(_stmt.getLong(_columnIndexOfBottomTextIsMarquee));
          // Any nonzero stored value reads as true: a stored 1 gives true, a stored 0 gives false,
          // and a value such as 2 written by other SQL would also read as true.
          _tmpBottomTextIsMarquee = _tmp != 0;
          final boolean _tmpScoreboardBackgroundBlack;
          final int _tmp_1;
          _tmp_1 = (int)(_stmt.getLong(_columnIndexOfScoreboardBackgroundBlack));
          _tmpScoreboardBackgroundBlack = _tmp_1 != 0;
          final int _tmpMaxFoulCirclesShown;
          _tmpMaxFoulCirclesShown = (int)(_stmt.getLong(_columnIndexOfMaxFoulCirclesShown));
          final boolean _tmpShowLogo;
          final int _tmp_2;
          _tmp_2 = (int)(_stmt.getLong(_columnIndexOfShowLogo));
          _tmpShowLogo = _tmp_2 != 0;
          final int _tmpTeamOneScore;
          _tmpTeamOneScore = (int)(_stmt.getLong(_columnIndexOfTeamOneScore));
          final int _tmpTeamTwoScore;
          _tmpTeamTwoScore = (int)(_stmt.getLong(_columnIndexOfTeamTwoScore));
          final int _tmpTeamOneFouls;
          _tmpTeamOneFouls = (int)(_stmt.getLong(_columnIndexOfTeamOneFouls));
          final int _tmpTeamTwoFouls;
          _tmpTeamTwoFouls = (int)(_stmt.getLong(_columnIndexOfTeamTwoFouls));
          final int _tmpPeriod;
          _tmpPeriod = (int)(_stmt.getLong(_columnIndexOfPeriod));
          final int _tmpClockSeconds;
          _tmpClockSeconds = (int)(_stmt.getLong(_columnIndexOfClockSeconds));
          // The boxed Long keeps a NULL column as null, unlike id or createdAt, so the entity can
          // tell a missing start time apart from 0.
          final Long _tmpClockRunStartedAtMillis;
          if (_stmt.isNull(_columnIndexOfClockRunStartedAtMillis)) {
            _tmpClockRunStartedAtMillis = null;
          } else {
            _tmpClockRunStartedAtMillis = _stmt.getLong(_columnIndexOfClockRunStartedAtMillis);
          }
          final boolean _tmpClockRunning;
          final int _tmp_3;
          _tmp_3 = (int)(_stmt.getLong(_columnIndexOfClockRunning));
          _tmpClockRunning = _tmp_3 != 0;
          final boolean _tmpClockCountdown;
          final int _tmp_4;
          _tmp_4 = (int)(_stmt.getLong(_columnIndexOfClockCountdown));
          _tmpClockCountdown = _tmp_4 != 0;
          final boolean _tmpMicEnabled;
          final int _tmp_5;
          _tmp_5 = (int)(_stmt.getLong(_columnIndexOfMicEnabled));
          _tmpMicEnabled = _tmp_5 != 0;
          final boolean _tmpUseFrontCamera;
          final int _tmp_6;
          _tmp_6 = (int)(_stmt.getLong(_columnIndexOfUseFrontCamera));
          _tmpUseFrontCamera = _tmp_6 != 0;
          final boolean _tmpStabilizationEnabled;
          final int _tmp_7;
          _tmp_7 = (int)(_stmt.getLong(_columnIndexOfStabilizationEnabled));
          _tmpStabilizationEnabled = _tmp_7 != 0;
          final boolean _tmpIsLive;
          final int _tmp_8;
          _tmp_8 = (int)(_stmt.getLong(_columnIndexOfIsLive));
          _tmpIsLive = _tmp_8 != 0;
          final boolean _tmpIsPaused;
          final int _tmp_9;
          _tmp_9 = (int)(_stmt.getLong(_columnIndexOfIsPaused));
          _tmpIsPaused = _tmp_9 != 0;
          final Long _tmpLiveStartedAtMillis;
          if (_stmt.isNull(_columnIndexOfLiveStartedAtMillis)) {
            _tmpLiveStartedAtMillis = null;
          } else {
            _tmpLiveStartedAtMillis = _stmt.getLong(_columnIndexOfLiveStartedAtMillis);
          }
          final int _tmpLiveAccumulatedSeconds;
          _tmpLiveAccumulatedSeconds = (int)(_stmt.getLong(_columnIndexOfLiveAccumulatedSeconds));
          final boolean _tmpIsFinished;
          final int _tmp_10;
          _tmp_10 = (int)(_stmt.getLong(_columnIndexOfIsFinished));
          _tmpIsFinished = _tmp_10 != 0;
          final String _tmpServerId;
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null;
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId);
          }
          final String _tmpLinkId;
          if (_stmt.isNull(_columnIndexOfLinkId)) {
            _tmpLinkId = null;
          } else {
            _tmpLinkId = _stmt.getText(_columnIndexOfLinkId);
          }
          // Arguments are passed strictly by position in table column order; the constructor must
          // keep this order, or, for example, the two team names or the two scores would be
          // swapped without any error.
          _item = new BroadcastEntity(_tmpId,_tmpTitle,_tmpDestination,_tmpRtmpServer,_tmpRtmpKey,_tmpCreatedAt,_tmpTeamOneName,_tmpTeamTwoName,_tmpTeamOneAbbreviation,_tmpTeamTwoAbbreviation,_tmpTeamOneColor,_tmpTeamTwoColor,_tmpHalfMinutes,_tmpCommentatorName,_tmpBottomText,_tmpBottomTextIsMarquee,_tmpScoreboardBackgroundBlack,_tmpMaxFoulCirclesShown,_tmpShowLogo,_tmpTeamOneScore,_tmpTeamTwoScore,_tmpTeamOneFouls,_tmpTeamTwoFouls,_tmpPeriod,_tmpClockSeconds,_tmpClockRunStartedAtMillis,_tmpClockRunning,_tmpClockCountdown,_tmpMicEnabled,_tmpUseFrontCamera,_tmpStabilizationEnabled,_tmpIsLive,_tmpIsPaused,_tmpLiveStartedAtMillis,_tmpLiveAccumulatedSeconds,_tmpIsFinished,_tmpServerId,_tmpLinkId);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup throws or a
        // read fails partway through the rows.
        _stmt.close();
      }
    });
  }

  // Emits the broadcasts whose isFinished is 0, newest first, re-running on every write to
  // broadcasts. A row moves from this Flow to observeFinished once an update stores isFinished as
  // 1.
  @Override
  public Flow<List<BroadcastEntity>> observeActive() {
    // Filters on exactly 0; because the binders write booleans as 0 or 1 only, each row saved
    // through this DAO lands in exactly one of observeActive and observeFinished.
    final String _sql = "SELECT * FROM broadcasts WHERE isFinished = 0 ORDER BY createdAt DESC";
    // Registers the same broadcasts invalidation as observeAll, so a write to a finished row also
    // re-runs this query and emits an equal list again.
    return FlowUtil.createFlow(db, false, new String[] {"broadcasts"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDestination = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "destination");
        final int _columnIndexOfRtmpServer = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rtmpServer");
        final int _columnIndexOfRtmpKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rtmpKey");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfTeamOneName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneName");
        final int _columnIndexOfTeamTwoName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoName");
        final int _columnIndexOfTeamOneAbbreviation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneAbbreviation");
        final int _columnIndexOfTeamTwoAbbreviation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoAbbreviation");
        final int _columnIndexOfTeamOneColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneColor");
        final int _columnIndexOfTeamTwoColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoColor");
        final int _columnIndexOfHalfMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "halfMinutes");
        final int _columnIndexOfCommentatorName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "commentatorName");
        final int _columnIndexOfBottomText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bottomText");
        final int _columnIndexOfBottomTextIsMarquee = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bottomTextIsMarquee");
        final int _columnIndexOfScoreboardBackgroundBlack = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scoreboardBackgroundBlack");
        final int _columnIndexOfMaxFoulCirclesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "maxFoulCirclesShown");
        final int _columnIndexOfShowLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showLogo");
        final int _columnIndexOfTeamOneScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneScore");
        final int _columnIndexOfTeamTwoScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoScore");
        final int _columnIndexOfTeamOneFouls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneFouls");
        final int _columnIndexOfTeamTwoFouls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoFouls");
        final int _columnIndexOfPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "period");
        final int _columnIndexOfClockSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockSeconds");
        final int _columnIndexOfClockRunStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockRunStartedAtMillis");
        final int _columnIndexOfClockRunning = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockRunning");
        final int _columnIndexOfClockCountdown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockCountdown");
        final int _columnIndexOfMicEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "micEnabled");
        final int _columnIndexOfUseFrontCamera = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "useFrontCamera");
        final int _columnIndexOfStabilizationEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stabilizationEnabled");
        final int _columnIndexOfIsLive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isLive");
        final int _columnIndexOfIsPaused = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPaused");
        final int _columnIndexOfLiveStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "liveStartedAtMillis");
        final int _columnIndexOfLiveAccumulatedSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "liveAccumulatedSeconds");
        final int _columnIndexOfIsFinished = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFinished");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfLinkId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkId");
        // When no unfinished broadcast exists, the Flow emits an empty list rather than staying
        // silent.
        final List<BroadcastEntity> _result = new ArrayList<BroadcastEntity>();
        while (_stmt.step()) {
          final BroadcastEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDestination;
          if (_stmt.isNull(_columnIndexOfDestination)) {
            _tmpDestination = null;
          } else {
            _tmpDestination = _stmt.getText(_columnIndexOfDestination);
          }
          final String _tmpRtmpServer;
          if (_stmt.isNull(_columnIndexOfRtmpServer)) {
            _tmpRtmpServer = null;
          } else {
            _tmpRtmpServer = _stmt.getText(_columnIndexOfRtmpServer);
          }
          final String _tmpRtmpKey;
          if (_stmt.isNull(_columnIndexOfRtmpKey)) {
            _tmpRtmpKey = null;
          } else {
            _tmpRtmpKey = _stmt.getText(_columnIndexOfRtmpKey);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpTeamOneName;
          if (_stmt.isNull(_columnIndexOfTeamOneName)) {
            _tmpTeamOneName = null;
          } else {
            _tmpTeamOneName = _stmt.getText(_columnIndexOfTeamOneName);
          }
          final String _tmpTeamTwoName;
          if (_stmt.isNull(_columnIndexOfTeamTwoName)) {
            _tmpTeamTwoName = null;
          } else {
            _tmpTeamTwoName = _stmt.getText(_columnIndexOfTeamTwoName);
          }
          final String _tmpTeamOneAbbreviation;
          if (_stmt.isNull(_columnIndexOfTeamOneAbbreviation)) {
            _tmpTeamOneAbbreviation = null;
          } else {
            _tmpTeamOneAbbreviation = _stmt.getText(_columnIndexOfTeamOneAbbreviation);
          }
          final String _tmpTeamTwoAbbreviation;
          if (_stmt.isNull(_columnIndexOfTeamTwoAbbreviation)) {
            _tmpTeamTwoAbbreviation = null;
          } else {
            _tmpTeamTwoAbbreviation = _stmt.getText(_columnIndexOfTeamTwoAbbreviation);
          }
          final long _tmpTeamOneColor;
          _tmpTeamOneColor = _stmt.getLong(_columnIndexOfTeamOneColor);
          final long _tmpTeamTwoColor;
          _tmpTeamTwoColor = _stmt.getLong(_columnIndexOfTeamTwoColor);
          final int _tmpHalfMinutes;
          _tmpHalfMinutes = (int)(_stmt.getLong(_columnIndexOfHalfMinutes));
          final String _tmpCommentatorName;
          if (_stmt.isNull(_columnIndexOfCommentatorName)) {
            _tmpCommentatorName = null;
          } else {
            _tmpCommentatorName = _stmt.getText(_columnIndexOfCommentatorName);
          }
          final String _tmpBottomText;
          if (_stmt.isNull(_columnIndexOfBottomText)) {
            _tmpBottomText = null;
          } else {
            _tmpBottomText = _stmt.getText(_columnIndexOfBottomText);
          }
          final boolean _tmpBottomTextIsMarquee;
          final int _tmp;
          _tmp = (int)(_stmt.getLong(_columnIndexOfBottomTextIsMarquee));
          // The eleven flags are decoded here in the same 1/0 form the binders produce, in the
          // same order they appear in the table.
          _tmpBottomTextIsMarquee = _tmp != 0;
          final boolean _tmpScoreboardBackgroundBlack;
          final int _tmp_1;
          _tmp_1 = (int)(_stmt.getLong(_columnIndexOfScoreboardBackgroundBlack));
          _tmpScoreboardBackgroundBlack = _tmp_1 != 0;
          final int _tmpMaxFoulCirclesShown;
          _tmpMaxFoulCirclesShown = (int)(_stmt.getLong(_columnIndexOfMaxFoulCirclesShown));
          final boolean _tmpShowLogo;
          final int _tmp_2;
          _tmp_2 = (int)(_stmt.getLong(_columnIndexOfShowLogo));
          _tmpShowLogo = _tmp_2 != 0;
          final int _tmpTeamOneScore;
          _tmpTeamOneScore = (int)(_stmt.getLong(_columnIndexOfTeamOneScore));
          final int _tmpTeamTwoScore;
          _tmpTeamTwoScore = (int)(_stmt.getLong(_columnIndexOfTeamTwoScore));
          final int _tmpTeamOneFouls;
          _tmpTeamOneFouls = (int)(_stmt.getLong(_columnIndexOfTeamOneFouls));
          final int _tmpTeamTwoFouls;
          _tmpTeamTwoFouls = (int)(_stmt.getLong(_columnIndexOfTeamTwoFouls));
          final int _tmpPeriod;
          _tmpPeriod = (int)(_stmt.getLong(_columnIndexOfPeriod));
          final int _tmpClockSeconds;
          _tmpClockSeconds = (int)(_stmt.getLong(_columnIndexOfClockSeconds));
          final Long _tmpClockRunStartedAtMillis;
          if (_stmt.isNull(_columnIndexOfClockRunStartedAtMillis)) {
            _tmpClockRunStartedAtMillis = null;
          } else {
            _tmpClockRunStartedAtMillis = _stmt.getLong(_columnIndexOfClockRunStartedAtMillis);
          }
          final boolean _tmpClockRunning;
          final int _tmp_3;
          _tmp_3 = (int)(_stmt.getLong(_columnIndexOfClockRunning));
          _tmpClockRunning = _tmp_3 != 0;
          final boolean _tmpClockCountdown;
          final int _tmp_4;
          _tmp_4 = (int)(_stmt.getLong(_columnIndexOfClockCountdown));
          _tmpClockCountdown = _tmp_4 != 0;
          final boolean _tmpMicEnabled;
          final int _tmp_5;
          _tmp_5 = (int)(_stmt.getLong(_columnIndexOfMicEnabled));
          _tmpMicEnabled = _tmp_5 != 0;
          final boolean _tmpUseFrontCamera;
          final int _tmp_6;
          _tmp_6 = (int)(_stmt.getLong(_columnIndexOfUseFrontCamera));
          _tmpUseFrontCamera = _tmp_6 != 0;
          final boolean _tmpStabilizationEnabled;
          final int _tmp_7;
          _tmp_7 = (int)(_stmt.getLong(_columnIndexOfStabilizationEnabled));
          _tmpStabilizationEnabled = _tmp_7 != 0;
          final boolean _tmpIsLive;
          final int _tmp_8;
          _tmp_8 = (int)(_stmt.getLong(_columnIndexOfIsLive));
          _tmpIsLive = _tmp_8 != 0;
          final boolean _tmpIsPaused;
          final int _tmp_9;
          _tmp_9 = (int)(_stmt.getLong(_columnIndexOfIsPaused));
          _tmpIsPaused = _tmp_9 != 0;
          final Long _tmpLiveStartedAtMillis;
          if (_stmt.isNull(_columnIndexOfLiveStartedAtMillis)) {
            _tmpLiveStartedAtMillis = null;
          } else {
            _tmpLiveStartedAtMillis = _stmt.getLong(_columnIndexOfLiveStartedAtMillis);
          }
          final int _tmpLiveAccumulatedSeconds;
          _tmpLiveAccumulatedSeconds = (int)(_stmt.getLong(_columnIndexOfLiveAccumulatedSeconds));
          final boolean _tmpIsFinished;
          final int _tmp_10;
          _tmp_10 = (int)(_stmt.getLong(_columnIndexOfIsFinished));
          // Because of the WHERE clause, isFinished in every row here reads as false.
          _tmpIsFinished = _tmp_10 != 0;
          final String _tmpServerId;
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null;
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId);
          }
          final String _tmpLinkId;
          if (_stmt.isNull(_columnIndexOfLinkId)) {
            _tmpLinkId = null;
          } else {
            _tmpLinkId = _stmt.getText(_columnIndexOfLinkId);
          }
          // Entities here are built exactly as in observeAll; only the WHERE clause distinguishes
          // this method's output.
          _item = new BroadcastEntity(_tmpId,_tmpTitle,_tmpDestination,_tmpRtmpServer,_tmpRtmpKey,_tmpCreatedAt,_tmpTeamOneName,_tmpTeamTwoName,_tmpTeamOneAbbreviation,_tmpTeamTwoAbbreviation,_tmpTeamOneColor,_tmpTeamTwoColor,_tmpHalfMinutes,_tmpCommentatorName,_tmpBottomText,_tmpBottomTextIsMarquee,_tmpScoreboardBackgroundBlack,_tmpMaxFoulCirclesShown,_tmpShowLogo,_tmpTeamOneScore,_tmpTeamTwoScore,_tmpTeamOneFouls,_tmpTeamTwoFouls,_tmpPeriod,_tmpClockSeconds,_tmpClockRunStartedAtMillis,_tmpClockRunning,_tmpClockCountdown,_tmpMicEnabled,_tmpUseFrontCamera,_tmpStabilizationEnabled,_tmpIsLive,_tmpIsPaused,_tmpLiveStartedAtMillis,_tmpLiveAccumulatedSeconds,_tmpIsFinished,_tmpServerId,_tmpLinkId);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits finished broadcasts, newest createdAt first; like the other list Flows it emits an empty
  // list when none exist and re-queries after any write to broadcasts.
  @Override
  public Flow<List<BroadcastEntity>> observeFinished() {
    // isFinished = 1 matches rows whose flag was written as true by the binders above; ordering by
    // createdAt DESC puts the most recently created finished broadcast first.
    final String _sql = "SELECT * FROM broadcasts WHERE isFinished = 1 ORDER BY createdAt DESC";
    return FlowUtil.createFlow(db, false, new String[] {"broadcasts"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDestination = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "destination");
        final int _columnIndexOfRtmpServer = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rtmpServer");
        final int _columnIndexOfRtmpKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rtmpKey");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfTeamOneName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneName");
        final int _columnIndexOfTeamTwoName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoName");
        final int _columnIndexOfTeamOneAbbreviation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneAbbreviation");
        final int _columnIndexOfTeamTwoAbbreviation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoAbbreviation");
        final int _columnIndexOfTeamOneColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneColor");
        final int _columnIndexOfTeamTwoColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoColor");
        final int _columnIndexOfHalfMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "halfMinutes");
        final int _columnIndexOfCommentatorName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "commentatorName");
        final int _columnIndexOfBottomText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bottomText");
        final int _columnIndexOfBottomTextIsMarquee = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bottomTextIsMarquee");
        final int _columnIndexOfScoreboardBackgroundBlack = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scoreboardBackgroundBlack");
        final int _columnIndexOfMaxFoulCirclesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "maxFoulCirclesShown");
        final int _columnIndexOfShowLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showLogo");
        final int _columnIndexOfTeamOneScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneScore");
        final int _columnIndexOfTeamTwoScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoScore");
        final int _columnIndexOfTeamOneFouls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneFouls");
        final int _columnIndexOfTeamTwoFouls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoFouls");
        final int _columnIndexOfPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "period");
        final int _columnIndexOfClockSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockSeconds");
        final int _columnIndexOfClockRunStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockRunStartedAtMillis");
        final int _columnIndexOfClockRunning = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockRunning");
        final int _columnIndexOfClockCountdown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockCountdown");
        final int _columnIndexOfMicEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "micEnabled");
        final int _columnIndexOfUseFrontCamera = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "useFrontCamera");
        final int _columnIndexOfStabilizationEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stabilizationEnabled");
        final int _columnIndexOfIsLive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isLive");
        final int _columnIndexOfIsPaused = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPaused");
        final int _columnIndexOfLiveStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "liveStartedAtMillis");
        final int _columnIndexOfLiveAccumulatedSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "liveAccumulatedSeconds");
        final int _columnIndexOfIsFinished = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFinished");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfLinkId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkId");
        final List<BroadcastEntity> _result = new ArrayList<BroadcastEntity>();
        while (_stmt.step()) {
          final BroadcastEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDestination;
          if (_stmt.isNull(_columnIndexOfDestination)) {
            _tmpDestination = null;
          } else {
            _tmpDestination = _stmt.getText(_columnIndexOfDestination);
          }
          final String _tmpRtmpServer;
          if (_stmt.isNull(_columnIndexOfRtmpServer)) {
            _tmpRtmpServer = null;
          } else {
            _tmpRtmpServer = _stmt.getText(_columnIndexOfRtmpServer);
          }
          final String _tmpRtmpKey;
          if (_stmt.isNull(_columnIndexOfRtmpKey)) {
            _tmpRtmpKey = null;
          } else {
            _tmpRtmpKey = _stmt.getText(_columnIndexOfRtmpKey);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpTeamOneName;
          if (_stmt.isNull(_columnIndexOfTeamOneName)) {
            _tmpTeamOneName = null;
          } else {
            _tmpTeamOneName = _stmt.getText(_columnIndexOfTeamOneName);
          }
          final String _tmpTeamTwoName;
          if (_stmt.isNull(_columnIndexOfTeamTwoName)) {
            _tmpTeamTwoName = null;
          } else {
            _tmpTeamTwoName = _stmt.getText(_columnIndexOfTeamTwoName);
          }
          final String _tmpTeamOneAbbreviation;
          if (_stmt.isNull(_columnIndexOfTeamOneAbbreviation)) {
            _tmpTeamOneAbbreviation = null;
          } else {
            _tmpTeamOneAbbreviation = _stmt.getText(_columnIndexOfTeamOneAbbreviation);
          }
          final String _tmpTeamTwoAbbreviation;
          if (_stmt.isNull(_columnIndexOfTeamTwoAbbreviation)) {
            _tmpTeamTwoAbbreviation = null;
          } else {
            _tmpTeamTwoAbbreviation = _stmt.getText(_columnIndexOfTeamTwoAbbreviation);
          }
          final long _tmpTeamOneColor;
          _tmpTeamOneColor = _stmt.getLong(_columnIndexOfTeamOneColor);
          final long _tmpTeamTwoColor;
          _tmpTeamTwoColor = _stmt.getLong(_columnIndexOfTeamTwoColor);
          final int _tmpHalfMinutes;
          _tmpHalfMinutes = (int)(_stmt.getLong(_columnIndexOfHalfMinutes));
          final String _tmpCommentatorName;
          if (_stmt.isNull(_columnIndexOfCommentatorName)) {
            _tmpCommentatorName = null;
          } else {
            _tmpCommentatorName = _stmt.getText(_columnIndexOfCommentatorName);
          }
          final String _tmpBottomText;
          if (_stmt.isNull(_columnIndexOfBottomText)) {
            _tmpBottomText = null;
          } else {
            _tmpBottomText = _stmt.getText(_columnIndexOfBottomText);
          }
          final boolean _tmpBottomTextIsMarquee;
          final int _tmp;
          _tmp = (int)(_stmt.getLong(_columnIndexOfBottomTextIsMarquee));
          _tmpBottomTextIsMarquee = _tmp != 0;
          final boolean _tmpScoreboardBackgroundBlack;
          final int _tmp_1;
          _tmp_1 = (int)(_stmt.getLong(_columnIndexOfScoreboardBackgroundBlack));
          _tmpScoreboardBackgroundBlack = _tmp_1 != 0;
          final int _tmpMaxFoulCirclesShown;
          _tmpMaxFoulCirclesShown = (int)(_stmt.getLong(_columnIndexOfMaxFoulCirclesShown));
          final boolean _tmpShowLogo;
          final int _tmp_2;
          _tmp_2 = (int)(_stmt.getLong(_columnIndexOfShowLogo));
          _tmpShowLogo = _tmp_2 != 0;
          final int _tmpTeamOneScore;
          _tmpTeamOneScore = (int)(_stmt.getLong(_columnIndexOfTeamOneScore));
          final int _tmpTeamTwoScore;
          _tmpTeamTwoScore = (int)(_stmt.getLong(_columnIndexOfTeamTwoScore));
          final int _tmpTeamOneFouls;
          _tmpTeamOneFouls = (int)(_stmt.getLong(_columnIndexOfTeamOneFouls));
          final int _tmpTeamTwoFouls;
          _tmpTeamTwoFouls = (int)(_stmt.getLong(_columnIndexOfTeamTwoFouls));
          final int _tmpPeriod;
          _tmpPeriod = (int)(_stmt.getLong(_columnIndexOfPeriod));
          final int _tmpClockSeconds;
          _tmpClockSeconds = (int)(_stmt.getLong(_columnIndexOfClockSeconds));
          final Long _tmpClockRunStartedAtMillis;
          if (_stmt.isNull(_columnIndexOfClockRunStartedAtMillis)) {
            _tmpClockRunStartedAtMillis = null;
          } else {
            _tmpClockRunStartedAtMillis = _stmt.getLong(_columnIndexOfClockRunStartedAtMillis);
          }
          final boolean _tmpClockRunning;
          final int _tmp_3;
          _tmp_3 = (int)(_stmt.getLong(_columnIndexOfClockRunning));
          _tmpClockRunning = _tmp_3 != 0;
          final boolean _tmpClockCountdown;
          final int _tmp_4;
          _tmp_4 = (int)(_stmt.getLong(_columnIndexOfClockCountdown));
          _tmpClockCountdown = _tmp_4 != 0;
          final boolean _tmpMicEnabled;
          final int _tmp_5;
          _tmp_5 = (int)(_stmt.getLong(_columnIndexOfMicEnabled));
          _tmpMicEnabled = _tmp_5 != 0;
          final boolean _tmpUseFrontCamera;
          final int _tmp_6;
          _tmp_6 = (int)(_stmt.getLong(_columnIndexOfUseFrontCamera));
          _tmpUseFrontCamera = _tmp_6 != 0;
          final boolean _tmpStabilizationEnabled;
          final int _tmp_7;
          _tmp_7 = (int)(_stmt.getLong(_columnIndexOfStabilizationEnabled));
          _tmpStabilizationEnabled = _tmp_7 != 0;
          final boolean _tmpIsLive;
          final int _tmp_8;
          _tmp_8 = (int)(_stmt.getLong(_columnIndexOfIsLive));
          _tmpIsLive = _tmp_8 != 0;
          final boolean _tmpIsPaused;
          final int _tmp_9;
          _tmp_9 = (int)(_stmt.getLong(_columnIndexOfIsPaused));
          _tmpIsPaused = _tmp_9 != 0;
          final Long _tmpLiveStartedAtMillis;
          if (_stmt.isNull(_columnIndexOfLiveStartedAtMillis)) {
            _tmpLiveStartedAtMillis = null;
          } else {
            _tmpLiveStartedAtMillis = _stmt.getLong(_columnIndexOfLiveStartedAtMillis);
          }
          final int _tmpLiveAccumulatedSeconds;
          _tmpLiveAccumulatedSeconds = (int)(_stmt.getLong(_columnIndexOfLiveAccumulatedSeconds));
          final boolean _tmpIsFinished;
          final int _tmp_10;
          _tmp_10 = (int)(_stmt.getLong(_columnIndexOfIsFinished));
          // Every row returned here has isFinished stored as 1, so this decode yields true for
          // each entity in the list.
          _tmpIsFinished = _tmp_10 != 0;
          final String _tmpServerId;
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null;
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId);
          }
          final String _tmpLinkId;
          if (_stmt.isNull(_columnIndexOfLinkId)) {
            _tmpLinkId = null;
          } else {
            _tmpLinkId = _stmt.getText(_columnIndexOfLinkId);
          }
          _item = new BroadcastEntity(_tmpId,_tmpTitle,_tmpDestination,_tmpRtmpServer,_tmpRtmpKey,_tmpCreatedAt,_tmpTeamOneName,_tmpTeamTwoName,_tmpTeamOneAbbreviation,_tmpTeamTwoAbbreviation,_tmpTeamOneColor,_tmpTeamTwoColor,_tmpHalfMinutes,_tmpCommentatorName,_tmpBottomText,_tmpBottomTextIsMarquee,_tmpScoreboardBackgroundBlack,_tmpMaxFoulCirclesShown,_tmpShowLogo,_tmpTeamOneScore,_tmpTeamTwoScore,_tmpTeamOneFouls,_tmpTeamTwoFouls,_tmpPeriod,_tmpClockSeconds,_tmpClockRunStartedAtMillis,_tmpClockRunning,_tmpClockCountdown,_tmpMicEnabled,_tmpUseFrontCamera,_tmpStabilizationEnabled,_tmpIsLive,_tmpIsPaused,_tmpLiveStartedAtMillis,_tmpLiveAccumulatedSeconds,_tmpIsFinished,_tmpServerId,_tmpLinkId);
          _result.add(_item);
        }
        // The list handed to the Flow is built fresh on each emission, so a collector holding an
        // earlier list does not see it change.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Watches a single broadcast by id. The Flow emits the current row, then a new value after any
  // write to broadcasts, and emits null when no row has that id, for example after it was deleted.
  @Override
  public Flow<BroadcastEntity> observeById(final long id) {
    // id is the primary key column, so at most one row can match and the single step below reads
    // all of the result.
    final String _sql = "SELECT * FROM broadcasts WHERE id = ?";
    // The whole broadcasts table is the invalidation set, so writes to other rows also cause a
    // re-query and possibly an unchanged entity to be emitted again.
    return FlowUtil.createFlow(db, false, new String[] {"broadcasts"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The id parameter is bound before stepping; SQL placeholders are 1-based, hence _argIndex
        // starting at 1.
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDestination = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "destination");
        final int _columnIndexOfRtmpServer = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rtmpServer");
        final int _columnIndexOfRtmpKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rtmpKey");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfTeamOneName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneName");
        final int _columnIndexOfTeamTwoName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoName");
        final int _columnIndexOfTeamOneAbbreviation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneAbbreviation");
        final int _columnIndexOfTeamTwoAbbreviation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoAbbreviation");
        final int _columnIndexOfTeamOneColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneColor");
        final int _columnIndexOfTeamTwoColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoColor");
        final int _columnIndexOfHalfMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "halfMinutes");
        final int _columnIndexOfCommentatorName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "commentatorName");
        final int _columnIndexOfBottomText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bottomText");
        final int _columnIndexOfBottomTextIsMarquee = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bottomTextIsMarquee");
        final int _columnIndexOfScoreboardBackgroundBlack = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scoreboardBackgroundBlack");
        final int _columnIndexOfMaxFoulCirclesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "maxFoulCirclesShown");
        final int _columnIndexOfShowLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showLogo");
        final int _columnIndexOfTeamOneScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneScore");
        final int _columnIndexOfTeamTwoScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoScore");
        final int _columnIndexOfTeamOneFouls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneFouls");
        final int _columnIndexOfTeamTwoFouls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoFouls");
        final int _columnIndexOfPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "period");
        final int _columnIndexOfClockSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockSeconds");
        final int _columnIndexOfClockRunStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockRunStartedAtMillis");
        final int _columnIndexOfClockRunning = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockRunning");
        final int _columnIndexOfClockCountdown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockCountdown");
        final int _columnIndexOfMicEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "micEnabled");
        final int _columnIndexOfUseFrontCamera = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "useFrontCamera");
        final int _columnIndexOfStabilizationEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stabilizationEnabled");
        final int _columnIndexOfIsLive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isLive");
        final int _columnIndexOfIsPaused = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPaused");
        final int _columnIndexOfLiveStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "liveStartedAtMillis");
        final int _columnIndexOfLiveAccumulatedSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "liveAccumulatedSeconds");
        final int _columnIndexOfIsFinished = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFinished");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfLinkId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkId");
        // Holds either the one matching entity or null; it is assigned on both branches below, so
        // it is definitely set before the return.
        final BroadcastEntity _result;
        // A single step is enough because the WHERE on id yields at most one row; true means the
        // row exists.
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDestination;
          if (_stmt.isNull(_columnIndexOfDestination)) {
            _tmpDestination = null;
          } else {
            _tmpDestination = _stmt.getText(_columnIndexOfDestination);
          }
          final String _tmpRtmpServer;
          if (_stmt.isNull(_columnIndexOfRtmpServer)) {
            _tmpRtmpServer = null;
          } else {
            _tmpRtmpServer = _stmt.getText(_columnIndexOfRtmpServer);
          }
          final String _tmpRtmpKey;
          if (_stmt.isNull(_columnIndexOfRtmpKey)) {
            _tmpRtmpKey = null;
          } else {
            _tmpRtmpKey = _stmt.getText(_columnIndexOfRtmpKey);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpTeamOneName;
          if (_stmt.isNull(_columnIndexOfTeamOneName)) {
            _tmpTeamOneName = null;
          } else {
            _tmpTeamOneName = _stmt.getText(_columnIndexOfTeamOneName);
          }
          final String _tmpTeamTwoName;
          if (_stmt.isNull(_columnIndexOfTeamTwoName)) {
            _tmpTeamTwoName = null;
          } else {
            _tmpTeamTwoName = _stmt.getText(_columnIndexOfTeamTwoName);
          }
          final String _tmpTeamOneAbbreviation;
          if (_stmt.isNull(_columnIndexOfTeamOneAbbreviation)) {
            _tmpTeamOneAbbreviation = null;
          } else {
            _tmpTeamOneAbbreviation = _stmt.getText(_columnIndexOfTeamOneAbbreviation);
          }
          final String _tmpTeamTwoAbbreviation;
          if (_stmt.isNull(_columnIndexOfTeamTwoAbbreviation)) {
            _tmpTeamTwoAbbreviation = null;
          } else {
            _tmpTeamTwoAbbreviation = _stmt.getText(_columnIndexOfTeamTwoAbbreviation);
          }
          final long _tmpTeamOneColor;
          _tmpTeamOneColor = _stmt.getLong(_columnIndexOfTeamOneColor);
          final long _tmpTeamTwoColor;
          _tmpTeamTwoColor = _stmt.getLong(_columnIndexOfTeamTwoColor);
          final int _tmpHalfMinutes;
          _tmpHalfMinutes = (int)(_stmt.getLong(_columnIndexOfHalfMinutes));
          final String _tmpCommentatorName;
          if (_stmt.isNull(_columnIndexOfCommentatorName)) {
            _tmpCommentatorName = null;
          } else {
            _tmpCommentatorName = _stmt.getText(_columnIndexOfCommentatorName);
          }
          final String _tmpBottomText;
          if (_stmt.isNull(_columnIndexOfBottomText)) {
            _tmpBottomText = null;
          } else {
            _tmpBottomText = _stmt.getText(_columnIndexOfBottomText);
          }
          final boolean _tmpBottomTextIsMarquee;
          final int _tmp;
          _tmp = (int)(_stmt.getLong(_columnIndexOfBottomTextIsMarquee));
          _tmpBottomTextIsMarquee = _tmp != 0;
          final boolean _tmpScoreboardBackgroundBlack;
          final int _tmp_1;
          _tmp_1 = (int)(_stmt.getLong(_columnIndexOfScoreboardBackgroundBlack));
          _tmpScoreboardBackgroundBlack = _tmp_1 != 0;
          final int _tmpMaxFoulCirclesShown;
          _tmpMaxFoulCirclesShown = (int)(_stmt.getLong(_columnIndexOfMaxFoulCirclesShown));
          final boolean _tmpShowLogo;
          final int _tmp_2;
          _tmp_2 = (int)(_stmt.getLong(_columnIndexOfShowLogo));
          _tmpShowLogo = _tmp_2 != 0;
          final int _tmpTeamOneScore;
          _tmpTeamOneScore = (int)(_stmt.getLong(_columnIndexOfTeamOneScore));
          final int _tmpTeamTwoScore;
          _tmpTeamTwoScore = (int)(_stmt.getLong(_columnIndexOfTeamTwoScore));
          final int _tmpTeamOneFouls;
          _tmpTeamOneFouls = (int)(_stmt.getLong(_columnIndexOfTeamOneFouls));
          final int _tmpTeamTwoFouls;
          _tmpTeamTwoFouls = (int)(_stmt.getLong(_columnIndexOfTeamTwoFouls));
          final int _tmpPeriod;
          _tmpPeriod = (int)(_stmt.getLong(_columnIndexOfPeriod));
          final int _tmpClockSeconds;
          _tmpClockSeconds = (int)(_stmt.getLong(_columnIndexOfClockSeconds));
          final Long _tmpClockRunStartedAtMillis;
          if (_stmt.isNull(_columnIndexOfClockRunStartedAtMillis)) {
            _tmpClockRunStartedAtMillis = null;
          } else {
            _tmpClockRunStartedAtMillis = _stmt.getLong(_columnIndexOfClockRunStartedAtMillis);
          }
          final boolean _tmpClockRunning;
          final int _tmp_3;
          _tmp_3 = (int)(_stmt.getLong(_columnIndexOfClockRunning));
          _tmpClockRunning = _tmp_3 != 0;
          final boolean _tmpClockCountdown;
          final int _tmp_4;
          _tmp_4 = (int)(_stmt.getLong(_columnIndexOfClockCountdown));
          _tmpClockCountdown = _tmp_4 != 0;
          final boolean _tmpMicEnabled;
          final int _tmp_5;
          _tmp_5 = (int)(_stmt.getLong(_columnIndexOfMicEnabled));
          _tmpMicEnabled = _tmp_5 != 0;
          final boolean _tmpUseFrontCamera;
          final int _tmp_6;
          _tmp_6 = (int)(_stmt.getLong(_columnIndexOfUseFrontCamera));
          _tmpUseFrontCamera = _tmp_6 != 0;
          final boolean _tmpStabilizationEnabled;
          final int _tmp_7;
          _tmp_7 = (int)(_stmt.getLong(_columnIndexOfStabilizationEnabled));
          _tmpStabilizationEnabled = _tmp_7 != 0;
          final boolean _tmpIsLive;
          final int _tmp_8;
          _tmp_8 = (int)(_stmt.getLong(_columnIndexOfIsLive));
          _tmpIsLive = _tmp_8 != 0;
          final boolean _tmpIsPaused;
          final int _tmp_9;
          _tmp_9 = (int)(_stmt.getLong(_columnIndexOfIsPaused));
          _tmpIsPaused = _tmp_9 != 0;
          final Long _tmpLiveStartedAtMillis;
          if (_stmt.isNull(_columnIndexOfLiveStartedAtMillis)) {
            _tmpLiveStartedAtMillis = null;
          } else {
            _tmpLiveStartedAtMillis = _stmt.getLong(_columnIndexOfLiveStartedAtMillis);
          }
          final int _tmpLiveAccumulatedSeconds;
          _tmpLiveAccumulatedSeconds = (int)(_stmt.getLong(_columnIndexOfLiveAccumulatedSeconds));
          final boolean _tmpIsFinished;
          final int _tmp_10;
          _tmp_10 = (int)(_stmt.getLong(_columnIndexOfIsFinished));
          _tmpIsFinished = _tmp_10 != 0;
          final String _tmpServerId;
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null;
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId);
          }
          final String _tmpLinkId;
          if (_stmt.isNull(_columnIndexOfLinkId)) {
            _tmpLinkId = null;
          } else {
            _tmpLinkId = _stmt.getText(_columnIndexOfLinkId);
          }
          // The mapping matches the list readers above, so an entity from this Flow equals the
          // same row taken from observeAll.
          _result = new BroadcastEntity(_tmpId,_tmpTitle,_tmpDestination,_tmpRtmpServer,_tmpRtmpKey,_tmpCreatedAt,_tmpTeamOneName,_tmpTeamTwoName,_tmpTeamOneAbbreviation,_tmpTeamTwoAbbreviation,_tmpTeamOneColor,_tmpTeamTwoColor,_tmpHalfMinutes,_tmpCommentatorName,_tmpBottomText,_tmpBottomTextIsMarquee,_tmpScoreboardBackgroundBlack,_tmpMaxFoulCirclesShown,_tmpShowLogo,_tmpTeamOneScore,_tmpTeamTwoScore,_tmpTeamOneFouls,_tmpTeamTwoFouls,_tmpPeriod,_tmpClockSeconds,_tmpClockRunStartedAtMillis,_tmpClockRunning,_tmpClockCountdown,_tmpMicEnabled,_tmpUseFrontCamera,_tmpStabilizationEnabled,_tmpIsLive,_tmpIsPaused,_tmpLiveStartedAtMillis,_tmpLiveAccumulatedSeconds,_tmpIsFinished,_tmpServerId,_tmpLinkId);
        } else {
          // No matching row gives null, so collectors of this Flow must handle null even though
          // the Java signature does not say so.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // One-shot suspending lookup for any broadcast other than excludeId that has isLive stored as 1;
  // completes with the entity, or with null when there is none.
  @Override
  public Object findOtherLive(final long excludeId,
      final Continuation<? super BroadcastEntity> $completion) {
    // LIMIT 1 with no ORDER BY: if several other rows are live, which one comes back is up to
    // SQLite and is not guaranteed to be the newest or the same on each call.
    final String _sql = "SELECT * FROM broadcasts WHERE isLive = 1 AND id != ? LIMIT 1";
    // Here performSuspending gets isReadOnly true and inTransaction false: the query runs on a
    // read connection without opening a transaction, unlike the write methods above.
    return DBUtil.performSuspending(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // excludeId fills the id != ? test. With rows 3 and 5 both live, passing 3 returns row 5;
        // passing 5 returns row 3; passing an id that is not live returns one of them.
        _stmt.bindLong(_argIndex, excludeId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDestination = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "destination");
        final int _columnIndexOfRtmpServer = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rtmpServer");
        final int _columnIndexOfRtmpKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rtmpKey");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfTeamOneName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneName");
        final int _columnIndexOfTeamTwoName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoName");
        final int _columnIndexOfTeamOneAbbreviation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneAbbreviation");
        final int _columnIndexOfTeamTwoAbbreviation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoAbbreviation");
        final int _columnIndexOfTeamOneColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneColor");
        final int _columnIndexOfTeamTwoColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoColor");
        final int _columnIndexOfHalfMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "halfMinutes");
        final int _columnIndexOfCommentatorName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "commentatorName");
        final int _columnIndexOfBottomText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bottomText");
        final int _columnIndexOfBottomTextIsMarquee = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bottomTextIsMarquee");
        final int _columnIndexOfScoreboardBackgroundBlack = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scoreboardBackgroundBlack");
        final int _columnIndexOfMaxFoulCirclesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "maxFoulCirclesShown");
        final int _columnIndexOfShowLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showLogo");
        final int _columnIndexOfTeamOneScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneScore");
        final int _columnIndexOfTeamTwoScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoScore");
        final int _columnIndexOfTeamOneFouls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneFouls");
        final int _columnIndexOfTeamTwoFouls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoFouls");
        final int _columnIndexOfPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "period");
        final int _columnIndexOfClockSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockSeconds");
        final int _columnIndexOfClockRunStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockRunStartedAtMillis");
        final int _columnIndexOfClockRunning = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockRunning");
        final int _columnIndexOfClockCountdown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clockCountdown");
        final int _columnIndexOfMicEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "micEnabled");
        final int _columnIndexOfUseFrontCamera = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "useFrontCamera");
        final int _columnIndexOfStabilizationEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stabilizationEnabled");
        final int _columnIndexOfIsLive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isLive");
        final int _columnIndexOfIsPaused = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPaused");
        final int _columnIndexOfLiveStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "liveStartedAtMillis");
        final int _columnIndexOfLiveAccumulatedSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "liveAccumulatedSeconds");
        final int _columnIndexOfIsFinished = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFinished");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfLinkId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkId");
        final BroadcastEntity _result;
        // At most one row can come back because of LIMIT 1, so one step either produces the entity
        // or shows that no other live broadcast exists.
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDestination;
          if (_stmt.isNull(_columnIndexOfDestination)) {
            _tmpDestination = null;
          } else {
            _tmpDestination = _stmt.getText(_columnIndexOfDestination);
          }
          final String _tmpRtmpServer;
          if (_stmt.isNull(_columnIndexOfRtmpServer)) {
            _tmpRtmpServer = null;
          } else {
            _tmpRtmpServer = _stmt.getText(_columnIndexOfRtmpServer);
          }
          final String _tmpRtmpKey;
          if (_stmt.isNull(_columnIndexOfRtmpKey)) {
            _tmpRtmpKey = null;
          } else {
            _tmpRtmpKey = _stmt.getText(_columnIndexOfRtmpKey);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpTeamOneName;
          if (_stmt.isNull(_columnIndexOfTeamOneName)) {
            _tmpTeamOneName = null;
          } else {
            _tmpTeamOneName = _stmt.getText(_columnIndexOfTeamOneName);
          }
          final String _tmpTeamTwoName;
          if (_stmt.isNull(_columnIndexOfTeamTwoName)) {
            _tmpTeamTwoName = null;
          } else {
            _tmpTeamTwoName = _stmt.getText(_columnIndexOfTeamTwoName);
          }
          final String _tmpTeamOneAbbreviation;
          if (_stmt.isNull(_columnIndexOfTeamOneAbbreviation)) {
            _tmpTeamOneAbbreviation = null;
          } else {
            _tmpTeamOneAbbreviation = _stmt.getText(_columnIndexOfTeamOneAbbreviation);
          }
          final String _tmpTeamTwoAbbreviation;
          if (_stmt.isNull(_columnIndexOfTeamTwoAbbreviation)) {
            _tmpTeamTwoAbbreviation = null;
          } else {
            _tmpTeamTwoAbbreviation = _stmt.getText(_columnIndexOfTeamTwoAbbreviation);
          }
          final long _tmpTeamOneColor;
          _tmpTeamOneColor = _stmt.getLong(_columnIndexOfTeamOneColor);
          final long _tmpTeamTwoColor;
          _tmpTeamTwoColor = _stmt.getLong(_columnIndexOfTeamTwoColor);
          final int _tmpHalfMinutes;
          _tmpHalfMinutes = (int)(_stmt.getLong(_columnIndexOfHalfMinutes));
          final String _tmpCommentatorName;
          if (_stmt.isNull(_columnIndexOfCommentatorName)) {
            _tmpCommentatorName = null;
          } else {
            _tmpCommentatorName = _stmt.getText(_columnIndexOfCommentatorName);
          }
          final String _tmpBottomText;
          if (_stmt.isNull(_columnIndexOfBottomText)) {
            _tmpBottomText = null;
          } else {
            _tmpBottomText = _stmt.getText(_columnIndexOfBottomText);
          }
          final boolean _tmpBottomTextIsMarquee;
          final int _tmp;
          _tmp = (int)(_stmt.getLong(_columnIndexOfBottomTextIsMarquee));
          _tmpBottomTextIsMarquee = _tmp != 0;
          final boolean _tmpScoreboardBackgroundBlack;
          final int _tmp_1;
          _tmp_1 = (int)(_stmt.getLong(_columnIndexOfScoreboardBackgroundBlack));
          _tmpScoreboardBackgroundBlack = _tmp_1 != 0;
          final int _tmpMaxFoulCirclesShown;
          _tmpMaxFoulCirclesShown = (int)(_stmt.getLong(_columnIndexOfMaxFoulCirclesShown));
          final boolean _tmpShowLogo;
          final int _tmp_2;
          _tmp_2 = (int)(_stmt.getLong(_columnIndexOfShowLogo));
          _tmpShowLogo = _tmp_2 != 0;
          final int _tmpTeamOneScore;
          _tmpTeamOneScore = (int)(_stmt.getLong(_columnIndexOfTeamOneScore));
          final int _tmpTeamTwoScore;
          _tmpTeamTwoScore = (int)(_stmt.getLong(_columnIndexOfTeamTwoScore));
          final int _tmpTeamOneFouls;
          _tmpTeamOneFouls = (int)(_stmt.getLong(_columnIndexOfTeamOneFouls));
          final int _tmpTeamTwoFouls;
          _tmpTeamTwoFouls = (int)(_stmt.getLong(_columnIndexOfTeamTwoFouls));
          final int _tmpPeriod;
          _tmpPeriod = (int)(_stmt.getLong(_columnIndexOfPeriod));
          final int _tmpClockSeconds;
          _tmpClockSeconds = (int)(_stmt.getLong(_columnIndexOfClockSeconds));
          final Long _tmpClockRunStartedAtMillis;
          if (_stmt.isNull(_columnIndexOfClockRunStartedAtMillis)) {
            _tmpClockRunStartedAtMillis = null;
          } else {
            _tmpClockRunStartedAtMillis = _stmt.getLong(_columnIndexOfClockRunStartedAtMillis);
          }
          final boolean _tmpClockRunning;
          final int _tmp_3;
          _tmp_3 = (int)(_stmt.getLong(_columnIndexOfClockRunning));
          _tmpClockRunning = _tmp_3 != 0;
          final boolean _tmpClockCountdown;
          final int _tmp_4;
          _tmp_4 = (int)(_stmt.getLong(_columnIndexOfClockCountdown));
          _tmpClockCountdown = _tmp_4 != 0;
          final boolean _tmpMicEnabled;
          final int _tmp_5;
          _tmp_5 = (int)(_stmt.getLong(_columnIndexOfMicEnabled));
          _tmpMicEnabled = _tmp_5 != 0;
          final boolean _tmpUseFrontCamera;
          final int _tmp_6;
          _tmp_6 = (int)(_stmt.getLong(_columnIndexOfUseFrontCamera));
          _tmpUseFrontCamera = _tmp_6 != 0;
          final boolean _tmpStabilizationEnabled;
          final int _tmp_7;
          _tmp_7 = (int)(_stmt.getLong(_columnIndexOfStabilizationEnabled));
          _tmpStabilizationEnabled = _tmp_7 != 0;
          final boolean _tmpIsLive;
          final int _tmp_8;
          _tmp_8 = (int)(_stmt.getLong(_columnIndexOfIsLive));
          // Every row matched by this query has isLive stored as 1, so this decode yields true for
          // the returned entity.
          _tmpIsLive = _tmp_8 != 0;
          final boolean _tmpIsPaused;
          final int _tmp_9;
          _tmp_9 = (int)(_stmt.getLong(_columnIndexOfIsPaused));
          _tmpIsPaused = _tmp_9 != 0;
          final Long _tmpLiveStartedAtMillis;
          if (_stmt.isNull(_columnIndexOfLiveStartedAtMillis)) {
            _tmpLiveStartedAtMillis = null;
          } else {
            _tmpLiveStartedAtMillis = _stmt.getLong(_columnIndexOfLiveStartedAtMillis);
          }
          final int _tmpLiveAccumulatedSeconds;
          _tmpLiveAccumulatedSeconds = (int)(_stmt.getLong(_columnIndexOfLiveAccumulatedSeconds));
          final boolean _tmpIsFinished;
          final int _tmp_10;
          _tmp_10 = (int)(_stmt.getLong(_columnIndexOfIsFinished));
          _tmpIsFinished = _tmp_10 != 0;
          final String _tmpServerId;
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null;
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId);
          }
          final String _tmpLinkId;
          if (_stmt.isNull(_columnIndexOfLinkId)) {
            _tmpLinkId = null;
          } else {
            _tmpLinkId = _stmt.getText(_columnIndexOfLinkId);
          }
          _result = new BroadcastEntity(_tmpId,_tmpTitle,_tmpDestination,_tmpRtmpServer,_tmpRtmpKey,_tmpCreatedAt,_tmpTeamOneName,_tmpTeamTwoName,_tmpTeamOneAbbreviation,_tmpTeamTwoAbbreviation,_tmpTeamOneColor,_tmpTeamTwoColor,_tmpHalfMinutes,_tmpCommentatorName,_tmpBottomText,_tmpBottomTextIsMarquee,_tmpScoreboardBackgroundBlack,_tmpMaxFoulCirclesShown,_tmpShowLogo,_tmpTeamOneScore,_tmpTeamTwoScore,_tmpTeamOneFouls,_tmpTeamTwoFouls,_tmpPeriod,_tmpClockSeconds,_tmpClockRunStartedAtMillis,_tmpClockRunning,_tmpClockCountdown,_tmpMicEnabled,_tmpUseFrontCamera,_tmpStabilizationEnabled,_tmpIsLive,_tmpIsPaused,_tmpLiveStartedAtMillis,_tmpLiveAccumulatedSeconds,_tmpIsFinished,_tmpServerId,_tmpLinkId);
        } else {
          // No other live row leads to null, which the suspend call delivers to its caller as the
          // result.
          _result = null;
        }
        // The entity is handed back through the Continuation once the connection work finishes,
        // and the statement is closed first by the finally clause.
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Emits whether at least one broadcast has isLive stored as 1, re-checking after each write to
  // broadcasts. Unlike findOtherLive it excludes no id.
  @Override
  public Flow<Boolean> observeAnyLive() {
    // EXISTS produces one row with a single column holding 1 if a matching row exists and 0 if
    // not, so the answer costs one query with no entity mapping.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM broadcasts WHERE isLive = 1)";
    // The same broadcasts invalidation applies, so toggling isLive through update makes this Flow
    // emit the new answer.
    return FlowUtil.createFlow(db, false, new String[] {"broadcasts"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Boolean _result;
        // Stepping once reaches the single result row; the else branch maps a missing row to null.
        if (_stmt.step()) {
          final Integer _tmp;
          // The result column has no name, so it is read by position 0 rather than through
          // getColumnIndexOrThrow.
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          // A NULL column value stays null; otherwise 1 becomes true and 0 becomes false,
          // following the same nonzero-is-true rule as the entity flags.
          _result = _tmp == null ? null : _tmp != 0;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Sets linkId on every row whose serverId equals the given serverId, inside a write transaction,
  // and completes with Unit. Several rows can change if they share a serverId, and none change if
  // no row matches.
  @Override
  public Object setLinkIdByServerId(final String serverId, final String linkId,
      final Continuation<? super Unit> $completion) {
    // Parameter 1 is the new linkId and parameter 2 the serverId to match, in the order the
    // placeholders appear in the text.
    final String _sql = "UPDATE broadcasts SET linkId = ? WHERE serverId = ?";
    return DBUtil.performSuspending(db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null linkId is bound as SQL NULL, so this call can also clear the link on the matched
        // rows.
        if (linkId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, linkId);
        }
        // The index moves to the second placeholder, the WHERE key.
        _argIndex = 2;
        // A null serverId binds NULL, and serverId = NULL is not true for any row in SQL, so
        // passing null updates nothing rather than rows whose serverId is NULL.
        if (serverId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, serverId);
        }
        // One step runs the UPDATE; the affected-row count is not read, so callers learn nothing
        // about how many rows changed. Writing to broadcasts here still triggers the observe
        // Flows.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reports the type converters this DAO depends on for its column mappings.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty because every column maps to a long, int, boolean, String or boxed Long
    // that SQLite binds directly, so no converter class is needed.
    return Collections.emptyList();
  }
}

/*
 * Maps match records between MatchEntity objects and the `matches` table on a Room database,
 * covering insert, update, delete, one-shot and observed lookups, and a single bulk column update.
 * The constructor builds three statement adapters once, and the write methods hand them to
 * DBUtil.performSuspending, which runs each write on a writable connection inside a transaction.
 * The observe methods wrap a query in FlowUtil.createFlow so it runs again whenever the `matches`
 * table changes. Each read turns one result row into a MatchEntity the same way: it finds columns
 * by name, turns stored 0/1 integers back into booleans, and keeps SQL NULL as Java null for the
 * nullable fields. Writers and readers must agree on the same 21 columns, so a new MatchEntity
 * property needs matching changes in every bind method, every read block and every SQL column
 * list.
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
 * Applies to the whole class. The class keeps no mutable state of its own: its four fields are set
 * once in the constructor and only read afterwards, and all row data lives in the database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MatchDao_Impl implements MatchDao {
  // The one database handle behind every method. Each call passes it to DBUtil or FlowUtil, and
  // those choose a connection and transaction mode from the flags given at that call, so this
  // class never opens or closes a connection itself.
  private final RoomDatabase __db;

  // Pairs the INSERT text with a binder that fills its 21 placeholders from a MatchEntity. insert
  // uses it to get back the new row id.
  private final EntityInsertAdapter<MatchEntity> __insertAdapterOfMatchEntity;

  // Deletes by primary key alone. Only the entity's id is bound, so the values of the other fields
  // have no effect on which row is removed.
  private final EntityDeleteOrUpdateAdapter<MatchEntity> __deleteAdapterOfMatchEntity;

  // Rewrites every column of the row whose id matches the entity's id. The binder fills 22
  // placeholders: 21 for SET and one more for the WHERE clause.
  private final EntityDeleteOrUpdateAdapter<MatchEntity> __updateAdapterOfMatchEntity;

  // Builds the adapters without touching the database. SQL is prepared only later, when a method
  // runs on a connection supplied by DBUtil.
  public MatchDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfMatchEntity = new EntityInsertAdapter<MatchEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entity created with id 0 does not
        // store 0 as its key and SQLite picks the row id instead. OR ABORT makes a constraint
        // conflict, such as an id already in use, fail the statement with an exception rather than
        // replace or skip the row.
        return "INSERT OR ABORT INTO `matches` (`id`,`teamOneId`,`teamTwoId`,`refereeName`,`assistantReferees`,`sendToBroadcast`,`halfLengthMinutes`,`countdownMode`,`countFouls`,`teamOneScore`,`teamTwoScore`,`half`,`elapsedSeconds`,`runStartedAtMillis`,`isRunning`,`isFinished`,`bestPlayerTeamOneId`,`bestPlayerTeamTwoId`,`createdAt`,`serverId`,`linkId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final MatchEntity entity) {
        // Placeholder positions follow the column list in createQuery, from 1 for id to 21 for
        // linkId. If a column is reordered or added, both must change together. An entity with id
        // 0 binds 0 here, and nullif in the SQL then turns it into NULL.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTeamOneId());
        statement.bindLong(3, entity.getTeamTwoId());
        // Nullable text columns get an explicit bindNull when the getter returns null, so the row
        // stores SQL NULL, which the readers map back to a Java null.
        if (entity.getRefereeName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getRefereeName());
        }
        if (entity.getAssistantReferees() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getAssistantReferees());
        }
        // Booleans are stored as integers, 1 for true and 0 for false. The readers treat any
        // nonzero value as true, and the list queries filter on the literal values 0 and 1.
        final int _tmp = entity.getSendToBroadcast() ? 1 : 0;
        statement.bindLong(6, _tmp);
        // int values are widened to long for bindLong, which is lossless. On the way back the
        // readers narrow them with an (int) cast.
        statement.bindLong(7, entity.getHalfLengthMinutes());
        final int _tmp_1 = entity.getCountdownMode() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        final int _tmp_2 = entity.getCountFouls() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        statement.bindLong(10, entity.getTeamOneScore());
        statement.bindLong(11, entity.getTeamTwoScore());
        statement.bindLong(12, entity.getHalf());
        statement.bindLong(13, entity.getElapsedSeconds());
        // A null start time is stored as SQL NULL, which is kept apart from a stored 0. getById
        // and the observers give back null, not 0L, for such rows.
        if (entity.getRunStartedAtMillis() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getRunStartedAtMillis());
        }
        final int _tmp_3 = entity.isRunning() ? 1 : 0;
        statement.bindLong(15, _tmp_3);
        final int _tmp_4 = entity.isFinished() ? 1 : 0;
        statement.bindLong(16, _tmp_4);
        // Both best-player ids are boxed Longs. Null becomes SQL NULL, and any other value is
        // unboxed and bound as a long.
        if (entity.getBestPlayerTeamOneId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getBestPlayerTeamOneId());
        }
        if (entity.getBestPlayerTeamTwoId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getBestPlayerTeamTwoId());
        }
        // createdAt is a primitive, so it is always bound, never NULL. All three list queries sort
        // on this column, newest value first.
        statement.bindLong(19, entity.getCreatedAt());
        // serverId is also the lookup key for setLinkIdByServerId. A row stored with NULL here can
        // never be matched by that method, because `= NULL` is never true in SQL.
        if (entity.getServerId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.getServerId());
        }
        if (entity.getLinkId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getLinkId());
        }
      }
    };
    this.__deleteAdapterOfMatchEntity = new EntityDeleteOrUpdateAdapter<MatchEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // Removes at most the row whose id equals the entity's id. If no row has that id, the
        // statement changes nothing and raises no error.
        return "DELETE FROM `matches` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final MatchEntity entity) {
        // The single placeholder is the WHERE id. No other property of the entity is read.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfMatchEntity = new EntityDeleteOrUpdateAdapter<MatchEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // SET lists all 21 columns in the same order as the insert. The final placeholder selects
        // the row by id. OR ABORT makes a constraint failure during the update throw instead of
        // being resolved silently.
        return "UPDATE OR ABORT `matches` SET `id` = ?,`teamOneId` = ?,`teamTwoId` = ?,`refereeName` = ?,`assistantReferees` = ?,`sendToBroadcast` = ?,`halfLengthMinutes` = ?,`countdownMode` = ?,`countFouls` = ?,`teamOneScore` = ?,`teamTwoScore` = ?,`half` = ?,`elapsedSeconds` = ?,`runStartedAtMillis` = ?,`isRunning` = ?,`isFinished` = ?,`bestPlayerTeamOneId` = ?,`bestPlayerTeamTwoId` = ?,`createdAt` = ?,`serverId` = ?,`linkId` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final MatchEntity entity) {
        // Positions 1 through 21 repeat the insert binder. Only the updated column list differs,
        // so a change to either binder must be copied into the other.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTeamOneId());
        statement.bindLong(3, entity.getTeamTwoId());
        if (entity.getRefereeName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getRefereeName());
        }
        if (entity.getAssistantReferees() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getAssistantReferees());
        }
        final int _tmp = entity.getSendToBroadcast() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, entity.getHalfLengthMinutes());
        final int _tmp_1 = entity.getCountdownMode() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        final int _tmp_2 = entity.getCountFouls() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        statement.bindLong(10, entity.getTeamOneScore());
        statement.bindLong(11, entity.getTeamTwoScore());
        statement.bindLong(12, entity.getHalf());
        statement.bindLong(13, entity.getElapsedSeconds());
        if (entity.getRunStartedAtMillis() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getRunStartedAtMillis());
        }
        final int _tmp_3 = entity.isRunning() ? 1 : 0;
        statement.bindLong(15, _tmp_3);
        final int _tmp_4 = entity.isFinished() ? 1 : 0;
        statement.bindLong(16, _tmp_4);
        if (entity.getBestPlayerTeamOneId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getBestPlayerTeamOneId());
        }
        if (entity.getBestPlayerTeamTwoId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getBestPlayerTeamTwoId());
        }
        statement.bindLong(19, entity.getCreatedAt());
        if (entity.getServerId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.getServerId());
        }
        if (entity.getLinkId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getLinkId());
        }
        // Position 22 feeds the WHERE clause from the same getId() as position 1. SET `id`
        // therefore always rewrites the id to its current value, and update can never move a row
        // to a new key. If no row has that id, nothing changes and no error is raised.
        statement.bindLong(22, entity.getId());
      }
    };
  }

  @Override
  public Object insert(final MatchEntity match, final Continuation<? super Long> $completion) {
    // The flags false, true ask for a writable connection with the work wrapped in a transaction.
    // If the insert throws, the transaction is rolled back, and the caller's coroutine resumes
    // with the exception instead of an id.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // insertAndReturnId runs the prepared INSERT and returns the row id SQLite reports for it.
      // For an entity passed with id 0, that is the key the database assigned, which the caller
      // needs to load or update the row later.
      return __insertAdapterOfMatchEntity.insertAndReturnId(_connection, match);
    }, $completion);
  }

  @Override
  public Object delete(final MatchEntity match, final Continuation<? super Unit> $completion) {
    // Same writable, transactional mode as insert. The lambda returns Unit.INSTANCE because the
    // Kotlin side of MatchDao declares this as a suspend function returning Unit.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // handle binds the entity and runs the DELETE. The number of affected rows it reports is not
      // passed on, so callers cannot tell whether a row existed.
      __deleteAdapterOfMatchEntity.handle(_connection, match);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object update(final MatchEntity match, final Continuation<? super Unit> $completion) {
    // Runs in a write transaction like insert and delete, so each update either fully applies or
    // is rolled back.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Affected-row counts are discarded here as well. Updating an entity whose id has no row
      // finishes normally with no change.
      __updateAdapterOfMatchEntity.handle(_connection, match);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<MatchEntity> observeById(final long id) {
    // Only the id is bound. Columns come from SELECT *, which is why the block below finds each
    // column by name instead of assuming a position.
    final String _sql = "SELECT * FROM matches WHERE id = ?";
    // createFlow watches the `matches` table and runs the lambda again after each change to it,
    // emitting the new result. Any insert, update, delete or setLinkIdByServerId causes a fresh
    // read, even when it touches a different match.
    return FlowUtil.createFlow(__db, false, new String[] {"matches"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The id is bound at index 1 on each run of the lambda. Every emission prepares and binds
        // a new statement, because the previous one was closed in finally.
        _stmt.bindLong(_argIndex, id);
        // getColumnIndexOrThrow throws if a named column is absent from the result, so a table
        // missing a column fails here, before any row is read. The indexes are found once per
        // execution and reused for the row.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTeamOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneId");
        final int _columnIndexOfTeamTwoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoId");
        final int _columnIndexOfRefereeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "refereeName");
        final int _columnIndexOfAssistantReferees = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assistantReferees");
        final int _columnIndexOfSendToBroadcast = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendToBroadcast");
        final int _columnIndexOfHalfLengthMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "halfLengthMinutes");
        final int _columnIndexOfCountdownMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "countdownMode");
        final int _columnIndexOfCountFouls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "countFouls");
        final int _columnIndexOfTeamOneScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneScore");
        final int _columnIndexOfTeamTwoScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoScore");
        final int _columnIndexOfHalf = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "half");
        final int _columnIndexOfElapsedSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "elapsedSeconds");
        final int _columnIndexOfRunStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "runStartedAtMillis");
        final int _columnIndexOfIsRunning = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRunning");
        final int _columnIndexOfIsFinished = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFinished");
        final int _columnIndexOfBestPlayerTeamOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestPlayerTeamOneId");
        final int _columnIndexOfBestPlayerTeamTwoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestPlayerTeamTwoId");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfLinkId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkId");
        final MatchEntity _result;
        // step() is called once, so only the first result row is read. If the query returns no
        // row, step() is false and the result stays null.
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpTeamOneId;
          _tmpTeamOneId = _stmt.getLong(_columnIndexOfTeamOneId);
          final long _tmpTeamTwoId;
          _tmpTeamTwoId = _stmt.getLong(_columnIndexOfTeamTwoId);
          final String _tmpRefereeName;
          if (_stmt.isNull(_columnIndexOfRefereeName)) {
            _tmpRefereeName = null;
          } else {
            _tmpRefereeName = _stmt.getText(_columnIndexOfRefereeName);
          }
          final String _tmpAssistantReferees;
          if (_stmt.isNull(_columnIndexOfAssistantReferees)) {
            _tmpAssistantReferees = null;
          } else {
            _tmpAssistantReferees = _stmt.getText(_columnIndexOfAssistantReferees);
          }
          final boolean _tmpSendToBroadcast;
          final int _tmp;
          // The stored integer is narrowed to int and compared with 0. A stored 1 reads as true
          // and 0 as false, and any other nonzero value also reads as true.
          _tmp = (int) (_stmt.getLong(_columnIndexOfSendToBroadcast));
          _tmpSendToBroadcast = _tmp != 0;
          final int _tmpHalfLengthMinutes;
          // Integer columns are read as long and then cast to int. A stored value outside the int
          // range would keep only its low 32 bits, so the code assumes values within int range.
          _tmpHalfLengthMinutes = (int) (_stmt.getLong(_columnIndexOfHalfLengthMinutes));
          final boolean _tmpCountdownMode;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfCountdownMode));
          _tmpCountdownMode = _tmp_1 != 0;
          final boolean _tmpCountFouls;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfCountFouls));
          _tmpCountFouls = _tmp_2 != 0;
          final int _tmpTeamOneScore;
          _tmpTeamOneScore = (int) (_stmt.getLong(_columnIndexOfTeamOneScore));
          final int _tmpTeamTwoScore;
          _tmpTeamTwoScore = (int) (_stmt.getLong(_columnIndexOfTeamTwoScore));
          final int _tmpHalf;
          _tmpHalf = (int) (_stmt.getLong(_columnIndexOfHalf));
          final int _tmpElapsedSeconds;
          _tmpElapsedSeconds = (int) (_stmt.getLong(_columnIndexOfElapsedSeconds));
          final Long _tmpRunStartedAtMillis;
          // isNull is checked before getLong because getLong on a NULL column gives 0. Without
          // this check, a missing start time would come back as 0L instead of null.
          if (_stmt.isNull(_columnIndexOfRunStartedAtMillis)) {
            _tmpRunStartedAtMillis = null;
          } else {
            _tmpRunStartedAtMillis = _stmt.getLong(_columnIndexOfRunStartedAtMillis);
          }
          final boolean _tmpIsRunning;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsRunning));
          _tmpIsRunning = _tmp_3 != 0;
          final boolean _tmpIsFinished;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsFinished));
          _tmpIsFinished = _tmp_4 != 0;
          final Long _tmpBestPlayerTeamOneId;
          if (_stmt.isNull(_columnIndexOfBestPlayerTeamOneId)) {
            _tmpBestPlayerTeamOneId = null;
          } else {
            _tmpBestPlayerTeamOneId = _stmt.getLong(_columnIndexOfBestPlayerTeamOneId);
          }
          final Long _tmpBestPlayerTeamTwoId;
          if (_stmt.isNull(_columnIndexOfBestPlayerTeamTwoId)) {
            _tmpBestPlayerTeamTwoId = null;
          } else {
            _tmpBestPlayerTeamTwoId = _stmt.getLong(_columnIndexOfBestPlayerTeamTwoId);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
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
          // Arguments are passed by position, so their order must match MatchEntity's constructor
          // exactly. Swapping two columns of the same type, such as the two team ids or the two
          // scores, would compile and silently mix up the values.
          _result = new MatchEntity(_tmpId,_tmpTeamOneId,_tmpTeamTwoId,_tmpRefereeName,_tmpAssistantReferees,_tmpSendToBroadcast,_tmpHalfLengthMinutes,_tmpCountdownMode,_tmpCountFouls,_tmpTeamOneScore,_tmpTeamTwoScore,_tmpHalf,_tmpElapsedSeconds,_tmpRunStartedAtMillis,_tmpIsRunning,_tmpIsFinished,_tmpBestPlayerTeamOneId,_tmpBestPlayerTeamTwoId,_tmpCreatedAt,_tmpServerId,_tmpLinkId);
        } else {
          // No matching row gives null. The flow then emits null, for example after this match is
          // deleted, so collectors must handle a null entity.
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or read
        // throws. Otherwise every failed run would leave a statement open on the connection.
        _stmt.close();
      }
    });
  }

  @Override
  public Object getById(final long id, final Continuation<? super MatchEntity> $completion) {
    final String _sql = "SELECT * FROM matches WHERE id = ?";
    // The flags true, false request a read-only connection without a transaction. The query runs
    // once and suspends the caller until it finishes, and unlike observeById it does not follow
    // later changes.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binding happens inside the lambda, so each call prepares, binds and closes its own
        // statement on the connection chosen by DBUtil.
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTeamOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneId");
        final int _columnIndexOfTeamTwoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoId");
        final int _columnIndexOfRefereeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "refereeName");
        final int _columnIndexOfAssistantReferees = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assistantReferees");
        final int _columnIndexOfSendToBroadcast = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendToBroadcast");
        final int _columnIndexOfHalfLengthMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "halfLengthMinutes");
        final int _columnIndexOfCountdownMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "countdownMode");
        final int _columnIndexOfCountFouls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "countFouls");
        final int _columnIndexOfTeamOneScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneScore");
        final int _columnIndexOfTeamTwoScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoScore");
        final int _columnIndexOfHalf = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "half");
        final int _columnIndexOfElapsedSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "elapsedSeconds");
        final int _columnIndexOfRunStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "runStartedAtMillis");
        final int _columnIndexOfIsRunning = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRunning");
        final int _columnIndexOfIsFinished = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFinished");
        final int _columnIndexOfBestPlayerTeamOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestPlayerTeamOneId");
        final int _columnIndexOfBestPlayerTeamTwoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestPlayerTeamTwoId");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfLinkId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkId");
        final MatchEntity _result;
        // Only the first row is used, as in observeById. An id with no row leads to the null
        // branch below.
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpTeamOneId;
          _tmpTeamOneId = _stmt.getLong(_columnIndexOfTeamOneId);
          final long _tmpTeamTwoId;
          _tmpTeamTwoId = _stmt.getLong(_columnIndexOfTeamTwoId);
          final String _tmpRefereeName;
          if (_stmt.isNull(_columnIndexOfRefereeName)) {
            _tmpRefereeName = null;
          } else {
            _tmpRefereeName = _stmt.getText(_columnIndexOfRefereeName);
          }
          final String _tmpAssistantReferees;
          if (_stmt.isNull(_columnIndexOfAssistantReferees)) {
            _tmpAssistantReferees = null;
          } else {
            _tmpAssistantReferees = _stmt.getText(_columnIndexOfAssistantReferees);
          }
          final boolean _tmpSendToBroadcast;
          final int _tmp;
          // Booleans are decoded with the same rule as every other reader: nonzero means true.
          _tmp = (int) (_stmt.getLong(_columnIndexOfSendToBroadcast));
          _tmpSendToBroadcast = _tmp != 0;
          final int _tmpHalfLengthMinutes;
          _tmpHalfLengthMinutes = (int) (_stmt.getLong(_columnIndexOfHalfLengthMinutes));
          final boolean _tmpCountdownMode;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfCountdownMode));
          _tmpCountdownMode = _tmp_1 != 0;
          final boolean _tmpCountFouls;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfCountFouls));
          _tmpCountFouls = _tmp_2 != 0;
          final int _tmpTeamOneScore;
          _tmpTeamOneScore = (int) (_stmt.getLong(_columnIndexOfTeamOneScore));
          final int _tmpTeamTwoScore;
          _tmpTeamTwoScore = (int) (_stmt.getLong(_columnIndexOfTeamTwoScore));
          final int _tmpHalf;
          _tmpHalf = (int) (_stmt.getLong(_columnIndexOfHalf));
          final int _tmpElapsedSeconds;
          _tmpElapsedSeconds = (int) (_stmt.getLong(_columnIndexOfElapsedSeconds));
          final Long _tmpRunStartedAtMillis;
          // A NULL runStartedAtMillis stays null here, matching the bindNull the writers use for a
          // null value.
          if (_stmt.isNull(_columnIndexOfRunStartedAtMillis)) {
            _tmpRunStartedAtMillis = null;
          } else {
            _tmpRunStartedAtMillis = _stmt.getLong(_columnIndexOfRunStartedAtMillis);
          }
          final boolean _tmpIsRunning;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsRunning));
          _tmpIsRunning = _tmp_3 != 0;
          final boolean _tmpIsFinished;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsFinished));
          _tmpIsFinished = _tmp_4 != 0;
          final Long _tmpBestPlayerTeamOneId;
          if (_stmt.isNull(_columnIndexOfBestPlayerTeamOneId)) {
            _tmpBestPlayerTeamOneId = null;
          } else {
            _tmpBestPlayerTeamOneId = _stmt.getLong(_columnIndexOfBestPlayerTeamOneId);
          }
          final Long _tmpBestPlayerTeamTwoId;
          if (_stmt.isNull(_columnIndexOfBestPlayerTeamTwoId)) {
            _tmpBestPlayerTeamTwoId = null;
          } else {
            _tmpBestPlayerTeamTwoId = _stmt.getLong(_columnIndexOfBestPlayerTeamTwoId);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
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
          // Same positional construction as in observeById. A change to MatchEntity's constructor
          // signature must be made in all four readers.
          _result = new MatchEntity(_tmpId,_tmpTeamOneId,_tmpTeamTwoId,_tmpRefereeName,_tmpAssistantReferees,_tmpSendToBroadcast,_tmpHalfLengthMinutes,_tmpCountdownMode,_tmpCountFouls,_tmpTeamOneScore,_tmpTeamTwoScore,_tmpHalf,_tmpElapsedSeconds,_tmpRunStartedAtMillis,_tmpIsRunning,_tmpIsFinished,_tmpBestPlayerTeamOneId,_tmpBestPlayerTeamTwoId,_tmpCreatedAt,_tmpServerId,_tmpLinkId);
        } else {
          // The suspend function completes with null when no row has this id, and does not throw.
          _result = null;
        }
        return _result;
      } finally {
        // The statement is closed on both the found and not-found paths, and when an exception is
        // thrown.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<MatchEntity>> observeActive() {
    // Keeps rows whose isFinished is exactly 0, newest createdAt first. Rows with equal createdAt
    // values come in no particular order, because the query has no second sort key.
    final String _sql = "SELECT * FROM matches WHERE isFinished = 0 ORDER BY createdAt DESC";
    // Re-runs on any change to `matches`. When a match is marked finished through update, the next
    // emission drops it from this list.
    return FlowUtil.createFlow(__db, false, new String[] {"matches"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTeamOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneId");
        final int _columnIndexOfTeamTwoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoId");
        final int _columnIndexOfRefereeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "refereeName");
        final int _columnIndexOfAssistantReferees = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assistantReferees");
        final int _columnIndexOfSendToBroadcast = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendToBroadcast");
        final int _columnIndexOfHalfLengthMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "halfLengthMinutes");
        final int _columnIndexOfCountdownMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "countdownMode");
        final int _columnIndexOfCountFouls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "countFouls");
        final int _columnIndexOfTeamOneScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneScore");
        final int _columnIndexOfTeamTwoScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoScore");
        final int _columnIndexOfHalf = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "half");
        final int _columnIndexOfElapsedSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "elapsedSeconds");
        final int _columnIndexOfRunStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "runStartedAtMillis");
        final int _columnIndexOfIsRunning = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRunning");
        final int _columnIndexOfIsFinished = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFinished");
        final int _columnIndexOfBestPlayerTeamOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestPlayerTeamOneId");
        final int _columnIndexOfBestPlayerTeamTwoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestPlayerTeamTwoId");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfLinkId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkId");
        // The list starts empty and is filled row by row. When no row matches, the flow emits an
        // empty list, never null.
        final List<MatchEntity> _result = new ArrayList<MatchEntity>();
        // step() moves through the result in SQL order. Each row that step() returns becomes one
        // list item, so the list keeps the ORDER BY order.
        while (_stmt.step()) {
          final MatchEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpTeamOneId;
          _tmpTeamOneId = _stmt.getLong(_columnIndexOfTeamOneId);
          final long _tmpTeamTwoId;
          _tmpTeamTwoId = _stmt.getLong(_columnIndexOfTeamTwoId);
          final String _tmpRefereeName;
          if (_stmt.isNull(_columnIndexOfRefereeName)) {
            _tmpRefereeName = null;
          } else {
            _tmpRefereeName = _stmt.getText(_columnIndexOfRefereeName);
          }
          final String _tmpAssistantReferees;
          if (_stmt.isNull(_columnIndexOfAssistantReferees)) {
            _tmpAssistantReferees = null;
          } else {
            _tmpAssistantReferees = _stmt.getText(_columnIndexOfAssistantReferees);
          }
          final boolean _tmpSendToBroadcast;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfSendToBroadcast));
          _tmpSendToBroadcast = _tmp != 0;
          final int _tmpHalfLengthMinutes;
          _tmpHalfLengthMinutes = (int) (_stmt.getLong(_columnIndexOfHalfLengthMinutes));
          final boolean _tmpCountdownMode;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfCountdownMode));
          _tmpCountdownMode = _tmp_1 != 0;
          final boolean _tmpCountFouls;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfCountFouls));
          _tmpCountFouls = _tmp_2 != 0;
          final int _tmpTeamOneScore;
          _tmpTeamOneScore = (int) (_stmt.getLong(_columnIndexOfTeamOneScore));
          final int _tmpTeamTwoScore;
          _tmpTeamTwoScore = (int) (_stmt.getLong(_columnIndexOfTeamTwoScore));
          final int _tmpHalf;
          _tmpHalf = (int) (_stmt.getLong(_columnIndexOfHalf));
          final int _tmpElapsedSeconds;
          // elapsedSeconds is narrowed to int like the other counters. Values written through this
          // class came from int getters, so they fit.
          _tmpElapsedSeconds = (int) (_stmt.getLong(_columnIndexOfElapsedSeconds));
          final Long _tmpRunStartedAtMillis;
          if (_stmt.isNull(_columnIndexOfRunStartedAtMillis)) {
            _tmpRunStartedAtMillis = null;
          } else {
            _tmpRunStartedAtMillis = _stmt.getLong(_columnIndexOfRunStartedAtMillis);
          }
          final boolean _tmpIsRunning;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsRunning));
          _tmpIsRunning = _tmp_3 != 0;
          final boolean _tmpIsFinished;
          final int _tmp_4;
          // isFinished is still decoded although the WHERE clause fixes it to 0, so every entity
          // in this list has isFinished false.
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsFinished));
          _tmpIsFinished = _tmp_4 != 0;
          final Long _tmpBestPlayerTeamOneId;
          if (_stmt.isNull(_columnIndexOfBestPlayerTeamOneId)) {
            _tmpBestPlayerTeamOneId = null;
          } else {
            _tmpBestPlayerTeamOneId = _stmt.getLong(_columnIndexOfBestPlayerTeamOneId);
          }
          final Long _tmpBestPlayerTeamTwoId;
          if (_stmt.isNull(_columnIndexOfBestPlayerTeamTwoId)) {
            _tmpBestPlayerTeamTwoId = null;
          } else {
            _tmpBestPlayerTeamTwoId = _stmt.getLong(_columnIndexOfBestPlayerTeamTwoId);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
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
          // Each row gets a new MatchEntity. Items do not share state, and the list holds plain
          // values read at the time of this run.
          _item = new MatchEntity(_tmpId,_tmpTeamOneId,_tmpTeamTwoId,_tmpRefereeName,_tmpAssistantReferees,_tmpSendToBroadcast,_tmpHalfLengthMinutes,_tmpCountdownMode,_tmpCountFouls,_tmpTeamOneScore,_tmpTeamTwoScore,_tmpHalf,_tmpElapsedSeconds,_tmpRunStartedAtMillis,_tmpIsRunning,_tmpIsFinished,_tmpBestPlayerTeamOneId,_tmpBestPlayerTeamTwoId,_tmpCreatedAt,_tmpServerId,_tmpLinkId);
          _result.add(_item);
        }
        // A new list is returned on each run of the query, so lists from earlier emissions are
        // left unchanged.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<MatchEntity>> observeFinished() {
    // Keeps rows whose isFinished is exactly 1. Rows written through this class store only 0 or 1,
    // so each of those rows appears in exactly one of observeActive and observeFinished.
    final String _sql = "SELECT * FROM matches WHERE isFinished = 1 ORDER BY createdAt DESC";
    // Like observeActive, this watches the whole `matches` table, so finishing a match can update
    // both flows from the same write.
    return FlowUtil.createFlow(__db, false, new String[] {"matches"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTeamOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneId");
        final int _columnIndexOfTeamTwoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoId");
        final int _columnIndexOfRefereeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "refereeName");
        final int _columnIndexOfAssistantReferees = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assistantReferees");
        final int _columnIndexOfSendToBroadcast = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendToBroadcast");
        final int _columnIndexOfHalfLengthMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "halfLengthMinutes");
        final int _columnIndexOfCountdownMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "countdownMode");
        final int _columnIndexOfCountFouls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "countFouls");
        final int _columnIndexOfTeamOneScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneScore");
        final int _columnIndexOfTeamTwoScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoScore");
        final int _columnIndexOfHalf = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "half");
        final int _columnIndexOfElapsedSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "elapsedSeconds");
        final int _columnIndexOfRunStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "runStartedAtMillis");
        final int _columnIndexOfIsRunning = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRunning");
        final int _columnIndexOfIsFinished = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFinished");
        final int _columnIndexOfBestPlayerTeamOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestPlayerTeamOneId");
        final int _columnIndexOfBestPlayerTeamTwoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestPlayerTeamTwoId");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfLinkId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkId");
        // With no finished matches, the emitted list is empty rather than null.
        final List<MatchEntity> _result = new ArrayList<MatchEntity>();
        while (_stmt.step()) {
          final MatchEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpTeamOneId;
          _tmpTeamOneId = _stmt.getLong(_columnIndexOfTeamOneId);
          final long _tmpTeamTwoId;
          _tmpTeamTwoId = _stmt.getLong(_columnIndexOfTeamTwoId);
          final String _tmpRefereeName;
          if (_stmt.isNull(_columnIndexOfRefereeName)) {
            _tmpRefereeName = null;
          } else {
            _tmpRefereeName = _stmt.getText(_columnIndexOfRefereeName);
          }
          final String _tmpAssistantReferees;
          if (_stmt.isNull(_columnIndexOfAssistantReferees)) {
            _tmpAssistantReferees = null;
          } else {
            _tmpAssistantReferees = _stmt.getText(_columnIndexOfAssistantReferees);
          }
          final boolean _tmpSendToBroadcast;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfSendToBroadcast));
          _tmpSendToBroadcast = _tmp != 0;
          final int _tmpHalfLengthMinutes;
          _tmpHalfLengthMinutes = (int) (_stmt.getLong(_columnIndexOfHalfLengthMinutes));
          final boolean _tmpCountdownMode;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfCountdownMode));
          _tmpCountdownMode = _tmp_1 != 0;
          final boolean _tmpCountFouls;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfCountFouls));
          _tmpCountFouls = _tmp_2 != 0;
          final int _tmpTeamOneScore;
          _tmpTeamOneScore = (int) (_stmt.getLong(_columnIndexOfTeamOneScore));
          final int _tmpTeamTwoScore;
          _tmpTeamTwoScore = (int) (_stmt.getLong(_columnIndexOfTeamTwoScore));
          final int _tmpHalf;
          _tmpHalf = (int) (_stmt.getLong(_columnIndexOfHalf));
          final int _tmpElapsedSeconds;
          _tmpElapsedSeconds = (int) (_stmt.getLong(_columnIndexOfElapsedSeconds));
          final Long _tmpRunStartedAtMillis;
          if (_stmt.isNull(_columnIndexOfRunStartedAtMillis)) {
            _tmpRunStartedAtMillis = null;
          } else {
            _tmpRunStartedAtMillis = _stmt.getLong(_columnIndexOfRunStartedAtMillis);
          }
          final boolean _tmpIsRunning;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsRunning));
          _tmpIsRunning = _tmp_3 != 0;
          final boolean _tmpIsFinished;
          final int _tmp_4;
          // Every row here passed the isFinished = 1 filter, so this flag always decodes to true
          // in this list.
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsFinished));
          _tmpIsFinished = _tmp_4 != 0;
          final Long _tmpBestPlayerTeamOneId;
          if (_stmt.isNull(_columnIndexOfBestPlayerTeamOneId)) {
            _tmpBestPlayerTeamOneId = null;
          } else {
            _tmpBestPlayerTeamOneId = _stmt.getLong(_columnIndexOfBestPlayerTeamOneId);
          }
          final Long _tmpBestPlayerTeamTwoId;
          if (_stmt.isNull(_columnIndexOfBestPlayerTeamTwoId)) {
            _tmpBestPlayerTeamTwoId = null;
          } else {
            _tmpBestPlayerTeamTwoId = _stmt.getLong(_columnIndexOfBestPlayerTeamTwoId);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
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
          // Row values become constructor arguments in the same positional order as the other
          // readers.
          _item = new MatchEntity(_tmpId,_tmpTeamOneId,_tmpTeamTwoId,_tmpRefereeName,_tmpAssistantReferees,_tmpSendToBroadcast,_tmpHalfLengthMinutes,_tmpCountdownMode,_tmpCountFouls,_tmpTeamOneScore,_tmpTeamTwoScore,_tmpHalf,_tmpElapsedSeconds,_tmpRunStartedAtMillis,_tmpIsRunning,_tmpIsFinished,_tmpBestPlayerTeamOneId,_tmpBestPlayerTeamTwoId,_tmpCreatedAt,_tmpServerId,_tmpLinkId);
          _result.add(_item);
        }
        // Rows come back newest createdAt first, as the ORDER BY gives them.
        return _result;
      } finally {
        // The statement is closed before the flow emits this list, so no cursor stays open between
        // emissions.
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<MatchEntity>> observeBroadcastEnabled() {
    // Filters on sendToBroadcast alone, with no condition on isFinished, so a finished match with
    // broadcast on appears here as well as in observeFinished.
    final String _sql = "SELECT * FROM matches WHERE sendToBroadcast = 1 ORDER BY createdAt DESC";
    // Re-queries after any write to `matches`. Switching sendToBroadcast through update adds the
    // row to this list or removes it on the next emission.
    return FlowUtil.createFlow(__db, false, new String[] {"matches"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTeamOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneId");
        final int _columnIndexOfTeamTwoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoId");
        final int _columnIndexOfRefereeName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "refereeName");
        final int _columnIndexOfAssistantReferees = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assistantReferees");
        final int _columnIndexOfSendToBroadcast = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sendToBroadcast");
        final int _columnIndexOfHalfLengthMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "halfLengthMinutes");
        final int _columnIndexOfCountdownMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "countdownMode");
        final int _columnIndexOfCountFouls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "countFouls");
        final int _columnIndexOfTeamOneScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamOneScore");
        final int _columnIndexOfTeamTwoScore = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamTwoScore");
        final int _columnIndexOfHalf = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "half");
        final int _columnIndexOfElapsedSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "elapsedSeconds");
        final int _columnIndexOfRunStartedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "runStartedAtMillis");
        final int _columnIndexOfIsRunning = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRunning");
        final int _columnIndexOfIsFinished = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFinished");
        final int _columnIndexOfBestPlayerTeamOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestPlayerTeamOneId");
        final int _columnIndexOfBestPlayerTeamTwoId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestPlayerTeamTwoId");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfLinkId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkId");
        // Empty when no row has sendToBroadcast = 1, including when the table is empty.
        final List<MatchEntity> _result = new ArrayList<MatchEntity>();
        while (_stmt.step()) {
          final MatchEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpTeamOneId;
          _tmpTeamOneId = _stmt.getLong(_columnIndexOfTeamOneId);
          final long _tmpTeamTwoId;
          _tmpTeamTwoId = _stmt.getLong(_columnIndexOfTeamTwoId);
          final String _tmpRefereeName;
          if (_stmt.isNull(_columnIndexOfRefereeName)) {
            _tmpRefereeName = null;
          } else {
            _tmpRefereeName = _stmt.getText(_columnIndexOfRefereeName);
          }
          final String _tmpAssistantReferees;
          if (_stmt.isNull(_columnIndexOfAssistantReferees)) {
            _tmpAssistantReferees = null;
          } else {
            _tmpAssistantReferees = _stmt.getText(_columnIndexOfAssistantReferees);
          }
          final boolean _tmpSendToBroadcast;
          final int _tmp;
          // This flag always decodes to true in this list, because the WHERE clause admits only
          // the stored value 1.
          _tmp = (int) (_stmt.getLong(_columnIndexOfSendToBroadcast));
          _tmpSendToBroadcast = _tmp != 0;
          final int _tmpHalfLengthMinutes;
          _tmpHalfLengthMinutes = (int) (_stmt.getLong(_columnIndexOfHalfLengthMinutes));
          final boolean _tmpCountdownMode;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfCountdownMode));
          _tmpCountdownMode = _tmp_1 != 0;
          final boolean _tmpCountFouls;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfCountFouls));
          _tmpCountFouls = _tmp_2 != 0;
          final int _tmpTeamOneScore;
          _tmpTeamOneScore = (int) (_stmt.getLong(_columnIndexOfTeamOneScore));
          final int _tmpTeamTwoScore;
          _tmpTeamTwoScore = (int) (_stmt.getLong(_columnIndexOfTeamTwoScore));
          final int _tmpHalf;
          _tmpHalf = (int) (_stmt.getLong(_columnIndexOfHalf));
          final int _tmpElapsedSeconds;
          _tmpElapsedSeconds = (int) (_stmt.getLong(_columnIndexOfElapsedSeconds));
          final Long _tmpRunStartedAtMillis;
          if (_stmt.isNull(_columnIndexOfRunStartedAtMillis)) {
            _tmpRunStartedAtMillis = null;
          } else {
            _tmpRunStartedAtMillis = _stmt.getLong(_columnIndexOfRunStartedAtMillis);
          }
          final boolean _tmpIsRunning;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsRunning));
          _tmpIsRunning = _tmp_3 != 0;
          final boolean _tmpIsFinished;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsFinished));
          _tmpIsFinished = _tmp_4 != 0;
          final Long _tmpBestPlayerTeamOneId;
          if (_stmt.isNull(_columnIndexOfBestPlayerTeamOneId)) {
            _tmpBestPlayerTeamOneId = null;
          } else {
            _tmpBestPlayerTeamOneId = _stmt.getLong(_columnIndexOfBestPlayerTeamOneId);
          }
          final Long _tmpBestPlayerTeamTwoId;
          if (_stmt.isNull(_columnIndexOfBestPlayerTeamTwoId)) {
            _tmpBestPlayerTeamTwoId = null;
          } else {
            _tmpBestPlayerTeamTwoId = _stmt.getLong(_columnIndexOfBestPlayerTeamTwoId);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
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
          // Built the same way as in the other readers, so the entity is complete and has every
          // column, not just the filtered one.
          _item = new MatchEntity(_tmpId,_tmpTeamOneId,_tmpTeamTwoId,_tmpRefereeName,_tmpAssistantReferees,_tmpSendToBroadcast,_tmpHalfLengthMinutes,_tmpCountdownMode,_tmpCountFouls,_tmpTeamOneScore,_tmpTeamTwoScore,_tmpHalf,_tmpElapsedSeconds,_tmpRunStartedAtMillis,_tmpIsRunning,_tmpIsFinished,_tmpBestPlayerTeamOneId,_tmpBestPlayerTeamTwoId,_tmpCreatedAt,_tmpServerId,_tmpLinkId);
          _result.add(_item);
        }
        // Rows are ordered by createdAt, newest first, as in the other list queries.
        return _result;
      } finally {
        // Closed in finally, so an exception during a row read still releases the statement.
        _stmt.close();
      }
    });
  }

  @Override
  public Object setLinkIdByServerId(final String serverId, final String linkId,
      final Continuation<? super Unit> $completion) {
    // Runs as a write inside a transaction, the same mode as insert, update and delete. Changing
    // linkId here also triggers a re-run of every observe flow on `matches`.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Changes only the linkId column. The WHERE on serverId can match several rows, and each of
      // them gets the same linkId.
      final String _sql = "UPDATE matches SET linkId = ? WHERE serverId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null linkId is bound as NULL, which clears linkId on the matched rows.
        if (linkId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, linkId);
        }
        _argIndex = 2;
        // A null serverId is bound as NULL, and `serverId = NULL` is never true in SQL. In that
        // case the statement runs but updates no row.
        if (serverId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, serverId);
        }
        // One step() runs the UPDATE. The number of changed rows is not read, so the method
        // finishes normally whether it updated zero, one or many rows.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        // The statement is released whatever happens. If step() throws, the exception reaches the
        // caller after the transaction is rolled back.
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty list because every column here maps straight to a long, int, boolean or
    // String through the bind and get calls above, with no custom type converter.
    return Collections.emptyList();
  }
}

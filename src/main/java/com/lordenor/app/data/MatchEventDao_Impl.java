/*
 * Reads and writes match event rows in the match_events table through Room, with SQLite as the
 * store. The constructor builds three statement adapters: one inserts, one deletes by id, and one
 * overwrites a whole row. Each adapter binds the entity's twelve fields, or only its id, in the
 * column order of its own SQL. The suspending write methods run these adapters inside a write
 * transaction on the shared database. The read methods turn each result row back into a
 * MatchEventEntity, changing 0/1 integers into booleans and NULL columns into null. observeByMatch
 * returns a Flow that queries again each time match_events changes, while getByMatch reads once,
 * in a different order.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class MatchEventDao_Impl implements MatchEventDao {
  // Every method borrows its connections from this database, and the Flow from observeByMatch
  // listens to it for changes to match_events.
  private final RoomDatabase __db;

  // The three adapters are built once in the constructor and reused by every insert, delete and
  // update call.
  private final EntityInsertAdapter<MatchEventEntity> __insertAdapterOfMatchEventEntity;

  private final EntityDeleteOrUpdateAdapter<MatchEventEntity> __deleteAdapterOfMatchEventEntity;

  private final EntityDeleteOrUpdateAdapter<MatchEventEntity> __updateAdapterOfMatchEventEntity;

  public MatchEventDao_Impl(@NonNull final RoomDatabase db) {
    this.__db = db;
    this.__insertAdapterOfMatchEventEntity = new EntityInsertAdapter<MatchEventEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite picks the next row id; an entity with id 42
        // is stored as 42. With OR ABORT, an id that clashes with a stored row makes the statement
        // fail and the insert throw, and the old row is not overwritten.
        return "INSERT OR ABORT INTO `match_events` (`id`,`matchId`,`teamId`,`type`,`playerId`,`playerName`,`assistPlayerName`,`isOwnGoal`,`isAutoFromSecondYellow`,`countsToFoulTally`,`minute`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final MatchEventEntity entity) {
        // Positions 1 to 12 follow the column list in createQuery; if one side is reordered
        // without the other, values land in the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMatchId());
        statement.bindLong(3, entity.getTeamId());
        // A null field is bound as SQL NULL, and the readers below turn NULL back into null, so
        // the round trip keeps it.
        if (entity.getType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getType());
        }
        // playerId is a boxed Long, so it is checked before binding; unboxing a null would throw
        // NullPointerException.
        if (entity.getPlayerId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getPlayerId());
        }
        if (entity.getPlayerName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getPlayerName());
        }
        if (entity.getAssistPlayerName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getAssistPlayerName());
        }
        // SQLite has no boolean type, so flags are stored as 1 or 0; the readers count any
        // non-zero value as true.
        final int _tmp = entity.isOwnGoal() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isAutoFromSecondYellow() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        final int _tmp_2 = entity.getCountsToFoulTally() ? 1 : 0;
        statement.bindLong(10, _tmp_2);
        statement.bindLong(11, entity.getMinute());
        statement.bindLong(12, entity.getCreatedAt());
      }
    };
    this.__deleteAdapterOfMatchEventEntity = new EntityDeleteOrUpdateAdapter<MatchEventEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The row is matched on id alone, so the other fields of the entity play no part; if no
        // row has that id, nothing is removed and no error is raised.
        return "DELETE FROM `match_events` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final MatchEventEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfMatchEventEntity = new EntityDeleteOrUpdateAdapter<MatchEventEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Every column is overwritten from the entity, including id, which is set to its own
        // value. With OR ABORT, a constraint failure throws and leaves the row as it was.
        return "UPDATE OR ABORT `match_events` SET `id` = ?,`matchId` = ?,`teamId` = ?,`type` = ?,`playerId` = ?,`playerName` = ?,`assistPlayerName` = ?,`isOwnGoal` = ?,`isAutoFromSecondYellow` = ?,`countsToFoulTally` = ?,`minute` = ?,`createdAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final MatchEventEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMatchId());
        statement.bindLong(3, entity.getTeamId());
        if (entity.getType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getType());
        }
        if (entity.getPlayerId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getPlayerId());
        }
        if (entity.getPlayerName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getPlayerName());
        }
        if (entity.getAssistPlayerName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getAssistPlayerName());
        }
        final int _tmp = entity.isOwnGoal() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isAutoFromSecondYellow() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        final int _tmp_2 = entity.getCountsToFoulTally() ? 1 : 0;
        statement.bindLong(10, _tmp_2);
        statement.bindLong(11, entity.getMinute());
        statement.bindLong(12, entity.getCreatedAt());
        // Position 13 fills the WHERE clause and takes the same getId value as position 1, so an
        // update can never move a row to a new id.
        statement.bindLong(13, entity.getId());
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column maps straight to a long, a text or a 0/1 integer, so no type converters are
    // needed.
    return Collections.emptyList();
  }

  @Override
  public Object insert(final MatchEventEntity event, final Continuation<? super Long> $completion) {
    // The flags mean not read-only and in a transaction. The returned Object is either the new row
    // id or Kotlin's suspension marker, and the id then arrives through the continuation.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfMatchEventEntity.insertAndReturnId(_connection, event);
    }, $completion);
  }

  @Override
  public Object delete(final MatchEventEntity event,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The number of deleted rows that handle reports is dropped, so a caller gets Unit and
      // cannot tell whether any row matched.
      __deleteAdapterOfMatchEventEntity.handle(_connection, event);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object update(final MatchEventEntity event,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // An entity whose id is not stored changes nothing and raises no error; update never adds a
      // row.
      __updateAdapterOfMatchEventEntity.handle(_connection, event);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<MatchEventEntity>> observeByMatch(final long matchId) {
    // Newest first by createdAt, whatever the minute: an event at minute 80 created at time 100
    // comes before one at minute 10 created at time 200 only if 100 is larger, so here the
    // minute-10 event comes first.
    final String _sql = "SELECT * FROM match_events WHERE matchId = ? ORDER BY createdAt DESC";
    // The false flag means the query runs outside a transaction. The block runs again, and a new
    // list is emitted, after each write to match_events, including insert, update, delete and
    // deleteFouls.
    return FlowUtil.createFlow(__db, false, new String[] {"match_events"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, matchId);
        // Column positions are looked up once per run, before the row loop; if a named column is
        // missing from the SELECT * result, the lookup throws.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfMatchId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matchId");
        final int _columnIndexOfTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfPlayerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playerId");
        final int _columnIndexOfPlayerName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playerName");
        final int _columnIndexOfAssistPlayerName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assistPlayerName");
        final int _columnIndexOfIsOwnGoal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOwnGoal");
        final int _columnIndexOfIsAutoFromSecondYellow = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isAutoFromSecondYellow");
        final int _columnIndexOfCountsToFoulTally = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "countsToFoulTally");
        final int _columnIndexOfMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "minute");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        // With no matching rows, the list is empty, never null.
        final List<MatchEventEntity> _result = new ArrayList<MatchEventEntity>();
        while (_stmt.step()) {
          final MatchEventEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpMatchId;
          _tmpMatchId = _stmt.getLong(_columnIndexOfMatchId);
          final long _tmpTeamId;
          _tmpTeamId = _stmt.getLong(_columnIndexOfTeamId);
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final Long _tmpPlayerId;
          if (_stmt.isNull(_columnIndexOfPlayerId)) {
            _tmpPlayerId = null;
          } else {
            _tmpPlayerId = _stmt.getLong(_columnIndexOfPlayerId);
          }
          final String _tmpPlayerName;
          if (_stmt.isNull(_columnIndexOfPlayerName)) {
            _tmpPlayerName = null;
          } else {
            _tmpPlayerName = _stmt.getText(_columnIndexOfPlayerName);
          }
          final String _tmpAssistPlayerName;
          if (_stmt.isNull(_columnIndexOfAssistPlayerName)) {
            _tmpAssistPlayerName = null;
          } else {
            _tmpAssistPlayerName = _stmt.getText(_columnIndexOfAssistPlayerName);
          }
          final boolean _tmpIsOwnGoal;
          final int _tmp;
          // Any non-zero stored value becomes true, so a flag stored as 2 still reads as true.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsOwnGoal));
          _tmpIsOwnGoal = _tmp != 0;
          final boolean _tmpIsAutoFromSecondYellow;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsAutoFromSecondYellow));
          _tmpIsAutoFromSecondYellow = _tmp_1 != 0;
          final boolean _tmpCountsToFoulTally;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfCountsToFoulTally));
          _tmpCountsToFoulTally = _tmp_2 != 0;
          final int _tmpMinute;
          // The minute is read as a long and cast to int to fit the entity's field.
          _tmpMinute = (int) (_stmt.getLong(_columnIndexOfMinute));
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          // The constructor arguments are positional and must stay in the entity's field order.
          _item = new MatchEventEntity(_tmpId,_tmpMatchId,_tmpTeamId,_tmpType,_tmpPlayerId,_tmpPlayerName,_tmpAssistPlayerName,_tmpIsOwnGoal,_tmpIsAutoFromSecondYellow,_tmpCountsToFoulTally,_tmpMinute,_tmpCreatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally, so it is released even when a lookup or a read
        // throws.
        _stmt.close();
      }
    });
  }

  @Override
  public Object getByMatch(final long matchId,
      final Continuation<? super List<MatchEventEntity>> $completion) {
    // Chronological order: by minute, then by createdAt for ties. Rows (minute 30, created 5),
    // (minute 12, created 9) and (minute 12, created 7) come back as 12/7, 12/9, 30/5.
    final String _sql = "SELECT * FROM match_events WHERE matchId = ? ORDER BY minute ASC, createdAt ASC";
    // The flags mean read-only and no transaction; this is a one-time read that does not report
    // later changes.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, matchId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfMatchId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "matchId");
        final int _columnIndexOfTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfPlayerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playerId");
        final int _columnIndexOfPlayerName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playerName");
        final int _columnIndexOfAssistPlayerName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assistPlayerName");
        final int _columnIndexOfIsOwnGoal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOwnGoal");
        final int _columnIndexOfIsAutoFromSecondYellow = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isAutoFromSecondYellow");
        final int _columnIndexOfCountsToFoulTally = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "countsToFoulTally");
        final int _columnIndexOfMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "minute");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final List<MatchEventEntity> _result = new ArrayList<MatchEventEntity>();
        // The row mapping matches the one in observeByMatch, so a change to the entity's fields
        // must be made in both.
        while (_stmt.step()) {
          final MatchEventEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpMatchId;
          _tmpMatchId = _stmt.getLong(_columnIndexOfMatchId);
          final long _tmpTeamId;
          _tmpTeamId = _stmt.getLong(_columnIndexOfTeamId);
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final Long _tmpPlayerId;
          if (_stmt.isNull(_columnIndexOfPlayerId)) {
            _tmpPlayerId = null;
          } else {
            _tmpPlayerId = _stmt.getLong(_columnIndexOfPlayerId);
          }
          final String _tmpPlayerName;
          if (_stmt.isNull(_columnIndexOfPlayerName)) {
            _tmpPlayerName = null;
          } else {
            _tmpPlayerName = _stmt.getText(_columnIndexOfPlayerName);
          }
          final String _tmpAssistPlayerName;
          if (_stmt.isNull(_columnIndexOfAssistPlayerName)) {
            _tmpAssistPlayerName = null;
          } else {
            _tmpAssistPlayerName = _stmt.getText(_columnIndexOfAssistPlayerName);
          }
          final boolean _tmpIsOwnGoal;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsOwnGoal));
          _tmpIsOwnGoal = _tmp != 0;
          final boolean _tmpIsAutoFromSecondYellow;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsAutoFromSecondYellow));
          _tmpIsAutoFromSecondYellow = _tmp_1 != 0;
          final boolean _tmpCountsToFoulTally;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfCountsToFoulTally));
          _tmpCountsToFoulTally = _tmp_2 != 0;
          final int _tmpMinute;
          _tmpMinute = (int) (_stmt.getLong(_columnIndexOfMinute));
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _item = new MatchEventEntity(_tmpId,_tmpMatchId,_tmpTeamId,_tmpType,_tmpPlayerId,_tmpPlayerName,_tmpAssistPlayerName,_tmpIsOwnGoal,_tmpIsAutoFromSecondYellow,_tmpCountsToFoulTally,_tmpMinute,_tmpCreatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteFouls(final long matchId, final Continuation<? super Unit> $completion) {
    // Fouls are kept as rows; they are only taken out of the foul tally.
    final String _sql = "UPDATE match_events SET countsToFoulTally = 0 WHERE matchId = ? AND type = 'FOUL'";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // matchId is the only bound value; 'FOUL' is fixed in the SQL, and SQLite's default
        // comparison is case-sensitive, so only rows whose type is exactly FOUL are touched. Rows
        // already at 0 stay at 0, so running this twice does no harm.
        _stmt.bindLong(_argIndex, matchId);
        // A single step runs the UPDATE; it returns no rows, and the number of rows changed is not
        // reported.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }
}

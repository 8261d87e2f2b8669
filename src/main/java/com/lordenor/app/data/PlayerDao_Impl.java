/*
 * Reads and writes player rows in the players table through Room, with SQLite as the store.
 * Inserts, one player or a list, share one adapter whose conflict rule replaces a stored row with
 * the same id. Deletes match on id alone, and updates overwrite every column of the row with that
 * id. Both read paths use the same query and mapping: observeByTeam returns a Flow that queries
 * again on each write to players, while getByTeam reads once.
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
public final class PlayerDao_Impl implements PlayerDao {
  private final RoomDatabase __db;

  // insert and insertAll share this adapter, so both follow the same id and conflict rules.
  private final EntityInsertAdapter<PlayerEntity> __insertAdapterOfPlayerEntity;

  private final EntityDeleteOrUpdateAdapter<PlayerEntity> __deleteAdapterOfPlayerEntity;

  private final EntityDeleteOrUpdateAdapter<PlayerEntity> __updateAdapterOfPlayerEntity;

  public PlayerDao_Impl(@NonNull final RoomDatabase db) {
    this.__db = db;
    this.__insertAdapterOfPlayerEntity = new EntityInsertAdapter<PlayerEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // An id of 0 becomes NULL through nullif, so the table supplies a fresh id. A conflict
        // with an existing row replaces that row, as the DAO's REPLACE strategy declares.
        return "INSERT OR REPLACE INTO `players` (`id`,`teamId`,`name`,`number`,`isGoalkeeper`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PlayerEntity entity) {
        // Position 1 passes through nullif, so an id of 0 lets SQLite pick a new id; the other
        // positions follow the column list.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTeamId());
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getName());
        }
        if (entity.getNumber() == null) {
          statement.bindNull(4);
        } else {
          // The number is bound as text, so a value such as "07" keeps its leading zero.
          statement.bindText(4, entity.getNumber());
        }
        // Goalkeepers are stored as 1 and others as 0, the same integers the DESC sort in the
        // reads ranks on.
        final int _tmp = entity.isGoalkeeper() ? 1 : 0;
        statement.bindLong(5, _tmp);
      }
    };
    this.__deleteAdapterOfPlayerEntity = new EntityDeleteOrUpdateAdapter<PlayerEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the id matters; if no row has that id, nothing is removed and no error is raised.
        return "DELETE FROM `players` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PlayerEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfPlayerEntity = new EntityDeleteOrUpdateAdapter<PlayerEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // All five columns are overwritten from the entity, and with OR ABORT a constraint failure
        // throws and leaves the row as it was.
        return "UPDATE OR ABORT `players` SET `id` = ?,`teamId` = ?,`name` = ?,`number` = ?,`isGoalkeeper` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PlayerEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTeamId());
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getName());
        }
        if (entity.getNumber() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getNumber());
        }
        final int _tmp = entity.isGoalkeeper() ? 1 : 0;
        statement.bindLong(5, _tmp);
        // Position 6 fills the WHERE clause from the same getId as position 1, so the row's id
        // cannot change.
        statement.bindLong(6, entity.getId());
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column maps straight to a long, a text or a 0/1 integer, so no converters are needed.
    return Collections.emptyList();
  }

  @Override
  public Object insert(final PlayerEntity player, final Continuation<? super Long> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Returns the row id; when REPLACE takes the place of a stored row with the same id, that
      // same id comes back.
      return __insertAdapterOfPlayerEntity.insertAndReturnId(_connection, player);
    }, $completion);
  }

  @Override
  public Object insertAll(final List<PlayerEntity> players,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The whole list goes in within one transaction. A player whose id is already stored
      // replaces that row. An empty list inserts nothing.
      __insertAdapterOfPlayerEntity.insert(_connection, players);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object delete(final PlayerEntity player, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The number of deleted rows is dropped, so a caller cannot tell whether any row matched.
      __deleteAdapterOfPlayerEntity.handle(_connection, player);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object update(final PlayerEntity player, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // An id that is not stored changes nothing; unlike insert, update never adds a row.
      __updateAdapterOfPlayerEntity.handle(_connection, player);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<PlayerEntity>> observeByTeam(final long teamId) {
    // Goalkeepers come first, then names A to Z within each group; SQLite sorts NULL names before
    // others. A keeper "Zed" with players "Bo" and "Ann" gives Zed, Ann, Bo.
    final String _sql = "SELECT * FROM players WHERE teamId = ? ORDER BY isGoalkeeper DESC, name ASC";
    // The list is emitted again after each write to players, including a batch from insertAll.
    return FlowUtil.createFlow(__db, false, new String[] {"players"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, teamId);
        // Column positions are looked up once per run; if a named column is missing, the lookup
        // throws.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "number");
        final int _columnIndexOfIsGoalkeeper = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isGoalkeeper");
        final List<PlayerEntity> _result = new ArrayList<PlayerEntity>();
        while (_stmt.step()) {
          final PlayerEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpTeamId;
          _tmpTeamId = _stmt.getLong(_columnIndexOfTeamId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpNumber;
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null;
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber);
          }
          final boolean _tmpIsGoalkeeper;
          final int _tmp;
          // Any non-zero stored value reads as a goalkeeper.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsGoalkeeper));
          _tmpIsGoalkeeper = _tmp != 0;
          // The constructor arguments are positional and must stay in the entity's field order.
          _item = new PlayerEntity(_tmpId,_tmpTeamId,_tmpName,_tmpNumber,_tmpIsGoalkeeper);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally, even if a read throws.
        _stmt.close();
      }
    });
  }

  @Override
  public Object getByTeam(final long teamId,
      final Continuation<? super List<PlayerEntity>> $completion) {
    // The SQL is the same as observeByTeam's, so the one-time and observed lists come in the same
    // order; change both together.
    final String _sql = "SELECT * FROM players WHERE teamId = ? ORDER BY isGoalkeeper DESC, name ASC";
    // The flags mean read-only and no transaction; this read does not report later changes.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, teamId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTeamId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "teamId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "number");
        final int _columnIndexOfIsGoalkeeper = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isGoalkeeper");
        final List<PlayerEntity> _result = new ArrayList<PlayerEntity>();
        // The row mapping matches the one in observeByTeam, so an entity change must be made in
        // both.
        while (_stmt.step()) {
          final PlayerEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpTeamId;
          _tmpTeamId = _stmt.getLong(_columnIndexOfTeamId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpNumber;
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null;
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber);
          }
          final boolean _tmpIsGoalkeeper;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsGoalkeeper));
          _tmpIsGoalkeeper = _tmp != 0;
          _item = new PlayerEntity(_tmpId,_tmpTeamId,_tmpName,_tmpNumber,_tmpIsGoalkeeper);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }
}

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
 * Room DAO for teams. Writes run in a transaction. The team list carries each team's player count
 * and is sorted by name ignoring letter case.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TeamDao_Impl implements TeamDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<TeamEntity> __insertAdapterOfTeamEntity;

  private final EntityDeleteOrUpdateAdapter<TeamEntity> __updateAdapterOfTeamEntity;

  public TeamDao_Impl(@NonNull final RoomDatabase db) {
    this.__db = db;
    this.__insertAdapterOfTeamEntity = new EntityInsertAdapter<TeamEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // An id of 0 becomes NULL through nullif, so the table supplies a fresh id. A conflict
        // with an existing row aborts the insert and fails the call.
        return "INSERT OR ABORT INTO `teams` (`id`,`name`,`color`,`createdAt`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final TeamEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        // A team without a color is stored as NULL; toTeamColorLong supplies the default on read.
        if (entity.getColor() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getColor());
        }
        statement.bindLong(4, entity.getCreatedAt());
      }
    };
    this.__updateAdapterOfTeamEntity = new EntityDeleteOrUpdateAdapter<TeamEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // SET id rewrites the key with its own value, and WHERE id picks the row. An id with no
        // row updates nothing and raises no error.
        return "UPDATE OR ABORT `teams` SET `id` = ?,`name` = ?,`color` = ?,`createdAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final TeamEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getColor() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getColor());
        }
        statement.bindLong(4, entity.getCreatedAt());
        // Position 5 is the WHERE id. It must stay last to match the query text.
        statement.bindLong(5, entity.getId());
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final TeamEntity team, final Continuation<? super Long> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfTeamEntity.insertAndReturnId(_connection, team);
    }, $completion);
  }

  @Override
  public Object update(final TeamEntity team, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __updateAdapterOfTeamEntity.handle(_connection, team);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<TeamWithCount>> observeAllWithCount() {
    // TeamWithCount has a playerCount column that the teams table lacks, so the count comes from
    // a correlated subquery. A team with no players counts 0.
    final String _sql = "SELECT t.id, t.name, t.color, (SELECT COUNT(*) FROM players p WHERE p.teamId = t.id) AS playerCount FROM teams t ORDER BY t.name COLLATE NOCASE ASC";
    // The query reads players as well as teams, so a write to either table reruns it. The
    // @Transaction annotation makes the read run inside a transaction.
    return FlowUtil.createFlow(__db, true, new String[] {"teams", "players"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The query lists its columns explicitly, so their positions are fixed.
        final int _columnIndexOfId = 0;
        final int _columnIndexOfName = 1;
        final int _columnIndexOfColor = 2;
        final int _columnIndexOfPlayerCount = 3;
        final List<TeamWithCount> _result = new ArrayList<TeamWithCount>();
        while (_stmt.step()) {
          final TeamWithCount _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          final int _tmpPlayerCount;
          _tmpPlayerCount = (int) (_stmt.getLong(_columnIndexOfPlayerCount));
          _item = new TeamWithCount(_tmpId,_tmpName,_tmpColor,_tmpPlayerCount);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<TeamEntity> observeById(final long id) {
    final String _sql = "SELECT * FROM teams WHERE id = ?";
    // Reruns after any write to teams and emits null while no row has this id.
    return FlowUtil.createFlow(__db, false, new String[] {"teams"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final TeamEntity _result;
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _result = new TeamEntity(_tmpId,_tmpName,_tmpColor,_tmpCreatedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getById(final long id, final Continuation<? super TeamEntity> $completion) {
    final String _sql = "SELECT * FROM teams WHERE id = ?";
    // Read-only and outside a transaction, unlike the writes. Returns null when no row has this id.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final TeamEntity _result;
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpColor;
          if (_stmt.isNull(_columnIndexOfColor)) {
            _tmpColor = null;
          } else {
            _tmpColor = _stmt.getText(_columnIndexOfColor);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _result = new TeamEntity(_tmpId,_tmpName,_tmpColor,_tmpCreatedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }
}

/*
 * Declares the Room database over five entity tables and hands out one shared instance per
 * process, built lazily on first call; callers reach each table through its abstract DAO accessor,
 * which Room implements.
 */
package com.lordenor.app.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [TeamEntity::class, PlayerEntity::class, MatchEntity::class, MatchEventEntity::class, BroadcastEntity::class],
    version = 8,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun teamDao(): TeamDao
    abstract fun playerDao(): PlayerDao
    abstract fun matchDao(): MatchDao
    abstract fun matchEventDao(): MatchEventDao
    abstract fun broadcastDao(): BroadcastDao

    companion object {
        @Volatile private var instance: AppDatabase? = null

        fun get(context: Context): AppDatabase {
            // Double-checked locking: the volatile read skips the lock once built, and the second
            // check inside synchronized stops two threads that both saw null from building two
            // databases.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "lordenor.db",
                )
                    // Schema changes without a migration drop and recreate all tables.
                    .fallbackToDestructiveMigration(dropAllTables = true)
                    .build()
                    .also { instance = it }
            }
        }
    }
}

/*
 * Room row listing a registered collector by class name, where the unique index on name allows
 * each name at most once.
 */
package co.rallaro.telemetry.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "registered_collectors", indices = [Index(value = ["name"], unique = true)])
data class RegisteredCollectorEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    @ColumnInfo(name = "name") val className: String,
)

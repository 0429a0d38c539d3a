package co.rallaro.telemetry.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The repository checks whether a class name exists before inserting it.
 */
@Entity(tableName = "registeredCollector")
data class RegisteredCollectorEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    @ColumnInfo(name = "className") val className: String,
)

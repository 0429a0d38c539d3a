/*
 * Tests two parts of the geofence code. The first stores places in an in-memory Room database
 * through GeoFenceRepository, marks one as watched, reads them back and clears them. The second
 * builds the intent a geofence transition delivers and hands it to GeofenceIntentHandler. That
 * handler gets a stub GeoFencesManager whose listener only counts its calls.
 */
package co.rallaro.geofence

import android.content.Intent
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import androidx.room.Room
import app.geofence.GeoFenceListener
import app.geofence.GeofenceIntentHandler
import co.rallaro.geofence.data.GeoFenceDatabase
import co.rallaro.geofence.data.GeoFenceInfo
import com.google.android.gms.location.Geofence
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import repository.GeoFenceRepository

/**
 * Geofence reminder: the places of watched presences are kept in the GeoFence database, and an
 * enter transition from the system reaches the manager's listener.
 */
@RunWith(RobolectricTestRunner::class)
class GeoFenceJobsTest {
    @Test
    fun geofencesAreStoredMarkedAndCleared() = runBlocking {
        // Robolectric runs the test on the main thread, and Room rejects queries there unless they
        // are allowed.
        val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), GeoFenceDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        val repository = GeoFenceRepository(database.geoFenceDao)

        repository.update(GeoFenceInfo("presence-1", 51.5, -0.12))
        repository.update(GeoFenceInfo("presence-2", 48.8, 2.35))
        // update both adds and replaces rows. After this third call there are still two rows, and
        // presence-1 is the one marked as watched.
        repository.update(repository.getById("presence-1")!!.copy(underWatch = true))

        assertEquals(2, repository.getAll().size)
        assertEquals(listOf("presence-1"), repository.getAll().filter { it.underWatch }.map { it.id })
        // A delta of 0.0 demands exactly the stored latitude back.
        assertEquals(48.8, repository.getById("presence-2")!!.lat, 0.0)
        repository.clear()
        assertTrue(repository.getAll().isEmpty())
        // After clear, a lookup by id returns null rather than throwing.
        assertNull(repository.getById("presence-1"))
        database.close()
    }

    @Test
    fun enterTransitionReachesListener() {
        var entered = 0
        val manager = object : GeoFencesManager {
            private var listener: GeoFenceListener? = null
            override fun setListener(listener: GeoFenceListener) { this.listener = listener }
            override fun getListener() = listener
            override fun release() {}
            override fun scheduleAddWatch(watchId: String) {}
            override fun scheduleStartWatch() {}
            override fun scheduleStopWatch() {}
        }
        // The listener is given as a lambda and counts every call it receives.
        manager.setListener { entered++ }
        val geofence = Geofence.Builder()
            .setRequestId("presence-1")
            .setCircularRegion(51.5, -0.12, 200f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
            .build()
        // The geofence is marshalled through a Parcel, and the list extra is given those bytes.
        // The parcel is recycled once marshall has returned them.
        val parcel = Parcel.obtain()
        (geofence as Parcelable).writeToParcel(parcel, 0)
        val geofenceList = arrayListOf(parcel.marshall())
        parcel.recycle()
        val intent = Intent()
            .putExtra("com.google.android.location.intent.extra.geofence_list", geofenceList)
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.triggering_location", Location("test"))
            .putExtra("gms_error_code", -1)

        GeofenceIntentHandler(manager).handleIntent(intent)
        // A copy of the same intent with an exit transition. The count staying at 1 shows that
        // only the enter reached the listener.
        GeofenceIntentHandler(manager).handleIntent(
            Intent(intent).putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
        )

        assertEquals(1, entered)
    }
}

/*
 * A Room database with one process-wide instance. getInstance creates it lazily with
 * double-checked locking on the volatile field, and getDao exposes its single DAO.
 */
package com.dalteza.fusionapplication.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.dalteza.fusionapplication.data.model.CustomFieldUserResponseDao;

public abstract class HostDatabase extends RoomDatabase
{
    private static volatile HostDatabase instance = null;
    /**
     * A shared pool of four worker threads, available to callers for work that must stay off the
     * main thread.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static HostDatabase getInstance(Context context)
    {
        if(instance == null)
        {
            synchronized(HostDatabase.class)
            {
                if(instance == null)
                {
                    // The application context is used so the long-lived instance does not keep an
                    // activity or other short-lived context alive.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                                    HostDatabase.class,
                                                    "host_database")
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract CustomFieldUserResponseDao getDao();
}

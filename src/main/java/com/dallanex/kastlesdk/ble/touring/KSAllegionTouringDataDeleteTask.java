/*
 * Deletes the touring data stored for one reader: run opens the app database, removes the rows for
 * readerId, then closes the database. readerId must be set before run, because the constructor
 * leaves it at 0.
 */
package com.dallanex.kastlesdk.ble.touring;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;

class KSAllegionTouringDataDeleteTask implements Runnable {
    int readerId;

    KSAllegionTouringDataDeleteTask() {
    }

    @Override
    public void run() {
        KSAppDatabase appDatabase = KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext());
        KSDatabaseUtil.deleteAllegionTouringDataByReaderId(appDatabase, readerId);
        appDatabase.close();
    }
}

/*
 * Runs background operations through a bound service: run() has the operation connect itself to
 * this service class, and onBind returns a LocalServiceBinder wrapping this instance.
 */
package se.calnefen.android.library.db;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import se.calnefen.android.library.services.BgOperation;
import se.calnefen.android.library.services.BgOperationService;
import se.calnefen.android.library.services.LocalServiceBinder;

public class DbService extends BgOperationService {

    public static final String LOG_TAG = "DbService";


    public static void run(BgOperation op){
    	op.connectToService(DbService.class);
    }

    public DbService() {
    	super();
    	// Set in the constructor, so the one-thread limit is in place before onBind hands out a
    	// binder.
    	this.maxNumThreads = 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(LOG_TAG, "onBind()");
        return new LocalServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(LOG_TAG, "onUnbind()");
        return super.onUnbind(intent);
    }
}

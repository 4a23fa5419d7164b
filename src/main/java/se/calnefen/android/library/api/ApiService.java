/*
 * Runs BgOperation work, such as the HTTP requests in this package, inside a bound Android
 * service. Callers go through call, which has the operation connect itself to this service class.
 * onBind hands back a LocalServiceBinder wrapping this instance, and the constructor sets the
 * inherited maxNumThreads to 2.
 */
package se.calnefen.android.library.api;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import se.calnefen.android.library.services.BgOperation;
import se.calnefen.android.library.services.BgOperationService;
import se.calnefen.android.library.services.LocalServiceBinder;

public class ApiService extends BgOperationService {

	public static final String LOG_TAG = "ApiService";

	/**
	 * Used by the request helpers in this package; the operation does its own connecting, so
	 * nothing runs directly here.
	 */
	public static void call(BgOperation op) {
		op.connectToService(ApiService.class);
	}

	// ==============================================================================================
	// Instance
	// ==============================================================================================

	public ApiService() {
		super();

		maxNumThreads = 2;
	}

	// ==============================================================================================
	// Implements Service
	// ==============================================================================================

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

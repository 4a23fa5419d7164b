/*
 * Binder returned to in-process clients so they can reach the service object itself. It holds the
 * service weakly, so getService returns null once the service is collected.
 */
package se.calnefen.android.library.services;

import android.app.Service;
import android.os.Binder;
import android.util.Log;

import java.lang.ref.WeakReference;

public final class LocalServiceBinder extends Binder {
	private final String LOG_TAG = "ServiceBinder";

	private WeakReference<Service> mService;

	public LocalServiceBinder(Service service) {
		Log.v(LOG_TAG, "ServiceBinder: Creating..");
		mService = new WeakReference<Service>(service);
	}

	public Service getService() {
		return mService.get();
	}
}

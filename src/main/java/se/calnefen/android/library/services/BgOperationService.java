/*
 * Hosts a fixed-size thread pool that runs BgOperation tasks. Clients bind, receive a
 * LocalServiceBinder, and pass operations to scheduleOperation. Waiting operations are ordered by
 * priority number, lowest first. The pool exists only between onCreate and onDestroy, so
 * scheduling works only while the service is alive.
 */
package se.calnefen.android.library.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BgOperationService extends Service {

	public static final String LOG_TAG = BgOperationService.class.getSimpleName();

	/**
	 * Comparator to compare operations according to their priority.
	 */
	private static final Comparator<? super Runnable> priorityComparator =
			new Comparator<Runnable>() {
				public int compare(Runnable lhs, Runnable rhs) {
					BgOperation l = (BgOperation) lhs;
					BgOperation r = (BgOperation) rhs;
					// Casts both sides, so only BgOperation instances may enter the queue.
					// Priorities 1 and 20 give -19, so the priority-1 operation is taken first.
					return l.getPriority() - r.getPriority();
				};
			};

	/**
	 * Blocking queue of operations.
	 */
	private BlockingQueue<Runnable> queue =
			new PriorityBlockingQueue<Runnable>(10, priorityComparator);

	/**
	 * Thread pool.
	 */
	private ThreadPoolExecutor pool = null;

	/**
	 * Max number of threads.
	 */
	protected int maxNumThreads = 2;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(LOG_TAG, "onCreate()");
		// maxNumThreads is read here, so a subclass must set it before onCreate. Because core and
		// max sizes are equal, the first tasks start threads directly and skip the queue; priority
		// ordering applies only to tasks that wait.
		this.pool = new ThreadPoolExecutor(
				this.maxNumThreads, this.maxNumThreads, 10, TimeUnit.SECONDS, queue) {

			@Override
			protected void beforeExecute(Thread t, Runnable r) {
				super.beforeExecute(t, r);
			}

			@Override
			protected void afterExecute(Runnable r, Throwable t) {
				super.afterExecute(r, t);
			}

			@Override
			protected void terminated() {
				super.terminated();
			}

		};
	}

	@Override
	public void onDestroy() {
		Log.v(LOG_TAG, "onDestroy()");
		// shutdown lets queued operations finish but rejects new ones.
		this.pool.shutdown();
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	public void onStart(Intent intent, int startId) {
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.onStart(intent, startId);
		// If the system kills the service, it is not recreated just to redeliver this start.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Schedules the given operation on the pool.
	 */
	public void scheduleOperation(BgOperation op) {
		this.pool.execute(op);
	}
}

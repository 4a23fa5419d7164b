package se.calnefen.android.library.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Abstract background operation.
 * 
 * An operation binds to a BgOperationService, runs runOnServiceThread() on
 * one of the service's threads and then calls onFinished() through the
 * internal ResultHandler.
 * 
 */
public abstract class BgOperation implements Runnable, ServiceConnection,
		Operation {

	public static final String LOG_TAG = BgOperation.class.getSimpleName();

	/**
	 * Priorities of operations. Operations of a higher priority will be ran
	 * first.
	 */
	public static final int HIGHEST_PRIORITY = 1;
	/**
	 * Smaller values sort first in the service queue, so 1 runs before 30.
	 */
	public static final int HIGH_PRIORITY = 10;
	public static final int NORMAL_PRIORITY = 20;
	public static final int LOW_PRIORITY = 30;

	/**
	 * Class for scheduling results.
	 */
	private static final class ResultHandler extends Handler {

		/**
		 * The no-argument Handler uses the current thread's looper, so the constructor only calls
		 * this when one exists.
		 */
		public ResultHandler() {
			super();
		}

		public ResultHandler(Looper looper) {
			super(looper);
		}

		public void scheduleOperation(BgOperation op) {
			Message m = this.obtainMessage();
			m.obj = op;
			this.sendMessage(m);
		}

		public void handleOperation(BgOperation op) {
			op.postExecute();
		}

		@Override
		public void handleMessage(Message msg) {
			handleOperation((BgOperation) msg.obj);
		}

	}

	/**
	 * Results handler. Runs postExecute() on the creating thread's looper.
	 */
	private ResultHandler resultHandler = null;

	/**
	 * Context.
	 */
	private final Context ctx;

	/**
	 * Priority of this operation.
	 */
	private final int priority;

	/**
	 * True if bound to service.
	 */
	private boolean isBound;

	/**
	 * Cancelled flag.
	 */
	private volatile boolean isCancelled;

	/**
	 * Operation has finished with this exception, null means successful.
	 */
	protected Exception e = null;

	/**
	 * Construct with the given priority.
	 * 
	 * @param actx
	 *            The context that will be used to bind to the service.
	 * @param priority
	 *            Priority of this operation.
	 */
	protected BgOperation(Context actx, int priority) {
		// Keeping the application context means a pending operation does not hold on to the
		// caller's Activity.
		this.ctx = actx.getApplicationContext();
		this.priority = priority;

		// Use the current thread's looper for results, or the main looper
		// if the current thread has none.
		if (Looper.myLooper() == null) {
			this.resultHandler = new ResultHandler(Looper.getMainLooper());
		} else {
			this.resultHandler = new ResultHandler();
		}
	}

	/**
	 * Construct with normal priority.
	 * 
	 * @param actx
	 *            The context that will be used to bind to the service.
	 */
	protected BgOperation(Context actx) {
		this(actx, NORMAL_PRIORITY);
	}

	/**
	 * @return The priority of this operation.
	 */
	public int getPriority() {
		return this.priority;
	}

	/**
	 * Runs the operation in a background thread. Implementors should not
	 * override this method. Instead runOnServiceThread() needs to be
	 * implemented.
	 * 
	 * The operation is then passed to the result handler, which calls
	 * postExecute().
	 */
	@Override
	public void run() {
		// Checked only when the pool starts this operation. A cancelled operation unbinds here,
		// and onFinished() is never called.
		if (this.isCancelled) {
			Log.i(LOG_TAG, "Operation cancelled");
			this.disconnectFromService();
		} else {
			try {
				this.runOnServiceThread();
			} catch (Exception e) {
				// Failures are stored rather than thrown, so onFinished() still runs and can
				// inspect e.
				this.e = e;
			}

			this.resultHandler.scheduleOperation(this);
		}
	}

	/**
	 * Executes on the result handler's thread after the operation has been run
	 * on a service thread.
	 */
	public void postExecute() {
		// onFinished() runs before unbinding, so the service stays bound while results are
		// handled.
		this.onFinished();
		this.disconnectFromService();
	}

	/**
	 * Starts the operation the with given service class.
	 * 
	 * @param c
	 *            Class.
	 */
	public void connectToService(Class<? extends BgOperationService> c) {
		Intent intent = new Intent(this.ctx, c);
		this.isBound = this.ctx.bindService(intent, this, Context.BIND_AUTO_CREATE);

		// No service? Stop the operation.
		if (!this.isBound) {
			// Here postExecute() runs directly on the calling thread, not through the result
			// handler, and e is already set.
			this.e = new Exception("Failed to bind operation to the service");
			this.postExecute();
		}
	}

	/**
	 * Disconnects from the bound service.
	 */
	public void disconnectFromService() {
		// The guard makes repeated calls harmless, for example after a bind failure.
		if (this.isBound) {
			this.ctx.unbindService(this);
			this.isBound = false;
		}
	}

	/**
	 * Run operation in the background thread.
	 * 
	 * @throws Exception
	 */
	protected abstract void runOnServiceThread() throws Exception;

	/**
	 * Called when the operation has finished. This is the place to handle
	 * results and exceptions. It will be called on the result handler's
	 * thread.
	 */
	protected abstract void onFinished();

	/**
	 * Cancelles the operation. It may not actuall stop to run immediately if
	 * the operation has already started.
	 */
	@Override
	public void cancel() {
		// Only sets a flag. An operation that is already running still finishes, and onFinished()
		// is still called.
		this.isCancelled = true;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder iservice) {
		// The binder must be a LocalServiceBinder wrapping a BgOperationService, or this cast
		// throws.
		BgOperationService service = (BgOperationService) ((LocalServiceBinder) iservice).getService();
		service.scheduleOperation(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		Log.v(LOG_TAG, "onServiceDisconnected()");
	}
}

/*
 * Adapts a background operation to database work: the service-thread step hands off to onDbThread,
 * and when the operation finishes, the inherited exception field selects which result callback
 * runs.
 */
package se.calnefen.android.library.db;

import android.content.Context;

import se.calnefen.android.library.services.BgOperation;

public abstract class DbOperation extends BgOperation {

    protected DbOperation(final Context ctx) {
        super(ctx);
    }

    protected DbOperation(final Context ctx, final int priority) {
        super(ctx, priority);
    }

    @Override
    protected void runOnServiceThread() throws Exception {
        onDbThread();
    }

    public abstract void onDbThread() throws Exception;

    @Override
    protected void onFinished() {
        // A non-null e counts as failure, so exactly one of onError or onSuccess runs for each
        // finish.
        if (e != null) {
            onError(e);
        } else {
            onSuccess();
        }
    }

    public abstract void onSuccess();

    public abstract void onError(Exception e);
}

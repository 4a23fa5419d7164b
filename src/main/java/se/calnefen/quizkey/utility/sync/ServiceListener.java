/*
 * Completion callback for one sync operation: a message on success or an exception.
 */
package se.calnefen.quizkey.utility.sync;

public interface ServiceListener {
    public void onSuccess(String data);

    public void onError(Exception e);
}

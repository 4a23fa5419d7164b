/*
 * Contract for work that can be stopped through a single cancel call.
 */
package se.calnefen.android.library.services;

public interface Operation {

	public void cancel();

}

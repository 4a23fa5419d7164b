/*
 * Keeps one shared queue of questions for the active content pack, hands them out one at a time
 * and refills from QuestionStore when fewer than ten remain. Media for the first three queued
 * questions is loaded ahead of use. Questions whose media fails are dropped, and the next ones are
 * tried. getInstance can switch the pack, which empties the queue. whenReady and getNextQuestion
 * both go through fillPool, which loads, ignores results for a pack that is no longer active, then
 * prefetches before notifying the Listener.
 */
package se.calnefen.quizkey.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.question.ImageQuestion;
import se.calnefen.quizkey.model.question.MapQuestion;
import se.calnefen.quizkey.model.store.QuestionStore;

public class QuestionPool {
    public static final String LOG_TAG = "QuestionPool";
    /**
     * POOL_MIN_SIZE is the level below which fillPool reloads; POOL_PREFETCH_FOR is how many
     * questions at the head of the queue get their media loaded ahead.
     */
    private static final int POOL_SIZE = 100,
                            POOL_MIN_SIZE = 10,
                            POOL_PREFETCH_FOR = 3;
    private static QuestionPool instance = null;
    
    private ContentPack activeContentPack;
    private ArrayList<Question> pool;
    
    
    public interface Listener {
    	public abstract void onPoolHasData();
    	public abstract void onPoolError(Exception e);
    }

    private interface PrefetchCallback {
    	public abstract void onFinished();
    }
    
    
    private QuestionPool(ContentPack cpk) {
    	pool = new ArrayList<Question>();
    	activeContentPack = cpk;
    }

    
    /**
     * The first call creates the pool. Every call, the first included, passes cpk to
     * setContentPack, so asking with a different pack clears the queue.
     */
    public static QuestionPool getInstance(ContentPack cpk) {
        if (instance == null) {
            instance = new QuestionPool(cpk);
        }
        instance.setContentPack(cpk);
        return instance;
    }
    
    /**
     * Removes and returns the head of the queue, or null when it is empty. It then starts a media
     * prefetch and a refill without waiting for them. Both run with no callback or listener, so
     * their results reach no caller.
     */
    public Question getNextQuestion(Context ctx) {
    	Question q = null;
    	int size = pool.size();
    	Log.v(this.toString(), "Question Pool [" + size + "/" + POOL_SIZE + "]");
    	if (size > 0) {
    		q = pool.remove(0);
    	}
    	prefetchMedia(ctx, null);
    	fillPool(ctx, null);
    	return q;
    }
    
    /**
     * Calls onPoolHasData at once if at least ten questions are queued. Otherwise it calls
     * onPoolHasData after a load and prefetch, or onPoolError if either fails.
     */
    public void whenReady(final Context ctx, final Listener listener) {
    	fillPool(ctx, listener);
    }
    
    /**
     * Uses ContentPack.equals and clears only on a change, so selecting the same pack again keeps
     * the queued questions.
     */
    public void setContentPack(ContentPack cpk) {
    	if (activeContentPack == null || !activeContentPack.equals(cpk)) {
    		pool.clear();
    		activeContentPack = cpk;
    	}
    }

    /**
     * Loads media for the first min(size, 3) queued questions and calls callback once all of them
     * have reported. Example: with two queued, both load; if one fails, it is removed and the
     * method runs again on the one left. An empty queue finishes at once.
     */
    private void prefetchMedia(final Context ctx, final PrefetchCallback callback) {
        int numPrefetchs = Math.min(pool.size(), POOL_PREFETCH_FOR);
        // counter shared with the callback, counts down as prefetches complete
        final int[] numRunningPrefetchs = new int[] { numPrefetchs };

        if (numPrefetchs == 0) {
            if (callback != null) {
                callback.onFinished();
            }

        } else {
            Question.MediaCallback cb = new Question.MediaCallback() {
                HashMap<Question, Exception> questionsWithoutMedia = new HashMap<Question, Exception>(POOL_PREFETCH_FOR);

                @Override
                public void onSuccess(Question q) {
                    rendevouz();
                }

                @Override
                public void onError(Exception e, Question q) {
                    questionsWithoutMedia.put(q, e);
                    rendevouz();
                }

                // Runs after each report, but only the last report of a round acts. The retry
                // reuses the same callback, so callback fires only after a round with no failures,
                // or once the queue is empty.
                public void rendevouz() {
                    numRunningPrefetchs[0]--;
                    if (numRunningPrefetchs[0] == 0) {
                        if (questionsWithoutMedia.isEmpty()) {
                            if (callback != null) {
                                callback.onFinished();
                            }

                        } else {
                            for (Question q : questionsWithoutMedia.keySet()) {
                                Exception e = questionsWithoutMedia.get(q);
                                Log.w(LOG_TAG, "Removing question as media prefetch failed: " + q.getID(), e);
                                pool.remove(q);
                            }
                            prefetchMedia(ctx, callback); // retry with the remaining questions
                        }
                    }
                }
            };

            for (int i = 0; i < numPrefetchs; i++) {
                Question q = pool.get(i);
                if (q.getType().equals(Question.TXTIMG)) {
                    ((ImageQuestion)q).loadMedia(ctx, cb);

                } else if (q.getType().equals(Question.TXTMAP)) {
                	((MapQuestion)q).loadMedia(ctx, cb);

                } else {
                    // Text-only questions report success synchronously, so the countdown can reach
                    // zero inside this loop.
                    cb.onSuccess(q); // no media to load
                }
            }
        }

    }
    
    /**
     * Loads only when fewer than ten questions are queued; otherwise it notifies the listener at
     * once.
     */
    private void fillPool(final Context ctx, final Listener listener) {
    	int poolSize = pool.size();
    	
    	if (poolSize >= POOL_MIN_SIZE) {
    		Log.v(LOG_TAG, "QuestionPool already has enough questions (" + poolSize + "). Won't fill...");
    		if (listener != null) {
    			listener.onPoolHasData();
    		}
    		
    	} else {
    		Log.v(LOG_TAG, "QuestionPool is low on questions (" + poolSize + "). Will try to fill...");

    		// Captures the pack at request time so the asynchronous result can be compared with
    		// whichever pack is active when it arrives.
    		final ContentPack loadingContentPack = activeContentPack;
	    	QuestionStore.loadQuestions(ctx, activeContentPack, new QuestionStore.Callback() {
				@Override
				public void onSuccess(List<Question> list) {
					// Questions of a pack that was switched away from meanwhile are not served.
					if (!loadingContentPack.getUUID().equals(activeContentPack.getUUID())) {
						return;
					}
					pool.addAll(list);
					Log.v(LOG_TAG, "QuestionPool is filled");

                    prefetchMedia(ctx, new PrefetchCallback() {
                        @Override
                        public void onFinished() {
                            // Removing questions whose media failed can drop the queue below ten;
                            // that case goes to the error path with a resource message.
                            if (pool.size() >= POOL_MIN_SIZE) {
                                if (listener != null) {
                                    listener.onPoolHasData();
                                }
                            } else {
                                Exception e = new Exception(ctx.getString(R.string.errorFetchMediaFailed));
                                onError(e); // reported through the store callback's error path
                            }
                        }
                    });
				}

				@Override
				public void onError(Exception e) {
					Log.w(LOG_TAG, "Failed filling QuestionPool", e);
					if (listener != null) {
						listener.onPoolError(e);
					}
				}
	    	});    		
    	}
    }
    
}

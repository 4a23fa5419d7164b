/*
 * Loads drawables for a ContentPack's assets through AssetStore and keeps them in one process-wide
 * LRU cache. Entries are keyed by the pack's UUID, a colon and the asset id, so equal asset ids in
 * two packs stay apart. cacheAssets pre-fills the cache for a whole pack. loadDrawable answers
 * from the cache or falls back to AssetStore and stores the result, and loadStateListDrawable
 * wraps that result with a pressed image for button use.
 */
package se.calnefen.quizkey.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.util.LruCache;
import android.util.Log;

import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.Asset;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.store.AssetStore;

public class AssetManager {
  public static final String LOG_TAG = "AssetManager";

  /** An LRU cache for drawables with Assets from
    * various ContentPacks
    */
  private static LruCache<String, Drawable> drawableCache;

  /**
   * Lazily builds the shared cache, so only the first caller's ctx matters. The limit is in bytes
   * because sizeOf returns bytes: a memory class of 32 gives 1024*1024*32/8 = 4,194,304 bytes.
   */
  protected static LruCache<String, Drawable> drawableCache(Context ctx) {
    if (drawableCache == null) {
      ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
      int memClass = activityManager.getMemoryClass();
      int cacheSize =  1024 * 1024 * memClass / 8; // i.e. 12% of application VM
      Log.i(LOG_TAG, "Initializing drawableCache with a size of " +cacheSize +" bytes");
      drawableCache = new LruCache<String, Drawable>(cacheSize) {
        public static final String LOG_TAG = "CACHE";
        // Counts a bitmap-backed drawable as row bytes times height, e.g. 400 by 100 rows gives
        // 40,000. Any other drawable counts as 0, so it never pushes entries out.
        @Override
        protected int sizeOf(String key, Drawable drawable) {
          int size = 0;
          if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            size = bitmap.getRowBytes() * bitmap.getHeight();
            Log.v(LOG_TAG, "Caching '" + key +"': size="+size +" height=" + bitmap.getHeight() + " width=" + bitmap.getWidth());
          }
          return size;
        }
      };
    }
    return drawableCache;
  }

  private static final int stateFocused = android.R.attr.state_focused;
  private static final int statePressed = android.R.attr.state_pressed;

  /**
   * StateListDrawable uses the first state set that matches, and a negated attribute means that
   * state must be absent. Pressed shows button_down whether focused or not. The empty set matches
   * everything, so it must stay last or it would hide the others.
   */
  private static StateListDrawable getButtonImage(Drawable image, Context context) {
    StateListDrawable states = new StateListDrawable();
    // add all state combinations
    states.addState(new int[] { stateFocused, -statePressed }, image);
    states.addState(new int[] { stateFocused, statePressed }, context.getResources().getDrawable(R.drawable.button_down));
    states.addState(new int[] { -stateFocused, statePressed }, context.getResources().getDrawable(R.drawable.button_down));
    states.addState(new int[] { }, image); // fallback
    return states;
  }

  /**
   * Requests each asset of the pack from AssetStore and stores every success under the pack-scoped
   * key. A failed asset is only logged, and the remaining assets are still requested.
   */
  public static void cacheAssets(ContentPack cpk, Context ctx) {
    for (final Asset asset : cpk.getAssets()) {
      final String imageKey = asset.getId();
      Log.v(LOG_TAG, "Caching '" + imageKey +"' for ContentPack");
      AssetStore.loadDrawable(imageKey, cpk, ctx, new AssetStore.Callback() {
        @Override
        public void onSuccess(Drawable d) {
          cacheDrawable(imageKey, cpk, ctx, d);
        }

        @Override
        public void onError(Exception e) {
          Log.w(LOG_TAG, "Failed caching a drawable (including fallback in bundle) for key: '" + imageKey +"'", e);
        }
      });
    }
  }

  /**
   * Builds the same UUID:key form as cacheDrawable, so a lookup finds what was stored for the same
   * pack and asset.
   */
  private static Drawable getCachedDrawable(String key, ContentPack cpk, Context ctx) {
    String cacheKey = cpk.getUUID() +":" + key;
    return drawableCache(ctx).get(cacheKey);
  }

  private static void cacheDrawable(String key, ContentPack cpk, Context ctx, Drawable d) {
    String cacheKey = cpk.getUUID() +":" + key;
    drawableCache(ctx).put(cacheKey,d);
  }

  public interface DrawableCallback {
    public void onComplete(Drawable d);
  }

  /** Loads the Drawable for the supplied 'key' from the cache,
    * or else from the AssetStore and caches it.
    * The callback gets null if loading fails.
    */
  public static void loadDrawable(String key, ContentPack cpk, Context ctx, final DrawableCallback callback) {
    // A hit calls back at once without touching AssetStore. A miss caches the loaded drawable even
    // when callback is null, so the call can also just warm the cache.
    final Drawable d = getCachedDrawable(key, cpk, ctx);
    if (d != null) {
      if (callback != null) {
        callback.onComplete(d);
      }
    } else {
      Log.v(LOG_TAG, "Cache-miss for drawable: " + key);
      AssetStore.loadDrawable(key, cpk, ctx, new AssetStore.Callback() {
        @Override
        public void onSuccess(Drawable d) {
          cacheDrawable(key, cpk, ctx, d);
          if (callback != null) {
            callback.onComplete(d);
          }
        }

        @Override
        public void onError(Exception e) {
          Log.w(LOG_TAG, "Failed loading a drawable (including fallback in bundle) for key: '" + key +"'", e);
          if (callback != null) {
            callback.onComplete(null);
          }
        }
      });
    }
  }

  /** Loads a Drawable and wraps it in a StateListDrawable with
    * focused and pressed states.
    */
  public static void loadStateListDrawable(String key, final ContentPack cpk, final Context ctx, final DrawableCallback callback) {
    // Wrapping happens only when a callback is given. A failed load reaches getButtonImage as
    // null, because loadDrawable reports failure with null.
    loadDrawable(key, cpk,ctx,new DrawableCallback() {
      @Override
      public void onComplete(Drawable d) {
        if (callback != null) {
          StateListDrawable sld = getButtonImage(d,ctx);
          callback.onComplete(sld);
        }
      }
    });
  }

}

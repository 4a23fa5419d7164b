/*
 * Keeps the selected ContentPack in a static field backed by default SharedPreferences. The key
 * current_contentpack holds the selected pack's UUID, and each pack's JSON sits under its id as
 * the key. Install runs through SyncManager and then selects the pack, which saves the choice and
 * starts asset caching. A failed install removes the pack's stored entry and database.
 */
package se.calnefen.quizkey.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.utility.sync.ContentPackSyncOperation;
import se.calnefen.quizkey.utility.sync.SyncManager;

/**
 * Stores, installs and selects the current ContentPack
 */
public class ContentPackHelper {
    private static ContentPack currentContentPack = null;

    public interface InstallListener {

        void onSuccess(ContentPack cpk);

        void onError(Exception e);

    }

    /**
     * Reads preferences only while the field is null, so after a pack is loaded, only
     * setCurrentContentPack and uninstallCpk change what is returned. A null result leaves the
     * field null, and the next call reads again.
     */
    public static ContentPack getCurrentContentPack(Context context) {
        if (currentContentPack == null) {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            String cpkID = settings.getString("current_contentpack", null);

            currentContentPack = getContentPack(cpkID, context);
        }
        return currentContentPack;
    }

    /**
     * Returns null when no entry exists for cpkID or the stored text is not valid JSON; the parse
     * error is only printed.
     */
    public static ContentPack getContentPack(String cpkID, Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String cpkJSON = settings.getString(cpkID, null);

        if (cpkJSON != null) {
            try {
                JSONObject json = new JSONObject(cpkJSON);
                if (json != null) {
                    return new ContentPack(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void installContentPack(final Context ctx, final String cpkID, final InstallListener listener) {
        SyncManager.install(cpkID, ctx, new ContentPackSyncOperation.Listener() {
            @Override
            public void onSuccess(ContentPack cpk) {
                setCurrentContentPack(cpk, ctx);
                if (listener != null) {
                    listener.onSuccess(cpk);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.w(toString(), "Install CPK failed", e);
                // Removing the entry and database keeps getContentPack from later finding a
                // half-installed pack.
                uninstallCpk(cpkID, ctx);
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }

    public static void uninstallCpk(String cpkID, Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(cpkID);
        // The in-memory and stored selection are cleared only when the removed pack is the
        // selected one.
        if (currentContentPack != null && currentContentPack.getUUID().equals(cpkID)) {
            currentContentPack = null;
            editor.remove("current_contentpack");
        }
        editor.commit();
        // The pack's database is named by its id, so it is removed together with the preference
        // entry.
        context.deleteDatabase(cpkID);
    }

    /**
     * Elements that are not JSON objects are skipped, so [obj, "x", obj] yields two packs and an
     * empty array yields an empty list.
     */
    public static ArrayList<ContentPack> takeCpkNamesFromJSON(JSONArray jsonArray) {
        ArrayList<ContentPack> arrayList = new ArrayList<ContentPack>();

        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                ContentPack contentPack = new ContentPack(jsonObject);
                arrayList.add(contentPack);
            }
        }
        return arrayList;
    }

    /**
     * cpk must not be null, since its UUID is stored. The field is set first, and asset caching
     * starts only after the choice is committed.
     */
    public static void setCurrentContentPack(ContentPack cpk, Context ctx) {
        currentContentPack = cpk;
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("current_contentpack", cpk.getUUID());
        editor.commit();
        Log.v("ContentPackHelper", "setCurrentContentPack: Caching assets");
        AssetManager.cacheAssets(cpk, ctx);
    }

}

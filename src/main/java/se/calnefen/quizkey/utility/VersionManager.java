/*
 * Tracks the app's version status as sent by the server in response headers and tells observers
 * when a status arrives. versionCheck stores the upgrade link, and the status together with the
 * installed versionName. The status queries read it back and drop it once the installed version
 * differs. One shared instance keeps the Context from the first getInstance call.
 */
package se.calnefen.quizkey.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.Observable;

import org.apache.http.Header;

public class VersionManager extends Observable {
	
	
	private static final String OK = "OK";
	private static final String DEPRECATED = "DEPRECATED";
	private static final String OBSOLETE = "OBSOLETE";
	// Version status as reported by the server
	private static final String VERSION_NOTE = "OBSOLETE_TAG";
	private static final String UPGRADE_URL = "OBSOLETE_URL";
	private static final String DEFAULT_UPGRADE_URL = "";
	// App version that the stored VERSION_NOTE was received for
	private static final String CURRENT_VERSION = "UPDATE_VER";
	
	private static VersionManager manager = null;
	private Context ctx;
	
	public static VersionManager getInstance(Context ctx)
	{
		if (manager == null) {
			manager = new VersionManager(ctx);
		}
		return manager;
	}
	
	private VersionManager(Context ctx) {
		this.ctx = ctx;		
	}
	
	/**
	 * A stored status other than these exact strings counts as neither obsolete nor deprecated.
	 */
	public boolean isCurrentVersionObsolete()
	{		
		return getVersionStatus().equals(OBSOLETE);
	}
	
	public boolean isCurrentVersionDeprecated()
	{		
		return getVersionStatus().equals(DEPRECATED);
	}
	
	/**
	 * Returns OK when nothing is stored. A non-OK status counts only while the stored versionName
	 * matches the installed one; otherwise both keys are removed and OK is returned, so an app
	 * update clears an earlier warning. If the package lookup fails, the stored status is returned
	 * unchanged.
	 */
	private String getVersionStatus()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		String status = settings.getString(VERSION_NOTE, OK);
		if (!status.equals(OK)) {
			try {
				PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				if (!settings.getString(CURRENT_VERSION, "").equals(pInfo.versionName)) {
					// last fail came from older version, reset obsolete flags
					SharedPreferences.Editor editor = settings.edit();
					editor.remove(VERSION_NOTE);
					editor.remove(CURRENT_VERSION);
					editor.commit();
					status = OK;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Should never happen 
				e.printStackTrace();
			}
		}
		return status;		
	}
	
	public String getUpgradeUrl()
	{		
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(UPGRADE_URL, DEFAULT_UPGRADE_URL);
	}
	
	/**
	 * Null headers are ignored. Every X-Device-Version header stores and notifies, even with an
	 * unchanged value. setChanged is needed because Observable.notifyObservers does nothing unless
	 * the changed flag is set.
	 */
	public void versionCheck(Header[] headers)
	{
		// Version support
		if (headers != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
			for (Header h : headers) {
				if (h.getName().equals("X-Upgrade-Url")) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(UPGRADE_URL, h.getValue());
					editor.commit();
				}
				
				if (h.getName().equals("X-Device-Version")) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(VERSION_NOTE, h.getValue());
					try {
						editor.putString(CURRENT_VERSION, ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
					} catch (PackageManager.NameNotFoundException e) {
						// Should never happen
						e.printStackTrace();
					}
					editor.commit();
					// Notify observers for defined versionNotes
					setChanged();
					notifyObservers();
				}											
			}
		}
		
	}
	
}

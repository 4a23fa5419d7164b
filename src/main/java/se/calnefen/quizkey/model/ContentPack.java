/*
 * Parses a content pack description from JSON into typed settings plus lists of categories,
 * assets, game modes and social entries. The original JSONObject is kept and is what save writes
 * to default SharedPreferences under the pack's uuid. setLastSynced and setQuestionsLastModified
 * write their date into that JSON as an RFC 1123 string before saving, so a pack rebuilt from the
 * saved JSON gets those dates back. Fields missing from the JSON become empty strings, 0 or false
 * rather than nulls, except the two dates.
 */
package se.calnefen.quizkey.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.calnefen.quizkey.utility.CommonSimpleDateFormats;

public class ContentPack {

	public static final String CURRENT_CPK_PREF ="current_contentpack";

	public static final String TABLE_NAME = "contentpack";
	public static final String KEY_ID = "_ID";
	public static final String KEY_NAME = "name";
	public static final String KEY_LOCALE = "locale";
	public static final String KEY_ICONURL = "iconURL";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_RATING = "rating";
	public static final String KEY_AUTHOR = "author";
	public static final String KEY_MIN_DEVICE_VERSION = "minDeviceVersion";
	public static final String KEY_REQUIRES_PURCHASE =  "requiresPurchase";
	public static final String KEY_IS_PURCHAED =  "isPurchased";
	public static final String KEY_ALLOW_USER_QUESTION ="allowUserQuestions";
	public static final String KEY_MIN_SYNCINTERVAL = "minSyncInterval";
	public static final String KEY_SYNCINTERVAL = "syncInterval";
	public static final String KEY_API_HOST = "apiHost";
	public static final String KEY_API_PREFIX = "apiPrefix";
	public static final String KEY_API_KEY = "apiKey";
	public static final String KEY_RESOURCE_HOST = "resourceHost";
	public static final String KEY_RESOURCE_PREFIX = "resourcePrefix";
	public static final String KEY_AUTH_API_URL = "authApiUrl";
	public static final String KEY_WEB_VIEWS_URL = "webViewsUrl";
	public static final String KEY_WWW_URL = "wwwUrl";
	public static final String KEY_WWW_KEY = "wwwKey";

	
	/**
	 * These keys exist only in JSON written back by this class, so a fresh pack from elsewhere has
	 * no dates.
	 */
	private static final String KEY_LAST_SYNC ="lastsync";
	private static final String KEY_QUESTIONS_LAST_MODIFIED ="question_last_modified";

	private String uuid;
	private String name;
	private String locale;
	private String iconURL;
	private String description;
	private double rating;
	private String author;
	private String minDeviceVersion;
	private boolean requiresPurchase;
	private boolean isPurchased;
	private boolean allowUserQuestions;
	
	private Date lastSync;
	private Date questionsLastModified;
	
	private ArrayList<Category> categories;
	private ArrayList<Asset> assets;
	private ArrayList<String> gameModes;
	private ArrayList<Social> social;
	
	private String socialLabel;
	/**
	 * The source of truth for save; setCategories and setAssets change only the lists, not this
	 * object, so they are not persisted.
	 */
	private JSONObject jsonObject;
	private int syncInterval;
	private int minSyncInterval;
	private String apiHost;
	private String apiPrefix;
	private String apiKey;
	private String resourceHost;
	private String resourcePrefix;
	private String authApiUrl;
	private String webViewsUrl;
	private String wwwUrl;
	private String wwwKey;
	
	public ContentPack(JSONObject obj) {
		
		
		
		this.jsonObject = obj;
		
		this.uuid = obj.optString("uuid");
		this.name = obj.optString("name");
		this.locale = obj.optString("locale");
		this.iconURL = obj.optString("iconURL");
		this.description = obj.optString("description");
		// A missing or non-numeric rating becomes 0.
		this.rating = obj.optDouble("rating",0);
		this.author = obj.optString("author");
		this.minDeviceVersion = obj.optString("minDeviceVersion"); 
		this.requiresPurchase = obj.optBoolean("requiresPurchase");
		this.isPurchased = obj.optBoolean("isPurchased");
		this.allowUserQuestions = obj.optBoolean("allowUserQuestions");
		

		this.categories = new ArrayList<Category>();
		// Categories come as an object keyed by category ID, each value holding that category's
		// fields.
		JSONObject categories = obj.optJSONObject("categories");
		if (categories != null) {
		    Iterator<String> iter = categories.keys();
		    while (iter.hasNext()) {
		        String key = iter.next();
		        this.categories.add(new Category(key,categories.optJSONObject(key)));
		    }
		}
		
		this.assets = new ArrayList<Asset>();
		// Assets map filename to base URL; Asset splits the name into id and suffix.
		JSONObject assets = obj.optJSONObject("assets");
		if (assets != null) {
		    Iterator<String> iter = assets.keys();
		    while (iter.hasNext()) {
		        String key = iter.next();
		        this.assets.add(new Asset(key, assets.optString(key)));
		    }
		}
		
		
		this.gameModes = new ArrayList<String>();
		JSONArray gameModes = obj.optJSONArray("gameModes");		
		if (gameModes != null) {
		   
		    int len = gameModes.length();
		    for (int i=0;i<len;i++){    
		        // The cast throws ClassCastException if an element is not a string; a null element
		        // is added as null.
		        this.gameModes.add((String)gameModes.opt(i));
		    }
		}
		
		
		this.social = new ArrayList<Social>();
		JSONArray social = obj.optJSONArray("social");		
		if (social != null) {
		   
		    int len = social.length();
		    for (int i=0;i<len;i++){    
		        this.social.add(new Social(social.optJSONObject(i)));
		    }
		}
		
		// This JSON key is snake_case, unlike the camelCase keys around it.
		this.socialLabel = obj.optString("social_label");
		this.syncInterval = obj.optInt("syncInterval");
		this.minSyncInterval = obj.optInt("minSyncInterval");
		this.apiHost = obj.optString("apiHost");
		this.apiPrefix = obj.optString("apiPrefix");
		this.apiKey = obj.optString("apiKey");
		this.resourceHost = obj.optString("resourceHost");
		this.resourcePrefix = obj.optString("resourcePrefix");
		this.authApiUrl = obj.optString("authApiUrl","");
		this.webViewsUrl = obj.optString("webViewsUrl");
		this.wwwUrl = obj.optString("wwwUrl");
		this.wwwKey = obj.optString("wwwKey");
		
		
		// A null default makes an absent key yield null, so parsing is skipped and the date stays
		// null.
		String lastSync = obj.optString(KEY_LAST_SYNC,null);
		try {
			this.lastSync =  lastSync!=null ? CommonSimpleDateFormats.parseRFC1123StringToDate(lastSync) : null;
		} catch (ParseException e) {
			// An unparseable date is logged and treated as absent rather than failing
			// construction.
			e.printStackTrace();
			this.lastSync=null;
		}
		
		String questionLastModified = obj.optString(KEY_QUESTIONS_LAST_MODIFIED,null);
		try {
			this.questionsLastModified =  questionLastModified!=null ? CommonSimpleDateFormats.parseRFC1123StringToDate(questionLastModified) : null;
		} catch (ParseException e) {
			e.printStackTrace();
			this.questionsLastModified=null;
		}
		
	}
	

	
	/**
	 * Stores the whole JSON under the uuid key; commit writes synchronously before returning.
	 */
	public void save(Context context) {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		
		edit.putString(uuid,jsonObject.toString());
		edit.commit();
		
	}


	public JSONObject getJsonObject() {
		return jsonObject;
	}
	
	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
	
	public String getUUID() {
		return uuid;
	}


	public String getName() {
		return name;
	}


	public String getLocale() {
		return locale;
	}


	public String getIconURL() {
		return iconURL;
	}


	public String getDescription() {
		return description;
	}


	public double getRating() {
		return rating;
	}


	public String getAuthor() {
		return author;
	}


	public String getMinDeviceVersion() {
		return minDeviceVersion;
	}


	public boolean getRequiresPurchase() {
		return requiresPurchase;
	}


	public boolean getIsPurchased() {
		return isPurchased;
	}

	public boolean getAllowUserQuestions(){
		return allowUserQuestions;
	}
	
	public ArrayList<Category> getCategories() {
		return categories;
	}



	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}



	public ArrayList<Asset> getAssets() {
		return assets;
	}



	public void setAssets(ArrayList<Asset> assets) {
		this.assets = assets;
	}



	public ArrayList<String> getGameModes() {
		return gameModes;
	}



	public ArrayList<Social> getSocial() {
		return social;
	}

	public String getSocialLabel() {
		return socialLabel;
	}


	public int getSyncInterval() {
		return syncInterval;
	}
	
	public int getMinSyncInterval() {
		return minSyncInterval;
	}
	
	public String getApiHost() {
		return apiHost;
	}
	
	public String getApiPrefix(){
		return apiPrefix;
	}

	public String getApiKey() {
		return apiKey;
	}
	
	public String getResourceHost() {
		return resourceHost;
	}


	public String getResourcePrefix() {
		return resourcePrefix;
	}
	
	public String getAuthApiUrl() {
		return authApiUrl;
	}
	
	public String getWebViewsUrl() {
		return webViewsUrl;
	}
	
	public String getWWWUrl() {
		return wwwUrl;
	}
	
	public String getWWWKey() {
		return wwwKey;
	}

	public void setLastSynced(Date date, Context ctx){
		try{
			// The JSON is updated first; if put throws, neither the field nor the saved
			// preferences change.
			jsonObject.put(KEY_LAST_SYNC, CommonSimpleDateFormats.parseRFC1123DateToString(date));
			this.lastSync = date;
			save(ctx);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public Date getLastSynced(){
		return lastSync;
	}
	
	
	public void setQuestionsLastModified(Date date, Context ctx){
		try{
			// Same pattern as setLastSynced: JSON, then field, then save.
			jsonObject.put(KEY_QUESTIONS_LAST_MODIFIED, CommonSimpleDateFormats.parseRFC1123DateToString(date));
			this.questionsLastModified = date;
			save(ctx);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public Date getQuestionsLastModified(){
		return questionsLastModified;
	}
	
	
	
	
	
}

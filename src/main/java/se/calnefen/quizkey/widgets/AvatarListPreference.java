package se.calnefen.quizkey.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListAdapter;

import java.util.ArrayList;

import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.Avatar;
import se.calnefen.quizkey.model.User;

/**
 * A UI widget similar to a standard list preference, but whose entries are avatars
 * shown through an AvatarListAdapter.
 */
public class AvatarListPreference extends ListPreference {
	/**
	 * Holds the entry avatars in order, then the Facebook avatar if there is one. Dialog positions
	 * index into this list, and SetResult relies on that.
	 */
	protected ArrayList <Avatar> avatarList = new ArrayList<Avatar>();

	public AvatarListPreference(Context context, AttributeSet attrs){
		super(context, attrs);

		// Now we know the entries and entryValues.
		// Convert the simple list into a list of Avatars.
		CharSequence[] listArray = getEntries();
		CharSequence[] listValues = getEntryValues();
		int len;
		// Only pairs up to the shorter of entries and entryValues. For example, 5 entries and 4
		// values give 4 avatars; the extra entry is dropped.
		if (listArray.length>listValues.length){
			len = listValues.length;
		}else{
			len = listArray.length;
		}
		for (int i=0; i<len; i++){
			avatarList.add( new Avatar (listArray[i].toString(), listValues[i].toString()));
		}
		
		//Add the Facebook avatar, if Facebook is used.
        User user = new User(getContext());
        if (!user.getFbID().equals(""))
            avatarList.add(
                new Avatar( getContext().getString(R.string.facebook),
                            "http://graph.facebook.com/"+user.getFbID()+"/picture"));

	}
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder){	  
	    // Preselect the avatar matching the stored preference value.
	    String prefValue = getSharedPreferences().getString(getKey(), "");
	    int index=0;	    
	    // If no avatar URL matches the stored value, index stays 0, so the first avatar is
	    // preselected.
	    for (Avatar a: avatarList){
	    	if (a.getUrlString().equals(prefValue)){
	    		index = avatarList.indexOf(a);
	    		}
	    	}
	    Log.v(toString(), "index = "+index);
	    	    
	    ListAdapter listAdapter = new AvatarListAdapter(getContext(),
	                                                    R.layout.avatar_list_preference_row,
	                                                    avatarList,
	                                                    index,
	                                                    this);
	    builder.setAdapter(listAdapter, this);
	    super.onPrepareDialogBuilder(builder);
	}
	
	/**
	 * result must be a valid position in avatarList. The listener is passed the Avatar itself, but
	 * the preference stores its URL string. The dialog is dismissed whether or not the change is
	 * accepted.
	 */
	public void SetResult(int result){
        if(this.callChangeListener( avatarList.get(result) )) {
        	// need to update our shared preferences
        	SharedPreferences.Editor editor = 
        			PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putString(getKey(), avatarList.get(result).getUrlString());
            // commit writes synchronously to the default shared preferences under this
            // preference's key.
            editor.commit();
        }
        getDialog().dismiss();
    }
}

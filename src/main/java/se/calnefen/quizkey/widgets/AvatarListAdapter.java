/*
 * Binds each Avatar to a row of the given layout, showing its name and a remote picture, and tells
 * the owning AvatarListPreference which position was tapped; selectedIndex is fixed when the
 * adapter is built.
 */
package se.calnefen.quizkey.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;

import java.util.List;

import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.Avatar;

/**
 * Rows of an AvatarListPreference: each avatar's picture and name, the selected one in bold. A
 * tap on a row hands its position to the preference.
 */
public class AvatarListAdapter extends ArrayAdapter<Avatar> {

	private final int resource;
	private final int selectedIndex;
	private final AvatarListPreference preference;

	public AvatarListAdapter(Context context, int resource, List<Avatar> avatars, int selectedIndex, AvatarListPreference preference) {
		super(context, resource, avatars);
		this.resource = resource;
		this.selectedIndex = selectedIndex;
		this.preference = preference;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are reused through convertView, so every property set below is set again on each
		// bind.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
		Avatar avatar = getItem(position);

		TextView name = (TextView) row.findViewById(R.id.avatarName);
		name.setText(avatar.getName());
		// NORMAL is set for unselected rows because a reused row may still be bold from the
		// selected position.
		name.setTypeface(null, position == selectedIndex ? Typeface.BOLD : Typeface.NORMAL);
		((RemoteImageView) row.findViewById(R.id.avatarImageView)).setImageURL(avatar.getUrlString());

		// A new listener replaces the old one on each bind, so a reused row reports its current
		// position, not the one it was first built for.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preference.SetResult(position);
			}
		});
		return row;
	}
}

package se.calnefen.quizkey.settings;

import se.calnefen.quizkey.library.R;

/**
 * Shows the licences page that ships with the app.
 */
public class LicensesActivity extends CreditsActivity {

	@Override
	protected int getPageUrl() {
		return R.string.licenses_file_url;
	}
}

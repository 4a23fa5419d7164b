/*
 * Runs the quiz screen. onCreate binds the views, fonts, animations and dialog listeners, then
 * starts a background load of the category list. Tapping an answer pauses the model and has it
 * score the answer. The chosen and correct options are then marked, and after a wrong answer the
 * correct one is revealed with a delay. The options are disabled and the next overlay slides in
 * with the question's stored rating. The next button saves the rating, resumes the model, and
 * either lays out the next question by its type or ends the game. The model must be non-null
 * before any answer, next, source or exit action, because those paths use it without a check.
 */
package se.calnefen.quizkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.Category;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.Game;
import se.calnefen.quizkey.model.Question;
import se.calnefen.quizkey.model.question.ImageQuestion;
import se.calnefen.quizkey.services.QMusicServiceInterface;
import se.calnefen.quizkey.utility.AssetManager;
import se.calnefen.quizkey.utility.ContentPackHelper;
import se.calnefen.quizkey.widgets.NextOverlay;
import se.calnefen.quizkey.widgets.ShadowTextView;
import se.calnefen.quizkey.widgets.SourcePanel;
import se.calnefen.quizkey.widgets.TimerClock;

public class GameActivity extends Activity implements Observer
{

	/**
	 * Delay in milliseconds between marking a wrong pick and revealing the correct option;
	 * showAnswer posts its reveal with this delay.
	 */
	public static final int TIME_TO_FADE = 1000;

	/**
	 * The four answer buttons for "TXT" questions. Index 0 to 3 is the same answer index that
	 * answerClicked passes to the model and that showQuestionTxt uses to read options.
	 */
	protected Button[] buttons;

	/**
	 * The four answer images for "TXTIMG" questions, indexed the same way as the buttons.
	 */
	protected ImageView[] images;

	private Button exitButton;

	private TextView category;

	private TextView questionTxt;

	private TextView author;

	protected TextView pauseTime;

	protected ShadowTextView totalTime;

	protected ImageView backgroundImage;

	private LinearLayout buttonlayout;

	private RelativeLayout imagelayout;

	/**
	 * Stays null until assigned. Only LoadCategorysTask checks for null; every other path
	 * dereferences it directly.
	 */
	protected Game model = null;

	protected TimerClock clock;


	private Animation animation_out;

	private Animation animation_in;
	
	protected Animation animationBeat;
	
	protected Animation animationFadeBeat;
	
	protected Animation animationFadeIn;

	private Animation animationFadeOut;

	private Animation animationNextoverlayIn;

	private Animation animationNextoverlayOut;

	protected ProgressDialog dialogWait;

	private DialogInterface.OnClickListener cancelListener;

	private DialogInterface.OnClickListener gameCancelledListener;

	private DialogInterface.OnClickListener progressListener;

	protected NextOverlay nextoverlay;

	protected SourcePanel sourcePanel;

	/**
	 * While true, clockBeat reschedules itself every second. Setting it to false ends the chain at
	 * its next run.
	 */
	protected boolean isTimeBeating = false;

	/**
	 * Filled off the UI thread by LoadCategorysTask. While it is still null, setCategoryName
	 * clears the category label instead of naming it.
	 */
	public ArrayList<Category> categorysList = null;

	/**
	 * Option strings of the current question, refreshed by showQuestion; showQuestionTxt reads the
	 * first four.
	 */
	protected List<String> options;


	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured. Always followed by onStart().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups find
		// nothing.
		setContentView(R.layout.game);
		
		String fontPath = getResources().getString(R.string.font_game_question_text); 
		Typeface questionTypeface = Typeface.createFromAsset(getAssets(), fontPath);

		fontPath = getResources().getString(R.string.font_game_answer_button); 
		Typeface answerTypeface = Typeface.createFromAsset(getAssets(), fontPath);

		// The clock font path is fixed here, while the question and answer fonts come from string
		// resources.
		Typeface timeTypeface = Typeface.createFromAsset(getAssets(), "fonts/VerdanaBold.ttf");

		buttonlayout = (LinearLayout) findViewById(R.id.buttonLayout);
		imagelayout = (RelativeLayout) findViewById(R.id.imageLayout);

		category = (TextView) findViewById(R.id.category);
		category.setShadowLayer(1, 1, 1, Color.BLACK);
		category.setTypeface(questionTypeface);

		questionTxt = (TextView) findViewById(R.id.questionText);
		questionTxt.setTypeface(questionTypeface);
		questionTxt.setShadowLayer(1, 1, 1, Color.BLACK);

		author = (TextView) findViewById(R.id.author);
		author.setShadowLayer(1, 1, 1, Color.BLACK);
		author.setTypeface(questionTypeface);

		pauseTime = (TextView) findViewById(R.id.pauseTime);
		pauseTime.setTypeface(questionTypeface);
		pauseTime.setShadowLayer(3, 0, 0, Color.BLACK);

		totalTime = (ShadowTextView) super.findViewById(R.id.total);
		totalTime.setTypeface(timeTypeface);

		// The switch binds each slot to its own view, so answerOne to answerFour become indices 0
		// to 3. The answer click handlers rely on this order.
		buttons = new Button[4];
		for (int i = 0; i < buttons.length; i++)
		{
			switch (i)
			{
				case 0:
					buttons[0] = (Button) findViewById(R.id.answerOneButton);
					buttons[0].setTypeface(answerTypeface);
					break;
				case 1:
					buttons[1] = (Button) findViewById(R.id.answerTwoButton);
					buttons[1].setTypeface(answerTypeface);
					break;
				case 2:
					buttons[2] = (Button) findViewById(R.id.answerThreeButton);
					buttons[2].setTypeface(answerTypeface);
					break;
				case 3:
					buttons[3] = (Button) findViewById(R.id.answerFourButton);
					buttons[3].setTypeface(answerTypeface);
					break;
			}
		}

		exitButton = (Button) findViewById(R.id.exit);

		backgroundImage = (ImageView) findViewById(R.id.backgroundImage);

		images = new ImageView[4];
		for (int i = 0; i < images.length; i++)
		{
			switch (i)
			{
				case 0:
					images[0] = (ImageView) findViewById(R.id.answerOneImage);
					break;
				case 1:
					images[1] = (ImageView) findViewById(R.id.answerTwoImage);
					break;
				case 2:
					images[2] = (ImageView) findViewById(R.id.answerThreeImage);
					break;
				case 3:
					images[3] = (ImageView) findViewById(R.id.answerFourImage);
					break;
			}
		}


		clock = (TimerClock) findViewById(R.id.clock);

		nextoverlay = (NextOverlay) findViewById(R.id.nextoverlay);
		// Both panels start hidden; slider reveals the overlay and onSourceClick reveals the
		// source panel.
		nextoverlay.setVisibility(View.INVISIBLE);

		sourcePanel = (SourcePanel) findViewById(R.id.sourcePanel);
		sourcePanel.setVisibility(View.GONE);

		animationBeat = AnimationUtils.loadAnimation(this, R.anim.beat);
		animationFadeBeat = AnimationUtils.loadAnimation(this, R.anim.fade_beat);
		animationFadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		// Fade-in is stretched to 2000 ms, while fade-out keeps the platform default duration.
		animationFadeIn.setDuration(2000);

		animationFadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);


		animationNextoverlayIn = AnimationUtils.loadAnimation(this, R.anim.nextoverlay_in_anim);
		animationNextoverlayIn.setDuration(200);

		animationNextoverlayOut = AnimationUtils.loadAnimation(this, R.anim.nextoverlay_out_anim);
		animationNextoverlayOut.setDuration(200);

		animation_out = AnimationUtils.loadAnimation(this, R.anim.info_panel_out);

		animation_in = AnimationUtils.loadAnimation(this, R.anim.info_panel_in);

		// An empty handler, so the "no" button of the exit dialog just dismisses it and play
		// continues.
		cancelListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{

			}
		};

		// Plays the game-over tune before ending the game. It is shared by the exit confirmation,
		// the error dialog's negative button and the wait dialog's button.
		gameCancelledListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				playGameOverMusic();
				GameActivity.this.gameOver(getString(R.string.gameCancelled));
			}
		};

		// The error dialog's positive button opens a wait dialog, whose only button cancels the
		// game.
		progressListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Show progress dialog
				createCancelProgressDialog();
			}
		};

		// Categories load off the UI thread so onCreate returns at once; onPostExecute names the
		// current category if a model exists by then.
		LoadCategorysTask task = new LoadCategorysTask();
		task.execute();
	}

	@Override
	protected void onStart()  {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A wait dialog left showing is cancelled when the activity leaves the foreground; the
		// null check covers the case where none was ever created.
		if (dialogWait != null) {
			if (dialogWait.isShowing()) {
				dialogWait.cancel();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Keeps the music service interface while connected and clears it on disconnect. The music
	 * methods check mpInterface for null, so music is silently skipped while there is no
	 * connection.
	 */
	protected ServiceConnection mConnection = new ServiceConnection() 
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) 
		{
			mpInterface = QMusicServiceInterface.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) 
		{
			mpInterface = null;
		}
	};

	protected QMusicServiceInterface mpInterface;

	// ------------------------------------------------------------------------------------------

	@Override
	public void onBackPressed()
	{

		// While the source panel is shown, back only walks the web view's history and does nothing
		// once that history is empty. Only the panel's close button hides it.
		if (sourcePanel.isShown())
		{
			if (sourcePanel.webView.canGoBack())
			{
				sourcePanel.webView.goBack();
			}
		}
		else
		{
			// Otherwise back behaves like the exit button and asks for confirmation rather than
			// leaving at once.
			onExitButtonClick(null);
		}
	}

	/**
	 * Sets the enabled state of all buttons and images
	 * @param enabled
	 */
	protected void setButtonsEnabled(boolean enabled)
	{
		// Both arrays are switched together, whichever layout is currently visible.
		for (Button button : buttons)
		{
			button.setEnabled(enabled);
		}
		for (ImageView image : images)
		{
			image.setEnabled(enabled);
		}    	
	}
	
	
	
	protected void answerClicked(int userAnswer)
	{
		// The model is paused before scoring. Disabling the options afterwards stops a second tap
		// from scoring again while the overlay is up.
		model.pauseGame();
		checkAnswer(userAnswer);
		setButtonsEnabled(false);
		slider();
	}

	public void onAnswerOneClick(View v) 
	{
		// Index 0 is buttons[0] or images[0]; the other three handlers follow the same mapping.
		answerClicked(0);
	}

	public void onAnswerTwoClick(View v) 
	{
		answerClicked(1);
	}

	public void onAnswerThreeClick(View v)
	{
		answerClicked(2);
	}

	public void onAnswerFourClick(View v)
	{
		answerClicked(3);
	}

	public void onRateBadClick(View v)
	{
		nextoverlay.setOpinion(NextOverlay.Opinion.BAD);
	}

	public void onSourceClick(View v)
	{
		// Loads the current question's source into the panel's web view, then slides the panel in
		// and raises it above the next overlay.
		sourcePanel.webView.loadUrl(model.getCurrentQuestionSource());
		sourcePanel.startAnimation(animation_in);
		sourcePanel.setVisibility(View.VISIBLE);
		sourcePanel.bringToFront();
	}

	/**
	 * Listens to the sourcePanels back button click
	 * @param v
	 */
	public void onSourePanelCloseButton(View v)
	{
		sourcePanel.startAnimation(animation_out);
		sourcePanel.setVisibility(View.GONE);
	}

	public void onNextButtonClick(View v)
	{
		// onNextButtonClick activates when the slider is aktiv. It removes the black layer and alows the user to answer a new question, the choose it's opinion and go on.
		model.unPauseGame();
		// The next button and the overlay are disabled so that repeated taps cannot advance twice;
		// slider re-enables them after the next answer.
		v.setEnabled(false);
		nextoverlay.setEnabled(false);
		setButtonsEnabled(true);
		// Saves whatever rating is selected at this point: the one preset by slider or the one
		// changed by the rate buttons.
		model.saveEvaluation(nextoverlay.getOpinion());
		// isPlaying decides between showing another question and ending the game as completed.
		if (model.isPlaying())
		{
			nextQuestion();
		}
		else 
		{
			gameOver(getString(R.string.gameCompleted));
		}
	}

	public void onRateGoodClick(View v)
	{
		nextoverlay.setOpinion(NextOverlay.Opinion.GOOD);
	}

	public void onExitButtonClick(View v)
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		// "No" uses the empty cancelListener; "yes" uses gameCancelledListener, which plays
		// game-over music and ends the game.
		alertbox.setMessage(getString(R.string.finish_game_message));

		alertbox.setNegativeButton(getString(R.string.finish_game_nobutton), cancelListener);

		alertbox.setPositiveButton(getString(R.string.finish_game_okbutton), gameCancelledListener);

		alertbox.show();
	}

	/**
	 * Fades out a view
	 * @param view
	 */
	private void fadeOutView(View view)
	{
		// The fade animation plays, and the view then stays hidden afterwards. INVISIBLE keeps its
		// layout space, so the remaining options do not shift.
		view.startAnimation(animationFadeOut);
		view.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Make the unused buttons/images fade out
	 * @param keptIndex1
	 * @param keptIndex2
	 */
	private void fadeOutUnusedOptionViews(int keptIndex1, int keptIndex2, View[] views)
	{
		// Indices equal to either kept index stay. A kept index of -1 matches no index, so only
		// the other one survives.
		int len = views.length;
		for (int i = 0 ; i < len ; i++)
		{
			if (i != keptIndex1 && i != keptIndex2)
			{
				// Views that are already hidden are skipped, so they are not animated again.
				if (views[i].isShown())
				{
					fadeOutView(views[i]);
				}

			}
		}
	}


	public void checkAnswer(int userAnswer)
	{
		
		// The model scores the answer first, because showAnswer reads isCurrentAnswerCorrect from
		// it.
		model.checkAnswer(userAnswer);
		showAnswer(userAnswer);

		
	}

	private void showAnswer(final int userAnswer)
	{
		final String type = model.getCurrentQuestionType();
		final int correctIndex = model.getCurrentQuestionCorrectIndex();
		// On a correct pick, userAnswer and correctIndex name the same option, so every other
		// option fades. For example, correct index 2 fades indices 0, 1 and 3, and 2 gets the
		// correct style.
		if (model.isCurrentAnswerCorrect())
		{    			
			if (type.equals("TXT"))
			{
				//Fadeout all unused buttons

				fadeOutUnusedOptionViews(userAnswer, correctIndex, buttons);
				
				buttons[correctIndex].setBackgroundResource(R.drawable.button_correct);
				buttons[correctIndex].setTextColor(getResources().getColor(R.color.answerButtonShowTextColor));
			}
			else if (type.equals("TXTIMG"))
			{

				//Fadeout all unused  images
				fadeOutUnusedOptionViews(userAnswer, correctIndex, images);


				frameImageView(images[correctIndex], images[correctIndex].getDrawable(), R.drawable.imageframing_correct);

			}
		}
		else
		{
			// On a wrong pick, the user's option is marked wrong at once. A delayed runnable then
			// fades everything but the pick and the correct option, and marks the correct one. For
			// example, pick 1 with correct 3: button 1 turns wrong now, and after 1000 ms buttons
			// 0 and 2 fade and button 3 turns correct.
			Runnable runnable = null;
			if (type.equals("TXT"))
			{
				// An answer of -1 selects no option, so nothing is marked wrong; only the correct
				// option stays after the fade.
				if( userAnswer != -1)
				{
					buttons[userAnswer].setBackgroundResource(R.drawable.button_wrong);
					buttons[userAnswer].setTextColor(getResources().getColor(R.color.answerButtonShowTextColor));
				}
				
				 runnable = new Runnable()
				{
					@Override
					public void run()
					{
						//Fadeout all unused Buttons
						fadeOutUnusedOptionViews(userAnswer, correctIndex, buttons);

						
						buttons[correctIndex].setBackgroundResource(R.drawable.button_correct);
						buttons[correctIndex].setTextColor(getResources().getColor(R.color.answerButtonShowTextColor));
					}
				};
			}
			else if (type.equals("TXTIMG"))
			{
				if( userAnswer != -1)
				{
					frameImageView(images[userAnswer], images[userAnswer].getDrawable(), R.drawable.imageframing_wrong);
				}
				 runnable = new Runnable()
				{
					@Override
					public void run()
					{
						//Fadeout all unused  images
						fadeOutUnusedOptionViews(userAnswer, correctIndex, images);


						frameImageView(images[correctIndex], images[correctIndex].getDrawable(), R.drawable.imageframing_correct);

					}
				};

			}

			// The Handler is created on the UI thread, so the reveal runs there after TIME_TO_FADE
			// milliseconds.
			new Handler().postDelayed(runnable, TIME_TO_FADE);
			
		} 

	}

	private void frameImageView(ImageView image, Drawable bottom, int frame)
	{
		// Layer 0 is drawn below layer 1, so the frame sits on top. When bottom is the image's
		// current drawable, earlier frames stay underneath; an answer frame is drawn over the fx
		// frame set by showQuestionTxtImg.
		Drawable[] layers = new Drawable[2];
		layers[0] = bottom;
		layers[1] = getResources().getDrawable(frame);
		LayerDrawable layerDrawable = new LayerDrawable(layers);

		image.setImageDrawable(layerDrawable);
	}
	
	public void slider()
	{
		// Re-enables the overlay and its next button, which onNextButtonClick disabled. Exit is
		// hidden while the overlay is up.
		nextoverlay.setClickable(true);
		nextoverlay.next.setEnabled(true);
		exitButton.setVisibility(View.INVISIBLE);

		if (!nextoverlay.isShown())
		{
			nextoverlay.setVisibility(View.VISIBLE);
			nextoverlay.bringToFront();
			nextoverlay.startAnimation(animationNextoverlayIn);
		}

		// The stored opinion presets the rating: 1 means GOOD, -1 means BAD, and any other value
		// means NONE.
		int opinion = model.getCurrentQuestionOpinion();
		if (opinion == 1)
		{
			nextoverlay.setOpinion(NextOverlay.Opinion.GOOD);
		}
		else if (opinion == -1)
		{
			nextoverlay.setOpinion(NextOverlay.Opinion.BAD);
		}
		else
		{
			nextoverlay.setOpinion(NextOverlay.Opinion.NONE);
		}
	}

	public void nextQuestion()
	{
		// If the model has no valid next question, the error is logged and the model is stopped,
		// with no game-over message or music.
		if (model.nextQuestion()) {
			Question q = model.getCurrentQuestion();
			String newQuestionType = model.getCurrentQuestionType();

			if (nextoverlay.isShown())
			{
				// Removes the overlay left from the previous answer before the new question
				// appears.
				nextoverlay.startAnimation(animationNextoverlayOut);
				nextoverlay.setVisibility(View.INVISIBLE);
			}

			String sourceString = model.getCurrentQuestionSource();
			// The source button is hidden when the question has no usable source string, such as
			// null, empty or the literal "null".
			if( sourceString == null || sourceString.equals("") || sourceString.equals("null") || sourceString.equals(JSONObject.NULL))
			{
				nextoverlay.sourceButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				nextoverlay.sourceButton.setVisibility(View.VISIBLE);
			}


			if (!exitButton.isShown())
			{
                exitButton.setVisibility(View.VISIBLE);
            }

			// Resets the text colour that showAnswer changed on marked buttons; the backgrounds
			// are reloaded by setTheme for "TXT" questions.
			for (Button btn : buttons)
			{
				btn.setTextColor(getResources().getColor(R.color.answerButtonTextColor));
			}


			if(newQuestionType.equals("TXT"))
			{

				if (!buttonlayout.isShown())
				{
                    buttonlayout.setVisibility(View.VISIBLE);
                }
				if (imagelayout.isShown())
				{
                    imagelayout.setVisibility(View.GONE);
                }

				// Restores buttons that the previous answer faded to INVISIBLE.
				for (Button button : buttons)
				{
					if (!button.isShown())
					{
                        button.setVisibility(View.VISIBLE);
                    }
				}
				showQuestionTxt(q);
			}
			else if (newQuestionType.equals("TXTIMG"))
			{
				if (buttonlayout.isShown())
				{
                    buttonlayout.setVisibility(View.GONE);
                }
				if (!imagelayout.isShown())
				{
                    imagelayout.setVisibility(View.VISIBLE);
                }

				// Restores images that the previous answer faded out.
				for (ImageView image : images)
				{
					if (!image.isShown())
					{
                        image.setVisibility(View.VISIBLE);
                    }
				}
				showQuestionTxtImg(q);
			}
			else if (newQuestionType.equals("TXTMAP"))
			{
				if (buttonlayout.isShown())
				{
                    buttonlayout.setVisibility(View.GONE);
                }
				if (imagelayout.isShown())
				{
                    imagelayout.setVisibility(View.GONE);
                }
				// A "TXTMAP" question hides both option layouts, so only the question text,
				// category and author remain.
				showQuestionTxtMap(q);
			}

			// Most of the buttons where disabled when answer was choosen.
			setButtonsEnabled(true);

		} else {
			// The model.nextQuestion() returned false so the model is in some kind of faulty state. Stop the game.
			Log.e(toString(), "model.nextQuestion() failed!");
			model.stopGame();
		}

	}

	protected void showQuestion(Question q)
	{
		// This placeholder text is replaced right away, because every caller then runs setTheme,
		// which sets the name or clears it.
		category.setText("Category nr: " + q.getCategoryID());
		questionTxt.setText(q.getText());
		author.setText(getString(R.string.author) + " " + q.getAuthor());
		
		// Refreshes the option list used by showQuestionTxt.
		options = model.getCurrentQuestionOptions();
	}

	protected void showQuestionTxt(Question q)
	{
		showQuestion(q);
		setTheme(q.getCategoryID(), "TXT");

		int len = buttons.length;
		for (int i = 0; i < len; i++)
		{
			// options must hold at least four entries; any beyond the fourth are ignored.
			String optionString = options.get(i);
			buttons[i].setText(optionString);
		}
	}

	protected void showQuestionTxtImg(Question q) 
	{
		if (q instanceof ImageQuestion) 
		{
			showQuestion(q);
			setTheme(q.getCategoryID(), "TXTIMG");


			ImageQuestion imageQuestion = (ImageQuestion) q;  

			// A null array or any null bitmap makes this question unusable, and nextQuestion is
			// called to replace it. This recursion repeats until a question loads or the model
			// fails.
			Bitmap[] answerImg = imageQuestion.getCachedImages();

			if(answerImg != null)
			{
				for (int i = 0; i < images.length; i++ )
				{
					// Handle failure to load images, fetch a new question
					if(answerImg[i] == null)
					{
						Log.v(toString(),"Getting new question, becouse imageQuestion failed to load");
						nextQuestion();
						// Returns so that the remaining images of the failed question are not
						// framed after the replacement has been shown.
						return;
					}

					// Each bitmap is wrapped and framed with the fx frame; showAnswer later frames
					// this layered drawable again.
					Drawable img = new BitmapDrawable(answerImg[i]);

					frameImageView(images[i], img,R.drawable.imageframing_fx);
				}
			}
			else
			{
				Log.v(toString(),"Getting new question, becouse imageQuestion failed to load");
				nextQuestion();
			}
		}
		else
		{
			Log.v(toString(),"Tryed to load imageQuestion but question type is worng");
			nextQuestion();
		}
	}

	protected void showQuestionTxtMap(Question q)
	{
		showQuestion(q);
		setTheme(q.getCategoryID(), "TXTMAP");
	}

	private void setTheme(int category, final String questionsType)
	{
		setCategoryName(category);

		ContentPack contentPack = ContentPackHelper.getCurrentContentPack(this);

		// Assets are named by category id, so category 7 loads "bg_category_7" and
		// "button_category_7". The callbacks apply each drawable once it has loaded.
		AssetManager.loadDrawable("bg_category_" + category, contentPack, this, new AssetManager.DrawableCallback()
		{
			@Override
			public void onComplete(Drawable drawable)
			{
				backgroundImage.setImageDrawable(drawable);
			}
		});


		if (questionsType.equals("TXT"))
		{
			for (int i = 0; i < buttons.length; i++)
			{
				// A final copy of i lets each callback set its own button; each of the four
				// buttons gets its own load.
				final int index = i;

				AssetManager.loadStateListDrawable("button_category_" + category, contentPack, this, new AssetManager.DrawableCallback()
				{
					@Override
					public void onComplete(Drawable drawable)
					{
						buttons[index].setBackgroundDrawable(drawable);
					}
				});
			}
		}
	}

	private void setCategoryName(int category) {
		// Try to find category and set it's actual name in the interface
		// Search in the categorysList (has to be loaded somewhere).
		if (categorysList != null) {
			Category categoryObj = null;
			for (Category c : categorysList) {
				// Ids are compared as strings, so the int 7 matches a category whose id is "7".
				if (c.getCategoryID().equals(""+category)) {
					categoryObj = c;
					break;
				}
			}
			if (categoryObj != null) {
				this.category.setText(categoryObj.getName().toUpperCase());
				return;
			}
		}
		// Reached when the list is not loaded yet or no category matches.
		this.category.setText(""); // Nothing found, clear the name
	}




	public void showDialogError()
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		// The positive button opens a wait dialog; the negative one cancels the game.
		alertbox.setMessage(getString(R.string.error_msg));

		alertbox.setPositiveButton(getString(R.string.error_positivebutton), progressListener);

		alertbox.setNegativeButton(getString(R.string.error_negativebutton), gameCancelledListener);

		alertbox.show();
	}	

	private void createCancelProgressDialog()
	{
		// A new dialog is created on each call, and the field keeps only the latest one for
		// onPause to cancel.
		dialogWait = new ProgressDialog(this);
		dialogWait.setTitle(getString(R.string.dialog_titel));
		dialogWait.setMessage(getString(R.string.dialog_message));

		dialogWait.setButton(getString(R.string.dialog_button), gameCancelledListener);
		dialogWait.show();
	}

	@Override
	public void update(Observable observable, Object data)
	{
	}

	protected void clockBeat()
	{
		// The work is posted to the UI thread. Each run beats the clock and schedules another call
		// 1000 ms later while isTimeBeating holds. Each call to clockBeat starts its own chain.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(isTimeBeating)
				{
					clock.startAnimation(animationBeat);

					Handler animHandler = new Handler();

					animHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							clockBeat();
						}
					}, 1000);
				}
			}
		});
	}

	public void gameOver(String finishedAs)
	{
		// Stops the model and only queues the menu tune. The game-over tune comes from
		// playGameOverMusic on the cancel path; on the completed path, onNextButtonClick calls
		// this method directly without it.
		model.stopGame();
		// Queue menu music
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getBoolean("music", true) && mpInterface != null)
		{
			// A RemoteException is swallowed, so a music failure never interrupts ending the game.
			try {
				mpInterface.enqueueFile(R.raw.menu_256kbps);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Music is on unless the "music" preference is false, and needs the connected service. The
	 * game-over tune plays first, and the menu tune is queued after it.
	 */
	protected void playGameOverMusic()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getBoolean("music", true) && mpInterface != null)
		{
			// A failed call is ignored, so cancelling still proceeds when the service call fails.
			try {
				mpInterface.playFile(R.raw.gameover_256kbps);
				mpInterface.enqueueFile(R.raw.menu_256kbps);
			} catch (RemoteException e) {
			}
		}
	}

	public class LoadCategorysTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs off the UI thread and only writes the field; onPostExecute then runs on the UI
			// thread.
			categorysList = ContentPackHelper.getCurrentContentPack(GameActivity.this).getCategories();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// With no model yet, naming is left to setTheme, which sets the name each time a
			// question is shown.
			if(model == null)
			{
				Log.w(toString(),"Cannot set category name as model is null");
			}
			else
			{
				setCategoryName(model.getCurrentQuestionCategoryID());
			}
		}
	}
}

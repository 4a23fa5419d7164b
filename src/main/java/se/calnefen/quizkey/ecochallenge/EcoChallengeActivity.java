/*
 * An activity that inherits everything from MainActivity and adds no members.
 */
package se.calnefen.quizkey.ecochallenge;

import se.calnefen.quizkey.MainActivity;

public class EcoChallengeActivity extends MainActivity {
}

/*
 * Holds the C2D_MESSAGE permission name as a constant for code to use.
 */
package se.calnefen.quizkey.ecochallenge;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="se.calnefen.quizkey.ecochallenge.permission.C2D_MESSAGE";
    }
}

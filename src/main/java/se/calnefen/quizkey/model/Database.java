/*
 * Declares an empty model class with no members.
 */
package se.calnefen.quizkey.model;

public class Database {

}

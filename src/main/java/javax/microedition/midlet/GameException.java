package javax.microedition.midlet;

/**
 * Thrown by a MIDlet that cannot change state as asked (start, pause or destroy).
 */
public class GameException extends Exception
{
}

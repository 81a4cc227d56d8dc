package javax.microedition.sound.control;

/**
 * Base type of the objects a player returns from getControl(String).
 */
public interface Control {
}

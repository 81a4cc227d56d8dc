package javax.microedition.sound.control;

/**
 * Video control of a player: getSnapshot() takes a snapshot of the current frame as encoded image
 * bytes.
 */
public interface VideoControl extends Control {
	byte[] getSnapshot();
}

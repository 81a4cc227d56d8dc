package javax.microedition.sound.control;

public interface VolumeControl extends Control {
	/** Sets the level, 0 to 100, and returns the level set. */
	int setLevel(int level);
}

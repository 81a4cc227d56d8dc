package javax.microedition.c.a;

import javax.microedition.sound.control.Control;

/**
 * Video control of a player: Jx() takes a snapshot of the current frame as encoded image bytes.
 */
public interface a extends Control {
	byte[] Jx();
}

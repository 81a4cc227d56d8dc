/*
 * Lets a player hand out a control object chosen by a name string.
 */
package javax.microedition.sound;

import javax.microedition.sound.control.Control;

public interface Controllable {
	Control getControl(String controlType);	
}

/*
 * Rate control handed out by SoundPoolPlayer; its constructor keeps neither player argument.
 */
package javax.microedition.sound;

import javax.microedition.sound.control.RateControl;

public final class SoundPoolRateControl implements RateControl {

    public SoundPoolRateControl(SoundPoolPlayer player,SoundPoolPlayer player2) {

    }
}

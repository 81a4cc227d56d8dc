/*
 * Adds no methods to Control; it only gives this kind of control its own type name.
 */
package javax.microedition.sound.control;

public interface RateControl extends Control {
}

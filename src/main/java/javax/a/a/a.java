/*
 * A pair of string getters with setters; implementation d stores a file name and content type.
 */
package javax.a.a;

public abstract interface a {
    public abstract String JQ();
    public abstract void cY(String fileName);
    public abstract String JR();
    public abstract void cZ(String contentType);
}

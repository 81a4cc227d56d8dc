/*
 * A connection interface that makes an a from a type string and also accepts an a.
 */
package javax.a.a;

public abstract interface b extends javax.microedition.net.Connection {
    public abstract a da(String type);
    public abstract void a(a resource);
}

/*
 * Implements a with two strings: cY keeps the last path segment of its argument, cZ keeps its
 * argument as given, and JQ and JR return them.
 */
package javax.a.a;

public final class d implements a {
    /**
     * Both fields start as "", so the getters return "" until a setter runs.
     */
    private String bmu = "";
    private String bmv = "";

    @Override
    public final String JQ() {
        return this.bmu;
    }

    @Override
    public final String JR() {
        return this.bmv;
    }

    // Keeps only the part after the last '/'.
    @Override
    public final void cY(String s) {
        // "dir/pic.png" gives "pic.png"; with no '/', lastIndexOf is -1 and substring(0) keeps the
        // whole string.
        this.bmu = s.substring(s.lastIndexOf("/") + 1);
    }

    @Override
    public final void cZ(String contentType) {
        this.bmv = contentType;
    }
}

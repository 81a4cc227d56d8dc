/*
 * Operations common to the file-based and SoundPool-based players of this package.
 */
package javax.microedition.sound;

public interface Player2 {
	void prepare();
	void deallocate();
	long getPosition();
	int getState();
	void rewind();
	void close();
	long seek(long begin);
	void setLoopCount(int loopNb);
	void start();
}

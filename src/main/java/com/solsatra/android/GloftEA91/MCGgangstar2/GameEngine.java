/*
 * Runs a canvas game loop and gives the game static helpers for drawing, 8.8 fixed-point maths,
 * geometry, random numbers, record-store saves and reading packed resource files. run() asks for a
 * repaint about every frameInterval ms while runState is non-negative. paint() then copies keyHeld
 * into keyStates, measures frameDelta and calls the subclass's updateFrame. Resource reads share
 * one dataStream: loadFile reads the header and offset table, and seekSegment moves to an entry,
 * opening "name.N" files for later segments. readPos tracks the stream position, and bytesRead
 * counts what readObject consumes. Nearly all state is static, so every instance shares it, and
 * the constructor stores the newest one in instance.
 */
package com.solsatra.android.GloftEA91.MCGgangstar2;

import com.solsatra.android.wrapper.ActivityProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameCanvas;
import javax.microedition.controls.GameScreen;
import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;
import javax.microedition.midlet.MidletActivity;

/**
 * Subclasses supply updateFrame, which paint calls once per accepted frame after setting graphics.
 */
public abstract class GameEngine extends GameCanvas implements Runnable {
	/**
	 * Set by paint just before updateFrame, so the drawing helpers below need a paint call to have
	 * supplied a context.
	 */
	public static Graphics graphics = null;

	/**
	 * Target milliseconds between repaint requests in run(); 40 gives at most about 25 frames per
	 * second.
	 */
	private static int frameInterval = 40;
	/**
	 * True while paint is inside a frame, and from construction until run() starts; paint skips
	 * any call that arrives while it is set.
	 */
	private static boolean rendering;
	/**
	 * Used as the number of key slots that paint copies and that the find and clear methods scan,
	 * so the key arrays must hold at least this many entries; the built-in maps use slots up to
	 * 19.
	 */
	private static int refreshRate = 20;

	static int frameCount;
	static long frameStart;
	/**
	 * Per-frame snapshot of keyHeld: 0 idle, 1 pressed this frame, above 1 held for that many
	 * frames, negative released this frame.
	 */
	static byte[] keyStates;
	/**
	 * Written by the key callbacks: a positive count while the key is down, negated on release.
	 */
	static byte[] keyHeld;
	static GameEngine instance;
	/**
	 * Milliseconds since the previous frame, clamped to 0..1000 in paint.
	 */
	static int frameDelta;
	/**
	 * run() loops only while this is non-negative; at -1 paint also skips the key snapshot.
	 */
	static int runState;
	/**
	 * While positive, paint clears all keys every frame and counts this down by frameDelta;
	 * Integer.MAX_VALUE is never counted down.
	 */
	private static int timeLeft;
	static ClassicControls displayHost;
	/**
	 * Raw UTF-8 bytes of each string, filled once by loadTextTable and decoded by getString.
	 */
	static byte[][] textTable;
	/**
	 * Maps device key codes to key slots; actionCodes is consulted only for codes with no entry
	 * here.
	 */
	private static Hashtable keyCodes;
	private static Hashtable actionCodes;
	/**
	 * Intersection point written by segmentIntersect when it returns 1.
	 */
	static int hitX;
	static int hitY;
	/**
	 * Outputs of computeLighting, one per coordinate axis.
	 */
	static int shadeR;
	static int shadeG;
	static int shadeB;
	/**
	 * First byte of the entry that seekSegment last moved to; seekSegment consumes it, so later
	 * reads start after it.
	 */
	static int lastByte;
	/**
	 * Base resource name; segments after the first live in files named with "." and the segment
	 * index appended.
	 */
	private static String currentFile;
	private static javax.microedition.rms.RecordStore recordStore;
	private static InputStream dataStream;
	/**
	 * Total entry count from the file header; readSegmentTable uses it to size the last segment's
	 * table.
	 */
	private static short dataSize;
	private static short segmentCount;
	/**
	 * First entry number of each segment; seekSegment's backward search needs these in ascending
	 * order.
	 */
	private static short[] segmentStarts;
	/**
	 * Counts bytes consumed by readStreamByte and readFully; readSegmentObject resets it to
	 * measure a single object.
	 */
	private static int bytesRead;
	static int stringCount;
	/**
	 * Holds stringCount + 1 entries, so string i spans the bytes from stringOffsets[i] up to
	 * stringOffsets[i + 1].
	 */
	private static int[] stringOffsets;
	private static String[] stringCache;
	private static byte[] skipBuffer;
	private static byte[] stringBytes;
	private static int segmentIndex;
	/**
	 * Position in the current dataStream; closeStream resets it to 0, and seekSegment compares it
	 * with an entry offset to choose between skipping ahead and reopening.
	 */
	private static int readPos;
	/**
	 * Byte offsets of the current segment's entries, with one extra entry so each entry's length
	 * is the difference of neighbours.
	 */
	private static int[] segmentOffsets;
	/**
	 * Quarter-wave table loaded by loadScene; cosFixed reads indices 0 to quarterAngle, so it
	 * needs quarterAngle + 1 entries.
	 */
	private static int[] sineTable;
	private static long lastTick;
	static Random random;
	static boolean paused;
	static boolean drawing;
	static int totalTime;
	static MidletActivity midlet;
	/**
	 * 1.0 in 8.8 fixed point; halfScale (0.5) is the rounding term used by fromFixed.
	 */
	static final int fullScale = 256;
	static final int halfScale = fullScale >> 1;
	private long lastUpdate;
	/**
	 * A full circle is angleScale units, here 256, so the quadrant bounds below are 64, 128, 192
	 * and 256.
	 */
	private static int angleScale = fullScale;
	private static int quarterAngle;
	private static int halfAngle;
	private static int threeQuarterAngle;
	private static int fullAngle;

	static {
		// This block runs after angleScale is initialised because it comes later in the class; for
		// example scaleAngle(90) = 256 * 90 / 360 = 64, and 270 gives 192.
		quarterAngle = scaleAngle(90);
		halfAngle = scaleAngle(180);
		threeQuarterAngle = scaleAngle(270);
		fullAngle = scaleAngle(360);
		bytesRead = 0;
	}
	/**
	 * Charset stringAt uses for strings that are not UTF-8; the UTF-8 case goes through decodeUtf8
	 * instead.
	 */
	static String encoding = "UTF-8";
	static final void drawImage(Image image, int x, int y) {
		// Any exception from the draw call, such as a null image or graphics, is dropped and
		// nothing is drawn.
		try {
			// anchor 20: top left corner
			graphics.drawImage(image, x, y, 20);
		} catch (Exception ex) {
		}
	}
	/**
	 * Two-letter codes that languageCode returns for language indices 0 to 13.
	 */
	private static String englishCode = "EN";
	private static String germanCode = "DE";
	private static String frenchCode = "FR";
	private static String italianCode = "IT";
	private static String spanishCode = "ES";
	private static String brazilCode = "BR";
	private static String portugueseCode = "PT";
	private static String japaneseCode = "JP";
	private static String chineseCode = "CN";
	private static String koreanCode = "KR";
	private static String russianCode = "RU";
	private static String turkishCode = "TR";
	private static String polishCode = "PL";
	private static String czechCode = "CZ";
	/**
	 * The casts throw ClassCastException if the arguments are not a MidletActivity and a
	 * ClassicControls.
	 */
	public GameEngine(Object midletObject, Object display) {
		instance = this;
		// runState -1 and rendering true keep paint inactive until run() starts the loop.
		runState = -1;
		rendering = true;
		midlet = (MidletActivity)midletObject;
		displayHost = (ClassicControls)display;
		registerHost();
		actionCodes = new Hashtable();
		keyCodes = new Hashtable();
		// Character codes '0' to '9' (48 to 57), '#' and '*' plus the soft keys -6 and -7; digits
		// 2, 8, 4, 6 and 5 share slots 1 to 5 with the codes in actionCodes.
		keyCodes.put(Integer.valueOf(48), Integer.valueOf(6));
		keyCodes.put(Integer.valueOf(49), Integer.valueOf(7));
		keyCodes.put(Integer.valueOf(50), Integer.valueOf(1));
		keyCodes.put(Integer.valueOf(51), Integer.valueOf(9));
		keyCodes.put(Integer.valueOf(52), Integer.valueOf(3));
		keyCodes.put(Integer.valueOf(53), Integer.valueOf(5));
		keyCodes.put(Integer.valueOf(54), Integer.valueOf(4));
		keyCodes.put(Integer.valueOf(55), Integer.valueOf(13));
		keyCodes.put(Integer.valueOf(56), Integer.valueOf(2));
		keyCodes.put(Integer.valueOf(57), Integer.valueOf(15));
		keyCodes.put(Integer.valueOf(35), Integer.valueOf(17));
		keyCodes.put(Integer.valueOf(42), Integer.valueOf(16));
		// Slots 18 and 19 are the ones paint turns into one-frame taps.
		keyCodes.put(Integer.valueOf(-6), Integer.valueOf(18));
		keyCodes.put(Integer.valueOf(-7), Integer.valueOf(19));
		actionCodes.put(Integer.valueOf(-5), Integer.valueOf(5));
		actionCodes.put(Integer.valueOf(-1), Integer.valueOf(1));
		actionCodes.put(Integer.valueOf(-2), Integer.valueOf(2));
		actionCodes.put(Integer.valueOf(-3), Integer.valueOf(3));
		actionCodes.put(Integer.valueOf(-4), Integer.valueOf(4));
		// Both timers start here, so the first frameDelta is measured from construction.
		lastTick = System.currentTimeMillis();
		this.lastUpdate = lastTick;
	}
	/**
	 * Drops both the decoded cache and the raw pool, so stringAt returns null until a pool is
	 * loaded again.
	 */
	static void clearStrings() {
		if(stringCache != null) {
			for(int i = 0; i < stringCount; ++i) {
				stringCache[i] = null;
			}
			stringCache = null;
		}

		stringOffsets = null;
		stringBytes = null;
		stringCount = 0;
	}
	/**
	 * Does nothing when the name matches the loaded file, so seekSegment clears currentFile first
	 * when it needs the header and table read again.
	 */
	static void loadFile(String fileName) {
		if(currentFile == null || fileName.compareTo(currentFile) != 0) {
			closeStream();
			currentFile = fileName;
			dataStream = openStream(fileName);
			// Header layout: entry count, segment count, then one start entry per segment, all as
			// little-endian 16-bit values stored as signed shorts.
			dataSize = (short)readShort();
			segmentCount = (short)readShort();
			segmentStarts = new short[segmentCount];

			for(int i = 0; i < segmentCount; ++i) {
				segmentStarts[i] = (short)readShort();
			}

			// readSegmentTable sizes its table from segmentIndex, so the index must be reset
			// before the call.
			segmentIndex = 0;
			readSegmentTable();
		}
	}
	static final void setEncoding(String encoding) {
		GameEngine.encoding = encoding;
	}
	/**
	 * Ends run()'s loop after its current pass, after which run clears the key arrays and text
	 * table and relaunches the loader.
	 */
	protected static void resetLoop() {
		runState = -1;
	}
	static final void fillRect(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
	}
	static final void drawRect(int x, int y, int width, int height) {
		graphics.drawLine(x, y, width, height);
	}
	static final void setClip(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}
	static final void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawRect(x1, y1, x2, y2);
	}
	/**
	 * Integer division truncates: 45 degrees gives 256 * 45 / 360 = 32.
	 */
	private static int scaleAngle(int degrees) {
		return angleScale * degrees / 360;
	}
	/**
	 * Evaluates a quadratic curve from zero through the control point to the end point with t in
	 * 0..256; the three weights always sum to 65536. With t = 128, control 100 and end 200, each
	 * weight is 16384 and the result is (200 * 16384 + 200 * 16384) / 65536 = 100; t = 256 returns
	 * the end value.
	 */
	static void computeLighting(int controlX, int controlY, int controlZ, int endX, int endY, int endZ, int t) {
		int endWeight = t * t;
		int inverse = 256 - t;
		int startWeight = inverse * inverse;
		int controlWeight = inverse * t;
		shadeR = dotProduct(0, controlX, endX, controlWeight, startWeight, endWeight);
		shadeG = dotProduct(0, controlY, endY, controlWeight, startWeight, endWeight);
		shadeB = dotProduct(0, controlZ, endZ, controlWeight, startWeight, endWeight);
	}
	private static int dotProduct(int start, int control, int end, int controlWeight, int startWeight, int endWeight) {
		// The control term is doubled to match the 2t(1-t) coefficient, and dividing by 65536 (256
		// squared) brings the weighted sum back to input units.
		return (startWeight * 0 + (control << 1) * controlWeight + end * endWeight) / 65536;
	}
	static int addValues(int a, int b) {
		a += b;
		return a;
	}
	static int subtract(int a, int b) {
		a -= b;
		return a;
	}
	// 8.8 fixed point helpers
	static final int toFixed(int value) {
		return value * fullScale;
	}
	static final int fromFixed(int value) {
		// Rounds half up: 384 (1.5) gives (384 + 128) >> 8 = 2, while -384 gives -256 >> 8 = -1.
		return value + halfScale >> 8;
	}
	static int mulFixed(int a, int b) {
		// The long product keeps large operands from overflowing, and +128 rounds: 384 * 384 (1.5
		// * 1.5) gives 576 (2.25).
		return (int)((long)a * b + 128L >> 8);
	}
	static int divFixed(int a, int b) {
		// Divides at twice the needed precision, adds one and halves to round: a = 256 (1.0), b =
		// 768 (3.0) gives 131072 / 768 = 170, then 171 >> 1 = 85 (about 0.33). A zero divisor
		// throws ArithmeticException.
		return (int)(((long)a << 8 << 1) / b + 1L) >> 1;
	}
	static int hypotFixed(int x, int y) {
		// Squares are summed in long and scaled back to 8.8 with rounding; x = 512 (2.0), y = 0
		// gives (262144 + 128) >> 8 = 1024 (4.0).
		long sum = (long)x * x + (long)y * y + 128L >> 8;
		int result;
		// 0 and 256 (1.0) are their own square roots and are returned directly; sums too large for
		// int take the long-based digit loop below.
		if(sum != 0L && sum != 256L) {
			if(sum >= 2147483647L) {
				int shift = 22;
				int bit = 1073741824;
				result = 0;
				while(true) {
					long trial = (long)(result + result + bit) << shift;
					if(sum >= trial) {
						result += bit;
						sum -= trial;
					}
					bit >>= 1;
					int nextShift = shift - 1;
					if(nextShift < 0) {
						return result;
					}
					shift = nextShift;
				}
			}
			result = (int)sum;
			if(result != 0 && result != 256) {
				long remainder = result;
				long root = 0L;
				// Digit-by-digit square root that shifts the remainder left each step: for 1024
				// the only subtraction happens at bit 2^20, leaving root 2^21, and 2^21 >> 12 =
				// 512 (2.0).
				for(long bit = 1073741824L; bit >= 256L; bit >>= 1) {
					long trial = root + bit;
					if(remainder >= trial) {
						remainder -= trial;
						root = trial + bit;
					}
					remainder <<= 1;
				}
				result = (int)(root >> 12);
			}
		} else {
			result = (int)sum;
		}
		return result;
	}
	/**
	 * Returns a value from min up to max - 1, so max is exclusive: min 3, max 7 takes value % 4
	 * and gives 3 to 6. random must have been created by seedRandom first.
	 */
	static int randomInRange(int min, int max) {
		if(max == min) {
			return max;
		} else {
			int value = random.nextInt();
			if(value < 0) {
				value = -value;
			}

			return min + value % (max - min);
		}
	}
	static int blend(int a, int b, int weightA, int weightB) {
		// Weighted sum in 8.8: a = 512, b = 1024 with both weights 128 (0.5) gives 256 + 512 =
		// 768.
		return mulFixed(a, weightA) + mulFixed(b, weightB);
	}
	static int charSpacing(int ch) {
		return 4;
	}
	static int sinFixed(int angle) {
		// Shifts by a quarter turn, so sinFixed(64) reads cosFixed(0), which is sineTable[0].
		return cosFixed(quarterAngle - angle);
	}
	// mirrors the quarter-wave table into the other quadrants
	static int cosFixed(int angle) {
		// Cosine is even, so the sign is dropped; masking with fullAngle - 1 then wraps any angle
		// into one turn, which works because fullAngle is 256, a power of two.
		int absAngle = angle < 0 ? -angle : angle;
		int index = fullAngle - 1 & absAngle;
		int value;
		// Angle 100 falls between 64 and 128 and gives -sineTable[28]; angle 200 is above 192 and
		// gives sineTable[56].
		if(index <= quarterAngle) {
			value = sineTable[index];
		} else if(index < halfAngle) {
			value = -sineTable[halfAngle - index];
		} else if(index <= threeQuarterAngle) {
			value = -sineTable[index - halfAngle];
		} else {
			value = sineTable[fullAngle - index];
		}
		return value;
	}
	static final int absValue(int value) {
		return Math.abs(value);
	}
	static final int minValue(int a, int b) {
		return Math.min(a, b);
	}
	static final void drawRegion(Image image, int width, int height, int transform, int x, int y) {
		// Width and height are capped at the image size, since width += imageWidth - width just
		// sets width to imageWidth; the region always starts at the image's top-left corner.
		if(width >= image.getWidth()) {
			width += image.getWidth() - width;
		}

		if(height >= image.getHeight()) {
			height += image.getHeight() - height;
		}

		// Nothing is drawn when either size is zero or negative, and draw errors are ignored.
		if(height > 0 && width > 0) {
			try {
				graphics.drawRegion(image, 0, 0, width, height, transform, x, y, 20);
			} catch (Exception ex) {
			}

		}
	}
	/**
	 * Opens the store, creating it when absent, and returns record 1 or null when the store is
	 * empty or a store error occurs.
	 */
	static byte[] readRecord(String name) {
		byte[] data = null;

		try {
			openRecord(name);
			if(recordStore.getNumRecords() > 0) {
				data = recordStore.getRecord(1);
			}
		} catch (javax.microedition.rms.RecordStoreException ex) {
		}

		closeRecord();
		return data;
	}
	// records are always written with a fixed length of 665 bytes
	static void writeRecord(String name, byte[] data) {
		try {
			openRecord(name);
			if(recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, data, 0, 665);
			} else {
				recordStore.addRecord(data, 0, 665);
			}
		} catch (javax.microedition.rms.RecordStoreException ex) {
		}

		closeRecord();
	}
	private static void closeRecord() {
		if(recordStore != null) {
			recordStore = null;
		}

	}
	/**
	 * Reads until length bytes have arrived or a read throws, then adds the requested length to
	 * bytesRead and returns it.
	 */
	private static int readFully(InputStream stream, byte[] buffer, int length) {
		int offset = 0;
		int remaining = length;

		while(remaining > 0) {
			try {
				int read = stream.read(buffer, offset, remaining);
				remaining -= read;
				offset += read;
				continue;
			} catch (Exception ex) {
			}
			break;
		}

		bytesRead += length;
		return length;
	}
	private static int readUShort(InputStream stream) throws IOException {
		// Java evaluates the left operand first, so the first byte read is the low byte
		// (little-endian); the result is unsigned, 0 to 65535.
		return readStreamByte(stream) & 255 | (readStreamByte(stream) & 255) << 8;
	}
	private static int readInt(InputStream stream) throws IOException {
		// Four bytes, lowest first, combined into a signed 32-bit value.
		return readStreamByte(stream) & 255 | (readStreamByte(stream) & 255) << 8 | ((readStreamByte(stream) & 255) << 16 | (readStreamByte(stream) & 255) << 24);
	}
	// header byte: bits 0-2 type, bit 3 wide count, bits 4+ element size
	private static Object readObject(InputStream stream) {
		// Type 0 gives byte[], 1 short[], 2 int[], and higher types an array of arrays read by
		// recursion. For example, header 0x1A has element size 1, a 16-bit count and type 2, so it
		// yields an int[] of signed 16-bit values.
		int i = 0;
		Object result;

		try {
			int header = readStreamByte(stream);
			int elementSize = header >> 4;
			int type = header & 7;
			int count;
			if((header & 8) != 0) {
				count = readUShort(stream);
			} else {
				count = readStreamByte(stream);
			}

			switch(type) {
				case 0: {
					byte[] bytes = new byte[count];
					result = bytes;

					for(; i < count; ++i) {
						bytes[i] = (byte)readStreamByte(stream);
					}
					break;
				}
				case 1: {
					short[] shorts = new short[count];
					result = shorts;
					// Element size 0 stores one signed byte per element; the byte cast
					// sign-extends it.
					if(elementSize == 0) {
						for(; i < count; ++i) {
							shorts[i] = (byte)readStreamByte(stream);
						}
						break;
					}
					for(; i < count; ++i) {
						shorts[i] = (short)readUShort(stream);
					}
					break;
				}
				case 2: {
					int[] ints = new int[count];
					result = ints;
					if(elementSize == 0) {
						for(; i < count; ++i) {
							ints[i] = (byte)readStreamByte(stream);
						}
						break;
					}
					if(elementSize == 1) {
						for(; i < count; ++i) {
							ints[i] = (short)readUShort(stream);
						}
						break;
					}
					for(; i < count; ++i) {
						ints[i] = readInt(stream);
					}
					break;
				}
				default: {
					// type & 3 picks the element type; element size 2 makes one-level children
					// such as byte[][], and any other size makes two-level ones. Each child
					// carries its own header.
					Object[] items;
					switch(type & 3) {
						case 0:
							if(elementSize == 2) {
								items = new byte[count][];
							} else {
								items = new byte[count][][];
							}
							break;
						case 1:
							if(elementSize == 2) {
								items = new short[count][];
							} else {
								items = new short[count][][];
							}
							break;
						default:
							if(elementSize == 2) {
								items = new int[count][];
							} else {
								items = new int[count][][];
							}
					}

					result = items;
					for(; i < count; ++i) {
						items[i] = readObject(stream);
					}
					break;
				}
			}
		} catch (Exception ex) {
			// Any read or cast failure makes this level return null, which the parent stores as
			// its child.
			result = null;
		}

		return result;
	}
	/**
	 * An index at or past the table's end, or a failed decode, gives ""; a negative index throws.
	 * The text is always decoded as UTF-8, whatever encoding holds.
	 */
	static String getString(int index) {
		String text;
		if(index >= textTable.length) {
			text = "";
		} else {
			text = "";
			try {
				text = new String(textTable[index], "UTF-8");
			} catch (Exception ex) {
			}
		}
		return text;
	}
	/**
	 * Uses the decoded cache built by loadSegmentAt when present, else decodes from the raw pool;
	 * zero-length strings, out-of-range indices and a missing pool all give null.
	 */
	static String stringAt(int index) {
		String text = null;
		if(stringCache != null) {
			text = stringCache[index];
		} else {
			try {
				int length = stringOffsets[index + 1] - stringOffsets[index];
				if(length != 0) {
					text = !encoding.equals("UTF-8") ? new String(stringBytes, stringOffsets[index], length, encoding) : decodeUtf8(stringBytes, stringOffsets[index], length);
				}
			} catch (Exception ex) {
			}
		}

		return text;
	}
	/**
	 * Handles one-, two- and three-byte sequences only; any malformed or four-byte sequence makes
	 * the whole string "". A char buffer as long as the byte count is enough because every char
	 * uses at least one byte.
	 */
	private static String decodeUtf8(byte[] data, int offset, int length) {
		int end = offset + length;
		char[] chars = new char[length];
		int pos = offset;
		int count = 0;

		while(pos < end) {
			if((data[pos] & 128) == 0) {
				chars[count] = (char)data[pos];
				++pos;
				++count;
				continue;
			}

			if((data[pos] & 224) == 192 && pos + 1 < end && (data[pos + 1] & 192) == 128) {
				// Example: bytes 0xC3 0xA9 give (3 << 6) | 41 = 0xE9.
				chars[count] = (char)((data[pos] & 31) << 6 | data[pos + 1] & 63);
				pos += 2;
				++count;
				continue;
			}

			if((data[pos] & 224) != 224 || pos + 2 >= end || (data[pos + 1] & 192) != 128 || (data[pos + 2] & 192) != 128) {
				return "";
			}

			chars[count] = (char)((data[pos] & 15) << 12 | (data[pos + 1] & 63) << 6 | data[pos + 2] & 63);
			pos += 3;
			++count;
		}

		return new String(chars, 0, count);
	}
	static boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
		boolean overlap;
		// Edges are inclusive, so touching rectangles overlap: (0,0,10,10) and (10,5,20,15) do
		// because right1 10 >= left2 10.
		if(right1 >= left2 && left1 <= right2 && bottom1 >= top2 && top1 <= bottom2) {
			overlap = true;
		} else {
			overlap = false;
		}

		return overlap;
	}
	static Object readSegmentObject(int entry) {
		// seekSegment consumes the entry's first byte into lastByte; readObject then reads
		// dataStream directly, so the bytes it counts in bytesRead must be added to readPos by
		// hand.
		seekSegment(entry);
		bytesRead = 0;
		Object result = readObject(dataStream);
		readPos += bytesRead;
		return result;
	}
	/**
	 * Indices outside 0 to 13 give null.
	 */
	static String languageCode(int language) {
		String code;
		switch(language) {
			case 0:
				code = englishCode;
				break;
			case 1:
				code = germanCode;
				break;
			case 2:
				code = frenchCode;
				break;
			case 3:
				code = italianCode;
				break;
			case 4:
				code = spanishCode;
				break;
			case 5:
				code = brazilCode;
				break;
			case 6:
				code = portugueseCode;
				break;
			case 7:
				code = japaneseCode;
				break;
			case 8:
				code = chineseCode;
				break;
			case 9:
				code = koreanCode;
				break;
			case 10:
				code = russianCode;
				break;
			case 11:
				code = turkishCode;
				break;
			case 12:
				code = polishCode;
				break;
			case 13:
				code = czechCode;
				break;
			default:
				code = null;
		}

		return code;
	}
	static void loadTextTable(String fileName) {
		if(textTable == null) {
			InputStream previousStream = dataStream;
			int previousPos = readPos;
			dataStream = openStream(fileName);
			// The format is a count byte, then a length byte and the bytes for each string, so at
			// most 255 strings of up to 255 bytes. The table loads only once, and the previous
			// data stream and its readPos are put back afterwards.
			int count = readByte();
			// readByte swallows errors, so a missing file reads a count of 0 and leaves an empty
			// table, and the close below fails silently.
			textTable = new byte[count][];

			for(int i = 0; i < count; ++i) {
				int length = readByte();
				textTable[i] = new byte[length];
				readBytesInto(textTable[i], length);
			}

			try {
				dataStream.close();
			} catch (Exception ex) {
			}

			dataStream = previousStream;
			readPos = previousPos;
		}

	}
	/**
	 * Returns -1 at end of stream without counting it.
	 */
	private static int readStreamByte(InputStream stream) throws IOException {
		int value = stream.read();
		if(value >= 0) {
			++bytesRead;
		}

		return value;
	}
	public static boolean isKeyHeld(int key) {
		// A key counts as held on its first frame as well, since a fresh press is state 1.
		return keyStates[key] > 0;
	}
	public static boolean isKeyPressed(int key) {
		return keyStates[key] == 1;
	}
	public static boolean isKeyReleased(int key) {
		// True only in the single frame after release, because paint zeroes the slot on the next
		// frame.
		return keyStates[key] < 0;
	}
	public static boolean isActionIdle() {
		// Slot 6 is where keyCodes maps character code 48 ('0').
		return keyStates[6] <= 0;
	}
	private static void openRecord(String name) throws javax.microedition.rms.RecordStoreException {
		// The true argument creates the store when it does not exist.
		recordStore = javax.microedition.rms.RecordStore.openRecordStore(name, true);
	}
	static final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		graphics.drawArc(x, y, width, height, startAngle, arcAngle);
	}
	static final void setPalette(int color) {
		graphics.setColor(color);
	}
	static final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
	}
	private static InputStream openStream(String fileName) {
		return ActivityProvider.getResourceAsStream(fileName);
	}
	/**
	 * Reads from dataStream only, stopping early if a read throws; readPos advances by the
	 * requested length.
	 */
	static int readBytesInto(byte[] buffer, int length) {
		int offset = 0;
		int remaining = length;

		while(remaining > 0) {
			try {
				int read = dataStream.read(buffer, offset, remaining);
				remaining -= read;
				offset += read;
				continue;
			} catch (Exception ex) {
			}
			break;
		}

		readPos += length;
		return length;
	}
	/**
	 * Skips by reading through a 256-byte scratch buffer, so readPos stays in step: 600 bytes are
	 * read as 256, 256 and 88.
	 */
	private static void skipBytes(int count) {
		if(count != 0) {
			if(skipBuffer == null) {
				skipBuffer = new byte[256];
			}

			while(count > 256) {
				readBytesInto(skipBuffer, 256);
				count -= 256;
			}

			if(count > 0) {
				readBytesInto(skipBuffer, count);
			}

		}
	}
	static void copyArray(Object source, Object target, int length) {
		System.arraycopy(source, 0, target, 0, length);
	}
	static short readShortAt(byte[] data, int offset) {
		// Little-endian signed 16-bit value from two bytes.
		return (short)(data[offset] & 255 | (data[offset + 1] & 255) << 8);
	}
	// merges the string pool of the given segment with the shared pool of segment 0
	static void loadSegmentAt(String fileName, int segment) {
		// The segment's strings become indices 0 to count - 1 and segment 0's strings follow. As
		// with every seekSegment call, the first byte of the entry goes into lastByte, so each
		// pool starts one byte into its entry.
		clearStrings();
		loadFile(fileName);
		seekSegment(segment);
		readPos += readStringPool(dataStream);
		int count = stringCount;
		int[] offsets = stringOffsets;
		byte[] bytes = stringBytes;
		clearStrings();
		seekSegment(0);
		readPos += readStringPool(dataStream);
		int commonCount = stringCount;
		int[] commonOffsets = stringOffsets;
		byte[] commonBytes = stringBytes;

		// Common offsets shift by the segment pool's byte size: a 10-byte pool and common offsets
		// [0, 4, 9] become [0, 14, 19]; index 0 is skipped because the segment's final offset
		// already marks the join, and arraycopy drops it below.
		for(int i = 1; i < commonCount + 1; ++i) {
			commonOffsets[i] += offsets[count];
		}

		clearStrings();
		closeStream();
		stringCount = count + commonCount;
		stringOffsets = new int[stringCount + 1];
		System.arraycopy(offsets, 0, stringOffsets, 0, offsets.length);
		System.arraycopy(commonOffsets, 1, stringOffsets, offsets.length, commonOffsets.length - 1);
		stringBytes = new byte[stringOffsets[stringCount]];
		System.arraycopy(bytes, 0, stringBytes, 0, bytes.length);
		System.arraycopy(commonBytes, 0, stringBytes, bytes.length, commonBytes.length);
		// Every string is decoded once into the cache and the raw pool is dropped, so stringAt
		// then serves only from stringCache.
		String[] strings = new String[stringCount];

		for(int i = 0; i < stringCount; ++i) {
			strings[i] = stringAt(i);
		}

		stringCache = strings;
		stringOffsets = null;
		stringBytes = null;
	}
	/**
	 * Format: a 32-bit count, count end offsets (offset 0 stays 0), then the bytes. The return
	 * value is what was consumed: 3 strings in 10 bytes give 10 + (4 << 2) = 26, which callers add
	 * to readPos.
	 */
	private static int readStringPool(InputStream stream) {
		try {
			stringCount = readInt(stream);
			stringOffsets = new int[stringCount + 1];

			for(int i = 1; i < stringCount + 1; ++i) {
				stringOffsets[i] = readInt(stream);
			}

			stringBytes = new byte[stringOffsets[stringCount]];
			byte[] bytes = stringBytes;
			readFully(stream, bytes, bytes.length);
		} catch (Exception ex) {
		}

		return stringBytes.length + (stringCount + 1 << 2);
	}
	/**
	 * The entry count is the gap to the next segment's start, or to dataSize for the last segment:
	 * starts [0, 40] with dataSize 70 give segment 1 thirty entries and 31 offsets.
	 */
	private static void readSegmentTable() {
		int count;
		if(segmentIndex == segmentCount - 1) {
			count = dataSize - segmentStarts[segmentIndex];
		} else {
			count = segmentStarts[segmentIndex + 1] - segmentStarts[segmentIndex];
		}

		segmentOffsets = new int[count + 1];

		for(int i = 0; i < count + 1; ++i) {
			segmentOffsets[i] = readByte() & 255 | (readByte() & 255) << 8 | ((readByte() & 255) << 16 | (readByte() & 255) << 24);
		}

	}
	static int seekSegment(int entry) {
		int segment;
		// Finds the last segment whose start is at or below entry: starts [0, 40] and entry 45
		// pick segment 1, local entry 5. entry must be at least segmentStarts[0].
		for(segment = segmentCount - 1; segment >= 0 && segmentStarts[segment] > entry; --segment) {
		}

		// Changing segments reopens the stream; segment 0 is reloaded through loadFile, which
		// rereads the header and its table, while other segments read their own table.
		if(segmentIndex != segment) {
			segmentIndex = segment;
			closeStream();
			if(segmentIndex == 0) {
				String fileName = currentFile;
				currentFile = null;
				loadFile(fileName);
			} else {
				dataStream = openStream(currentFile + "." + segmentIndex);
				readSegmentTable();
			}
		} else if(dataStream == null) {
			if(segmentIndex == 0) {
				String fileName = currentFile;
				currentFile = null;
				loadFile(fileName);
			} else {
				dataStream = openStream(currentFile + "." + segmentIndex);
			}
		}

		int local = entry - segmentStarts[segmentIndex];
		int offset = segmentOffsets[local];
		int length = segmentOffsets[local + 1] - segmentOffsets[local];
		if(readPos != offset) {
			// Streams only move forward, so an earlier target closes and reopens the file, and
			// closeStream resets readPos to 0 before skipping the full offset.
			if(readPos > offset) {
				closeStream();
				if(segmentIndex == 0) {
					dataStream = openStream(currentFile);
				} else {
					dataStream = openStream(currentFile + "." + segmentIndex);
				}
			} else {
				offset -= readPos;
			}

			skipBytes(offset);
		}

		if(length > 0) {
			lastByte = readByte() & 255;
			--length;
		}

		// Returns the entry's length minus the byte already taken into lastByte.
		return length;
	}
	static int readByte() {
		// End of stream gives -1; a read error or a null stream gives 0. readPos advances in every
		// case.
		int value = 0;
		try {
			value = dataStream.read();
		} catch (Exception ex) {
		}

		++readPos;
		return value;
	}
	static int readShort() {
		// Unsigned little-endian, 0 to 65535; callers that need signed values cast to short.
		return readByte() & 255 | (readByte() & 255) << 8;
	}
	static byte[] readBytes(int entry) {
		// Holds the entry's payload after the byte seekSegment moved into lastByte.
		byte[] data = new byte[seekSegment(entry)];
		readBytesInto(data, data.length);
		return data;
	}
	static void loadScene(String fileName) {
		loadFile(fileName);
		// Entry 0 must hold an int[] table, or the cast throws ClassCastException.
		sineTable = (int[])readSegmentObject(0);
		readSegmentObject(1);
		closeStream();
	}
	static final void seedRandom(long seed) {
		// The generator is created on the first call and reseeded after that, so the same seed
		// replays the same sequence.
		if(random == null) {
			random = new Random(seed);
		} else {
			random.setSeed(seed);
		}

	}
	private static boolean sameSign(int a, int b) {
		// XOR clears the sign bit when both signs match; zero counts as non-negative.
		return (a ^ b) >= 0;
	}
	// 1: the segments cross and hitX/hitY hold the point, 0: no crossing, -1: collinear
	static int segmentIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		// Bounding boxes are compared first, then a parametric test; numeratorA / denominator is
		// the hit position along the first segment. For (0,0)-(10,10) and (0,10)-(10,0):
		// numeratorA = -100, denominator = -200, so the hit is halfway along and hitX = hitY = 5.
		int dx1 = x2 - x1;
		int dx2 = x3 - x4;
		int maxX;
		int minX;
		if(dx1 < 0) {
			maxX = x1;
			minX = x2;
		} else {
			maxX = x2;
			minX = x1;
		}

		if(dx2 > 0) {
			if(maxX < x4 || x3 < minX) {
				return 0;
			}
		} else if(maxX < x3 || x4 < minX) {
			return 0;
		}

		int dy1 = y2 - y1;
		int dy2 = y3 - y4;
		int maxY;
		int minY;
		if(dy1 < 0) {
			maxY = y1;
			minY = y2;
		} else {
			maxY = y2;
			minY = y1;
		}

		if(dy2 > 0) {
			if(maxY < y4 || y3 < minY) {
				return 0;
			}
		} else if(maxY < y3 || y4 < minY) {
			return 0;
		}

		int offsetX = x1 - x3;
		int offsetY = y1 - y3;
		int numeratorA = dy2 * offsetX - dx2 * offsetY;
		int denominator = dx2 * dy1 - dy2 * dx1;
		// The numerator must lie between 0 and the denominator inclusive, on the denominator's
		// side of zero, for the hit to fall within the segment.
		if(denominator > 0) {
			if(numeratorA < 0 || numeratorA > denominator) {
				return 0;
			}
		} else if(numeratorA > 0 || numeratorA < denominator) {
			return 0;
		}

		int numeratorB = offsetY * dx1 - offsetX * dy1;
		if(denominator > 0) {
			if(numeratorB < 0 || numeratorB > denominator) {
				return 0;
			}
		} else if(numeratorB > 0 || numeratorB < denominator) {
			return 0;
		}

		int result;
		// With a zero denominator, only numerators of zero pass the checks above, so -1 means the
		// segments are collinear and their boxes overlap.
		if(denominator == 0) {
			result = -1;
		} else {
			int productX = numeratorA * dx1;
			// Adding half the denominator with the product's sign rounds the quotient to nearest
			// instead of truncating toward zero.
			hitX = ((sameSign(productX, denominator) ? denominator >> 1 : -denominator >> 1) + productX) / denominator + x1;
			int productY = numeratorA * dy1;
			hitY = ((sameSign(productY, denominator) ? denominator >> 1 : -denominator >> 1) + productY) / denominator + y1;
			result = 1;
		}
		return result;
	}
	public static int findPressedKey() {
		// Scans from slot refreshRate - 1 down to 0 and returns the highest slot pressed this
		// frame, or -1 when none is.
		int key = refreshRate;

		while(true) {
			if(--key < 0) {
				key = -1;
				break;
			}

			if(keyStates[key] == 1) {
				break;
			}
		}

		return key;
	}
	public static int findReleasedKey() {
		// Same scan as findPressedKey, for slots released this frame.
		int key = refreshRate;

		while(true) {
			if(--key < 0) {
				key = -1;
				break;
			}

			if(keyStates[key] < 0) {
				break;
			}
		}

		return key;
	}
	public static void clearKeys() {
		// Does nothing before the key arrays exist or after run() has cleared them.
		if(keyStates != null && keyHeld != null) {
			for(int i = 0; i < refreshRate; ++i) {
				keyStates[i] = 0;
				keyHeld[i] = 0;
			}

		}
	}
	static void closeStream() {
		if(dataStream != null) {
			try {
				dataStream.close();
			} catch (Exception ex) {
			}

			dataStream = null;
		}

		// readPos is reset even without an open stream, because seekSegment treats 0 as the start
		// of any new stream.
		readPos = 0;
	}
	static final void noop() {
	}
	private void registerHost() {
		// Installs this canvas on the display host unless it is already the current one.
		if(ClassicControls.getGameCanvas() != this) {
			displayHost.setGameCanvas((GameScreen)this);
		}

	}
	@Override
	public final void showNotify() {
		this.resumeGame();
	}
	@Override
	public final void hideNotify() {
		this.pauseGame();
	}
	protected void resumeGame() {
		// Timers restart at now, so the paused period does not appear as a huge frameDelta; keys
		// are cleared so presses made while hidden are dropped.
		if(paused) {
			long now = System.currentTimeMillis();
			frameStart = now;
			lastTick = now;
			lastUpdate = now;
			paused = false;
			registerHost();
			drawing = true;
			invalidateView();
			clearKeys();
		}

	}
	protected void pauseGame() {
		// Any exception from SoundManager is ignored, so pausing carries on even when sound fails.
		paused = true;

		try {
			SoundManager.pauseAllChannels();
			SoundManager.updateQueue();
		} catch (Exception ex) {
		}

	}
	@Override
	public final void keyPressed(int keyCode) {
		byte index = keyIndex(keyCode);
		// Counts only a transition from not held: a key still negative from a release is first
		// reset to 0, then set to 1, while repeated press events during a hold change nothing.
		// Unknown codes land in slot 0.
		if(keyHeld != null && keyHeld[index] <= 0) {
			if(keyHeld[index] < 0) {
				keyHeld[index] = 0;
			}

			if(keyHeld[index] < 126) {
				++keyHeld[index];
			}
		}

	}
	@Override
	public final void keyReleased(int keyCode) {
		byte index = keyIndex(keyCode);
		// A key held for 5 frames becomes -5; paint exposes that for one frame and then zeroes it.
		if(keyHeld != null && keyHeld[index] > 0) {
			// a negative count marks the key as released
			keyHeld[index] = (byte)(-keyHeld[index]);
		}

	}
	private static byte keyIndex(int keyCode) {
		Integer key = Integer.valueOf(keyCode);
		byte index;
		// keyCodes wins over actionCodes, and unmapped codes share slot 0.
		if(keyCodes == null) {
			index = 0;
		} else {
			Integer mapped = (Integer)keyCodes.get(key);
			if(mapped != null) {
				index = mapped.byteValue();
			} else {
				Integer action = (Integer)actionCodes.get(key);
				index = action != null ? action.byteValue() : (byte)0;
			}
		}
		return index;
	}
	/**
	 * Writes only keyCodes, which keyIndex checks first, so a new mapping also overrides any
	 * actionCodes entry for that code; slots at or above refreshRate are never copied by paint.
	 */
	public static void mapKey(int keyCode, int index) {
		Integer key = Integer.valueOf(keyCode);
		Hashtable codes = keyCodes;
		if((Integer)codes.get(key) != null) {
			codes.remove(key);
		}

		codes.put(key, Integer.valueOf(index));
	}
	@Override
	public final void paint(Graphics graphicsContext) {
		if(!paused && !rendering) {
			rendering = true;
			// Trace of a normal key: a press sets keyHeld to 1; the next frame shows keyStates 1
			// and raises keyHeld to 2; a release shows the negated count once, and then the slot
			// is 0. Counts stop rising at 126 so the byte cannot overflow.
			if(runState != -1) {
				for(int i = 0; i < refreshRate; ++i) {
					keyStates[i] = keyHeld[i];
					if(keyHeld[i] != 0) {
						if(keyHeld[i] < 0) {
							keyHeld[i] = 0;
						} else if(keyHeld[i] < 126) {
							++keyHeld[i];
							// soft keys count as released after one frame
							if(i >= 18) {
								// For slot 18, a press shows 1 in one frame and -2 in the next.
								keyHeld[i] = (byte)(-keyHeld[i]);
							}
						}
					}
				}

				if(timeLeft > 0) {
					if(timeLeft != Integer.MAX_VALUE) {
						timeLeft -= frameDelta;
					}

					clearKeys();
				}
			}

			frameStart = System.currentTimeMillis();
			frameDelta = (int)(frameStart - lastTick);
			// A clock that moves backwards gives 0, and a long stall is capped at one second, so
			// game logic never sees a negative or huge step.
			if(frameDelta < 0) {
				frameDelta = 0;
			}
			if(frameDelta > 1000) {
				frameDelta = 1000;
			}
			lastTick = frameStart;
			totalTime += frameDelta;
			++frameCount;

			try {
				graphics = graphicsContext;
				updateFrame();
			} catch (Exception ex) {
				// Any exception from the frame sets runState to -1, which ends run()'s loop.
				runState = -1;
			}

			drawing = false;
			rendering = false;
		}
	}

	@Override
	public void run() {
		try {
			registerHost();
			// rendering has stayed true since the constructor, so paint() ignores paint calls that
			// arrive before the loop starts.
			rendering = false;

			while(runState >= 0) {
				if(paused) {
					// The min stops lastUpdate from running ahead of a clock that was set back, so
					// the elapsed time below is never negative.
					lastUpdate = Math.min(lastUpdate, System.currentTimeMillis());

					try {
						Thread.sleep(1L);
					} catch (Exception ex) {
					}
				} else {
					invalidateView();
					long now = System.currentTimeMillis();
					lastUpdate = Math.min(lastUpdate, now);

					try {
						// Elapsed time is how long the repaint request took since the last
						// wake-up: 15 ms leaves a 25 ms sleep, never less than 1 ms.
						Thread.sleep(Math.max(1L, (long)frameInterval - (now - lastUpdate)));
					} catch (Exception ex) {
					}

					lastUpdate = System.currentTimeMillis();
				}
			}
		} catch (Exception ex) {
			runState = -1;
		}

		// After the loop ends, input and text state are released before the loader is relaunched.
		keyStates = null;
		keyHeld = null;
		textTable = null;
		midlet.relaunchLoader();
	}
	/**
	 * Called from paint with graphics already set; an exception thrown here ends the loop.
	 */
	abstract void updateFrame();
}

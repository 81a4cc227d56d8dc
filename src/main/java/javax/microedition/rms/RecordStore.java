package javax.microedition.rms;

import android.content.Context;

import com.solsatra.android.wrapper.ActivityProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Record store: a named list of byte records with ids from 1 up, kept in one file per store in
 * the app's private "rms" directory. Every change is written through to the file. Opening the
 * same name again gives the same store.
 */
public final class RecordStore
{
	private static Hashtable<String, RecordStore> openStores = new Hashtable<String, RecordStore>();

	private File file;
	private int nextId = 1;
	private Vector<Integer> ids = new Vector<Integer>();
	private Vector<byte[]> records = new Vector<byte[]>();

	private RecordStore(File storeFile)
	{
		file = storeFile;
	}

	/**
	 * Opens the store, creating it when create is true. A store that does not exist with create
	 * false throws.
	 */
	public static RecordStore openRecordStore(String storeName, boolean create) throws RecordStoreException
	{
		synchronized (openStores)
		{
			RecordStore store = openStores.get(storeName);
			if (store != null)
			{
				return store;
			}
			store = new RecordStore(storeFile(storeName));
			if (store.file.exists())
			{
				store.load();
			}
			else if (create)
			{
				store.save();
			}
			else
			{
				throw new RecordStoreException("record store not found: " + storeName);
			}
			openStores.put(storeName, store);
			return store;
		}
	}

	/** Removes the store and its file. A store that does not exist throws. */
	public static void deleteRecordStore(String storeName) throws RecordStoreException
	{
		synchronized (openStores)
		{
			openStores.remove(storeName);
			if (!storeFile(storeName).delete())
			{
				throw new RecordStoreException("record store not found: " + storeName);
			}
		}
	}

	/** The store's file in the app's private "rms" directory. */
	private static File storeFile(String storeName)
	{
		return new File(ActivityProvider.getContext().getDir("rms", Context.MODE_PRIVATE), fileName(storeName));
	}

	/** The name as a safe file name: letters and digits stay, every other char becomes _XXXX. */
	private static String fileName(String storeName)
	{
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < storeName.length(); k++)
		{
			char ch = storeName.charAt(k);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))
			{
				sb.append(ch);
			}
			else
			{
				sb.append('_').append(String.format("%04x", (int) ch));
			}
		}
		return sb.append(".rms").toString();
	}

	private void load() throws RecordStoreException
	{
		try
		{
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try
			{
				nextId = in.readInt();
				int count = in.readInt();
				for (int k = 0; k < count; k++)
				{
					int id = in.readInt();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					ids.addElement(id);
					records.addElement(data);
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException ex)
		{
			throw new RecordStoreException(ex.toString());
		}
	}

	private void save() throws RecordStoreException
	{
		try
		{
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try
			{
				out.writeInt(nextId);
				out.writeInt(ids.size());
				for (int k = 0; k < ids.size(); k++)
				{
					byte[] data = records.elementAt(k);
					out.writeInt(ids.elementAt(k));
					out.writeInt(data.length);
					out.write(data);
				}
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException ex)
		{
			throw new RecordStoreException(ex.toString());
		}
	}

	private int indexOf(int id) throws RecordStoreException
	{
		int index = ids.indexOf(id);
		if (index < 0)
		{
			throw new RecordStoreException("invalid record id: " + id);
		}
		return index;
	}

	public synchronized int getNumRecords() throws RecordStoreException
	{
		return ids.size();
	}

	/** A copy of the record's bytes, or null for an empty record. */
	public synchronized byte[] getRecord(int id) throws RecordStoreException
	{
		byte[] data = records.elementAt(indexOf(id));
		if (data.length == 0)
		{
			return null;
		}
		byte[] copy = new byte[data.length];
		System.arraycopy(data, 0, copy, 0, data.length);
		return copy;
	}

	public synchronized int getRecordSize(int id) throws RecordStoreException
	{
		return records.elementAt(indexOf(id)).length;
	}

	/** Replaces the record's bytes with len bytes of data from offset. */
	public synchronized void setRecord(int id, byte[] data, int offset, int len) throws RecordStoreException
	{
		int index = indexOf(id);
		byte[] copy = new byte[len];
		if (len > 0)
		{
			System.arraycopy(data, offset, copy, 0, len);
		}
		records.setElementAt(copy, index);
		save();
	}

	/** Stores len bytes of data from offset as a new record and returns its id. */
	public synchronized int addRecord(byte[] data, int offset, int len) throws RecordStoreException
	{
		byte[] copy = new byte[len];
		if (len > 0)
		{
			System.arraycopy(data, offset, copy, 0, len);
		}
		int id = nextId++;
		ids.addElement(id);
		records.addElement(copy);
		save();
		return id;
	}
}

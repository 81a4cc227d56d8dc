package javax.microedition.rms;

/**
 * Record store failure: a store that does not exist, a record id that does not exist, or a store
 * that cannot be read or written. Unchecked, so the games' record store calls need no throws
 * clause.
 */
public class RecordStoreException extends RuntimeException
{
	public RecordStoreException()
	{
		super();
	}

	public RecordStoreException(String message)
	{
		super(message);
	}
}

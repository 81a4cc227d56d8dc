package javax.microedition.d;

/**
 * Record store failure: a store that does not exist, a record id that does not exist, or a store
 * that cannot be read or written. Unchecked, so the games' record store calls need no throws
 * clause.
 */
public class e extends RuntimeException
{
	public e()
	{
		super();
	}

	public e(String message)
	{
		super(message);
	}
}

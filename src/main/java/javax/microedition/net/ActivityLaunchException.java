package javax.microedition.net;

import java.io.IOException;

/**
 * Thrown by MidletActivity.handleCommand for a command that was opened as a URI.
 */
public class ActivityLaunchException extends IOException
{
	public ActivityLaunchException()
	{
		super();
	}

	public ActivityLaunchException(String message)
	{
		super(message);
	}
}

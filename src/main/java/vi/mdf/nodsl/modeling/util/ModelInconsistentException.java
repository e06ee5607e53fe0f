/*
 * Unchecked exception with no state of its own. Each constructor passes its arguments unchanged to
 * the matching RuntimeException constructor, so messages, causes and stack-trace options behave as
 * in the base class.
 */
package vi.mdf.nodsl.modeling.util;

public class ModelInconsistentException extends RuntimeException
{
	private static final long serialVersionUID = 7734557402992880616L;

	public ModelInconsistentException()
	{
	}

	public ModelInconsistentException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
	{
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public ModelInconsistentException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ModelInconsistentException(String message)
	{
		super(message);
	}

	public ModelInconsistentException(Throwable cause)
	{
		super(cause);
	}
}

package common.base.util.strings;

/**
 * Null-safe tests on strings. White space is what Character.isWhitespace accepts.
 */
public class StringUtils
{
	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(CharSequence str)
	{
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence str)
	{
		return !isEmpty(str);
	}

	/**
	 * True for null, "" or a string of white space only.
	 */
	public static boolean isBlank(CharSequence str)
	{
		if (str == null)
			return true;
		for (int i = 0; i < str.length(); i++)
		{
			if (!Character.isWhitespace(str.charAt(i)))
				return false;
		}
		return true;
	}

	public static boolean isNotBlank(CharSequence str)
	{
		return !isBlank(str);
	}

	/**
	 * True when the string holds at least one character that is not white space.
	 */
	public static boolean hasText(CharSequence str)
	{
		return !isBlank(str);
	}
}

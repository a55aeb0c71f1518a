package unnamed;

/**
 * String building shortcuts.
 */
public class StringUtils
{
    public static StringBuilder newBuilder(String start)
    {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second)
    {
        return first + second;
    }
}

/*
 * Stand-in for the ads SDK, which no registry here serves: a plain ad service in which no ad ever
 * fills. Only the members the app calls are here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad request, made from its builder dp.a.
 */
public class dp
{
    public dp(a builder)
    {
    }

    public static class a
    {
        public final Params a = new Params();
    }

    public static class Params
    {
        /**
         * Ids of the devices that get test ads.
         */
        public final List<String> d = new ArrayList<>();
    }
}

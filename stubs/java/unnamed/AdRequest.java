/*
 * Stand-in for the ads SDK, which no registry here serves: a plain ad service in which no ad ever
 * fills. Only the members the app calls are here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad request, made from its Builder.
 */
public class AdRequest
{
    public AdRequest(Builder builder)
    {
    }

    public static class Builder
    {
        public final Params params = new Params();
    }

    public static class Params
    {
        /**
         * Ids of the devices that get test ads.
         */
        public final List<String> testDevices = new ArrayList<>();
    }
}

/*
 * Stand-in for the ads SDK, which no registry here serves: a plain ad service in which no ad ever
 * fills. Only the members the app calls are here.
 */
package unnamed;

public class AdsManager
{
    public static final AdsManager instance = new AdsManager();

    public AdsBuilder adsBuilder = new AdsBuilder();
}

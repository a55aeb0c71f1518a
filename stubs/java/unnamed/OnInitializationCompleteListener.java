/*
 * Stand-in for the ads SDK, which no registry here serves: a plain ad service in which no ad ever
 * fills. Only the members the app calls are here.
 */
package unnamed;

/**
 * Hears that the service has been initialised.
 */
public interface OnInitializationCompleteListener
{
    void onInitializationComplete(InitializationStatus status);
}

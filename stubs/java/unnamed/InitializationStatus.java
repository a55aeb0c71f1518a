/*
 * Stand-in for the ads SDK, which no registry here serves: a plain ad service in which no ad ever
 * fills. Only the members the app calls are here.
 */
package unnamed;

/**
 * The service's initialisation status.
 */
public class InitializationStatus
{
}

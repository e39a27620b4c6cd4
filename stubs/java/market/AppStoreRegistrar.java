/*
 * Stand-in for the app store SDK's registration (vendor code that no registry serves): there is
 * no store to register with.
 */
package market;

public class AppStoreRegistrar {
    public static void register(String appId, String appKey) {
    }
}

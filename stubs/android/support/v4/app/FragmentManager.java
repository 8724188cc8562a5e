/* Replacement for the support library's FragmentManager: hands on to the platform one (see FragmentActivity). */
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public android.app.Fragment findFragmentById(int id) {
        return platform.findFragmentById(id);
    }
}

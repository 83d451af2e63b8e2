// Stand-in for the device: starts the app as Android would (MyApplication from the manifest, then
// the manifest's launcher activity), lets it go where it leads, and prints which screen is showing
// and its visible texts. Run by the README's start command; not part of the test run.
package host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elrarix.com.anna.Host;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        if (System.getProperty("anna.server") == null) {
            Host.backend();
        }
        System.out.println("backend: " + System.getProperty("anna.server"));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Host.start(intent);
        show(screen);
        Activity next;
        while ((next = Host.awaitNext()) != null) {
            screen = next;
            show(screen);
        }
        Host.settle(2000);
        System.out.println("showing now: " + screen.getClass().getSimpleName());
        System.out.println("  " + Host.texts(screen.getWindow().getDecorView()));
    }

    private static void show(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
    }
}

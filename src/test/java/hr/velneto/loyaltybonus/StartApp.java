package hr.velneto.loyaltybonus;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: the app started from its launcher in Robolectric against the
 * backend stand-in; prints what the screen shows and writes target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in: " + server.getBaseUrl());
        Activity activity = launch();
        settle();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":\n" + screenText(activity));
        File png = new File("target/start-screen.png");
        screenshot(activity, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}

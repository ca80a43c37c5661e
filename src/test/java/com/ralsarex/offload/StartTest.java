/*
 * Follows the launcher path. It checks that the manifest's launch intent names Splash, runs
 * Splash, and resolves the activity Splash starts to LoginActivity. It then builds that screen,
 * checks its globals, and draws its window into a PNG file.
 */
package com.ralsarex.offload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralsarex.offload.global.Const;
import com.ralsarex.offload.global.LocalApplication;
import com.ralsarex.offload.global.Splash;
import com.ralsarex.offload.ui.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as the launcher would and saves a picture of the first screen (README's start command). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherStartsSplashWhichOpensLoginActivity() throws Exception {
        LocalApplication app = (LocalApplication) RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so this checks the declared
        // entry point, not just the class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());

        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        Intent first = shadowOf(splash).getNextStartedActivity();
        // Splash's intent may name an action rather than a class, so it is resolved through the
        // package manager to find the target.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(first, 0);
        assertEquals(LoginActivity.class.getName(), resolved.activityInfo.name);

        // Built with Splash's own intent, so LoginActivity sees the same extras it would get in
        // the app.
        Activity login = Robolectric.buildActivity(LoginActivity.class, first).setup().get();
        assertNotNull(login.findViewById(R.id.et_mdn));
        assertEquals(LocalApplication.getInstance(), app);
        assertEquals("http://127.0.0.1:8089/offload/services", Const.getInstance().SOAP_BASE_URL);
        assertFalse(Const.getInstance().PARAMS_KEY_QUERY_ACCOUNT_REQUEST.isEmpty());

        View root = login.getWindow().getDecorView();
        // Native graphics mode, set on the class, lets drawing produce real pixels; the bitmap
        // matches the laid-out window size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open.
        File png = new File("target/login.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

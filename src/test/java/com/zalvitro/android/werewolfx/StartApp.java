package com.zalvitro.android.werewolfx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start. Does the host's part, as Android would: launches the launcher activity that the
 * manifest names, answers the login screen that it opens with the name given as -Dname, hands
 * the login result back and writes what the screen then shows to target/screen.png.
 * Run with: mvn test -Dtest=StartApp -Dname=Alice
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity host = open(launch);

        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        Activity loginScreen = open(login.intent);
        ((EditText) loginScreen.findViewById(R.id.login_name_edit)).setText(System.getProperty("name", "Player"));
        loginScreen.findViewById(R.id.login_guest_constraintLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(host).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(),
                shadowOf(loginScreen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        View screen = host.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

/*
 * Checks a fresh install's first run: launch must end on the top screen, whose register button
 * opens registration and, after going back, whose login button opens the login screen.
 */
package me.jalvator.thanks;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.jalvator.thanks.activity.LoginFragmentActivity;
import me.jalvator.thanks.activity.RegisterActivity;
import me.jalvator.thanks.activity.TopActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallPassesTheVersionCheckToTopWhoseButtonsOpenRegisterAndLogin() {
        AppDriver app = AppDriver.forTest();
        assertTrue(app.launch() instanceof TopActivity);
        assertTrue(app.clickText("新規登録") instanceof RegisterActivity);
        assertTrue(app.back() instanceof TopActivity);
        assertTrue(app.clickText("ログイン") instanceof LoginFragmentActivity);
    }
}

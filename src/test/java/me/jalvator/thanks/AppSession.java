package me.jalvator.thanks;

import android.app.Activity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * One run of the app, as RunApp starts it: launch, let it settle, print the screen and its
 * texts, write a screenshot. With -Dapp.login=email:password it first logs in from the Top screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        show(app, app.launch());
        String login = System.getProperty("app.login", "");
        if (login.contains(":")) {
            app.clickText(app.current().getString(R.string.login_title));
            show(app, app.logIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1)));
        }
    }

    private static void show(AppDriver app, Activity screen) throws Exception {
        File png = app.screenshot(screen.getClass().getSimpleName());
        // A pop-up screen (the quick thanks) shows over the screen below it.
        List<Activity> open = app.screens();
        String below = open.size() > 1 ? " (over " + open.get(open.size() - 2).getClass().getName() + ")" : "";
        System.out.println("[app] screen: " + screen.getClass().getName() + below);
        System.out.println("[app] texts: " + app.texts());
        System.out.println("[app] screenshot: " + png);
    }
}

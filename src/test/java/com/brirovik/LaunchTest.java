/*
 * Launches the app with no stored session and checks that LoginOrRegister is the first screen,
 * with its login, register and logo views visible, printing the screen's class name and both
 * button labels.
 */
package com.brirovik;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import com.brirovik.fragments.LoginOrRegister;

import org.junit.Test;

/** The README's start: MainActivity opens LoginOrRegister and prints what it shows. */
public class LaunchTest extends AppTest {

    @Test
    public void withoutSessionShowsLoginAndRegister() {
        launch();
        waitFor(LoginOrRegister.class);
        // Polls until the login button shows, so the checks below don't run while the logo fade
        // still hides the buttons.
        idleUntil("the logo fade", () -> view(R.id.login).getVisibility() == View.VISIBLE);
        Button login = view(R.id.login);
        Button register = view(R.id.register);
        System.out.println("First screen: " + screen().getClass().getSimpleName() + " [" + login.getText() + "] [" + register.getText() + "]");
        assertEquals(View.VISIBLE, register.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.logo).getVisibility());
    }
}

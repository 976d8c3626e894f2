/*
 * Checks the ways into the app through its login screen: the launcher intent, skipping the form
 * when SessionManager already holds a token, form validation, wrong and right passwords, the
 * support sheet and the privacy link. Activities are built with AppTestCase.start, which idles the
 * main looper after setup, so checks see work posted during creation. A test that opens screens
 * needing a session logs in first against Backend.store().
 */
package com.wellabex.afg.rose_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.wellabex.afg.rose_pay.Activitys.HomeActivity;
import com.wellabex.afg.rose_pay.Activitys.Login_Activity;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.SupportBottomSheet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** App start, log in, support sheet, privacy link. */
public class LoginTest extends AppTestCase {

    /**
     * The launcher activity is resolved from the manifest, so moving the launcher intent filter to
     * another activity fails this test.
     */
    @Test
    public void launcherShowsLoginFormAndSkipsItWithASession() {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Login_Activity.class.getName(), launch.getComponent().getClassName());

        // With no saved token, the form shows and nothing else is started.
        Login_Activity login = start(Login_Activity.class, launch);
        assertEquals(View.VISIBLE, login.findViewById(R.id.edtUsername).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Saving a token before a second start makes Login_Activity finish at once and start
        // HomeActivity without showing the form.
        new SessionManager(app).saveToken("saved-token");
        Login_Activity again = start(Login_Activity.class, launch);
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyScreenOfTheManifestOpens() throws Exception {
        // Logging in first gives the screens that load data a session during setup.
        logInAgent();
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo[] screens = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // A minimum on the count keeps a failed or partial manifest read from passing with few or
        // no screens.
        assertTrue(screens.length >= 19);
        for (ActivityInfo screen : screens) {
            // Class.forName uses the name declared in the manifest; asSubclass throws if that
            // class is not an Activity.
            Activity activity = start(Class.forName(screen.name).asSubclass(Activity.class));
            // An activity that set up its window has the platform's content frame; a null here
            // names the screen that did not.
            assertNotNull(screen.name, activity.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }

    @Test
    public void logInNeedsBothFieldsAndTheRightPassword() {
        Login_Activity login = start(Login_Activity.class);
        View button = login.findViewById(R.id.btnLogin);
        // The button stays disabled until both fields hold text. A password of only spaces counts
        // as empty, so the check trims.
        assertFalse(button.isEnabled());
        type(login.findViewById(R.id.edtUsername), "agent");
        type(login.findViewById(R.id.edtPassword), "   ");
        assertFalse(button.isEnabled());

        type(login.findViewById(R.id.edtPassword), "wrong-password");
        assertTrue(button.isEnabled());
        button.performClick();
        // A wrong password shows an error on the login screen, starts nothing and saves no token.
        waitForText(login, "اشتباه است");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(new SessionManager(login).getToken());

        logInAgent();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isLoggedIn());
        assertNotNull(backend.Backend.store().tokenOf("agent"));
    }

    @Test
    public void supportSheetListsContactsAndOpensTheirLinks() {
        // The controller is kept so the same activity can be recreated as on rotation.
        ActivityController<Login_Activity> screen = Robolectric.buildActivity(Login_Activity.class).setup();
        click(screen.get().getWindow().getDecorView(), R.id.layoutSupport);
        // Turning the phone rebuilds the screen with the sheet open.
        Login_Activity login = screen.recreate().get();
        idle();
        SupportBottomSheet sheet = (SupportBottomSheet) login.getSupportFragmentManager()
                .findFragmentByTag("support_sheet");
        assertNotNull(sheet);
        RecyclerView list = sheet.requireView().findViewById(R.id.recycler_view_support);
        // The adapter may be set after the view is restored, and row 1 is clicked later, so the
        // wait needs a non-null adapter with more than one row.
        waitFor("support rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // laidOut makes rows exist as children; clicking the first should start an ACTION_VIEW
        // with a data Uri.
        laidOut(list).getChildAt(0).performClick();
        idle();
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertNotNull(view.getData());

        // A link that no installed app opens is told, not a crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.getChildAt(1).performClick();
        waitForText(login, "برنامه‌ای برای باز کردن این پیوند نیست");
    }

    @Test
    public void privacyLinkOpensThePolicy() {
        // The link opens outside the app as an ACTION_VIEW on the policy address.
        Login_Activity login = start(Login_Activity.class);
        click(login.getWindow().getDecorView(), R.id.txtPrivacy);
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://api.example/rose_pay/v1/privacy-policy.php", view.getDataString());
    }
}

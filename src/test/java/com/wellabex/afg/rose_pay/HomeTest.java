/*
 * Drives the home screen through Robolectric after a real login against the backend held in
 * Backend.store(), and derives most expected texts from that store's records rather than from
 * fixed numbers. Most tests begin with logInAgent() and pass the intent it returns to
 * HomeActivity, so home gets whatever the login screen put on it. addCustomer writes straight into
 * the store so the customers list has more rows. The private helpers turn back presses, bottom
 * sheets and RecyclerView rows into plain calls and strings. The token test instead plants an
 * unknown token in SessionManager before home starts.
 */
package com.wellabex.afg.rose_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.wellabex.afg.rose_pay.Activitys.Activity_About;
import com.wellabex.afg.rose_pay.Activitys.Activity_Transfer;
import com.wellabex.afg.rose_pay.Activitys.Activity_send_Receipt;
import com.wellabex.afg.rose_pay.Activitys.Activity_withral_belance;
import com.wellabex.afg.rose_pay.Activitys.HomeActivity;
import com.wellabex.afg.rose_pay.Activitys.Login_Activity;
import com.wellabex.afg.rose_pay.Activitys.Register_Customer;
import com.wellabex.afg.rose_pay.Activitys.Setting_Activity;
import com.wellabex.afg.rose_pay.Class.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import backend.Backend;
import backend.Store;

/** Home, its customers, the drawer, the exit dialog; a rejected token. */
public class HomeTest extends AppTestCase {

    /**
     * The balance is formatted with grouping separators, as home shows it; for example 1500000
     * becomes "1,500,000" under a comma-grouping locale.
     */
    @Test
    public void homeShowsTheServersProfileAndItsCardsOpenTheirScreens() {
        // Starting home with the intent Login_Activity produced, not a bare one, keeps any extras
        // the login passed along.
        HomeActivity home = start(HomeActivity.class, logInAgent());
        View root = home.getWindow().getDecorView();
        Store.User agent = Backend.store().user("agent");
        // The profile arrives asynchronously, so the name is the signal that the reply was
        // applied. The fields checked after it are read without waiting, so they rely on being
        // filled by the same reply.
        waitFor("profile", () -> text(root, R.id.tv_name).equals(agent.name));
        assertEquals(String.format("%,d", agent.balance("AFN")), text(root, R.id.tv_belance));
        assertEquals(String.valueOf(agent.loan), text(root, R.id.tv_debet));
        // These three texts are compared with literals, not with the store's record, so changing
        // the seeded agent or the app's strings breaks them.
        assertEquals("افغانی", text(root, R.id.tv_currency_name));
        View drawer = home.findViewById(R.id.customDrawer);
        assertEquals(agent.name, text(drawer, R.id.txtUserName));
        assertEquals("کابل، شهر نو، ناحیه ۴", text(drawer, R.id.txtAddress));
        assertEquals("نماینده", text(drawer, R.id.txtRole));
        // The toolbar menu must already be inflated once start() returns, or findItem gives null.
        Menu bar = ((Toolbar) home.findViewById(R.id.topAppBar)).getMenu();
        assertNotNull(bar.findItem(R.id.action_notification));
        // The fingerprint lock is off, so home asks for nothing.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));

        // cards and screens are parallel arrays: the card at index i must open the screen at index
        // i. For example, card_withdarw at index 2 expects Activity_withral_belance.
        int[] cards = {R.id.card_transfer, R.id.card_send_receipt, R.id.card_withdarw, R.id.cad_reg_user};
        Class<?>[] screens = {Activity_Transfer.class, Activity_send_Receipt.class, Activity_withral_belance.class,
                Register_Customer.class};
        for (int i = 0; i < cards.length; i++) {
            // next() takes one started intent per card. If a click started nothing, it would fail
            // on a null intent; if it started two, the pairing would shift.
            click(root, cards[i]);
            next(home, screens[i]);
        }
    }

    @Test
    public void customersListShowsTheAgentsCustomersAndSearchNarrowsIt() {
        Intent toHome = logInAgent();
        // The customer is added before home starts, so the list home fetches on start already
        // includes it.
        String username = addCustomer();
        // The expected count comes from the store: users whose agent field is "agent". The seeded
        // customer checked below plus the one just added give at least 2.
        long count = Backend.store().users.values().stream().filter(u -> "agent".equals(u.agent)).count();
        assertTrue(count >= 2);

        HomeActivity home = start(HomeActivity.class, toHome);
        RecyclerView list = home.findViewById(R.id.rvCategories);
        // Waiting for an exact match checks that the list has no extra or missing rows, not just
        // that it is non-empty.
        waitFor("customers", () -> list.getAdapter().getItemCount() == count);
        assertEquals(String.valueOf(count), text(home.getWindow().getDecorView(), R.id.txt_total_users));
        // rows() lays the list out on a 5000-pixel-tall area so that every row is bound before its
        // texts are read.
        String rows = rows(list);
        assertTrue(rows, rows.contains("مریم احمدی") && rows.contains(username));

        SearchView search = home.findViewById(R.id.seach_view);
        // The count is read right after setQuery with no idle, so the adapter must filter
        // synchronously on the text change. Submit is false, so no submit event fires.
        search.setQuery(username, false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(rows(list).contains(username));
        // Part of a phone number, not a name, also narrows the list to the seeded customer.
        search.setQuery("0912123", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(rows(list).contains("مریم احمدی"));
        search.setQuery("no-such-customer", false);
        assertEquals(0, list.getAdapter().getItemCount());
        // Clearing the query must restore the full list, not leave the last filtered one.
        search.setQuery("", false);
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void drawerOpensItsScreensListsNotificationsAndRatesAndLogsOut() {
        HomeActivity home = start(HomeActivity.class, logInAgent());
        addCustomer();
        addCustomer();
        View drawer = home.findViewById(R.id.customDrawer);
        // Settings and About open as new activities; next() checks them in the order they were
        // clicked.
        click(drawer, R.id.btnSettings);
        next(home, Setting_Activity.class);
        click(drawer, R.id.btnAbout);
        next(home, Activity_About.class);

        // The agent record is read after the registrations, so its notifications list matches what
        // the server returns now.
        Store.User agent = Backend.store().user("agent");
        click(drawer, R.id.btn_notificaion);
        // The sheet is found by its fragment tag, and the helper waits until its rows number the
        // store's notifications.
        String notes = sheetRows(home, "noticfication", agent.notifications.size());
        // texts() adds a new line after each TextView, so the first row must show the title and
        // then the message, in that order, as adjacent visible TextViews.
        assertTrue(notes, notes.startsWith(agent.notifications.get(0).get("title") + "\n" + agent.notifications.get(0).get("message")));
        click(drawer, R.id.btnAsar);
        String rates = sheetRows(home, "asar", Backend.store().rates.size());
        assertTrue(rates, rates.contains("دلار آمریکا") && rates.contains("یورو"));

        // A separate SessionManager on the same context checks what logout leaves behind.
        SessionManager session = new SessionManager(home);
        click(drawer, R.id.btn_logout);
        // Cancel must close the dialog and keep the session. Continue, below, must clear the token
        // and leave the login state.
        Dialog cancelled = waitForDialog("خارج شوید؟");
        cancelled.findViewById(R.id.btnCancel).performClick();
        assertFalse(cancelled.isShowing());
        assertTrue(session.isLoggedIn());
        click(drawer, R.id.btn_logout);
        waitForDialog("خارج شوید؟").findViewById(R.id.btnContinue).performClick();
        assertNull(session.getToken());
        assertFalse(session.isLoggedIn());
        // Login must be started with FLAG_ACTIVITY_CLEAR_TASK, and home must finish, so back
        // cannot return to the closed session.
        assertTrue((next(home, Login_Activity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && home.isFinishing());
    }

    @Test
    public void backTwiceOnHomeAsksToExitAndYesFinishes() {
        HomeActivity home = start(HomeActivity.class, logInAgent());
        // The dialog that was latest before any press is kept, so assertSame can show that no new
        // dialog appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        back(home);
        // Advancing the main looper's clock by 3 s puts the second press outside the double-press
        // window. The assertSame below therefore requires that window to be shorter than 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        back(home);
        assertSame("presses 3 s apart open no dialog", before, ShadowDialog.getLatestDialog());
        // The third press follows the second with no clock advance, so the pair counts as a double
        // press and opens the exit dialog.
        back(home);
        Dialog exit = waitForDialog("آیا می‌خواهید از برنامه خارج شوید؟");
        exit.findViewById(R.id.btnYes).performClick();
        assertFalse(exit.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aRejectedTokenOnHomeReturnsToLogin() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // A token the backend does not know makes home's first request come back rejected.
        session.saveToken("expired-token");
        HomeActivity home = start(HomeActivity.class);
        waitFor("return to login", home::isFinishing);
        assertTrue((next(home, Login_Activity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(session.getToken());
        // The message is read from home's own window, even though home is finishing.
        assertTrue(screen(home).contains("نشست شما معتبر نیست"));

        // The orders and products tabs end a session rejected after home loaded the same way.
        for (int tab : new int[]{R.id.nav_orders, R.id.nav_product}) {
            // Each tab gets a fresh login and home. Waiting for home's requests before swapping
            // the token means only the tab's request sees the rejected token.
            HomeActivity again = start(HomeActivity.class, logInAgent());
            finishRequests();
            session.saveToken("expired-token");
            ((BottomNavigationView) again.findViewById(R.id.bottomnavigationbar)).setSelectedItemId(tab);
            waitFor("return to login from the tab", again::isFinishing);
            next(again, Login_Activity.class);
            assertNull(session.getToken());
        }
    }

    /**
     * A full press is a down event and then an up event. Idling afterwards runs any posted work
     * before the next press.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers one more customer of the agent on the server (the Register_Customer screen is tested elsewhere). */
    private static String addCustomer() {
        // nanoTime modulo 100 000 000, zero-padded to 8 digits, makes the fields distinct between
        // calls. For example, 123456789012 gives "56789012", phone "0756789012" and username
        // "c56789012".
        String n = String.format("%08d", System.nanoTime() % 100_000_000L);
        // One three-byte upload serves as both face and document image; the store accepts it, as
        // the status check shows.
        Store.Upload image = new Store.Upload("f.jpg", "image/jpeg", new byte[]{1, 2, 3});
        // The agent's token ties the new customer to the agent, which is how the customers list
        // finds it.
        Store.Reply reply = Backend.store().call("register_customer.php", Map.of("token", Backend.store().tokenOf("agent"),
                "phone", "07" + n, "username", "c" + n, "doc_number", "K-" + n, "password", "pass-" + n,
                "pin_code", "1357", "name", "مشتری " + n, "addres", "کابل، کارته سه"),
                Map.of("image_face", image, "image_docs", image));
        assertEquals(200, reply.status());
        return "c" + n;
    }

    /** Waits for the bottom sheet's list to hold the server's rows; returns their texts. */
    private static String sheetRows(HomeActivity home, String tag, int count) {
        // Requiring at least 2 rows keeps an empty or one-row reply from matching by chance.
        assertTrue(count >= 2);
        // The drawer click opened the sheet under this tag; the cast fails if a fragment of
        // another kind sits there.
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView list = sheet.requireView().findViewById(R.id.recycler_view_support);
        waitFor(tag + " rows", () -> list.getAdapter().getItemCount() == count);
        String rows = rows(list);
        // The sheet is dismissed before the next drawer click opens a different one.
        sheet.dismiss();
        return rows;
    }

    /**
     * Only rows that are children after layout are read, so rows beyond the 5000-pixel height
     * would be left out.
     */
    private static String rows(RecyclerView list) {
        laidOut(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) out.append(texts(list.getChildAt(i)));
        return out.toString();
    }
}

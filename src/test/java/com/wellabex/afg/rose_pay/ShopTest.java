/*
 * Runs purchase flows end to end on the real screens against a backend whose Store the tests read
 * directly for packages, balances, transactions and tokens. A flow types a number on a top-up
 * screen and checks the intent it launches. It then starts the list activity with that intent,
 * waits until the row count matches the Store's packages of that type, and pays through the PIN
 * dialog; the balance must fall by exactly the package's buy price. Replies arrive asynchronously,
 * so each assertion on backend state waits first, through waitFor or waitForDialog, for the
 * matching dialog or count. Other tests cover a wrong PIN, a removed token sending the user back
 * to login, and replies reaching a list that has already been destroyed.
 */
package com.wellabex.afg.rose_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellabex.afg.rose_pay.Activitys.AF_IR_Package;
import com.wellabex.afg.rose_pay.Activitys.Afg_Bundel;
import com.wellabex.afg.rose_pay.Activitys.Api_Chare_Iran;
import com.wellabex.afg.rose_pay.Activitys.HomeActivity;
import com.wellabex.afg.rose_pay.Activitys.Iran_Bundel;
import com.wellabex.afg.rose_pay.Activitys.Iran_charge;
import com.wellabex.afg.rose_pay.Activitys.Login_Activity;
import com.wellabex.afg.rose_pay.Activitys.Media_Bundel;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Store;

/** Afghan bundles, Iran charge, Iran bundles, media packages; PIN and token errors on a purchase. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the shared invoices are drawn for real
public class ShopTest extends AppTestCase {
    /**
     * Success text of a purchase dialog; shown(BOUGHT) counts these dialogs to tell how many
     * confirmations have been answered.
     */
    static final String BOUGHT = "با موفقیت خریداری شد";

    static String fa(String s) {
        StringBuilder b = new StringBuilder();
        // Swaps each ASCII digit for the Persian digit at the same offset from '۰' and keeps every
        // other character, so "10GB" becomes "۱۰GB"; package names are compared in the digits the
        // rows display.
        for (char c : s.toCharArray()) b.append(c >= '0' && c <= '9' ? (char) ('۰' + c - '0') : c);
        return b.toString();
    }

    /** Waits until the list has n rows, then lays it out. */
    static RecyclerView rows(Activity a, int id, int n) {
        RecyclerView rv = a.findViewById(id);
        // The adapter null check keeps the condition from throwing before the screen attaches one,
        // and an exact count stops the wait from ending on a partly filled list.
        waitFor(n + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        // Layout is needed so getChildAt returns row views for pay, texts and the invoice check.
        return laidOut(rv);
    }

    /** Opens a bottom-bar tab and waits for its list to have n rows. */
    static RecyclerView tab(HomeActivity home, int item, int n) {
        ((BottomNavigationView) home.findViewById(R.id.bottomnavigationbar)).setSelectedItemId(item);
        // idle lets the tab switch run before the new list is polled.
        idle();
        return rows(home, R.id.rvCategories, n);
    }

    static List<Store.Pkg> packagesOf(String type, String sim) {
        // An empty sim accepts every simType; any other value keeps only packages with that exact
        // simType, so packagesOf(t, "") is the whole list for type t.
        return Backend.store().packages.stream()
                .filter(k -> k.type().equals(type) && (sim.isEmpty() || sim.equals(k.simType()))).toList();
    }

    /** Taps a package row, types the PIN and confirms `taps` times; returns the PIN dialog. */
    static Dialog pay(RecyclerView rv, int row, String pin, int taps) {
        // d1 is the part of the row that opens the PIN dialog, which is then taken as the latest
        // dialog shown.
        rv.getChildAt(row).findViewById(R.id.d1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d.findViewById(R.id.pinEditText), pin);
        // Each tap sends one more confirmation from the same open dialog; the Afghan test taps
        // twice to check that a double tap is still charged once.
        for (int i = 0; i < taps; i++) d.findViewById(R.id.submitButton).performClick();
        return d;
    }

    static long shown(String text) {
        // Counts every dialog shown so far in this test whose views contain the text, so the count
        // only grows and can be awaited for a target value.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> texts(d.getWindow().getDecorView()).contains(text)).count();
    }

    static Store.User user(String name) {
        return Backend.store().user(name);
    }

    /** Taps share, waits for the chooser and checks the first row's package icon on the invoice. */
    static void sharesInvoiceWithIcons(Activity list) throws IOException {
        File invoice = new File(list.getCacheDir(), "images/invoice.png");
        // Deleting the old invoice first ensures the bytes read below come from this share.
        invoice.delete();
        // FileProvider keeps the roots it first found, and each test has its own cache folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The list's rows may leave a 70 px icon in memory here; on a phone's density they don't.
        Glide.get(list).clearMemory();
        // Tapping share draws the invoice into the cache file, and the chooser starts
        // asynchronously; the one-element array lets the waiting lambda hand back the intent it
        // found.
        click(list.getWindow().getDecorView(), R.id.btnShare);
        Intent[] chooser = new Intent[1];
        waitFor("the chooser", () -> (chooser[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT, and that intent must carry
        // PNG as its type.
        assertEquals("image/png", ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // decodeFile fails under Robolectric's native graphics; the file's bytes decode.
        byte[] png = Files.readAllBytes(invoice.toPath());
        // Pixel (515, 355) lies 35 px inside the 70 px icon whose corner is at 480, 320, so the
        // middle of the icon; white there means the icon was not drawn on the invoice.
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The 70 px icon of the first row is drawn at x 480, y 320.
        assertNotEquals(Color.WHITE, bitmap.getPixel(515, 355));
    }

    @Test
    public void afghanBundleFindsOperatorListsBuysOnceAndShares() throws IOException {
        // The agent pays in AFN; its balance and transaction count are compared at the end.
        logInAgent();
        Afg_Bundel a = start(Afg_Bundel.class);
        View root = a.getWindow().getDecorView();
        // A 061 prefix matches no operator, so buying shows the unknown-number text and leaves no
        // dialog open.
        type(a.findViewById(R.id.phoneEditText), "0611234567");
        click(root, R.id.btn_buy);
        assertTrue(screen(a).contains(a.getString(R.string.uknow_phon_nmber)));
        // Passes if no dialog was ever shown or the last one is closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        type(a.findViewById(R.id.phoneEditText), "0791234567");
        assertEquals(1f, a.findViewById(R.id.linear66).getAlpha(), 0);
        assertEquals(0.2f, a.findViewById(R.id.linear74).getAlpha(), 0.001);
        click(root, R.id.btn_buy);
        // A kind is picked and the dialog dismissed without submitting; the next block checks that
        // this choice does not carry over to another number.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnInternet);
        ShadowDialog.getLatestDialog().dismiss();
        // Another number asks for its bundle kind again.
        type(a.findViewById(R.id.phoneEditText), "0701234567");
        click(root, R.id.btn_buy);
        // Submitting with no kind chosen shows the select-type prompt and starts nothing.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.submitButton);
        assertTrue(screen(a).contains(a.getString(R.string.place_select_bundel_type)));
        assertNull(shadowOf(a).getNextStartedActivity());

        type(a.findViewById(R.id.phoneEditText), "0791234567");
        click(root, R.id.btn_buy);
        View kind = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(kind, R.id.btnInternet);
        click(kind, R.id.submitButton);
        // With a kind chosen, submit launches the package list with type roshannet for the 079
        // number.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("roshannet", next.getStringExtra("type"));

        AF_IR_Package list = start(AF_IR_Package.class, next);
        List<Store.Pkg> pkgs = packagesOf("roshannet", "");
        // The row count must equal every Store package of that type, whatever its sim, and more
        // than one, so the list is shown to hold several rows.
        RecyclerView rv = rows(list, R.id.recyclerPackages, pkgs.size());
        assertTrue(pkgs.size() > 1);
        for (Store.Pkg k : pkgs) assertTrue(texts(rv).contains(fa(k.name())));

        sharesInvoiceWithIcons(list);

        long before = user("agent").balance("AFN");
        int bought = user("agent").transactions.size();
        // Two taps must produce two success dialogs but only one new transaction and one price off
        // the balance; with a price of 100 the balance goes from 1000 to 900, not 800.
        pay(rv, 0, "1234", 2);
        waitFor("both confirmations answered", () -> shown(BOUGHT) == 2);
        assertEquals(pkgs.get(0).buy(), before - user("agent").balance("AFN"));
        assertEquals(bought + 1, user("agent").transactions.size());

        // Buying the same package again is a second purchase.
        pay(rv, 0, "1234", 1);
        waitFor("the second purchase answered", () -> shown(BOUGHT) == 3);
        // A separate later purchase of the same package is charged again, for twice the price
        // since before.
        assertEquals(2 * pkgs.get(0).buy(), before - user("agent").balance("AFN"));
        assertEquals(bought + 2, user("agent").transactions.size());
    }

    @Test
    public void iranChargeListsChargesAndBuysOne() throws IOException {
        logIn("customer", "customer123");
        Iran_charge a = start(Iran_charge.class);
        type(a.findViewById(R.id.phoneEditText), "09121234567");
        assertEquals(1f, a.findViewById(R.id.linear68).getAlpha(), 0);
        click(a.getWindow().getDecorView(), R.id.btn_buy);
        Intent next = shadowOf(a).getNextStartedActivity();
        // The Iran charge screen opens the list directly, with no kind dialog.
        assertEquals(Api_Chare_Iran.class.getName(), next.getComponent().getClassName());

        Api_Chare_Iran list = start(Api_Chare_Iran.class, next);
        List<Store.Pkg> pkgs = packagesOf("iran_charge", "");
        RecyclerView rv = rows(list, R.id.recyclerPackages, pkgs.size());
        sharesInvoiceWithIcons(list);
        long before = user("customer").balance("IRR");
        // A two-digit PIN is refused on the screen with the enter-PIN prompt, and the same dialog
        // is then reused for the correct PIN.
        Dialog pin = pay(rv, 1, "12", 1);
        assertTrue(screen(list).contains(list.getString(R.string.enter_your_pincode)));
        // The eye shows the PIN, and a second tap hides it again.
        pin.findViewById(R.id.ivEye).performClick();
        pin.findViewById(R.id.ivEye).performClick();
        // After two eye taps the field's input type is a text password again, so the PIN is
        // hidden.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) pin.findViewById(R.id.pinEditText)).getInputType());
        type(pin.findViewById(R.id.pinEditText), "4321");
        pin.findViewById(R.id.submitButton).performClick();
        waitForDialog(BOUGHT);
        assertEquals(pkgs.get(1).buy(), before - user("customer").balance("IRR"));
        // Transaction 0 of the customer records the number typed on the first screen.
        assertEquals("09121234567", user("customer").transactions.get(0).get("number"));
    }

    @Test
    public void iranBundleNeedsSimTypeAndListsItsPackages() {
        logIn("customer", "customer123");
        Iran_Bundel a = start(Iran_Bundel.class);
        View root = a.getWindow().getDecorView();
        type(a.findViewById(R.id.phoneEditText), "09351234567");
        assertEquals(1f, a.findViewById(R.id.linear66).getAlpha(), 0);
        click(root, R.id.btn_buy);
        // With no SIM kind chosen, buying shows the SIM-type prompt and starts nothing.
        assertTrue(screen(a).contains(a.getString(R.string.plase_select_tim_type)));
        assertNull(shadowOf(a).getNextStartedActivity());

        // card2 selects the SIM kind that is passed on as sim_type "6".
        click(root, R.id.card2);
        click(root, R.id.btn_buy);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("6", next.getStringExtra("sim_type"));
        Api_Chare_Iran list = start(Api_Chare_Iran.class, next);
        List<Store.Pkg> pkgs = packagesOf("irancell", "6");
        // The filtered list must hold more than one package but fewer than all irancell packages,
        // so the row count below proves the list filters by sim_type.
        assertTrue(pkgs.size() > 1 && pkgs.size() < packagesOf("irancell", "").size());
        RecyclerView rv = rows(list, R.id.recyclerPackages, pkgs.size());
        for (Store.Pkg k : pkgs) assertTrue(texts(rv).contains(fa(k.name())));

        long before = user("customer").balance("IRR");
        pay(rv, 0, "4321", 1);
        waitForDialog(BOUGHT);
        assertEquals(pkgs.get(0).buy(), before - user("customer").balance("IRR"));
    }

    @Test
    public void mediaItemListsItsPackagesAndBuysForTheUsersPhone() throws IOException {
        HomeActivity home = start(HomeActivity.class, logIn("customer", "customer123"));
        // The profile phone is saved asynchronously after login, and the media purchase is later
        // recorded against it.
        waitFor("profile saved", () -> new SessionManager(home).getPhone() != null);
        // The product tab has three category rows; item 2 in category 2 launches the video
        // packages.
        RecyclerView categories = tab(home, R.id.nav_product, 3);
        RecyclerView items = laidOut(categories.getChildAt(2).findViewById(R.id.rvItems));
        items.getChildAt(2).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("video", next.getStringExtra("type"));

        Media_Bundel list = start(Media_Bundel.class, next);
        List<Store.Pkg> pkgs = packagesOf("video", "");
        RecyclerView rv = rows(list, R.id.recyclerPackages, pkgs.size());
        assertTrue(pkgs.size() > 1);
        sharesInvoiceWithIcons(list);
        long before = user("customer").balance("AFN");
        pay(rv, 0, "4321", 1);
        waitForDialog(BOUGHT);
        assertEquals(pkgs.get(0).buy(), before - user("customer").balance("AFN"));
        // No number is typed on this path, so the purchase is recorded against the user's own
        // phone.
        assertEquals(user("customer").phone, user("customer").transactions.get(0).get("number"));
    }

    @Test
    public void packagesArrivingAfterTheListClosedAreDropped() {
        logIn("customer", "customer123");
        RequestQueue queue = MyApplication.getInstance().getRequestQueue();
        for (Class<? extends Activity> type : List.of(AF_IR_Package.class, Api_Chare_Iran.class, Media_Bundel.class)) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("type", "iran_charge").putExtra("number", "09121234567");
            // Stopping the queue holds back every request sent during setup. The activity is
            // destroyed before any reply arrives; restarting and draining the queue then delivers
            // the replies to a destroyed screen. The test passes if nothing throws for any of the
            // three list types.
            queue.stop();
            Robolectric.buildActivity(type, i).setup().pause().stop().destroy();
            queue.start();
            finishRequests();
        }
    }

    /** Opens the Iran charge list for the signed-in user. */
    static RecyclerView chargeList(Api_Chare_Iran[] out) {
        // These are the same type and number extras the Iran charge screen passes when it opens
        // the list.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Api_Chare_Iran.class)
                .putExtra("type", "iran_charge").putExtra("number", "09121234567");
        out[0] = start(Api_Chare_Iran.class, i);
        // Returns only once every iran_charge package is shown as a row.
        return rows(out[0], R.id.recyclerPackages, packagesOf("iran_charge", "").size());
    }

    @Test
    public void wrongPinEndsInTheErrorDialogWithoutCharging() {
        logIn("customer", "customer123");
        RecyclerView rv = chargeList(new Api_Chare_Iran[1]);
        long before = user("customer").balance("IRR");
        Dialog pin = pay(rv, 0, "9999", 1);
        // With a wrong PIN the backend's error text appears, the PIN dialog stays open for another
        // try, and the balance does not change.
        waitForDialog("پین کد اشتباه است");
        assertTrue(pin.isShowing());
        assertEquals(before, user("customer").balance("IRR"));
    }

    @Test
    public void expiredTokenOnAPurchaseReturnsToLogin() {
        logIn("customer", "customer123");
        Api_Chare_Iran[] list = new Api_Chare_Iran[1];
        RecyclerView rv = chargeList(list);
        SessionManager session = new SessionManager(list[0]);
        // The Store object is locked while its token map changes, so the removal does not
        // interleave with the backend's own work under that lock.
        synchronized (Backend.store()) {
            // Removing the session's token makes the next purchase fail authentication.
            Backend.store().tokens.remove(session.getToken());
        }
        long before = user("customer").balance("IRR");
        pay(rv, 0, "4321", 1);
        Intent[] next = new Intent[1];
        waitFor("login", () -> (next[0] = shadowOf(list[0]).getNextStartedActivity()) != null);
        assertEquals(Login_Activity.class.getName(), next[0].getComponent().getClassName());
        // CLEAR_TASK makes login replace the back stack; the saved token is also cleared and
        // nothing is charged.
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(session.getToken());
        assertEquals(before, user("customer").balance("IRR"));
    }
}

/*
 * Robolectric tests that drive each bottom-navigation tab of HomeActivity against the Backend
 * store and compare what the tab shows with the records kept for a user. Some tests first seed
 * data through api calls made with a login token, then start the activity logged in and switch
 * tabs. The products test records which activity and type extra each service item starts. The
 * orders test checks the sign, colour and Persian-calendar date of ledger rows and the detail
 * sheet, and the remittance test checks currency validation, the AFN conversion and copying. The
 * transactions test covers 20-row paging, a failed page asked for again, search, the receipt
 * dialog and an automatic refresh that keeps the filter.
 */
package com.wellabex.afg.rose_pay;

import static com.wellabex.afg.rose_pay.ShopTest.fa;
import static com.wellabex.afg.rose_pay.ShopTest.tab;
import static com.wellabex.afg.rose_pay.ShopTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.icu.util.ULocale;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.denzcoskun.imageslider.ImageSlider;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellabex.afg.rose_pay.Activitys.HomeActivity;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.Order_Dialog;
import com.wellabex.afg.rose_pay.Class.Select_Currency_Hawaleh;
import com.wellabex.afg.rose_pay.Class.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;

/** The products, orders, remittances and transactions tabs of home. */
public class TabsTest extends AppTestCase {

    /**
     * Logs in through login.php and returns data.access_token from the reply; the tests use it to
     * authorise seeding calls made before the activity starts, so the data is on the server when
     * the tab loads.
     */
    static String token(String user, String pass) throws Exception {
        return api("login.php", "username", user, "password", pass).getJSONObject("data").getString("access_token");
    }

    @Test
    public void productsTabShowsSliderAndCategoriesAndOpensEachService() {
        HomeActivity home = start(HomeActivity.class, logInAgent());
        // Row 0 of the categories list holds the image slider with three children; rows 1 and 2
        // are the two categories whose item lists the loop below clicks.
        RecyclerView categories = tab(home, R.id.nav_product, 3);
        assertEquals(3, ((ImageSlider) categories.getChildAt(0).findViewById(R.id.image_slider)).getChildCount());
        assertTrue(texts(categories).contains("خدمات موبایل") && texts(categories).contains("سرگرمی و اشتراک"));

        List<String> opened = new ArrayList<>();
        // Each click either starts an activity, recorded as its simple class name and type extra,
        // or starts none, recorded as soon; the seven expected entries end with one such item,
        // whose coming-soon message is checked last.
        for (int c = 1; c <= 2; c++) {
            RecyclerView items = laidOut(categories.getChildAt(c).findViewById(R.id.rvItems));
            for (int i = 0; i < items.getChildCount(); i++) {
                items.getChildAt(i).performClick();
                Intent next = shadowOf(home).getNextStartedActivity();
                // The regex drops everything up to the last dot, so a component named
                // x.y.Media_Bundel becomes Media_Bundel, and a missing type extra concatenates as
                // the text null, giving Afg_Bundel:null.
                opened.add(next == null ? "soon" : next.getComponent().getShortClassName()
                        .replaceAll(".*\\.", "") + ":" + next.getStringExtra("type"));
            }
        }
        assertEquals(List.of("Afg_Bundel:null", "Iran_charge:null", "Iran_Bundel:null", "Media_Bundel:game_card",
                "Media_Bundel:music", "Media_Bundel:video", "soon"), opened);
        assertTrue(screen(home).contains(home.getString(R.string.comming_soon)));
    }

    @Test
    public void ordersTabShowsSignedColouredJalaliLedgerAndOpensARow() throws Exception {
        // Seeds two transfers: the agent sends 100 AFN to customer, then customer sends 50 AFN
        // back with its own pin, so the customer's ledger gets an incoming entry and a later
        // outgoing one.
        api("transfer_belance.php", "token", token("agent", "agent123"), "currency_code", "AFN",
                "user_number", "customer", "amount", "100", "description", "", "pincode", "1234");
        api("transfer_belance.php", "token", token("customer", "customer123"), "currency_code", "AFN",
                "user_number", "agent", "amount", "50", "description", "", "pincode", "4321");
        HomeActivity home = start(HomeActivity.class, logIn("customer", "customer123"));
        List<Map<String, Object>> ledger = user("customer").ledger;
        RecyclerView rv = tab(home, R.id.nav_orders, ledger.size());

        // Row 0 must be the later outgoing transfer and row 1 the earlier incoming one, so the
        // list is expected newest first; sign and colour follow the direction, red for -50 and
        // green for +100.
        TextView out = rv.getChildAt(0).findViewById(R.id.txtAmount), in = rv.getChildAt(1).findViewById(R.id.txtAmount);
        assertEquals("-50", out.getText().toString());
        assertEquals(Color.parseColor("#F44336"), out.getCurrentTextColor());
        assertEquals("+100", in.getText().toString());
        assertEquals(Color.parseColor("#4CAF50"), in.getCurrentTextColor());

        // Converts the newest entry's created_at, parsed in the default time zone, to the Persian
        // calendar; ICU months start at 0, hence the +1, and zero-padding gives month index 0 and
        // day 5 as /01/05. Only this date prefix of the shown time is checked.
        android.icu.util.Calendar solar = android.icu.util.Calendar.getInstance(new ULocale("en@calendar=persian"));
        solar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse((String) ledger.get(0).get("created_at")));
        String day = String.format(Locale.US, "%04d/%02d/%02d", solar.get(android.icu.util.Calendar.YEAR),
                solar.get(android.icu.util.Calendar.MONTH) + 1, solar.get(android.icu.util.Calendar.DAY_OF_MONTH));
        assertTrue(text(rv.getChildAt(0), R.id.txtTime).startsWith(fa(day)));

        // Clicking the incoming row opens Order_Dialog under the tag order_dialog; the lookup
        // follows idle() because a fragment shown through a transaction is added asynchronously.
        rv.getChildAt(1).performClick();
        idle();
        View sheet = ((Order_Dialog) home.getSupportFragmentManager().findFragmentByTag("order_dialog")).requireView();
        assertEquals("انتقال ورودی", text(sheet, R.id.tv_title));
        assertEquals("100", text(sheet, R.id.tv_amount));
    }

    @Test
    public void remittanceTabRegistersWithTheAfnAmountListsAndCopies() {
        HomeActivity home = start(HomeActivity.class, logIn("customer", "customer123"));
        List<Map<String, Object>> sent = user("customer").remittances;
        // The count at start; the list on screen must end with exactly two more rows.
        int before = sent.size();
        tab(home, R.id.nav_hawaleh, before);
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View v = f.requireView();
        type(v.findViewById(R.id.ed_sender), "Ali");
        type(v.findViewById(R.id.ed_reciver), "Reza");
        // Submitting with names but no currency chosen must show the select-currency message.
        click(v, R.id.btnSubmit);
        assertTrue(screen(home).contains(home.getString(R.string.plase_select_currnecy)));

        // Each order is a rate row index in the currency sheet, the amount typed and the AFN text
        // expected: 2,000,000 / 100,000 × 72 = 1,440 and 100 × 71 = 7,100, shown with thousands
        // separators.
        String[][] orders = {{"2", "2000000", "1,440"}, {"0", "100", "7,100"}}; // IRR per 100,000 at 72; USD at 71
        for (String[] o : orders) {
            click(v, R.id.lay_select_currency);
            // The currency sheet is a child fragment of the remittance fragment, so it is found
            // through getChildFragmentManager, not the activity's manager.
            Select_Currency_Hawaleh sheet = (Select_Currency_Hawaleh) f.getChildFragmentManager().findFragmentByTag("currency_dialog");
            RecyclerView rates = sheet.requireView().findViewById(R.id.recycler_view_support);
            // Rows are picked by index, so the test waits until the sheet lists every rate in the
            // store before clicking one.
            waitFor("rates", () -> rates.getAdapter().getItemCount() == Backend.store().rates.size());
            laidOut(rates).getChildAt(Integer.parseInt(o[0])).performClick();
            // All fields are typed again on each pass, so each submission carries them whatever
            // the form kept after the previous one.
            type(v.findViewById(R.id.ed_sender), "Ali");
            type(v.findViewById(R.id.ed_reciver), "Reza");
            type(v.findViewById(R.id.ed_addres), "Herat, Main road");
            type(v.findViewById(R.id.edtAmount), o[1]);
            assertEquals(o[2], text(v, R.id.edtAmount_afn));
            int count = sent.size();
            click(v, R.id.btnSubmit);
            // The store's list must grow by exactly one per submit; index 0 is then expected to be
            // the new remittance, with amount_afn saved without separators, such as 1440.
            waitFor("remittance saved", () -> sent.size() == count + 1);
            assertEquals(o[2].replace(",", ""), sent.get(0).get("amount_afn"));
        }
        RecyclerView list = v.findViewById(R.id.rvCategories);
        // After both submissions, the first row is expected to be the later USD order, so it shows
        // 7,100 and the number the store gave it.
        waitFor("list", () -> list.getAdapter().getItemCount() == before + 2);
        View row = laidOut(list).getChildAt(0);
        assertEquals(fa("7,100"), text(row, R.id.tv_amount_afn));
        String number = (String) sent.get(0).get("remittance_number");
        assertEquals(number, text(row, R.id.tv_remittance_number));

        // The copy icon must put a text on the clipboard holding both the remittance number and
        // the receiver name.
        row.findViewById(R.id.image_cpey_text).performClick();
        ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.contains(number) && copied.contains("Reza"));
    }

    @Test
    public void transactionsTabPagesSearchesAndOpensTheReceipt() throws Exception {
        String t = token("agent", "agent123"), id = String.valueOf(ShopTest.packagesOf("salamnet", "").get(0).id());
        // 0740 plus a random 100 to 999, to which the loop appends a three-digit index, so base
        // 0740512 and i = 5 give 0740512005; the random part makes clashes with numbers from other
        // runs unlikely.
        String base = "0740" + (100 + (int) (Math.random() * 900));
        // Twenty-one purchases, one more than the first page holds, each with a new random
        // idempotency key, so a second page exists.
        for (int i = 0; i < 21; i++) {
            api("purchase_charge_iran.php", "token", t, "pincode", "1234", "idempotency_key", UUID.randomUUID().toString(),
                    "package_id", id, "number", base + String.format(Locale.US, "%03d", i));
        }
        HomeActivity home = start(HomeActivity.class, logInAgent());
        List<Map<String, Object>> bought = user("agent").transactions;
        ((BottomNavigationView) home.findViewById(R.id.bottomnavigationbar)).setSelectedItemId(R.id.nav_transactions);
        idle();
        RecyclerView rv = home.findViewById(R.id.rvCategories);
        waitFor("first page", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 20);
        // The second page fails to arrive once; the next scroll asks for it again.
        finishRequests();
        // Saving expired as the token makes the next page request fail with the connection error;
        // the real token is put back so the retry on the next scroll can succeed.
        SessionManager session = new SessionManager(home);
        String token = session.getToken();
        session.saveToken("expired");
        laidOut(rv);
        waitForText(home, "خطا در اتصال به سرور");
        session.saveToken(token);
        // An exact 1080 × 1200 size lets the list bind fewer than 20 rows, as the next line
        // checks, so the large scrollBy really reaches the end and asks for more.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1200);
        assertTrue(rv.getChildCount() < 20);
        rv.scrollBy(0, 1_000_000);
        // The count must reach the agent's total, capped at two pages of 20, since bought may hold
        // more than 40 records.
        waitFor("second page", () -> rv.getAdapter().getItemCount() == Math.min(bought.size(), 40));

        rv.scrollToPosition(0);
        // After scrolling back, row 0 is the newest purchase, the one with index 20, so its
        // receipt shows base + 020.
        assertEquals(fa(base + "020"), text(receipt(laidOut(rv), 0), R.id.tv_number));

        ((SearchView) home.findViewById(R.id.seach_view)).setQuery(base + "005", false);
        // The count is read right after setQuery with no wait, so the filter must apply at once
        // and leave only the number ending 005.
        assertEquals(1, rv.getAdapter().getItemCount());
        View shown = receipt(laidOut(rv), 0);
        assertEquals(fa(base + "005"), text(shown, R.id.tv_number));
        // The reference id comes from the store's record for that number and must be the text
        // under the receipt's barcode, whose image must be a bitmap.
        String ref = bought.stream().filter(x -> x.get("number").equals(base + "005")).findFirst().get().get("reference_id").toString();
        assertEquals(ref, text(shown, R.id.txtBarcode));
        assertTrue(((ImageView) shown.findViewById(R.id.barcode)).getDrawable() instanceof BitmapDrawable);

        // The automatic refresh keeps the search.
        AtomicBoolean refreshed = new AtomicBoolean();
        // The flag is set by the first finished request whose URL contains get_transaction;
        // advancing the main looper by 15 seconds runs delayed work posted in that span, and the
        // filtered list must still show one row afterwards.
        MyApplication.getInstance().getRequestQueue().addRequestEventListener((r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && r.getUrl().contains("get_transaction")) refreshed.set(true);
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor("automatic refresh", refreshed::get);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    /** Opens the receipt of a row and returns it. */
    static View receipt(RecyclerView rv, int row) {
        // The receipt is taken to be the latest dialog Robolectric recorded as shown, so it must
        // be the one this click opens.
        rv.getChildAt(row).findViewById(R.id.cardview).performClick();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}

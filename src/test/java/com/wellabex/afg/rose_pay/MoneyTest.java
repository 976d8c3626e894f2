/*
 * Exercises the money screens end to end. Each test logs in through the UI, then drives
 * Activity_Transfer, Activity_send_Receipt, Activity_withral_belance or Register_Customer with
 * clicks and typed text. It checks both what the screens show and what Backend.store() recorded:
 * balances, deposits, withdrawals and users. Balances and counts are read from the store just
 * before an action and compared after it, so tests depend on neither seeded amounts nor each
 * other's changes. The helpers chain the transfer flow (newTransfer, inquire, pickCurrency,
 * pinDialog), answer image picks with registered content Uris, seed records by calling endpoints
 * directly with serve, and locate dialogs and list rows.
 */
package com.wellabex.afg.rose_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import com.wellabex.afg.rose_pay.Activitys.Activity_Transfer;
import com.wellabex.afg.rose_pay.Activitys.Activity_send_Receipt;
import com.wellabex.afg.rose_pay.Activitys.Activity_withral_belance;
import com.wellabex.afg.rose_pay.Activitys.QrScanActivity;
import com.wellabex.afg.rose_pay.Activitys.Register_Customer;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Fragment.Transfer_Fragment;
import com.wellabex.afg.rose_pay.Fragment.Transfer_List_Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Store;

/** Transfer, transfer history, send receipt, withdraw, register customer; wrong PIN, short balance. */
public class MoneyTest extends AppTestCase {

    /**
     * The recipient comes from the QR result, the currency from the sheet, and the money moves
     * only after the PIN dialog.
     */
    @Test
    public void transferTakesTheRecipientFromQrAndMovesMoneyWithThePin() {
        logInAgent();
        Transfer_Fragment f = newTransfer();
        Activity a = f.requireActivity();
        View v = f.requireView();
        click(v, R.id.imgQR);
        // Clicking the QR icon must first ask for CAMERA. The test grants it on the shadow
        // application and then delivers the answer itself with onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        Intent scan = null;
        // All intents started for a result are drained, and only the one aimed at QrScanActivity
        // is kept; any others started on the way are ignored.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; )
            if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(QrScanActivity.class.getName())) scan = i.intent;
        assertNotNull("granting the camera starts the scanner", scan);
        // The scanner's answer is fed back under the extra "result", which the screen copies into
        // the recipient field.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "09121234567"));
        idle();
        assertEquals("09121234567", text(v, R.id.ed_user_number));

        type(v.findViewById(R.id.edtAmount), "25000");
        assertEquals("بیست و پنج هزار", text(v, R.id.txtAmountPreview).trim());
        // Submitting without a currency shows a prompt and opens no dialog, so no request is made.
        click(v, R.id.btnSubmit);
        waitForText(a, a.getString(R.string.plase_select_currnecy));
        assertFalse(dialogShowing());

        // Balances are read in IRR, the currency inquire() picks.
        long agent = Backend.store().balance("agent", "IRR"), customer = Backend.store().balance("customer", "IRR");
        Dialog confirm = inquire(f, "25000", "مریم احمدی");
        assertEquals("بیست و پنج هزار تومان", text(v, R.id.txtAmountPreview));
        assertTrue(text(confirm.getWindow().getDecorView(), R.id.tv_amount).contains("25000"));
        Dialog pin = pinDialog(confirm, "1234");
        click(pin.getWindow().getDecorView(), R.id.btnConfirm);
        waitForDialog("با موفقیت به مریم احمدی منتقل شد");
        assertFalse(pin.isShowing());
        // Exactly 25000 leaves the sender and reaches the recipient, so no fee is taken on this
        // path.
        assertEquals(agent - 25000, Backend.store().balance("agent", "IRR"));
        assertEquals(customer + 25000, Backend.store().balance("customer", "IRR"));
        // The recipient field is cleared after a successful transfer.
        assertEquals("", text(v, R.id.ed_user_number));
    }

    @Test
    public void wrongPinOnTransferShowsTheErrorAndMovesNothing() {
        logIn("customer", "customer123");
        Transfer_Fragment f = newTransfer();
        // The recipient is typed as the username "agent"; the confirm dialog must show the name
        // the store holds for that user.
        type(f.requireView().findViewById(R.id.ed_user_number), "agent");
        long mine = Backend.store().balance("customer", "IRR"), theirs = Backend.store().balance("agent", "IRR");
        Dialog pin = pinDialog(inquire(f, "1000", "احمد کریمی"), "0000");
        click(pin.getWindow().getDecorView(), R.id.btnConfirm);
        waitForDialog("پین کد اشتباه است");
        // After a wrong PIN, the PIN dialog stays open so the user can try again, and neither
        // balance changes.
        assertTrue(pin.isShowing());
        assertEquals(mine, Backend.store().balance("customer", "IRR"));
        assertEquals(theirs, Backend.store().balance("agent", "IRR"));

        // A reply that comes after the screen was turned, and so rebuilt, is dropped.
        ActivityController<Activity_Transfer> screen = Robolectric.buildActivity(Activity_Transfer.class).setup();
        Transfer_Fragment g = (Transfer_Fragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        type(g.requireView().findViewById(R.id.ed_user_number), "nobody-by-this-name");
        type(g.requireView().findViewById(R.id.edtAmount), "1000");
        click(g.requireView(), R.id.tv_currency_name);
        pickCurrency(g.getChildFragmentManager(), "IRR");
        // Stopping the queue holds the submitted request, so recreate() runs before any reply.
        // Restarting the queue and then calling finishRequests lets that reply arrive at the
        // fragment of the old screen; this part passes if handling it throws nothing.
        RequestQueue queue = MyApplication.getInstance().getRequestQueue();
        queue.stop();
        click(g.requireView(), R.id.btnSubmit);
        screen.recreate();
        queue.start();
        finishRequests();
    }

    @Test
    public void transferHistoryListsTransfersAndOpensTheirDetails() {
        logIn("customer", "customer123");
        // Two transfers are made directly on the store, so the history has known rows without
        // driving the transfer screen.
        serve("customer", "transfer_belance.php", "currency_code", "AFN", "user_number", "agent", "amount", "120",
                "description", "rent", "pincode", "4321");
        serve("customer", "transfer_belance.php", "currency_code", "AFN", "user_number", "0791234567", "amount", "75",
                "description", "book", "pincode", "4321");
        ActivityController<Activity_Transfer> screen = Robolectric.buildActivity(Activity_Transfer.class).setup();
        // The history tab is chosen before recreate, so the recreated screen must restore that tab
        // rather than the default.
        click(screen.get().getWindow().getDecorView(), R.id.tabHistory);
        // Turning the phone keeps the history tab.
        Activity_Transfer a = screen.recreate().get();
        idle();
        Fragment list = a.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        assertTrue(list instanceof Transfer_List_Fragment);
        // n is the store's full transfer count for customer, which includes transfers from other
        // tests, not just the two made here.
        int n = Backend.store().user("customer").transfers.size();
        waitFor("transfer rows", () -> ((RecyclerView) list.requireView().findViewById(R.id.rvCategories)).getAdapter().getItemCount() == n);
        // A new view of the same list loads its rows once.
        a.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        // The restored view state stops the spinner before the reply comes, so wait for the reply.
        finishRequests();
        RecyclerView rv = list.requireView().findViewById(R.id.rvCategories);
        // Equal to n, not 2n, so the rebuilt view did not append a second load to the rows it had.
        assertEquals(n, rv.getAdapter().getItemCount());
        // Row 0 holds the 75 transfer made second, so the list is newest first; amounts show in
        // Persian digits with the currency name.
        assertTrue(texts(row(rv, 0)).contains("۷۵ افغانی"));
        assertTrue(texts(row(rv, 1)).contains("۱۲۰ افغانی"));
        // The number 0791234567 resolves to the same name that the wrong-PIN test confirms for the
        // user agent.
        assertTrue(texts(row(rv, 0)).contains("احمد کریمی"));

        row(rv, 0).performClick();
        idle();
        // Clicking a row opens the detail sheet under "order_dialog"; its texts hold the amount in
        // Latin digits and the description.
        Fragment sheet = a.getSupportFragmentManager().findFragmentByTag("order_dialog");
        String details = texts(sheet.requireView());
        assertTrue(details, details.contains("75") && details.contains("book") && details.contains("احمد کریمی"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // only real decoding refuses a file that is no picture
    public void receiptIsRefusedWithoutAnImageAndWaitsAsAPendingDeposit() {
        logIn("customer", "customer123");
        Activity_send_Receipt a = start(Activity_send_Receipt.class);
        View root = a.getWindow().getDecorView();
        click(root, R.id.img_arrow_select);
        pickCurrency(a.getSupportFragmentManager(), "AFN");
        type(root.findViewById(R.id.edtAmount), "3500");
        assertEquals("سه هزار و پانصد افغانی", text(root, R.id.txtAmountPreview));
        // The tracking number is nanoTime modulo 1 000 000 000, so repeated runs against the same
        // store use different numbers.
        String track = String.valueOf(System.nanoTime() % 1_000_000_000L);
        type(root.findViewById(R.id.ed_tracking_number), track);
        int deposits = Backend.store().deposits.size();
        click(root, R.id.btnSubmit);
        // Without an image, submitting shows a prompt and opens no dialog.
        waitForText(a, a.getString(R.string.place_select_receipt_pic));
        assertFalse(dialogShowing());

        click(root, R.id.layoutUpload);
        // The bytes are not an image, so decoding fails under native graphics: an error shows and
        // the preview stays GONE.
        answerPick(a, "notes", "not a picture".getBytes());
        waitForText(a, a.getString(R.string.flide_to_select_pic));
        assertEquals(View.GONE, root.findViewById(R.id.img_receipt).getVisibility());

        click(root, R.id.layoutUpload);
        answerPick(a, "receipt");
        assertEquals(View.VISIBLE, root.findViewById(R.id.img_receipt).getVisibility());
        long before = Backend.store().balance("customer", "AFN");
        click(root, R.id.btnSubmit);
        waitForDialog("رسید شما ثبت شد");
        // The deposit is appended to the store's list, so the new one sits at the old size as its
        // index.
        assertEquals(deposits + 1, Backend.store().deposits.size());
        Map<String, Object> d = Backend.store().deposits.get(deposits);
        assertEquals(track, d.get("tracking_number"));
        // The store keeps the amount as a Long, so the expected value must be 3500L, not 3500.
        assertEquals(3500L, d.get("amount"));
        assertEquals("AFN", d.get("currency_code"));
        assertEquals("pending", d.get("status"));
        // A receipt only records a pending deposit; the balance is not changed by it.
        assertEquals(before, Backend.store().balance("customer", "AFN"));
        assertEquals("", text(root, R.id.edtAmount));
    }

    @Test
    public void withdrawalChargesAmountAndCommissionOnceAndIsListed() {
        logInAgent();
        // A seeded IRR withdrawal with its own idempotency key gives the list a row in another
        // currency.
        serve("agent", "reg_withdrawal.php", "currency_code", "IRR", "iban_number", "IR123456789012", "account_name",
                "Ahmad", "amount", "5000", "Withdrawal_id", "1", "pincode", "1234", "idempotency_key", "seed-" + System.nanoTime());
        Activity_withral_belance a = start(Activity_withral_belance.class);
        View root = a.getWindow().getDecorView();
        click(root, R.id.lay_select_currency);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Picking an item must close the currency sheet and put the account name in place of the
        // currency.
        click(sheet.getWindow().getDecorView(), R.id.item_afn);
        assertFalse(sheet.isShowing());
        assertEquals(a.getString(R.string.atoma_pay_account), text(root, R.id.tv_currency_name));
        type(root.findViewById(R.id.edtAmount), "1000");
        type(root.findViewById(R.id.ed_iban_number), "12345");
        type(root.findViewById(R.id.ed_name), "Ahmad Karimi");
        click(root, R.id.btn_reg);
        // The IBAN "12345" is refused on the screen before any dialog opens.
        waitForText(a, a.getString(R.string.place_enter_iban_number));
        assertFalse(dialogShowing());

        type(root.findViewById(R.id.ed_iban_number), "AF0012345678");
        long before = Backend.store().balance("agent", "AFN");
        int count = Backend.store().user("agent").withdrawals.size();
        click(root, R.id.btn_reg);
        Dialog confirm = waitForDialog("کیف پول موبایلی افغانی");
        // The commission is 1% in both withdrawals here: 10 on 1000, and below, 20 on 2000.
        assertEquals("1000 افغانی", text(confirm.getWindow().getDecorView(), R.id.tv_amount));
        assertEquals("10 افغانی", text(confirm.getWindow().getDecorView(), R.id.tv_commission));
        click(confirm.getWindow().getDecorView(), R.id.btn_confirm);
        Dialog pin = waitForDialog(a.getString(R.string.transfer_belance).trim());
        type(pin.findViewById(R.id.edtPin), "1234");
        // Confirm is clicked twice before any reply. Two success dialogs appear, but the balance
        // falls by 1000 + 10 = 1010 only once and one withdrawal is added, so the second send is
        // not charged again.
        pin.findViewById(R.id.btnConfirm).performClick();
        pin.findViewById(R.id.btnConfirm).performClick();
        waitFor("both replies", () -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> texts(d.getWindow().getDecorView()).contains("درخواست برداشت ثبت شد")).count() == 2);
        assertEquals(before - 1010, Backend.store().balance("agent", "AFN"));
        assertEquals(count + 1, Backend.store().user("agent").withdrawals.size());

        // A second withdrawal from the same screen is one more.
        type(root.findViewById(R.id.edtAmount), "2000");
        // The IBAN, name and currency stay filled from the first withdrawal, so only the amount
        // changes.
        click(root, R.id.btn_reg);
        click(waitForDialog("20 افغانی").getWindow().getDecorView(), R.id.btn_confirm);
        pin = waitForDialog(a.getString(R.string.transfer_belance).trim());
        type(pin.findViewById(R.id.edtPin), "1234");
        pin.findViewById(R.id.btnConfirm).performClick();
        waitFor("the second reply", () -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> texts(d.getWindow().getDecorView()).contains("درخواست برداشت ثبت شد")).count() == 3);
        // The second withdrawal costs 2000 + 20 = 2020 on top of the first 1010.
        assertEquals(before - 1010 - 2020, Backend.store().balance("agent", "AFN"));
        assertEquals(count + 2, Backend.store().user("agent").withdrawals.size());

        click(root, R.id.tv_withdrawal_ist);
        Fragment list = a.getSupportFragmentManager().findFragmentByTag("withdral_list");
        RecyclerView rv = list.requireView().findViewById(R.id.recycler_view_support);
        // The list comes from the store, count before plus the two just made; the seeded IRR row
        // was already in count.
        waitFor("withdrawal rows", () -> rv.getAdapter().getItemCount() == count + 2);
        // Newest first: row 0 is the 2000 withdrawal, row 1 the 1000 one, and row 2 the seeded IRR
        // row shown in toman.
        assertTrue(texts(row(rv, 1)).contains("1000 افغانی"));
        assertTrue(texts(row(rv, 2)).contains("5000 تومان"));
        row(rv, 1).performClick();
        // Clicking a row opens a detail dialog that shows the IBAN sent with that withdrawal.
        assertEquals("AF0012345678", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_iban_number));
    }

    @Test
    public void shortBalanceOnWithdrawalShowsTheError() {
        logIn("customer", "customer123");
        Activity_withral_belance a = start(Activity_withral_belance.class);
        View root = a.getWindow().getDecorView();
        long before = Backend.store().balance("customer", "IRR");
        int count = Backend.store().user("customer").withdrawals.size();
        // The amount is the whole IRR balance, or 1 when the balance is 0. The server answers with
        // the short-balance message, and the store's balance and withdrawals are left as they
        // were.
        type(root.findViewById(R.id.edtAmount), String.valueOf(Math.max(before, 1)));
        type(root.findViewById(R.id.ed_iban_number), "IR123456789012");
        type(root.findViewById(R.id.ed_name), "Maryam");
        click(root, R.id.btn_reg);
        waitForDialog("برای این برداشت کافی نیست");
        assertEquals(before, Backend.store().balance("customer", "IRR"));
        assertEquals(count, Backend.store().user("customer").withdrawals.size());
    }

    @Test
    public void agentRegistersACustomerAndCopiesTheCredentials() {
        logInAgent();
        Register_Customer a = start(Register_Customer.class);
        View root = a.getWindow().getDecorView();
        String n = String.valueOf(System.nanoTime() % 100_000_000L);
        String user = "cust" + n;
        // The email is left empty, and the registration still goes through, so it is optional.
        type(root.findViewById(R.id.ed_email), "");
        // The phone is 07 plus n zero-padded to 8 digits, matching the 10-digit form addCustomer
        // in HomeTest uses.
        type(root.findViewById(R.id.ed_phone), "07" + String.format("%08d", Long.parseLong(n)));
        type(root.findViewById(R.id.ed_username), user);
        type(root.findViewById(R.id.ed_password), "secret55");
        type(root.findViewById(R.id.ed_pincode), "2468");
        type(root.findViewById(R.id.ed_name), "Karim Noori");
        type(root.findViewById(R.id.ed_addres), "Herat, Main road");
        type(root.findViewById(R.id.ed_doc_number), "D-" + n);
        click(root, R.id.layoutUpload_face);
        answerPick(a, "face");
        click(root, R.id.btnSubmit);
        // With only the face image picked, submitting asks for the document image and opens no
        // dialog.
        waitForText(a, a.getString(R.string.plase_select_user_image_doc));
        assertFalse(dialogShowing());

        click(root, R.id.layoutUpload_id_card);
        answerPick(a, "doc");
        List<String> sent = new ArrayList<>();
        // The listener is added just before submit, so it records only URLs queued by this click.
        MyApplication.getInstance().getRequestQueue().addRequestEventListener((r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(r.getUrl());
        });
        click(root, R.id.btnSubmit);
        // The credentials dialog is found by the copy button it holds, not by its text.
        Dialog info = shown(R.id.btnCopy);
        assertEquals(user, text(info.getWindow().getDecorView(), R.id.tv_username));
        assertEquals("secret55", text(info.getWindow().getDecorView(), R.id.tv_password));
        Store.User c = Backend.store().user(user);
        assertEquals("agent", c.agent);
        assertEquals(2, c.docs.size());
        // The submit queues exactly one request, to the register_customer endpoint, so the images
        // travel in that same request.
        assertEquals(List.of("https://api.example/rose_pay/v1/register_customer.php"), sent);

        // Copying puts username, password and PIN on the clipboard, and starts a chooser whose
        // EXTRA_INTENT is an ACTION_SEND with the same text.
        click(info.getWindow().getDecorView(), R.id.btnCopy);
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains(user) && copied.contains("secret55") && copied.contains("2468"));
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(copied, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---------- helpers ----------

    private static Transfer_Fragment newTransfer() {
        // Activity_Transfer shows Transfer_Fragment in frameContainer when it starts; the cast
        // fails if another fragment is there.
        Activity_Transfer a = start(Activity_Transfer.class);
        return (Transfer_Fragment) a.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** Types the amount, picks IRR, sends the inquiry; returns the confirm dialog naming the recipient. */
    private static Dialog inquire(Transfer_Fragment f, String amount, String name) {
        View v = f.requireView();
        type(v.findViewById(R.id.edtAmount), amount);
        // The currency sheet opens in the fragment's child fragment manager, which is where
        // pickCurrency must look for it.
        click(v, R.id.tv_currency_name);
        pickCurrency(f.getChildFragmentManager(), "IRR");
        click(v, R.id.btnSubmit);
        // The confirm dialog is found by the recipient's name, so a reply naming someone else
        // times out here.
        return waitForDialog(name);
    }

    private static Dialog pinDialog(Dialog confirm, String pin) {
        // The PIN dialog is found by its title string, trimmed because the resource may carry
        // surrounding spaces.
        click(confirm.getWindow().getDecorView(), R.id.btnConfirm);
        Dialog d = waitForDialog(RuntimeEnvironment.getApplication().getString(R.string.transfer_belance).trim());
        type(d.findViewById(R.id.edtPin), pin);
        return d;
    }

    /**
     * Matches a row by "(CODE)" in its texts and clicks the first match, so "IRR" picks the row
     * labelled with "(IRR)". The wait needs more than one row before searching; the test fails if
     * no row matches.
     */
    private static void pickCurrency(FragmentManager fm, String code) {
        Fragment sheet = fm.findFragmentByTag("currency_dialog");
        assertNotNull(sheet);
        RecyclerView rv = sheet.requireView().findViewById(R.id.recycler_view_support);
        waitFor("currencies", () -> rv.getAdapter().getItemCount() > 1);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (texts(row(rv, i)).contains("(" + code + ")")) {
                row(rv, i).performClick();
                idle();
                return;
            }
        }
        fail("no currency " + code);
    }

    /** Answers the image pick the activity just started with a content Uri holding a small PNG. */
    private static void answerPick(Activity a, String name) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x30 bitmap compressed to PNG gives real image bytes that the screen can decode.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        answerPick(a, name, png.toByteArray());
    }

    /** Answers the image pick the activity just started with a content Uri holding these bytes. */
    private static void answerPick(Activity a, String name, byte[] content) {
        // Each name gives its own Uri, so the face and doc picks of one screen do not share a
        // stream.
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
        // The activity must have started a chooser for a result; the reply is sent to that exact
        // intent so its request code matches.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** Calls an endpoint of the stand-in as the user (fixture for lists). */
    private static void serve(String user, String endpoint, String... kv) {
        // The user's token is added first, then key and value pairs in order; an odd count of kv
        // throws on the last index.
        Map<String, String> p = new HashMap<>();
        p.put("token", Backend.store().tokenOf(user));
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        assertEquals(200, Backend.store().call(endpoint, p, new HashMap<>()).status());
    }

    private static Dialog shown(int id) {
        Dialog[] found = new Dialog[1];
        waitFor("dialog with view " + id, () -> {
            // Keeps the last showing dialog in shown order that holds the view.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean dialogShowing() {
        // Only the latest dialog is checked, so an older one still showing is not seen.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private static View row(RecyclerView rv, int i) {
        // The list is laid out first so the holder exists; a position with no bound holder makes
        // this throw.
        return laidOut(rv).findViewHolderForAdapterPosition(i).itemView;
    }
}

/*
 * Drives the account screens end to end under Robolectric against the in-process Backend, using
 * the start, click, type, next and waitFor helpers inherited from AppTestCase. register walks a
 * fresh user through the sign-up form, two picked images and the e-mailed code read from
 * Backend.lastOtp, and the tests then log in with the result. The settings test changes the PIN on
 * the server and restores it in a finally block, then switches the fingerprint lock with the
 * biometric shadow first refusing and then allowing. The last test swaps in a bad token to reach
 * the logout path.
 */
package com.wellabex.afg.rose_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import com.wellabex.afg.rose_pay.Activitys.Activity_Registr_by_email;
import com.wellabex.afg.rose_pay.Activitys.Change_Pincode;
import com.wellabex.afg.rose_pay.Activitys.Forget_password;
import com.wellabex.afg.rose_pay.Activitys.HomeActivity;
import com.wellabex.afg.rose_pay.Activitys.Login_Activity;
import com.wellabex.afg.rose_pay.Activitys.Setting_Activity;
import com.wellabex.afg.rose_pay.Activitys.Verify_otp;
import com.wellabex.afg.rose_pay.Class.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Map;

import backend.Backend;

/** Sign-up by e-mail, password reset, settings (PIN and fingerprint lock). */
public class AccountTest extends AppTestCase {

    @Test
    public void registerByEmailNeedsAValidAddressThenTheOtpAndTheNewUserLogsIn() {
        String[] user = register(true);
        // Two stored documents for the new user, matching the two images register picks.
        assertEquals(2, Backend.store().user(user[1]).docs.size());
        // user[1] and user[2] are the username and password.
        logIn(user[1], user[2]);
    }

    @Test
    public void forgotPasswordSetsANewOneThroughTheEmailedCode() {
        String[] user = register(false);
        Login_Activity login = start(Login_Activity.class);
        click(login.getWindow().getDecorView(), R.id.txtForgot);
        // next hands back the intent login started for Forget_password, and the new screen is
        // built from it.
        Forget_password forgot = start(Forget_password.class, next(login, Forget_password.class));
        type(forgot.findViewById(R.id.ed_email), user[0]);
        forgot.findViewById(R.id.btnSend).performClick();
        // A one-slot array so the polling lambda can store the intent it finds.
        Intent[] toVerify = new Intent[1];
        waitFor("Verify_otp", () -> (toVerify[0] = shadowOf(forgot).getNextStartedActivity()) != null);
        assertEquals(user[0], toVerify[0].getStringExtra("email"));

        Verify_otp verify = start(Verify_otp.class, toVerify[0]);
        type(verify.findViewById(R.id.otp_view), Backend.lastOtp(user[0]));
        type(verify.findViewById(R.id.edt_new_password), "fresh-pass1");
        type(verify.findViewById(R.id.edt_confirm_password), "fresh-pass2");
        click(verify.getWindow().getDecorView(), R.id.btn_verify);
        // A mismatched confirmation is caught on the form itself: the field gets the
        // invalid-confirm error.
        assertEquals(verify.getString(R.string.invalid_confirm_password),
                ((EditText) verify.findViewById(R.id.edt_confirm_password)).getError().toString());

        // Only the confirmation is retyped; the code and new password typed above stay in place.
        type(verify.findViewById(R.id.edt_confirm_password), "fresh-pass1");
        click(verify.getWindow().getDecorView(), R.id.btn_verify);
        Dialog done = waitForDialog("رمز عبور با موفقیت تغییر کرد");
        done.findViewById(R.id.btnContinue).performClick();
        // Continue in the success dialog finishes Verify_otp and opens the login screen.
        assertTrue(verify.isFinishing());
        next(verify, Login_Activity.class);
        logIn(user[1], "fresh-pass1");
    }

    @Test
    public void settingsChangeThePinAndTurnOnTheFingerprintLock() {
        logInAgent();
        // Kept for the finally block, which talks to Backend directly.
        String token = Backend.store().tokenOf("agent");
        Setting_Activity settings = start(Setting_Activity.class);
        try {
            click(settings.getWindow().getDecorView(), R.id.lay_change_pincode);
            Change_Pincode pin = start(Change_Pincode.class, next(settings, Change_Pincode.class));
            // A wrong current PIN gets the server's error reply in the dialog; changePin closes it
            // either way.
            changePin(pin, "9999", "5678", "پین کد فعلی اشتباه است");
            changePin(pin, "1234", "5678", "پین کد با موفقیت تغییر کرد");
            // Changing it back from the new PIN shows the server now holds the new one.
            changePin(pin, "5678", "1234", "پین کد با موفقیت تغییر کرد");
        } finally {
            // Puts the PIN back to 1234 even if an assertion above failed; the call's return value
            // is ignored.
            Backend.store().call("change_pincode.php", Map.of("token", token, "old_pincode", "5678", "new_pincode", "1234"), Map.of());
        }

        // Reads the same stored settings the screen writes, so it reflects each switch tap.
        SessionManager session = new SessionManager(settings);
        assertFalse(session.isFingersActive());
        // A phone that cannot ask for a fingerprint keeps the lock off, or its failing prompt would close the app.
        ShadowBiometricManager biometrics = Shadow.extract(settings.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        click(settings.getWindow().getDecorView(), R.id.switch_box);
        assertFalse(session.isFingersActive());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.switch_box)).isChecked());
        // The failure text shows and the deactivated text does not, so the tap was refused rather
        // than taken as switching off.
        assertTrue(screen(settings).contains(settings.getString(R.string.fingers_filed)));
        assertFalse(screen(settings).contains(settings.getString(R.string.fingers_desactived)));
        // A home screen started now carries no biometric prompt fragment.
        HomeActivity unlocked = start(HomeActivity.class);
        assertNull(unlocked.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));

        biometrics.setCanAuthenticate(true);
        click(settings.getWindow().getDecorView(), R.id.switch_box);
        assertTrue(session.isFingersActive());
        // The status label must read the active string, compared after trimming.
        assertEquals(settings.getString(R.string.active), texts(settings.findViewById(R.id.tv_finger_status)).trim());

        HomeActivity home = start(HomeActivity.class);
        // The prompt is found by the fragment tag androidx.biometric uses, and home must stay open
        // while it waits.
        waitFor("fingerprint prompt", () -> home.getSupportFragmentManager()
                .findFragmentByTag("androidx.biometric.BiometricFragment") != null);
        assertFalse(home.isFinishing());
    }

    @Test
    public void anExpiredTokenOnChangePinEndsTheSession() {
        logInAgent();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // Overwrites the logged-in agent's token so the server rejects the next call.
        session.saveToken("expired-token");
        Change_Pincode pin = start(Change_Pincode.class);
        type(pin.findViewById(R.id.edtCurrentPin), "1234");
        type(pin.findViewById(R.id.ed_newpincode), "5678");
        click(pin.getWindow().getDecorView(), R.id.btnSave);
        // The rejected change ends the session: Change_Pincode finishes, login is started and
        // isLoggedIn turns false.
        waitFor("return to login", pin::isFinishing);
        next(pin, Login_Activity.class);
        assertFalse(session.isLoggedIn());
    }

    /**
     * Types both PINs, saves, waits for a dialog with the expected reply and closes it so the next
     * call waits for a fresh one.
     */
    private static void changePin(Change_Pincode pin, String oldPin, String newPin, String reply) {
        type(pin.findViewById(R.id.edtCurrentPin), oldPin);
        type(pin.findViewById(R.id.ed_newpincode), newPin);
        click(pin.getWindow().getDecorView(), R.id.btnSave);
        waitForDialog(reply).findViewById(R.id.btnClose).performClick();
    }

    /** Signs up a new user through the sign-up screen; returns {email, username, password}. */
    private static String[] register(boolean badEmailFirst) {
        Login_Activity login = start(Login_Activity.class);
        click(login.getWindow().getDecorView(), R.id.btnGoogleSignup);
        Activity_Registr_by_email reg = start(Activity_Registr_by_email.class, next(login, Activity_Registr_by_email.class));
        String n = String.format("%08d", System.nanoTime() % 100_000_000L);
        String[] user = {"u" + n + "@mail.example", "u" + n, "pass-" + n};
        if (badEmailFirst) {
            // An address ending in @ is refused on the form: the field shows the format error and
            // no dialog tagged "loading" appears, so nothing was sent.
            type(reg.findViewById(R.id.ed_email), "u" + n + "@");
            click(reg.getWindow().getDecorView(), R.id.btnSubmit);
            assertEquals(reg.getString(R.string.invaled_email_format),
                    ((EditText) reg.findViewById(R.id.ed_email)).getError().toString());
            assertNull(reg.getSupportFragmentManager().findFragmentByTag("loading"));
        }
        // ids and values are parallel arrays: each value goes into the field at the same index,
        // e.g. the PIN 2468 into ed_pincode.
        int[] ids = {R.id.ed_email, R.id.ed_phone, R.id.ed_username, R.id.ed_password, R.id.ed_pincode,
                R.id.ed_name, R.id.ed_addres, R.id.ed_doc_number};
        String[] values = {user[0], "07" + n, user[1], user[2], "2468", "کاربر آزمایشی", "هرات، جاده مخابرات", "D-" + n};
        for (int i = 0; i < ids.length; i++) type(reg.findViewById(ids[i]), values[i]);
        pickImage(reg, R.id.image_face);
        pickImage(reg, R.id.id_card);

        // Submitting opens the OTP dialog, found by its prompt text.
        click(reg.getWindow().getDecorView(), R.id.btnSubmit);
        Dialog otp = waitForDialog("کد ۶ رقمی");
        if (badEmailFirst) {
            // Once the timer has run out, resend e-mails a new code in a new dialog.
            String first = Backend.lastOtp(user[0]);
            // Three minutes on the main looper run the resend timer out before resend is tapped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            otp.findViewById(R.id.txtResend).performClick();
            Dialog old = otp;
            // Waits until a different dialog is on top and Backend holds a new code; the old
            // dialog must then be gone.
            waitFor("a second code", () -> ShadowDialog.getLatestDialog() != old && !first.equals(Backend.lastOtp(user[0])));
            assertFalse(old.isShowing());
            otp = waitForDialog("کد ۶ رقمی");
        }
        // The latest code, which is the resent one when a resend happened.
        type(otp.findViewById(R.id.otp_view), Backend.lastOtp(user[0]));
        otp.findViewById(R.id.btnVerify).performClick();
        waitForDialog("ثبت نام با موفقیت انجام شد");
        assertFalse(otp.isShowing());
        return user;
    }

    /** Taps the image view and answers its picker with a content Uri of a small PNG. */
    private static void pickImage(Activity activity, int id) {
        // Tapping the view must start a chooser for a result; the test answers it directly instead
        // of opening a picker.
        click(activity.getWindow().getDecorView(), id);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 60 by 40 PNG built in memory serves as the picked file.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The Uri ends in the view id, so the two picks use different Uris.
        Uri uri = Uri.parse("content://media/external/images/media/" + id);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Returning RESULT_OK with the Uri lets the activity read the stream registered above; the
        // assertion checks that the view got a drawable.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
    }
}

/*
 * Drives each of the three top-up screens through its operator prefix table and then through a
 * refused purchase. checkTable types one number at a time into the phone field and compares the
 * alpha of every operator card against the one card expected for that number, so each row checks
 * both the card that lights up and the cards that dim. The last row of every table matches no
 * card. That leaves the screen holding an unknown number, which is the state checkRefused needs,
 * so each test calls checkTable before checkRefused on the same activity.
 */
package com.wellabex.afg.rose_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.wellabex.afg.rose_pay.Activitys.Afg_Bundel;
import com.wellabex.afg.rose_pay.Activitys.Iran_Bundel;
import com.wellabex.afg.rose_pay.Activitys.Iran_charge;

import org.junit.Test;

/** The operator prefix tables of the three top-up screens: which card is lit, and the refusal of an unknown number. */
public class PrefixTest extends AppTestCase {
    /**
     * Alert text that checkRefused expects on screen after the buy button is tapped with an
     * unmatched number.
     */
    private static final String UNKNOWN = "شماره تلفن شناخته نشد";

    /** Types each number and checks that only the card listed beside it is at full opacity (0 = none). */
    private static void checkTable(Activity a, int[] cards, Object[][] rows) {
        for (Object[] row : rows) {
            // Rows are typed in order into the same activity, so each row's alphas describe the
            // screen right after that row's number is entered.
            type(a.findViewById(R.id.phoneEditText), (String) row[0]);
            for (int card : cards) {
                // The second element of a row is a card id or 0; because no card id equals 0, a 0
                // row expects every card at 0.2, so {"0601234567", 0} requires all five Afghan
                // cards dimmed. The 0.001 tolerance allows for float rounding of the alpha.
                assertEquals(row[0] + " card " + card, card == (int) row[1] ? 1f : 0.2f, a.findViewById(card).getAlpha(), 0.001f);
            }
        }
    }

    /** The last number typed is unknown: the buy button refuses it with the alert and starts nothing. */
    private static void checkRefused(Activity a) {
        // The button is still enabled for an unknown number, so the refusal has to come from the
        // click handler, not from a disabled button.
        assertTrue(a.findViewById(R.id.btn_buy).isEnabled());
        click(a.getWindow().getDecorView(), R.id.btn_buy);
        assertTrue(screen(a).contains(UNKNOWN));
        // No started activity shows the click went no further than the alert.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void afghanOperators() {
        Afg_Bundel a = start(Afg_Bundel.class);
        // Each local names the layout id lit for one operator, so each table reads as prefix to
        // card; the Iran screens bind the same linear66/67/68 ids to other locals.
        int etisalat = R.id.linear74, roshan = R.id.linear66, awcc = R.id.linear68, atoma = R.id.linear67, salam = R.id.linear69;
        checkTable(a, new int[]{etisalat, roshan, awcc, atoma, salam}, new Object[][]{
                {"0791234567", roshan}, {"0781234567", etisalat}, {"0701234567", awcc},
                {"0771234567", atoma}, {"0741234567", salam}, {"0601234567", 0}});
        checkRefused(a);
    }

    @Test
    public void iranChargeOperators() {
        Iran_charge a = start(Iran_charge.class);
        int irancell = R.id.linear66, mci = R.id.linear68, rightel = R.id.linear67, shatel = R.id.card_shatel;
        // Both Iran screens share card ids but their tables use different prefixes, so each
        // screen's own prefix list gets exercised.
        checkTable(a, new int[]{irancell, mci, rightel, shatel}, new Object[][]{
                {"09121234567", mci}, {"09351234567", irancell}, {"09211234567", rightel},
                {"09981234567", shatel}, {"09501234567", 0}});
        checkRefused(a);
    }

    @Test
    public void iranBundleOperators() {
        Iran_Bundel a = start(Iran_Bundel.class);
        int irancell = R.id.linear66, mci = R.id.linear68, rightel = R.id.linear67, shatel = R.id.card_shatel;
        checkTable(a, new int[]{irancell, mci, rightel, shatel}, new Object[][]{
                {"09361234567", irancell}, {"09191234567", mci}, {"09221234567", rightel},
                {"09981234567", shatel}, {"09501234567", 0}});
        checkRefused(a);
    }
}

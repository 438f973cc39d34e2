/*
 * Drives the card payment form of SubActivity under Robolectric against a local BackendServer,
 * which records each charge body and answers it with its chargeAnswer. setUp starts the server
 * before building the activity from a fixed PAYLOAD JSON, and tearDown clears the static 3-DS
 * preset and stops the server. Tests fill the four card fields, press the pay button, then wait
 * for a toast or for the activity to finish.
 */
package com.galnelin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnelin.download.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.cloudpayments.sdk.three_ds.ThreeDsDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private BackendServer server;
    private SubActivity act;

    @Before
    public void setUp() throws Exception {
        // The server binds a fixed local port, so each test starts a fresh one and tearDown must
        // shut it down before the next test can start another.
        server = BackendServer.start();
        // The first test expects this amount and currency to appear as "990 RUB", and the event
        // name to come back inside the recorded charge body.
        String payload = "{\"type\":\"card\",\"methods\":\"card\",\"amount\":\"990\",\"currency\":\"RUB\",\"event_name\":\"vip\"}";
        act = Robolectric.buildActivity(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra("PAYLOAD", payload)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The preset 3-DS result is static, so it is cleared after every test; otherwise the value
        // set by the 3-DS test would carry over into the tests that run after it.
        ThreeDsDialogFragment.setAuthorizationResult(null);
        server.shutdown();
    }

    private void fill(String number, String expiry, String holder, String cvv) {
        ((EditText) act.findViewById(R.id.input)).setText(number);
        ((EditText) act.findViewById(R.id.expiration)).setText(expiry);
        ((EditText) act.findViewById(R.id.cardHolder)).setText(holder);
        ((EditText) act.findViewById(R.id.cvv)).setText(cvv);
    }

    /**
     * Resets toasts first, so an earlier toast with the same text cannot satisfy the wait; the
     * expected text also serves as the assertion message.
     */
    private void payExpecting(String toast) {
        ShadowToast.reset();
        Button pay = act.findViewById(R.id.PayButton);
        pay.performClick();
        assertTrue(toast, AppHarness.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
        // After a refused or failed payment, the button must come back enabled with its original
        // label, so the user can try again.
        assertTrue(pay.isEnabled());
        assertEquals("Оплатить", pay.getText().toString());
    }

    @Test
    public void validCardUnpaidAnswerShowsPaymentErrorAndRestoresButton() {
        assertEquals("990 RUB", ((TextView) act.findViewById(R.id.amount)).getText().toString());
        // These values pass every form check, and the server's default answer is UNPAID, a failed
        // result with a message, so the app shows the payment-error toast.
        fill("4242 4242 4242 4242", "12/99", "IVAN PETROV", "123");
        payExpecting("Ошибка оплаты");
        // Exactly one request reached the charge endpoint, and its body must carry the amount, the
        // holder name, a cryptogram packet starting with the shown digits, and the event name from
        // the payload.
        assertEquals(1, server.charges.size());
        String charge = server.charges.get(0);
        assertTrue(charge, charge.contains("\"Amount\":\"990\"") && charge.contains("\"Name\":\"IVAN PETROV\"")
                && charge.contains("\"CardCryptogramPacket\":\"01424242424299") && charge.contains("vip"));
    }

    @Test
    public void formChecksRefuseEachBadFieldWithoutCharging() {
        // Each step starts from the valid set and changes one field: the last digit of the number,
        // a long-past expiry, a holder of only spaces, or a two-digit CVV. The toast must name the
        // refused field.
        fill("4242 4242 4242 4241", "12/99", "IVAN PETROV", "123");
        payExpecting("Некорректный номер карты");
        fill("4242 4242 4242 4242", "01/20", "IVAN PETROV", "123");
        payExpecting("Некорректная дата");
        fill("4242 4242 4242 4242", "12/99", "  ", "123");
        payExpecting("Введите имя плательщика");
        fill("4242 4242 4242 4242", "12/99", "IVAN PETROV", "12");
        payExpecting("Введите \u0421VV/CVC код");
        // None of the refused attempts may send a charge.
        assertTrue(server.charges.isEmpty());
    }

    @Test
    public void paidAnswerFinishes() {
        // Set before the click, so the charge request already gets the success answer.
        server.chargeAnswer = BackendServer.PAID;
        // Digits without spaces and an expiry without a slash must be accepted too.
        fill("4242424242424242", "1299", "IVAN PETROV", "123");
        ((Button) act.findViewById(R.id.PayButton)).performClick();
        assertTrue(AppHarness.idleUntil(act::isFinishing));
        assertEquals("Успешная оплата", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threeDsAnswerCompletedByTheDialogFinishes() {
        // The THREE_DS answer is unsuccessful but carries PaReq and an AcsUrl on the local server.
        // The dialog is given the preset result, and the payment must still end in the success
        // toast and finish the activity.
        server.chargeAnswer = BackendServer.THREE_DS;
        ThreeDsDialogFragment.setAuthorizationResult("pa-res");
        fill("4242424242424242", "1299", "IVAN PETROV", "123");
        ((Button) act.findViewById(R.id.PayButton)).performClick();
        assertTrue(AppHarness.idleUntil(act::isFinishing));
        assertEquals("Успешная оплата", ShadowToast.getTextOfLatestToast());
    }
}

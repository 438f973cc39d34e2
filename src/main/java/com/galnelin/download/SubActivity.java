/*
 * Collects card details for a payment whose amount, currency and event name arrive as JSON in the
 * launching intent, checks them locally, turns them into a card cryptogram and posts a charge
 * request as JSON to the charge URL. The OkHttp client adds basic credentials when the server
 * challenges and records traffic through Chuck. The server's answer either finishes the screen,
 * opens a 3-D Secure dialog whose outcome comes back through the two ThreeDSDialogListener
 * methods, or shows an error toast. The pay button doubles as the busy flag: it is disabled while
 * a charge is in flight, and the validation, network and 3-D Secure failure paths restore its
 * label and enable it again.
 */
package com.galnelin.download;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import com.galnelin.download.aentity.PayMeta;
import com.galnelin.download.aentity.sub.CloudPaymentsData;
import com.galnelin.download.aentity.sub.CloudPaymentsReq;
import com.galnelin.download.aentity.sub.CloudPaymentsResp;
import com.readystatesoftware.chuck.ChuckInterceptor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import me.dkzwm.widget.fet.FormattedEditText;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import ru.cloudpayments.sdk.card.Card;
import ru.cloudpayments.sdk.three_ds.ThreeDSDialogListener;
import ru.cloudpayments.sdk.three_ds.ThreeDsDialogFragment;

public class SubActivity extends AppCompatActivity implements ThreeDSDialogListener {

    private FormattedEditText cardNumberInput;
    private EditText cardHolderInput;
    private FormattedEditText expiryInput;
    private EditText cvvInput;
    private TextView amountText;
    private Button payButton;
    private ImageButton closeButton;

    /**
     * Parsed once in onCreate from the PAYLOAD extra; supplies the displayed amount and the
     * amount, currency and event name of the charge.
     */
    private PayMeta payMeta;

    /**
     * One Gson instance reads the payload and writes both the request body and the data string
     * nested inside it.
     */
    private Gson jsonHelper = new Gson();

    /**
     * Built in onCreate before the click listener can fire; every charge call goes through it, so
     * its authenticator and interceptor apply to each.
     */
    private OkHttpClient httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);

        // The authenticator runs only when the server answers with an authentication challenge,
        // and repeats the request with basic credentials in the Authorization header.
        httpClient = new OkHttpClient.Builder()
                .authenticator(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) throws IOException {
                        // countPriorResponses counts this response plus its chain: the first 401
                        // gives 1 and is retried, the second gives 2 and is retried, the third
                        // gives 3 and stops retrying, so at most two authenticated retries are
                        // made and the last 401 reaches onResponse.
                        if (countPriorResponses(response) >= 3) {
                            return null; // If we've failed 3 times, give up.
                        }
                        String credential = Credentials.basic("YOUR_PUBLIC_ID", "YOUR_API_SECRET");
                        return response.request().newBuilder()
                                .header("Authorization", credential)
                                .build();
                    }
                })
                .addInterceptor(new ChuckInterceptor(this))
                .build();

        // Launching requires a PAYLOAD extra holding PayMeta JSON; the amount display below
        // dereferences the result without a null check.
        payMeta = jsonHelper.fromJson(getIntent().getStringExtra("PAYLOAD"), PayMeta.class);

        cardNumberInput = findViewById(R.id.input);
        cardHolderInput = findViewById(R.id.cardHolder);
        expiryInput = findViewById(R.id.expiration);
        cvvInput = findViewById(R.id.cvv);
        amountText = findViewById(R.id.amount);
        payButton = findViewById(R.id.PayButton);
        closeButton = findViewById(R.id.close);

        closeButton.setVisibility(View.GONE);
        amountText.setText(payMeta.getAmount() + " " + payMeta.getCurrency()); //Отображаем сумму платежа

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first blocks a second tap from sending a duplicate charge
                // while this one is pending.
                payButton.setText("Оплата...");
                payButton.setEnabled(false);
                try {
                    // Checks run in the order number, expiry, holder name, CVV; the first failure
                    // shows its toast, restores the button and returns before anything is
                    // encrypted or sent.
                    if(!Card.isValidNumber(cardNumberInput.getRealText())){
                        Toast.makeText(SubActivity.this, "Некорректный номер карты", Toast.LENGTH_SHORT).show();
                        payButton.setText("Оплатить");
                        payButton.setEnabled(true);
                        return;
                    }

                    if(!Card.isValidExpDate(expiryInput.getRealText())){
                        Toast.makeText(SubActivity.this, "Некорректная дата", Toast.LENGTH_SHORT).show();
                        payButton.setText("Оплатить");
                        payButton.setEnabled(true);
                        return;
                    }

                    // Only plain spaces are stripped, so a name made only of spaces is rejected
                    // while other whitespace such as tabs would pass.
                    if(cardHolderInput.getText().toString().replace(" ", "").equals("")) {
                        Toast.makeText(SubActivity.this, "Введите имя плательщика", Toast.LENGTH_SHORT).show();
                        payButton.setText("Оплатить");
                        payButton.setEnabled(true);
                        return;
                    }

                    // The CVV must be exactly three characters; a four-digit code is rejected
                    // here.
                    if(cvvInput.getText().toString().length() != 3) {
                        Toast.makeText(SubActivity.this, "Введите \u0421VV/CVC код", Toast.LENGTH_SHORT).show();
                        payButton.setText("Оплатить");
                        payButton.setEnabled(true);
                        return;
                    }

                    // The number and expiry come from the formatted fields' real text, the same
                    // values that passed validation above.
                    Card card = new Card(cardNumberInput.getRealText(), expiryInput.getRealText(), cvvInput.getText().toString());
                    // The cryptogram takes the place of raw card data in the request; the Card
                    // calls are what raise the checked crypto and encoding exceptions caught at
                    // the end.
                    String cryptogramPacket = card.cardCryptogram("YOUR_PUBLIC_ID"); //Сгенерировать криптограмму

                    // The last argument is a JSON string carrying the user id and event name; it
                    // is serialized separately, so it appears as an escaped string inside the
                    // outer request JSON.
                    final CloudPaymentsReq paymentInfo = new CloudPaymentsReq(
                            payMeta.getAmount(),
                            payMeta.getCurrency(),
                            "0.0.0.0",
                            cardHolderInput.getText().toString(),
                            cryptogramPacket,
                            null,
                            MyApp.getSettings().getUserId(),
                            jsonHelper.toJson(new CloudPaymentsData(MyApp.getSettings().getUserId(), payMeta.getEventName())) //Параметры JSON
                    );

                    // enqueue runs the call on an OkHttp worker thread and returns at once, so
                    // both callbacks hop to the UI thread before touching views or showing toasts.
                    httpClient.newCall(new Request.Builder()
                            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonHelper.toJson(paymentInfo)))
                            .url(getString(R.string.charge_url)).build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SubActivity.this, "Ошибка соединения. Проверьте подключение к сети.", Toast.LENGTH_SHORT).show();
                                    payButton.setText("Оплатить");
                                    payButton.setEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // A status outside 2xx, including the final 401 after authentication
                            // retries stop, goes to the outer else branch.
                            if(response.isSuccessful()){
                                ResponseBody body = response.body();
                                if(body != null){
                                    // The body is read and parsed here on the worker thread,
                                    // before posting to the UI thread, because reading it is
                                    // network I/O.
                                    final CloudPaymentsResp resp = jsonHelper.fromJson(body.string(), CloudPaymentsResp.class);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Three outcomes: an approved charge finishes the
                                            // screen, a charge that needs 3-D Secure opens the
                                            // bank dialog, and anything else is shown as a payment
                                            // error.
                                            if(resp.isSuccess()){
                                                // The server's cardholder message is shown when
                                                // present, otherwise a default success text; the
                                                // application context keeps the toast valid after
                                                // finish.
                                                Toast.makeText(getApplicationContext(), resp.getModel().getCardHolderMessage() == null ? "Успешная оплата" : resp.getModel().getCardHolderMessage(), Toast.LENGTH_SHORT).show();
                                                finish();
                                            } else if(resp.getModel() != null && resp.getModel().getAcsUrl() != null && resp.getModel().getPaReq() != null) {
                                                // The button stays disabled while the dialog is
                                                // open; the dialog reports back through
                                                // onAuthorizationCompleted or onAuthorizationFailed,
                                                // and the transaction id is passed in its string
                                                // form.
                                                ThreeDsDialogFragment.newInstance(resp.getModel().getAcsUrl(), String.valueOf(resp.getModel().getTransactionId()), resp.getModel().getPaReq()).show(getSupportFragmentManager(), "3DS");
                                            } else {
                                                Toast.makeText(SubActivity.this, "Ошибка оплаты", Toast.LENGTH_SHORT).show();
                                                payButton.setText("Оплатить");
                                                payButton.setEnabled(true);
                                            }
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SubActivity.this, "Ошибка соединения", Toast.LENGTH_SHORT).show();
                                            payButton.setText("Оплатить");
                                            payButton.setEnabled(true);
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SubActivity.this, "Ошибка соединения", Toast.LENGTH_SHORT).show();
                                        payButton.setText("Оплатить");
                                        payButton.setEnabled(true);
                                    }
                                });
                            }
                        }
                    });

                } catch (UnsupportedEncodingException | NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Walks the priorResponse chain, starting at 1 for the response itself; with two earlier
     * responses the loop increments twice and returns 3.
     */
    private int countPriorResponses(Response response) {
        int result = 1;
        while(true){
            response = response.priorResponse();
            if(response == null)
                break;
            result++;
        }
        return result;
    }

    @Override
    public void onAuthorizationCompleted(String PaRes, String transactionId) {
        Log.w("3DS", PaRes + "|||" + transactionId);
        Toast.makeText(getApplicationContext(), "Успешная оплата", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onAuthorizationFailed(String reason) {
        Log.w("3DS", reason);
        payButton.setText("Оплатить");
        payButton.setEnabled(true);
    }
}

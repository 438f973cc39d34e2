// Stand-in for the CloudPayments SDK's 3-D Secure listener, implemented by the activity that shows ThreeDsDialogFragment.
package ru.cloudpayments.sdk.three_ds;

public interface ThreeDSDialogListener {
    void onAuthorizationCompleted(String paRes, String transactionId);

    void onAuthorizationFailed(String reason);
}

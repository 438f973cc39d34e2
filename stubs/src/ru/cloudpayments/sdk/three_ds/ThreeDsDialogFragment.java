// Stand-in for the CloudPayments SDK's 3-D Secure dialog: reports failure unless a test called setAuthorizationResult.
package ru.cloudpayments.sdk.three_ds;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ThreeDsDialogFragment extends DialogFragment {
    private static String testPaRes;

    /** For tests: the PaRes the next dialogs complete with; null makes them fail. */
    public static void setAuthorizationResult(String paRes) {
        testPaRes = paRes;
    }

    public static ThreeDsDialogFragment newInstance(String acsUrl, String transactionId, String paReq) {
        ThreeDsDialogFragment dialog = new ThreeDsDialogFragment();
        Bundle args = new Bundle();
        args.putString("acs_url", acsUrl);
        args.putString("md", transactionId);
        args.putString("pa_req", paReq);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        ThreeDSDialogListener listener = (ThreeDSDialogListener) requireActivity();
        dismissAllowingStateLoss();
        if (testPaRes != null) {
            listener.onAuthorizationCompleted(testPaRes, requireArguments().getString("md"));
        } else {
            listener.onAuthorizationFailed("3-D Secure authorization is not available for " + requireArguments().getString("acs_url"));
        }
    }
}

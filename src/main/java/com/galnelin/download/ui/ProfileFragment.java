/*
 * A profile screen where the user edits a name and a phone number, may pick and crop a photo, and
 * then continues to HomeFragment. onViewReady fills the fields from MyApp settings and routes four
 * click targets to onClick. Tapping the photo calls ensurePermission with request code 333. A
 * granted 333 result opens a picker (code 42), whose result goes to the cropper (code 203), and
 * the cropped file is kept in photoFile. Saving queues an optional photo upload and a TokenRequest
 * on the app manager, stores the name, and then starts the manager.
 */
package com.galnelin.download.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.strings.StringTable;

import com.galnelin.download.MyApp;
import com.galnelin.download.R;
import com.galnelin.download.config.TaskQueue;
import com.galnelin.download.feed.PostImageRest;
import com.galnelin.download.feed.TokenRequest;
import com.galnelin.download.fragment.PrimaryFragment;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

public class ProfileFragment extends PrimaryFragment implements View.OnClickListener {
    private EditText nameInput;
    private EditText phoneInput;

    private TextView userIdView;

    private File photoFile;

    static {
        StringTable.decode(598);
        Uri.parse(StringTable.decode(599));
    }

    public ProfileFragment() {
        StringTable.decode(587);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_onliner, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.userProfilePhoto) {
            this.ensurePermission(StringTable.decode(589), 333);
        } else {
            // The keyboard is hidden only when some view in the activity has focus.
            if (this.getActivity().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(StringTable.decode(590));
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            if (id == R.id.userNameLayout || id == R.id.userAccountLayout) {
                // One StringTable substring is removed from the entered name before the emptiness
                // test. A name that is empty after that shows a toast and stays on this screen.
                if (nameInput.getText().toString().replace(StringTable.decode(591), StringTable.decode(592)).isEmpty()) {
                    Toast.makeText(this.getActivity(), StringTable.decode(593), Toast.LENGTH_SHORT).show();
                } else {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    // saveProfile reads the text fields directly, so it runs before
                    // openNextFragment replaces this screen.
                    saveProfile();
                    this.openNextFragment(HomeFragment.class);
                }
            } else if (id == R.id.homeAccountLayout) {
                // The home row leaves without checking or saving anything.
                this.openNextFragment(HomeFragment.class);
            }
        }
    }

    @Override
    protected void onViewReady() {
        this.findView(R.id.userNameLayout).setOnClickListener(this);
        this.findView(R.id.userAccountLayout).setOnClickListener(this);
        this.findView(R.id.homeAccountLayout).setOnClickListener(this);
        this.findView(R.id.userProfilePhoto).setOnClickListener(this);
        nameInput = this.findView(R.id.userName);
        nameInput.setText(MyApp.getSettings().getUserName());
        phoneInput = this.findView(R.id.userPhone);
        // Only digits are kept, and when more than 10 remain, only the last 10. For example, +1
        // (555) 010-2030 gives 15550102030 and then 5550102030.
        String phoneNumber = digitsOnly(MyApp.getSettings().getPhone());
        if (phoneNumber.length() > 10)
            phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
        phoneInput.setText(phoneNumber);
        userIdView = this.findView(R.id.userId);
        userIdView.setText(MyApp.getSettings().getUserId());
        String avatarUrl = TaskQueue.mediaBaseUrl + MyApp.getSettings().getUploadedFile();
        // The avatar URL is only built and logged here; no image is loaded into a view.
        Log.e(StringTable.decode(588), avatarUrl);
    }

    private void saveProfile() {
        // The upload is queued only when a cropped file was chosen and still exists on disk; the
        // token request is queued every time.
        if (this.sendImage(this.photoFile)) {
            PostImageRest postImageRest = new PostImageRest(StringTable.decode(594), this.photoFile);
            this.getAppManager().enqueueTask(postImageRest);
        }
        MyApp.getSettings().setUserName(nameInput.getText().toString());

        TokenRequest tokenRequest = new TokenRequest(nameInput.getText().toString(), phoneInput.getText().toString());
        this.getAppManager().enqueueTask(tokenRequest);
        this.getAppManager().start();
    }

    @Override
    public void onPermissionResult(int requestCode, boolean isGranted) {
        // A denied request does nothing, and request codes other than 333 are also ignored.
        if (!isGranted) {
            return;
        }

        switch (requestCode) {
            case 333:
                pickImage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            // A successful pick that carries no Intent has no image to crop, so nothing further
            // happens.
            if (data == null) {
                return;
            }
            Uri inImage = data.getData();
            // The picked image goes to the cropper activity, whose result comes back here with
            // code 203.
            startActivityForResult(CropImage.activity(inImage)
                    .getIntent(getContext()), 203);
        } else if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
            // The path of the cropped image's Uri is used as a local file, and it replaces any
            // earlier choice.
            photoFile = new File(CropImage.getActivityResult(data).getUri().getPath());
        }
    }

    private boolean sendImage(File file) {
        return file != null && file.exists();
    }

    // Opens the system picker to choose a profile photo
    private void pickImage() {
        // The picker's action, category and MIME type all come from StringTable; its result
        // arrives in onActivityResult with code 42.
        Intent intent = new Intent(StringTable.decode(595));
        intent.addCategory(StringTable.decode(596));
        intent.setType(StringTable.decode(597));
        this.startActivityForResult(intent, 42);
    }

    public static String digitsOnly(CharSequence inStr) {
        StringBuilder digitsOnly = new StringBuilder(inStr.length());
        for (int i = 0; i < inStr.length(); i++) {
            char c = inStr.charAt(i);
            // Chars 48 to 57 are the ASCII digits '0' to '9'. Other Unicode digits, such as
            // Arabic-Indic ones, are dropped; empty input gives an empty string, and null throws.
            if (c > 47 && c < 58) {
                digitsOnly.append(c);
            }
        }

        return digitsOnly.toString();
    }
}

// Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo:android-image-cropper): starts CropImageActivity, reads its result.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.<Uri>getParcelableExtra(CROP_IMAGE_EXTRA_RESULT));
    }

    public static final class ActivityBuilder {
        private final Uri source;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class).putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
        }
    }

    /**
     * Carries only the cropped Uri, with none of the error or source details that the library's
     * result holds.
     */
    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}

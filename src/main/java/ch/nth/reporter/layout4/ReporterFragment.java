/*
 * Lets a user write a report, attach photos and videos from the gallery or camera, and send it by
 * email through a system chooser. Attachments live in an insertion-ordered map from content URI to
 * a flag that is true for images and false for videos. The map is filled from the launching
 * intent, from saved state and from activity results, and each change rebuilds the thumbnail
 * strip. Photo capture first checks camera and storage permissions on newer Android versions, then
 * the temporary photo is copied into the media store. A banner view is added when a banner key is
 * given.
 */
package ch.nth.reporter.layout4;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldabex.android.mas.MASLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReporterFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key under which the media map is saved, and loadState reads it from both saved state
     * and the fragment arguments.
     */
    protected static final String EXTRA_MEDIA_MAP = "extra_media_map";

    /**
     * Request codes for startActivityForResult that onActivityResult dispatches on, and the two
     * video codes share one branch.
     */
    private static final int REQ_VIDEO_GALLERY = 1;
    private static final int REQ_VIDEO_CAPTURE = 2;
    private static final int REQ_PHOTO_GALLERY = 3;
    private static final int REQ_PHOTO_CAPTURE = 4;

    /**
     * Picker types select which option array the chooser dialog shows and which intents its items
     * start.
     */
    private static final int PICKER_TYPE_PHOTO = 1;
    private static final int PICKER_TYPE_VIDEO = 2;

    /**
     * Order and count matter, because verifyPermissions requires exactly one grant result per
     * entry here.
     */
    private static String[] PERMISSIONS_REPORTER = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
    };

    /**
     * Request code matched in onRequestPermissionsResult, and results for any other code are
     * ignored.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private EditText mBodyEditText;
    private Button mVideoButton;
    private Button mPhotoButton;

    private String mEmailTo;

    private LinearLayout mThumbnailsContainer;

    private ViewGroup mMasContainer;

    /**
     * A null or empty key means no banner is added, and onCreateView replaces this value from the
     * arguments.
     */
    private String masBannerKey = "";

    /**
     * Set just before the photo capture intent starts, and read when its result arrives.
     */
    protected File captureTmpFile;

    /**
     * Keys are content URIs and values are true for images and false for videos. The LinkedHashMap
     * keeps thumbnails and attachments in the order they were added, and putting the same URI
     * twice keeps a single entry.
     */
    protected LinkedHashMap<Uri, Boolean> mediaUris = new LinkedHashMap<>();

    /**
     * Both values go into the arguments so they survive recreation, and onActivityCreated replaces
     * a null or empty email with a string resource.
     */
    public static ReporterFragment newInstance(String emailTo, String bannerKey) {
        Bundle args = new Bundle();
        args.putString("emailTo", emailTo);
        args.putString("banner_key", bannerKey);
        ReporterFragment fragment = new ReporterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_reporter_ly4, container, false);

        // The arguments also pass through loadState, so a media map stored there under
        // EXTRA_MEDIA_MAP is merged in. On first creation the thumbnail container has not been
        // found yet, so the next preview update has no effect.
        loadState(getArguments());

        updateThumbsPreview();

        if(getArguments() != null){
            masBannerKey = getArguments().getString("banner_key");
        }

        mVideoButton = (Button) v.findViewById(R.id.reporter_video_button);
        mVideoButton.setOnClickListener(this);
        mPhotoButton = (Button) v.findViewById(R.id.reporter_photo_button);
        mPhotoButton.setOnClickListener(this);
        mBodyEditText = (EditText) v.findViewById(R.id.reporter_body_edit);

        Button sendButton = (Button) v.findViewById(R.id.reporter_send_button);
        sendButton.setOnClickListener(this);

        mThumbnailsContainer = (LinearLayout) v.findViewById(R.id.reporter_thumbnails_container);
        mMasContainer = (ViewGroup) v.findViewById(R.id.mas_container);

        TextView intro2Text = (TextView) v.findViewById(R.id.reporter_intro_2);
        // A resource flag controls whether the second intro line shows, so the setting can differ
        // per configuration.
        intro2Text.setVisibility(getResources().getBoolean(R.bool.reporter_intro_2_visible) ? View.VISIBLE : View.GONE);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ad
        if (!TextUtils.isEmpty(masBannerKey)) {
            // The banner is built only after the view exists, because it goes into the container
            // found in onCreateView.
            MASLayout masLayout = new MASLayout(getActivity(), masBannerKey);
            mMasContainer.addView(masLayout);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A launching intent with a MIME type adds its EXTRA_STREAM URI as one attachment. Image
        // types are flagged as photos and video types as videos, and any other type is ignored.
        Intent intent = getActivity().getIntent();

        String type = intent.getType();
        if (!TextUtils.isEmpty(type)) {
            Uri uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
            if (type != null && type.startsWith("image/")) {
                mediaUris.put(uri, true);
            } else if (type != null && type.startsWith("video/")) {
                mediaUris.put(uri, false);
            }
        }

        // The recipient comes from the arguments, and a null or empty value falls back to the
        // default address resource.
        Bundle extras = getArguments();
        if (extras != null) {
            mEmailTo = extras.getString("emailTo");
        }
        if (TextUtils.isEmpty(mEmailTo)) {
            mEmailTo = getString(R.string.reporter_email_to);
        }

        // Saved state is merged over what the map already holds, and a URI that is already present
        // keeps its position.
        loadState(savedInstanceState);

        updateThumbsPreview();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The LinkedHashMap is stored as a Serializable, and loadState reads it back as a HashMap.
        outState.putSerializable(EXTRA_MEDIA_MAP, mediaUris);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.reporter_photo_button) {
            showSingleLinePicker(getResources().getStringArray(R.array.reporter_photo_options), PICKER_TYPE_PHOTO);

        } else if (viewId == R.id.reporter_video_button) {
            showSingleLinePicker(getResources().getStringArray(R.array.reporter_video_options), PICKER_TYPE_VIDEO);

        } else if (viewId == R.id.reporter_send_button) {
            // An empty message blocks sending and shows a toast, otherwise the keyboard is hidden
            // before the chooser opens.
            String report = mBodyEditText.getText().toString();
            if (!TextUtils.isEmpty(report)) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mBodyEditText.getWindowToken(), 0);
                sendReport(report);

            } else {
                Toast.makeText(getActivity(), R.string.reporter_please_enter_your_message, Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Capture goes ahead only when every requested permission was granted, and a denial ends
        // with no message.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && verifyPermissions(grantResults)) {
            handleCaptureImage();
        }
    }

    private void showSingleLinePicker(String[] items, final int pickerType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 of each option array picks from the gallery and item 1 captures new
                // media, and other positions do nothing.
                if (which == 0) {
                    // pick from gallery
                    pickItemFromGallery(pickerType);
                } else if (which == 1) {
                    captureMediaItem(pickerType);
                }
            }
        });
        builder.show();
    }

    private void requestPermissions() {

        // If the system would show a rationale for neither permission, the request goes out at
        // once. Otherwise a dialog that cannot be cancelled explains the need and sends the
        // request on OK.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(PERMISSIONS_REPORTER, REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getResources().getString(R.string.allow_access_to_gallery))
                    .setPositiveButton(getActivity().getResources().getString(R.string.permission_ok),
                            new DialogInterface.OnClickListener() {
                                @SuppressLint("InlinedApi")
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(PERMISSIONS_REPORTER, REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            }
                    )
                    .setCancelable(false)
                    .show();

        }
    }

    /**
     * With two permissions, a result of granted then denied fails the loop, and a single granted
     * result fails the length check.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // Every requested permission must have a result.
        if (grantResults.length != PERMISSIONS_REPORTER.length) {
            return false;
        }
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void takePhoto() {
        //request Ask Permissions Storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks apply from Android M on, and earlier versions go straight
            // to capture.
            checkCameraPermission();
        } else {
            handleCaptureImage();
        }
    }

    /**
     * if not granted camera permission, grant it
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            handleCaptureImage();

        } else {
            requestPermissions();
        }
    }

    private void handleCaptureImage() {
        // The current time in milliseconds makes each capture file name new, and the camera app
        // writes the full-size photo to this file's URI.
        captureTmpFile = new File(Environment.getExternalStorageDirectory(), String.format("reporter_%d.jpg", System.currentTimeMillis()));
        Intent intentIC = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentIC.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureTmpFile));
        startActivityForResult(intentIC, REQ_PHOTO_CAPTURE);
    }

    private void captureMediaItem(int pickerType) {
        switch (pickerType) {
            case PICKER_TYPE_PHOTO:
                takePhoto();
                break;

            case PICKER_TYPE_VIDEO:
                // No output extra is given, so the camera app chooses where to store the video and
                // returns its URI in the result data.
                Intent intentVC = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                startActivityForResult(intentVC, REQ_VIDEO_CAPTURE);
                break;

            default:
        }
    }

    private void pickItemFromGallery(int pickerType) {
        // ACTION_PICK with a MIME wildcard lets the user choose one existing item, and its URI
        // arrives in onActivityResult.
        final Intent intent = new Intent(Intent.ACTION_PICK);

        switch (pickerType) {
            case PICKER_TYPE_PHOTO:
                intent.setType("image/*");
                startActivityForResult(intent, REQ_PHOTO_GALLERY);
                break;

            case PICKER_TYPE_VIDEO:
                intent.setType("video/*");
                startActivityForResult(intent, REQ_VIDEO_GALLERY);
                break;

            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled here, and cancelled ones, failed ones or unknown
        // request codes go to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_VIDEO_GALLERY: // go through...
                case REQ_VIDEO_CAPTURE:
                    // Both gallery and capture results for video carry the URI as the intent data,
                    // and it is flagged false as a video.
                    Uri videoUri = data.getData();
                    if (videoUri != null) {
                        mediaUris.put(videoUri, false);
                    }
                    updateThumbsPreview();
                    return;

                case REQ_PHOTO_GALLERY:
                    Uri photoUri = data.getData();
                    if (photoUri != null) {
                        mediaUris.put(photoUri, true);
                    }
                    updateThumbsPreview();
                    return;

                case REQ_PHOTO_CAPTURE:
                    try {
                        // The capture file is copied into the media store, and the returned
                        // content URI becomes the attachment instead of the temporary file.
                        String uriString = MediaStore.Images.Media.insertImage(
                                getActivity().getContentResolver()
                                , captureTmpFile.getAbsolutePath()
                                , getString(R.string.reporter)
                                , null);
                        photoUri = Uri.parse(uriString);
                        if (photoUri != null) {
                            mediaUris.put(photoUri, true);
                        }
                    } catch (FileNotFoundException e) {
                        //The captured file was not found
                    }

                    // This runs whether or not the photo could be stored, so the strip always
                    // matches the map.
                    updateThumbsPreview();

                    return;

                default:
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateThumbsPreview() {
        if (mThumbnailsContainer != null) {
            // Each change rebuilds the strip from scratch in map order, and the strip is hidden
            // when no thumbnail view was created.
            mThumbnailsContainer.removeAllViews();

            if (mediaUris != null && mediaUris.size() > 0) {
                for (Map.Entry<Uri, Boolean> entry : mediaUris.entrySet()) {
                    Uri uri = entry.getKey();
                    Boolean isImg = entry.getValue();

                    View img = createMediaThumb(uri, isImg);
                    if (img != null) {
                        mThumbnailsContainer.addView(img);
                    }
                }
            }

            mThumbnailsContainer.setVisibility(mThumbnailsContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private View createMediaThumb(final Uri mediaUri, boolean isImg) {
        FrameLayout view = null;

        if (getActivity() != null) {
            LayoutInflater li = LayoutInflater.from(getActivity());

            // Each item starts with the add-photo drawable, which stays in place when no thumbnail
            // can be made.
            view = (FrameLayout) li.inflate(R.layout.reporter_media_item_lyt4, null);

            ImageView imgPhoto = (ImageView) view.findViewById(R.id.media_item_photo);
            ImageView imgClose = (ImageView) view.findViewById(R.id.media_item_close);
            ImageView imgPlay = (ImageView) view.findViewById(R.id.media_item_play);

            imgPhoto.setImageResource(R.drawable.ic_bttn_add_photo);

            Bitmap thumbScaled = null;

            try {
                // parseId reads the last path segment as a number and throws if it is not one. The
                // catch below handles that, so such URIs keep the placeholder, and only positive
                // ids try for a thumbnail.
                long mediaId = ContentUris.parseId(mediaUri);

                if (mediaId > 0) {
                    Bitmap thumb = createThumbnail(mediaUri, mediaId, isImg);
                    if (thumb != null) {
                        // Halves both sides, so a 200 by 100 bitmap becomes 100 by 50.
                        thumbScaled = Bitmap.createScaledBitmap(thumb, thumb.getWidth() / 2, thumb.getHeight() / 2, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (thumbScaled != null) {
                imgPhoto.setImageBitmap(thumbScaled);
            }

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayRemoveMediaDialog(mediaUri);
                }
            });

            // hide play option for images
            imgPlay.setVisibility(mediaUris.get(mediaUri) ? View.GONE : View.VISIBLE);
        }

        return view;
    }

    private Bitmap createThumbnail(Uri mediaUri, long id, boolean isImg) {
        Bitmap thumb = null;

        if (mediaUri != null && mediaUris != null && getActivity() != null) {
            if (isImg) {
                // image edge case from another app; falls back to the media store thumbnail on failure
                if (mediaUri.toString().startsWith("content://com.google.android.apps.photos.content")) {
                    // URIs with this prefix are decoded from their full stream instead of through
                    // a thumbnail lookup, and the caller then halves the bitmap.
                    try {
                        InputStream is = getActivity().getContentResolver().openInputStream(mediaUri);
                        thumb = BitmapFactory.decodeStream(is);
                        is.close();
                        return thumb;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Looks up the micro thumbnail by the id parsed from the URI.
                thumb = MediaStore.Images.Thumbnails.getThumbnail(getActivity().getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);

            } else {
                // Video thumbnails come from a file path, which getPath resolves from the URI's
                // DATA column.
                String filePath = getPath(getActivity(), mediaUri);
                thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
            }
        }

        return thumb;
    }

    /**
     * Queries only the DATA column and returns its value from the first row. A null URI, null
     * context, null cursor or any error during the query gives null.
     */
    public String getPath(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        String path = null;

        if (uri == null || context == null) {
            return null;
        }

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The cursor is closed on success and on error alike.
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Merges the saved map into mediaUris without clearing it first, so merging the same bundle
     * twice still leaves one entry per URI. A null bundle or a missing key changes nothing.
     */
    private void loadState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            @SuppressWarnings("unchecked")
            HashMap<Uri, Boolean> savedMediaUris = (HashMap<Uri, Boolean>) savedInstanceState.getSerializable(EXTRA_MEDIA_MAP);

            if (savedMediaUris != null) {
                mediaUris.putAll(savedMediaUris);
            }
        }
    }

    private void displayRemoveMediaDialog(final Uri uri) {
        if (getActivity() != null && uri != null && mediaUris != null) {
            // The flag chooses between the image and video wording of the confirmation.
            final boolean isImg = mediaUris.get(uri);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(isImg ? R.string.reporter_remove_dialog_title_image : R.string.reporter_remove_dialog_title_video);
            builder.setPositiveButton(R.string.reporter_remove_dialog_yes_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removal happens only on the positive button, and the strip is then rebuilt
                    // without this URI.
                    mediaUris.remove(uri);
                    updateThumbsPreview();
                }
            });
            builder.setNegativeButton(R.string.reporter_remove_dialog_no_button, null);
            builder.show();
        }
    }

    protected void sendReport(String report) {
        if (getActivity() != null) {
            // ACTION_SEND_MULTIPLE carries the attachments as a list of stream URIs in map order,
            // and with no media the list is sent empty.
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {mEmailTo});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Reporter");
            emailIntent.putExtra(Intent.EXTRA_TEXT, report);

            ArrayList<Uri> uris = new ArrayList<>();

            for (Map.Entry<Uri, Boolean> entry : mediaUris.entrySet()) {
                Uri uri = entry.getKey();
                uris.add(uri);
            }

            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            // A chooser lets the user pick which app sends the report.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }
    }
}

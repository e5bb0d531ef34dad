/*
 * Shows a four-row list of the signed-in user's profile settings (nickname, avatar, secret name
 * and secret avatar), reads each value from the UserAccount singleton, and lets any row be edited.
 * Name rows open a text dialog through editName and send the new value with
 * UserProfileProvider.postUser. Avatar rows launch an image picker through editAvatar, and
 * onActivityResult compresses the chosen image and uploads it with updateProfile. The shared field
 * loadingPosition marks which row shows a progress spinner: each edit sets it to that row's
 * position and calls notifyDataSetChanged, and the callbacks and exception handlers reset it to
 * POSITION_NULL and refresh the list. On success the new value is written back into UserAccount,
 * so that refresh also shows it.
 */
package com.melmevel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmevel.api.RetrofitApi;
import com.melmevel.api.UserProfileProvider;
import com.melmevel.model.UserResponse;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ImageUtils;
import com.melmevel.utils.UserAccount;
import com.melmevel.widget.BasicActionBarActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSettingsActivity extends BasicActionBarActivity {
    private static final String TAG = "UserSettingsActivity";

    /**
     * Row positions in the adapter. They must match the case numbers in SettingsAdapter.getView,
     * because getView compares loadingPosition with the row position to decide which spinner is
     * visible.
     */
    private static final int POSITION_AVATAR = 1;
    private static final int POSITION_NICKNAME = 0;
    private static final int POSITION_SECRET_NICKNAME = 2;
    private static final int POSITION_SECRET_AVATAR = 3;
    /**
     * POSITION_NULL is -1, which matches no row, so no spinner is visible while it is set.
     */
    private static final int POSITION_NULL = -1;
    /**
     * These request codes are passed to startActivityForResult for the pickers and also select the
     * nickname or secret-name branch in editName. The image and name codes share values (0 for the
     * user's own identity, 1 for the secret one), so each value takes its meaning from the method
     * that reads it.
     */
    private static final int ACTIVITY_REQUEST_CODE_USE_IMAGE = 0;
    private static final int ACTIVITY_REQUEST_CODE_USE_NAME = 0;
    private static final int ACTIVITY_REQUEST_CODE_SECRET_IMAGE = 1;
    private static final int ACTIVITY_REQUEST_CODE_SECRET_NAME = 1;
    /**
     * Row count returned by getCount. getView has a case only for positions 0 to 3.
     */
    private static final int NUM_OF_SETTINGS = 4;
    /**
     * Passed as both the width and the height limit to ImageUtils.compressImage before an avatar
     * upload.
     */
    private static int AVATAR_IMG_MAX_DIMENSION = 300;

    private ListView listView;

    private SettingsAdapter listAdapter;

    /**
     * Position of the row whose spinner is visible while a request is in flight. Only one row can
     * be marked at a time: a second edit started before the first finishes moves the spinner, and
     * whichever request completes first clears it.
     */
    private int loadingPosition = POSITION_NULL;

    /**
     * Builds the list and attaches the adapter. The adapter reads UserAccount on every getView
     * call, so no profile data is loaded here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_settings_activity);
        overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);
        setActionBar();

        listView = (ListView) findViewById(R.id.list_view);
        listAdapter = new SettingsAdapter(this);

        listView.setAdapter(listAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setActionBar() {
        String title = getString(R.string.my_settings);
        getSupportActionBar().setTitle(title);
    }

    /**
     * Opens the system picker for any image type and passes the request code straight through, so
     * onActivityResult can tell whether the result belongs to the user's avatar or the secret
     * avatar. Any other code starts nothing.
     */
    private void editAvatar(int requestCode) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");

        if (requestCode == ACTIVITY_REQUEST_CODE_USE_IMAGE) {
            startActivityForResult(photoPickerIntent, ACTIVITY_REQUEST_CODE_USE_IMAGE);
        } else if(requestCode == ACTIVITY_REQUEST_CODE_SECRET_IMAGE) {
            startActivityForResult(photoPickerIntent, ACTIVITY_REQUEST_CODE_SECRET_IMAGE);
        }
    }

    /**
     * Handles the picker result for either avatar row. Both branches follow the same order: mark
     * the row as loading, compress the picked image with 300 as the size limit, then upload it. A
     * null compressed file or any thrown exception clears the spinner at once; otherwise the
     * Retrofit callback clears it when the upload ends. A cancelled pick (resultCode other than
     * RESULT_OK) changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case ACTIVITY_REQUEST_CODE_USE_IMAGE:
                if (resultCode == RESULT_OK) {
                    try {
                        // getData holds the Uri of the chosen image. If the returned intent is
                        // null, this call throws and control lands in the catch below, which
                        // clears the spinner.
                        Uri myUri = imageReturnedIntent.getData();

                        // The spinner is set before compression because compressImage returns its
                        // file directly on this thread, so the marker covers that work as well as
                        // the upload.
                        loadingPosition = POSITION_AVATAR;
                        listAdapter.notifyDataSetChanged();

                        File compressedImageFile = ImageUtils.getInstance().compressImage(myUri, AVATAR_IMG_MAX_DIMENSION, AVATAR_IMG_MAX_DIMENSION);
                        // A failed compression ends the flow here: the spinner is cleared and the
                        // upload block below is skipped.
                        if (compressedImageFile == null) {
                            loadingPosition = POSITION_NULL;
                            listAdapter.notifyDataSetChanged();
                        }
                        if (compressedImageFile != null) {

                            //update image with compressed image
                            UserProfileProvider profileProvider = new UserProfileProvider();
                            // The upload for the user's own avatar sends the common request-body
                            // parameters built by RetrofitApi together with the file. The secret
                            // branch sends the current secret name instead.
                            Map<String, RequestBody> paramMap = RetrofitApi.getInstance().createRequestBodyParams();

                            profileProvider.updateProfile(paramMap, compressedImageFile, new Callback<UserResponse>() {
                                @Override
                                public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                                    if (response.isSuccessful()) {
                                        try {
                                            // Only a successful response with a non-null body and
                                            // result updates the cached avatar. The new value
                                            // comes from result.user.image in the response, not
                                            // from the local file.
                                            if (response.body() != null && response.body().result != null) {
                                                UserResponse.Result userResult = response.body().result;
                                                if (userResult != null) {
                                                    Log.d(TAG, "[POST] user profile, update user avatar");
                                                    UserAccount.getInstance().updateUserAvatar(userResult.user.image);
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Errors while reading the response are only logged,
                                            // so control still reaches the spinner reset below.
                                            e.printStackTrace();
                                            Log.d(TAG, String.valueOf(e.getMessage()));
                                        }
                                    }

                                    // This runs for successful and unsuccessful HTTP responses
                                    // alike, so the spinner is cleared whatever status the server
                                    // returned.
                                    loadingPosition = POSITION_NULL;
                                    listAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(Call<UserResponse> call, Throwable t) {
                                    // Transport failures end here. The spinner is cleared, and the
                                    // cached avatar keeps its old value.
                                    loadingPosition = POSITION_NULL;
                                    listAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // Covers exceptions thrown before the upload callback is registered, such
                        // as those from getData or compressImage.
                        ex.printStackTrace();
                        loadingPosition = POSITION_NULL;
                        listAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // The secret-avatar branch follows the same steps with three differences: the spinner
            // is on row 3, the upload is keyed by the current secret name from UserAccount, and on
            // success the cache takes result.user.handleImage.
            case ACTIVITY_REQUEST_CODE_SECRET_IMAGE:
                if (resultCode == RESULT_OK) {
                    try {
                        Uri myUri = imageReturnedIntent.getData();
                        String handleName = UserAccount.getInstance().getSecretName();

                        loadingPosition = POSITION_SECRET_AVATAR;
                        listAdapter.notifyDataSetChanged();

                        File compressedImageFile = ImageUtils.getInstance().compressImage(myUri, AVATAR_IMG_MAX_DIMENSION, AVATAR_IMG_MAX_DIMENSION);
                        if (compressedImageFile == null) {
                            loadingPosition = POSITION_NULL;
                            listAdapter.notifyDataSetChanged();
                        }
                        if (compressedImageFile != null) {

                            //update image with compressed image
                            UserProfileProvider profileProvider = new UserProfileProvider();

                            profileProvider.updateProfile(handleName, compressedImageFile, new Callback<UserResponse>() {
                                @Override
                                public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                                    if (response.isSuccessful()) {
                                        try {
                                            if (response.body() != null && response.body().result != null) {
                                                UserResponse.Result userResult = response.body().result;
                                                if (userResult != null) {
                                                    Log.d(TAG, "[POST] user profile, update user avatar");
                                                    UserAccount.getInstance().updateSecretAvatar(userResult.user.handleImage);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.d(TAG, String.valueOf(e.getMessage()));
                                        }
                                    }

                                    // As in the avatar branch above, the spinner is cleared
                                    // whether or not the response was successful.
                                    loadingPosition = POSITION_NULL;
                                    listAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(Call<UserResponse> call, Throwable t) {
                                    loadingPosition = POSITION_NULL;
                                    listAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        loadingPosition = POSITION_NULL;
                        listAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Shows a dialog whose EditText is prefilled with the current name. The request code chooses
     * the title and message, the request field name ("name" or "handleName"), and which
     * UserAccount setter runs on success. Cancel does nothing.
     */
    private void editName(String editText, int requestCode) {

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if(requestCode == ACTIVITY_REQUEST_CODE_USE_NAME) {
            alert.setTitle(getString(R.string.nickname_update_title));
            alert.setMessage(getString(R.string.nickname_update_desc));
        }else if(requestCode == ACTIVITY_REQUEST_CODE_SECRET_NAME) {
            alert.setTitle(getString(R.string.nickname_update_sceret_title));
            alert.setMessage(getString(R.string.nickname_update_secret_desc));
        }

        final EditText input = new EditText(this);
        // Selecting all text on focus lets the prefilled name be replaced by typing straight away.
        input.setSelectAllOnFocus(true);
        input.setText(editText);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (input.getText() != null) {
                    final String value = input.getText().toString();
                    // Empty input is ignored: clearing the field and pressing OK sends no request,
                    // shows no spinner and leaves the stored name unchanged.
                    if (value != null && value.length() > 0) {
                        // Request code 0 maps to row 0 (nickname) and any other code maps to row 2
                        // (secret name), which are the rows whose spinner is drawn.
                        loadingPosition = requestCode == ACTIVITY_REQUEST_CODE_USE_NAME ? POSITION_NICKNAME : POSITION_SECRET_NICKNAME;
                        listAdapter.notifyDataSetChanged();
                        try {
                            // Only the one edited field goes into the request map.
                            Map<String, String> paramMap = new HashMap<>();
                            if (requestCode == ACTIVITY_REQUEST_CODE_USE_NAME) {
                                paramMap.put("name", value);
                            } else if (requestCode == ACTIVITY_REQUEST_CODE_SECRET_NAME) {
                                paramMap.put("handleName", value);
                            }
                            UserProfileProvider profileProvider = new UserProfileProvider();
                            profileProvider.postUser(paramMap, new Callback<UserResponse>() {
                                @Override
                                public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                                    if (response.isSuccessful()) {
                                        try {
                                            if (response.body() != null && response.body().result != null) {
                                                UserResponse.Result userResult = response.body().result;
                                                if (userResult != null) {
                                                    // On success the cache is updated with the text the
                                                    // user typed, not with a value from the response.
                                                    // The body's result must still be non-null for the
                                                    // update to happen.
                                                    if(requestCode == ACTIVITY_REQUEST_CODE_USE_NAME) {
                                                        Log.d(TAG, "[POST] user profile, update user name");
                                                        UserAccount.getInstance().updateUserName(value);
                                                    }else if(requestCode == ACTIVITY_REQUEST_CODE_SECRET_NAME) {
                                                        Log.d(TAG, "[POST] user profile, update secret name");
                                                        UserAccount.getInstance().updateSecretName(value);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.d(TAG, String.valueOf(e.getMessage()));
                                        }
                                    }

                                    loadingPosition = POSITION_NULL;
                                    listAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(Call<UserResponse> call, Throwable t) {
                                    // The failure message is logged and the spinner cleared. The
                                    // cached name keeps its previous value.
                                    Log.d(TAG, String.valueOf(t.getMessage()));
                                    loadingPosition = POSITION_NULL;
                                    listAdapter.notifyDataSetChanged();
                                }
                            });

                        } catch (Exception ex) {
                            // Reached only if building or sending the request throws before the
                            // callback takes over; it clears the spinner set above.
                            loadingPosition = POSITION_NULL;
                            listAdapter.notifyDataSetChanged();
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        // The dialog is created before the focus listener is attached because the listener needs
        // the dialog's window to change the keyboard mode.
        final AlertDialog dialog = alert.create();

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the text field gains focus, the dialog window asks for the soft keyboard to
                // be always visible, so editing can start without an extra tap.
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // The action-bar home button is routed through onBackPressed so it plays the same exit
        // animation. Other menu items go to the superclass.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // This transition is the reverse of the slide-in and zoom-out pair set in onCreate.
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
    }

    /**
     * Adapter for the fixed four rows. It has no backing list and reads each row's value from
     * UserAccount every time getView runs, so notifyDataSetChanged is enough to show both updated
     * values and the loading state.
     */
    private class SettingsAdapter extends BaseAdapter {
        private Context context;
        /**
         * Caches the row's child views on the view's tag, so findViewById runs only when a row
         * view is first inflated and recycled views reuse the lookups.
         */
        private class ViewHolder {
            TextView titleText;
            TextView valueText;
            ProgressBar progressBar;
            ImageView imageView;

        }

        public SettingsAdapter(Context context) {
            this.context = context;
        }

        public int getCount() { return NUM_OF_SETTINGS; }
        /**
         * Rows are identified purely by position, so no item object is returned.
         */
        public Object getItem(int position) { return null; }
        public long getItemId(int position) { return position; }
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.user_settings_item, null);

                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.chat_settings_item_title);
                holder.valueText = (TextView) convertView.findViewById(R.id.chat_settings_item_value);
                holder.imageView = (ImageView) convertView.findViewById(R.id.chat_settings_item_image);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each case sets the title, fills either the text view or the image view and hides the
            // other, and binds a click listener. Because views are recycled between rows, every
            // case sets both visibilities so a row never keeps another row's layout.
            switch(position) {
                case 0:
                    holder.titleText.setText(context.getString(R.string.nickname));
                    String name = UserAccount.getInstance().getUserName();
                    holder.valueText.setText(name);
                    holder.imageView.setVisibility(View.GONE);
                    holder.valueText.setVisibility(View.VISIBLE);

                    // The name is captured when the row is bound, so the dialog is prefilled with
                    // the value shown at that moment. After a successful edit, the refresh rebinds
                    // the row and captures the new name.
                    final String useName = UserAccount.getInstance().getUserName();
                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            editName(useName, ACTIVITY_REQUEST_CODE_USE_NAME);
                        }
                    });
                    break;
                case 1:
                    holder.titleText.setText(context.getString(R.string.avatar));
                    String avatar = UserAccount.getInstance().getUserAvatar();
                    // Loads the stored avatar into the row's image view with center-crop scaling.
                    ImageUtils.getInstance().loadImage(UserSettingsActivity.this, holder.imageView, avatar, 1, ImageView.ScaleType.CENTER_CROP);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.valueText.setVisibility(View.GONE);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            editAvatar(ACTIVITY_REQUEST_CODE_USE_IMAGE);
                        }
                    });
                    break;
                case 2:
                    holder.titleText.setText(context.getString(R.string.secretname));
                    String secretName = UserAccount.getInstance().getSecretName();
                    holder.valueText.setText(secretName);
                    holder.imageView.setVisibility(View.GONE);
                    holder.valueText.setVisibility(View.VISIBLE);

                    final String secretUseName = UserAccount.getInstance().getSecretName();
                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            editName(secretUseName, ACTIVITY_REQUEST_CODE_SECRET_NAME);
                        }
                    });
                    break;
                case 3:
                    holder.titleText.setText(context.getString(R.string.secretavatar));
                    String secretAvatar = UserAccount.getInstance().getSecretAvatar();
                    ImageUtils.getInstance().loadImage(UserSettingsActivity.this, holder.imageView, secretAvatar, 1, ImageView.ScaleType.CENTER_CROP);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.valueText.setVisibility(View.GONE);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            editAvatar(ACTIVITY_REQUEST_CODE_SECRET_IMAGE);
                        }
                    });
                    break;
            }

            // The spinner shows only on the row that matches loadingPosition, so every spinner is
            // hidden while it holds POSITION_NULL.
            if(loadingPosition == position) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            return convertView;
        }





    }
}

/*
 * Lets the user replace the avatar from the camera or gallery and uploads the result. The camera
 * path (request 19) rotates the photo upright and crops it to 300 by 300 (request 20); a gallery
 * pick (request 18) skips both steps. processImage saves the image to a file off the main thread,
 * uploadAvatar checks it with the server by hash, size and name, uploadRawFile sends the bytes
 * when that check returns -2022, and setHeadImage applies the resulting file id. Every ending path
 * closes the chooser and the progress dialog, and a broadcast receiver redraws the avatar on user
 * status updates.
 */
package app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.api.ApiClient;
import app.login.UserManager;
import app.network.HttpCallback;
import util.FileHelper;
import util.ImageHelper;
import ui.ItemListAdapter;
import ui.MessageFragment;
import ui.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class UserIconFragment extends MessageFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public ImageView avatarView;
    public AlertDialog chooserDialog;
    public ImageView genderView;
    /**
     * Kept from onCreateView so showChooserDialog can inflate the dialog layout later.
     */
    public LayoutInflater inflater;
    /**
     * Shared across the camera flow: launchCamera sets it, the camera and crop results read it,
     * and case 19 replaces it with the rotated copy.
     */
    public Uri imageUri;
    public View rootView;
    /**
     * Log tag passed to every logWithResources and logWithResource call here.
     */
    public String tag = "UserinfoIconFragment";
    /**
     * Null until the first onCreateView registers one.
     */
    public BroadcastReceiver receiver = null;

    /**
     * Finds the two images in rootView, so the layout must already be inflated by onCreateView.
     */
    public void initViews(LayoutInflater inflater) {
        this.inflater = inflater;
        this.avatarView = this.rootView.findViewById(R.id.userInfoAvatarView);
        this.genderView = this.rootView.findViewById(R.id.genderView);
        // Login type 3 shows no gender image; onClick also refuses changes for that type.
        if (UserManager.getInstance().getLoginType() == 3) {
            this.genderView.setImageResource(0);
        }
        this.avatarView.setOnClickListener(this);
        this.genderView.setOnClickListener(this);
    }

    /**
     * Refreshes the avatar whenever a user status broadcast arrives. A receiver from an earlier
     * view is unregistered first; the last one is unregistered in onDestroy.
     */
    public void registerUserReceiver() {
        if (this.receiver != null) {
            getActivity().unregisterReceiver(this.receiver);
        }
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UserIconFragment.this.refreshAvatar();
            }
        };
        getActivity().registerReceiver(this.receiver, new IntentFilter("USER_STATUS_UPDATED"));
    }

    public void onUserLocked() {
        // Refetches user info and closes both dialogs; the -1013 branch of setHeadImage relies on
        // this method for its cleanup.
        UserManager.getInstance().fetchUserInfo();
        dismissChooserDialog();
        onUploadFinished();
    }

    public void refreshAvatar() {
        // UserManager's avatar is used when present; otherwise the default icon is shown.
        Bitmap avatarBitmap = UserManager.getInstance().getAvatar();
        if (avatarBitmap == null) {
            this.avatarView.setImageResource(R.drawable.icon_avatar_default);
        } else {
            this.avatarView.setImageBitmap(avatarBitmap);
        }
    }

    public void dismissChooserDialog() {
        // chooserDialog is created only in showChooserDialog, so this must not run before the
        // chooser has been shown once.
        if (this.chooserDialog.isShowing()) {
            this.chooserDialog.dismiss();
        }
    }

    public void setHeadImage(int fileId) {
        // Sends the file id from uploadAvatar or uploadRawFile; the response body is parsed as an
        // integer code, and each branch picks its own log entry and toast.
        ApiClient.getInstance().setHeadImg(String.valueOf(fileId), new HttpCallback() {
            @Override
            public void onError(Exception e) {
                // A network error ends the upload with a toast and closes both dialogs, the same
                // way in all three upload calls.
                super.onError(e);
                UserIconFragment.this.showToast(R.string.error_network);
                UserIconFragment.this.dismissChooserDialog();
                UserIconFragment.this.onUploadFinished();
            }

            @Override
            public void onSuccess(String message, byte[] bytes) {
                try {
                    String body = new String(bytes, "UTF-8");
                    int result = Integer.parseInt(body);
                    if (result == -2025) {
                        // The codes -2025, -1998 and -1997 each log a fixed pair of messages; any
                        // code not listed logs the raw body instead.
                        UserIconFragment.this.logWithResources(2, UserIconFragment.this.tag, R.string.title_error_upload_file, R.string.title_error_upload_file);
                        UserIconFragment.this.showToast(R.string.title_error_upload_file);
                    } else if (result == -1998) {
                        UserIconFragment.this.logWithResources(2, UserIconFragment.this.tag, R.string.title_error_upload_file, R.string.msg_error_forbidden);
                        UserIconFragment.this.showToast(R.string.msg_error_forbidden);
                    } else if (result == -1997) {
                        UserIconFragment.this.logWithResources(2, UserIconFragment.this.tag, R.string.title_error_upload_file, R.string.msg_error_access);
                        UserIconFragment.this.showToast(R.string.title_error_upload_file);
                    } else if (result == -1013) {
                        UserIconFragment.this.showToast(R.string.msg_user_locked);
                        // onUserLocked already closes both dialogs, so this branch returns before
                        // the shared cleanup below.
                        UserIconFragment.this.onUserLocked();
                        return;
                    } else {
                        UserIconFragment.this.logWithResource(2, UserIconFragment.this.tag, R.string.title_error_upload_file, body);
                        UserIconFragment.this.showToast(R.string.title_error_upload_file);
                    }
                    // Every other code reaches this cleanup, which ends the upload.
                    UserIconFragment.this.dismissChooserDialog();
                    UserIconFragment.this.onUploadFinished();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    UserIconFragment.this.showToast(R.string.msg_error_upload_file);
                    UserIconFragment.this.dismissChooserDialog();
                    UserIconFragment.this.onUploadFinished();
                }
            }
        });
    }

    /**
     * Closes the progress dialog through dismissDialog; called at the end of every upload path.
     */
    public void onUploadFinished() {
        dismissDialog();
    }

    public void showProgressDialog() {
        // Inflated without a parent because the view is handed to showDialog.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_progress, null);
        showDialog(view, false);
    }

    public void uploadAvatar(File file) {
        FileHelper helper = FileHelper.getInstance();
        // Hash, size and name are sent before any bytes; only the -2022 answer leads to sending
        // the file itself.
        String hash = helper.getFileHash(file);
        String size = String.valueOf(FileHelper.getFileSize(file));
        String name = file.getName();
        ApiClient.getInstance().checkUploadFile(hash, size, name, "1", new HttpCallback() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                UserIconFragment.this.showToast(R.string.error_network);
                UserIconFragment.this.dismissChooserDialog();
                UserIconFragment.this.onUploadFinished();
            }

            @Override
            public void onSuccess(String message, byte[] bytes) {
                try {
                    String body = new String(bytes, "UTF-8");
                    // a positive result is the id of the uploaded file
                    int result = Integer.parseInt(body);
                    // Zero also counts as a failure. Example: body "57" calls setHeadImage(57),
                    // while "-2022" goes to uploadRawFile.
                    if (result <= 0) {
                        if (result == -2022) {
                            UserIconFragment.this.logWithResources(1, UserIconFragment.this.tag, R.string.title_upload_file, R.string.msg_uploading_file);
                            UserIconFragment.this.uploadRawFile(file);
                            // Returns without closing the dialogs because the upload continues in
                            // uploadRawFile.
                            return;
                        } else if (result == -2023) {
                            // Unlike -2022, the code -2023 ends the upload with an error toast.
                            UserIconFragment.this.logWithResources(1, UserIconFragment.this.tag, R.string.title_upload_file, R.string.msg_error_upload_exceeded);
                            UserIconFragment.this.showToast(R.string.title_error_upload_file);
                        } else if (result == -1998) {
                            UserIconFragment.this.logWithResources(2, UserIconFragment.this.tag, R.string.title_upload_file, R.string.msg_error_forbidden);
                            UserIconFragment.this.showToast(R.string.msg_error_forbidden);
                        } else if (result == -1997) {
                            UserIconFragment.this.logWithResources(2, UserIconFragment.this.tag, R.string.title_upload_file, R.string.msg_error_access);
                            UserIconFragment.this.showToast(R.string.title_error_upload_file);
                        } else {
                            UserIconFragment.this.logWithResource(2, UserIconFragment.this.tag, R.string.title_upload_file, body);
                            UserIconFragment.this.showToast(R.string.title_error_upload_file);
                        }
                        // Every other non-positive code ends the upload here.
                        UserIconFragment.this.dismissChooserDialog();
                        UserIconFragment.this.onUploadFinished();
                        return;
                    }
                    UserIconFragment.this.setHeadImage(result);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    UserIconFragment.this.showToast(R.string.msg_error_upload_file);
                    UserIconFragment.this.dismissChooserDialog();
                    UserIconFragment.this.onUploadFinished();
                }
            }
        });
    }

    public void uploadRawFile(File file) {
        ApiClient.getInstance().uploadFile(file, new HttpCallback() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                UserIconFragment.this.showToast(R.string.error_network);
                UserIconFragment.this.dismissChooserDialog();
                UserIconFragment.this.onUploadFinished();
            }

            @Override
            public void onSuccess(String message, byte[] bytes) {
                try {
                    String body = new String(bytes, "UTF-8");
                    int result = Integer.parseInt(body);
                    // A positive id continues to setHeadImage; anything else only picks a log
                    // entry and then falls through to the shared error toast and cleanup.
                    if (result > 0) {
                        UserIconFragment.this.setHeadImage(result);
                        return;
                    }
                    if (result == -2023) {
                        UserIconFragment.this.logWithResources(1, UserIconFragment.this.tag, R.string.title_error_upload_raw_file, R.string.title_error_upload_raw_file);
                    } else if (result == -1998) {
                        UserIconFragment.this.logWithResources(2, UserIconFragment.this.tag, R.string.title_error_upload_raw_file, R.string.msg_error_forbidden);
                    } else if (result == -1997) {
                        UserIconFragment.this.logWithResources(2, UserIconFragment.this.tag, R.string.title_error_upload_raw_file, R.string.msg_error_access);
                    } else {
                        UserIconFragment.this.logWithResource(2, UserIconFragment.this.tag, R.string.msg_error_upload_file, body);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // After this toast, control still reaches the error toast and cleanup below.
                    UserIconFragment.this.showToast(R.string.msg_error_upload_file);
                }
                UserIconFragment.this.showToast(R.string.title_error_upload_file);
                UserIconFragment.this.dismissChooserDialog();
                UserIconFragment.this.onUploadFinished();
            }
        });
    }

    public void showChooserDialog() {
        View selectorView = this.inflater.inflate(R.layout.dialog_avatar_selector, this.rootView.findViewById(R.id.dialog_layout_root));
        ListView listView = selectorView.findViewById(R.id.listAvatarChoices);
        // Row taps go to this fragment's onItemClick.
        listView.setOnItemClickListener(this);
        List<NamedItem> namedItems = new ArrayList<>();
        // The order of these names must match onItemClick: row 0 opens the camera, row 1 the
        // gallery, and row 2 closes the dialog.
        String[] names = getResources().getStringArray(R.array.user_icon_choice_items);
        for (int i = 0; i < names.length; i++) {
            namedItems.add(new NamedItem(names[i]));
        }
        listView.setAdapter(new ItemListAdapter<NamedItem>(this.rootView.getContext(), namedItems, R.layout.listview_item_right_arrow) {
            @Override
            public void bindView(ViewHolder holder, NamedItem data) {
                holder.setText(R.id.txtLeft, data.getName());
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(selectorView);
        // Each call builds a new dialog and replaces the chooserDialog reference.
        this.chooserDialog = builder.create();
        this.chooserDialog.show();
    }

    public final void startCrop(Uri uri, int width, int height, int resultId) {
        // Starts the system crop activity on an image uri; the result arrives in onActivityResult
        // under resultId.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect and output both use width and height, so startCrop(uri, 300, 300, 20) asks for a
        // 1:1 crop of 300 by 300 pixels.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // The crop writes back to the same uri and returns no data, so the crop result is read
        // from imageUri and not from the intent.
        intent.putExtra("output", uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, resultId);
    }

    /**
     * Decodes, saves and uploads off the main thread. On IOException the trace is printed, no
     * upload starts and the upload error ends it like the other failed paths.
     */
    public void processImage(final Uri imageUri) {
        // Shown on the caller's thread before the worker starts; every ending path of the upload
        // calls onUploadFinished.
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                ContentResolver cr = UserIconFragment.this.getActivity().getContentResolver();
                try {
                    Bitmap image = BitmapFactory.decodeStream(cr.openInputStream(imageUri));
                    String logoPicName = ImageHelper.createFileName();
                    // The decoded bitmap is written to a new file so that uploadAvatar can hash
                    // and measure it.
                    String logoPicPath = ImageHelper.saveBitmap(UserIconFragment.this.getActivity(), logoPicName, image);
                    File file = new File(logoPicPath);
                    UserIconFragment.this.uploadAvatar(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    UserIconFragment.this.showToast(R.string.title_error_upload_file);
                    UserIconFragment.this.dismissChooserDialog();
                    UserIconFragment.this.onUploadFinished();
                }
            }
        }.start();
    }

    public void launchCamera() {
        // Stored in the field because the result for request 19 arrives in onActivityResult, which
        // reads or deletes this uri.
        this.imageUri = ImageHelper.createImageUri(getActivity());
        Intent cameraIntent = new Intent();
        cameraIntent.setAction("android.media.action.IMAGE_CAPTURE");
        // The camera writes the photo to imageUri, so the result intent is not read for case 19.
        cameraIntent.putExtra("output", this.imageUri);
        startActivityForResult(cameraIntent, 19);
    }

    public void pickFromGallery() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.PICK");
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request 18; the picked image's uri comes back in the result intent's data.
        startActivityForResult(intent, 18);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreateView registered.
        getActivity().unregisterReceiver(this.receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the avatar each time the fragment returns to the foreground, in addition to the
        // broadcast updates.
        refreshAvatar();
    }

    @Override
    public void onClick(View v) {
        // Both avatar and gender taps arrive here; login type 3 gets a toast instead of the
        // chooser.
        UserManager mUM = UserManager.getInstance();
        if (mUM.getLoginType() == 3) {
            showToast(R.string.toast_cant_operate_guest);
        } else {
            showChooserDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                launchCamera();
                return;
            case 1:
                pickFromGallery();
                return;
            case 2:
                // Row 2 only closes the chooser; positions past 2 are ignored.
                dismissChooserDialog();
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        this.rootView = inflater.inflate(R.layout.userinfo_avatar_fragment, container, false);
        // initViews must run before the receiver is registered, since a broadcast calls
        // refreshAvatar, which uses avatarView.
        initViews(inflater);
        // Registered on each view creation in place of the previous one; onDestroy unregisters it.
        registerUserReceiver();
        return this.rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK (-1) continues; anything else returns here, except for the camera, whose
        // empty image entry is removed below.
        if (resultCode != Activity.RESULT_OK && requestCode != 19) {
            return;
        }
        switch (requestCode) {
            case 18:
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                // This local shadows the field, so a gallery pick leaves the field unchanged and
                // is processed without cropping.
                Uri imageUri = data.getData();
                processImage(imageUri);
                return;
            case 19:
                if (resultCode != Activity.RESULT_OK) {
                    ImageHelper.deleteImage(getActivity(), this.imageUri);
                    return;
                }
                // undo the camera's rotation before cropping
                String picPath = ImageHelper.getPath(getActivity(), this.imageUri);
                int degree = ImageHelper.readPictureDegree(picPath);
                ContentResolver cr = getActivity().getContentResolver();
                Bitmap image = null;
                try {
                    image = BitmapFactory.decodeStream(cr.openInputStream(this.imageUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(R.string.title_error_upload_file);
                    return;
                }
                Bitmap rotateBitmap = ImageHelper.rotateBitmap(image, degree);
                // insertImage stores the rotated bitmap as a new image and returns its content uri
                // as a string; imageUri now points at that copy, which the crop overwrites and
                // case 20 processes.
                this.imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), rotateBitmap, null, null));
                // Request 20 brings the cropped square back to onActivityResult.
                startCrop(this.imageUri, 300, 300, 20);
                return;
            case 20:
                // imageUri holds the cropped image, since startCrop wrote its output to that uri.
                processImage(this.imageUri);
                return;
            default:
                return;
        }
    }
}

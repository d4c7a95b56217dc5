/*
 * Ties the profile view to the host in a fixed lifecycle order. onAttach takes the host as
 * listener, and onCreateView inflates the layout, binds the tap handler and registers a receiver
 * for USER_STATUS_UPDATED. onResume and each broadcast redraw the avatar, name and nickname from
 * UserManager, and onDestroy then onDetach release the receiver and listener. A tap goes through
 * ensureStoragePermission, which calls the host either at once or after the permission dialog is
 * answered.
 */
package app.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.login.UserManager;
import ui.MessageFragment;

/**
 * Shows the current user's avatar, name and nickname, and reports presses to the host once storage
 * permission is settled.
 */
public class UserProfileFragment extends MessageFragment {
    /**
     * Set in onAttach and cleared in onDetach; notifyPressed calls it without a check, so presses
     * must arrive while the fragment is attached.
     */
    public UserPressListener listener;
    public View rootView;
    /**
     * Null before the first onCreateView and again after onDetach.
     */
    public BroadcastReceiver receiver = null;

    public interface UserPressListener {
        void onUserPressed();
    }

    /**
     * Refreshes the shown info on every user status broadcast, so updates appear without a resume.
     * A receiver from an earlier view is unregistered first.
     */
    public void registerUserReceiver() {
        if (this.receiver != null) {
            getActivity().unregisterReceiver(this.receiver);
        }
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UserProfileFragment.this.refreshUserInfo();
            }
        };
        getActivity().registerReceiver(this.receiver, new IntentFilter("USER_STATUS_UPDATED"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        this.rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        bindClick();
        registerUserReceiver();
        return this.rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof UserPressListener) {
            this.listener = (UserPressListener) activity;
            return;
        }
        // A host that does not implement the listener makes attach fail.
        throw new RuntimeException(activity.toString() + " must implement OnPressUser");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs before onDetach clears the field, so the registered receiver is still there to
        // unregister.
        getActivity().unregisterReceiver(this.receiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        // With the field cleared, a later onCreateView after reattach registers without
        // unregistering an old receiver.
        this.receiver = null;
    }

    public final void bindClick() {
        // The whole root view is the tap target.
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileFragment.this.ensureStoragePermission();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    /**
     * If a rationale should be shown, the press is reported anyway.
     * Otherwise permissions are requested with request code 0, and onRequestPermissionsResult
     * reports the press once the user has answered.
     */
    public final void ensureStoragePermission() {
        if (getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                notifyPressed();
            } else {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
            }
        } else {
            // When permission is already granted, the press is reported at once.
            notifyPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reports the press whatever the user answered; request code 0 is the only one requested
        // here.
        notifyPressed();
    }

    public final void notifyPressed() {
        this.listener.onUserPressed();
    }

    public void refreshUserInfo() {
        UserManager mUM = UserManager.getInstance();
        Bitmap avatarBitmap = mUM.getAvatar();
        // The default icon stands in when UserManager has no avatar.
        if (avatarBitmap == null) {
            ((ImageView) this.rootView.findViewById(R.id.userInfoAvatarView)).setImageResource(R.drawable.icon_avatar_default);
        } else {
            ((ImageView) this.rootView.findViewById(R.id.userInfoAvatarView)).setImageBitmap(avatarBitmap);
        }
        // getName fills the username text.
        String phone = mUM.getName();
        ((TextView) this.rootView.findViewById(R.id.usernameText)).setText(phone);
        // The grade text view shows the nickname.
        String mGrade = mUM.getNickname();
        ((TextView) this.rootView.findViewById(R.id.userGradeText)).setText(mGrade);
    }
}

/*
 * Builds the detail screen's button row and relays every tap to the host activity through
 * DetailActionListener. onAttach checks the host and stores it as the listener. onCreateView
 * inflates the layout, then bindButtons gives each image and its text label one shared handler.
 * setupState then hands the views the host refreshes over in a map. The listener is cleared in
 * onDetach, so the notify methods and setupState rely on running between attach and detach.
 */
package app.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ui.MessageFragment;

import java.util.HashMap;
import java.util.Map;

public class DetailButtonsFragment extends MessageFragment {

    /**
     * Host activity, set in onAttach and set to null in onDetach; every notify method and
     * setupState call through it.
     */
    public DetailActionListener listener;
    public View rootView;
    public ImageView favouriteIcon;
    /**
     * Value passed to the host's setFavourite on each favourite tap; false until something assigns
     * it.
     */
    public boolean favourite = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails here, at attach time, rather than on
        // the first tap.
        if (!(activity instanceof DetailActionListener)) {
            throw new RuntimeException(
                    activity.toString() + " must implement OnDetailButton");
        }
        this.listener = (DetailActionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_details_button, container,
                false);
		/* 准备按钮 */
        bindButtons();
        // Must come after bindButtons: setupState puts favouriteIcon into the map, and that field
        // is assigned only in bindButtons.
        setupState();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once the fragment leaves its activity.
        this.listener = null;
    }

    /**
     * The image and the text of each button share one handler, so tapping either gives the same
     * callback. The share pair calls notifyRead and the download pair calls notifyShare.
     */
    public final void bindButtons() {
        favouriteIcon = rootView
                .findViewById(R.id.imageFavourite);
        favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyFavourite();
            }
        });

        View textFavourite = rootView
                .findViewById(R.id.textFavourite);
        textFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyFavourite();
            }
        });

        View imageGet = rootView
                .findViewById(R.id.imageGet);
        imageGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyGet();
            }
        });

        View textGet = rootView
                .findViewById(R.id.textGet);
        textGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyGet();
            }
        });

        View imageShare = rootView
                .findViewById(R.id.imageShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyRead();
            }
        });

        View textShare = rootView
                .findViewById(R.id.textShare);
        textShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyRead();
            }
        });

        View imageDownload = rootView
                .findViewById(R.id.imageDownload);
        imageDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyShare();
            }
        });

        View textDownload = rootView
                .findViewById(R.id.textDownload);
        textDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyShare();
            }
        });
    }

    /**
     * Sends the stored flag as it is, not a toggled value; the host decides what the tap means.
     */
    public final void notifyFavourite(){
        listener.setFavourite(favourite);
    }

    public final void notifyGet(){
        listener.onGet();
    }

    public final void notifyRead(){
        listener.onRead();
    }

    public final void notifyShare(){
        listener.onShare();
    }

    // 把需要刷新状态的按钮交给宿主
    public final void setupState(){
        // Only the favourite image and the get label are passed, under fixed string keys that
        // match their view id names.
        Map<String, View> viewMap = new HashMap<>();
        viewMap.put("imageFavourite", favouriteIcon);
        viewMap.put("textGet", rootView.findViewById(R.id.textGet));
        listener.updateButtons(viewMap);
    }

    /**
     * Callbacks the host activity must implement. Each tap wired in bindButtons maps to one of
     * them, and updateButtons is called once per onCreateView.
     */
    public static interface DetailActionListener {
        /**
         * 收藏
         * @param favourite
         */
        void setFavourite(boolean favourite);

        /**
         * 分享
         */
        void onShare();

        /**
         * 阅读
         */
        void onRead();

        /**
         * 刷新底行
         * @param viewMap
         */
        void updateButtons(Map<String, View> viewMap);

        /**
         * 获取
         */
        void onGet();
    }
}

/*
 * Base fragment for a song list whose data comes from a subclass's getSongs. Taps, load-more
 * pushes and footer clicks are reported to the host through SongSelectionListener. onCreateView
 * reads the swipe argument, then setupViews builds the list, adapter and refresh layout, and only
 * then calls onListReady. SongAdapter gets each cover from ScoreCache or through ApiClient, and a
 * late network result is applied only while the row's tag still matches. Load more records the
 * scroll position for restoreScrollPosition.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbenor.ui.swipeListView.SwipeListView;
import com.torbenor.ui.swipeRefreshLayout.SuperSwipeRefreshLayout;

import app.api.ApiClient;

import util.Dimens;

import ui.DelegatedAdapter;
import ui.MessageFragment;
import ui.ViewHolder;
import ui.ViewTypeDelegate;

import util.ScoreCache;

import java.util.ArrayList;
import java.util.List;

public abstract class SongListFragment extends MessageFragment {

    public View rootView;
    public SongSelectionListener listener;
    public SwipeListView listView;
    public SuperSwipeRefreshLayout refreshLayout;
    public ArrayList<Song> songs;
    public ImageView loadingIcon;
    public TextView loadingText;
    public ProgressBar loadingProgress;
    /**
     * Shared by every instance and by SetImageRunnable; loadDefaultBitmap decodes it on first use.
     */
    public static Bitmap emptyBitmap;
    /**
     * Last visible row when a load-more began; restoreScrollPosition scrolls back to it.
     */
    public int lastVisiblePosition = 0;
    /**
     * Set from the "swipe" argument in readArguments, before setupViews applies it to the list.
     */
    public boolean swipeEnabled = false;
    /**
     * Switches the click handler between redrawing checker icons and forwarding taps; this class
     * only reads it.
     */
    public boolean editMode = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the listener fails at attach time instead of on the first callback.
        if (!(activity instanceof SongSelectionListener)) {
            throw new RuntimeException(
                    activity.toString() + " must implement OnCloudSongSelection");
        }
        this.listener = (SongSelectionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_song_list, container,
                false);
		/* 读取参数 */
        readArguments();
		/* 设置视图 */
        setupViews();

        // Runs after setupViews, so the list, adapter and refresh layout already exist when the
        // host reacts, for example by calling setFooterState.
        listener.onListReady();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Can run more than once, since refreshViews calls it again. Each run fetches getSongs anew
     * and builds a new adapter, new listeners and a new footer view.
     */
    public final void setupViews() {
        // 底部面板
        LinearLayout bottomPanel = rootView.findViewById(R.id.config_panel);
        bottomPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFooterClick();
            }
        });
        // 列表视图
        listView = rootView.findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);//设置多选模式
        listView.setEnableSwipe(swipeEnabled);
        // Width of the right view revealed by a swipe: 120 dp converted to pixels.
        listView.setRightViewWidth(Dimens.dpToPx(120));
        songs = getSongs();
        // 达到10项时在末尾追加一个关于条目
        if (songs.size() >= 10) {
            songs.add(new Song(null, "", "", "", 0));
        }
        SongAdapter adapter = new SongAdapter(rootView.getContext(), songs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap only redraws this row's checker, and the host is not told.
                // ListView has already toggled the position's checked state before it calls this
                // listener, so the icon shows the new state.
                if (SongListFragment.this.editMode) {
                    SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
                    boolean checked = false;
                    if (checkedItems != null) {
                        checked = checkedItems.get(position, false);
                    }
                    ImageView selectorView = view.findViewById(R.id.checker);
                    if (checked) {
                        selectorView.setImageResource(R.mipmap.ic_checked);
                    } else {
                        selectorView.setImageResource(R.mipmap.ic_uncheck);
                    }
                } else if (songs.get(position).getTitle() != null) {
                    // Forwards taps outside edit mode; hosts hold no item for the about row.
                    listener.onSongClick(position);
                }
            }
        });

        // 上拉刷新
        refreshLayout = rootView.findViewById(R.id.refresh);
        refreshLayout.setFooterView(createFooterView());
        refreshLayout.setTargetScrollWithLayout(true);
        // Pull-down refresh is off; if onRefresh fires anyway, it only stops the spinner.
        refreshLayout.setPullRefreshEnable(false);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onPullDistance(int i) {

            }

            @Override
            public void onPullEnable(boolean i) {

            }
        });

        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Switches the footer to its loading look: new text, arrow hidden, spinner shown.
                // It stays that way until restoreScrollPosition ends the load-more state.
                loadingText.setText("正在加载...");
                loadingIcon.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                // 记住当前停留的位置
                lastVisiblePosition = listView.getLastVisiblePosition();
                listener.onLoadMore();
            }

            @Override
            public void onPushDistance(int i) {

            }

            @Override
            public void onPushEnable(boolean isPushEnable) {
                // Tracks whether releasing now would load: rotation 0 and the release text when it
                // would, 180 and the pull text when it would not.
                loadingText.setText(isPushEnable ? "松开加载" : "上拉加载");
                loadingIcon.setVisibility(View.VISIBLE);
                loadingIcon.setRotation(isPushEnable ? 0 : 180);
            }
        });

    }

    /**
     * Creates the footer view shown while pushing to load more.
     *
     * @return the view
     */
    public final View createFooterView() {
        // Inflated with no parent because the refresh layout takes it as its footer. Its three
        // views are kept in fields so the load-more callbacks can change them.
        View footer = LayoutInflater.from(refreshLayout.getContext())
                .inflate(R.layout.layout_push_footer, null);
        loadingProgress = footer.findViewById(R.id.progress);
        loadingIcon = footer.findViewById(R.id.icon_loading);
        loadingText = footer
                .findViewById(R.id.text_loading);
        loadingProgress.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.setImageResource(R.mipmap.ic_list_arrow_up);
        loadingText.setText("上拉加载更多...");
        return footer;
    }

    /**
     * Adapter built in setupViews. It exposes the fragment so ImageLoadCallback can reach the
     * activity and loadDefaultBitmap.
     */
    public class SongAdapter extends DelegatedAdapter<Song> {

        final SongListFragment fragment = SongListFragment.this;

        public SongAdapter(Context context, List<Song> dataSet) {
            super(context, dataSet, new ViewTypeDelegate<Song>() {
                @Override
                public int getItemViewType(int position, Song item) {
                    // Two view types: 1 for songs and 0 for the about entry with its null title.
                    // getLayoutId picks the layout with the same test.
                    return item.getTitle() != null ? 1 : 0;
                }

                @Override
                public int getLayoutId(int viewType, Song item) {
                    return item.getTitle() != null ? R.layout.item_song_list_offline
                            : R.layout.item_songlist_about;
                }

                @Override
                public int getViewTypeCount() {
                    return 2;
                }
            });
        }

        @Override
        public void bindView(final ViewHolder holder, final Song song) {
            // About rows have nothing to bind; only song rows go on.
            if (holder.getLayoutId() == R.layout.item_song_list_offline) {
                holder.setText(R.id.name, song.getTitle());
                holder.setText(R.id.author, song.getArtist());
                holder.setText(R.id.breif, song.getAlbum());
                // The star icon is shown only for songs whose progress is exactly 0; otherwise
                // null is passed.
                holder.setImageBitmap(R.id.starlight, loadItemBitmap(song));
                // The default cover is set first, so a reused row does not keep showing the
                // previous song's image while the real one loads.
                holder.setImageBitmap(R.id.cover, loadDefaultBitmap());
                // The URL tag lets SetImageRunnable ignore a late response for another URL.
                // Example: a row bound to A is rebound to B, its tag becomes B, and A's response
                // then leaves it alone.
                holder.getView(R.id.cover).setTag(song.getImageUrl());
                holder.setOnClickListener(R.id.delete_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the holder when the button is tapped, not
                        // fixed at bind time.
                        listener.onItemActionClick(holder.getPosition());
                    }
                });

                // An empty URL leaves the default cover in place.
                if (!song.getImageUrl().isEmpty()) {
                    String imageUrl = song.getImageUrl();
                    ImageView imageView = holder.getView(R.id.cover);
                    if (imageUrl.startsWith("png://")) {
                        String id = imageUrl.substring(6);
                        byte[] data = ScoreCache.getInstance().getData(id);
                        if (data != null) {
                            try {
                                imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Loads asynchronously; the callback decodes the bytes and posts the
                        // bitmap back to the UI thread.
                        ApiClient.getInstance().loadCachedFile(imageUrl, new ImageLoadCallback(this, imageView));
                    }
                }
            }
        }

    }

    /**
     * With no arguments, swipeEnabled keeps its value. This must run before setupViews reads the
     * field.
     */
    public void readArguments() {
        if (getArguments() != null) {
            this.swipeEnabled = getArguments().getBoolean("swipe", false);
        }
    }

    /**
     * 子类提供列表数据
     *
     * @return 歌曲列表
     */
    public abstract ArrayList<Song> getSongs();

    /**
     * 根据歌曲对象加载正确的星星图标
     *
     * @return：图标
     */
    public final Bitmap loadItemBitmap(Song song) {
        // Decodes the resource on every call, unlike loadDefaultBitmap.
        return song.getProgress() == 0.0f ? BitmapFactory
                .decodeResource(this.getResources(),
                        R.mipmap.ic_play_state_none) : null;
    }

    /**
     * 加载默认图标
     */
    public final Bitmap loadDefaultBitmap() {
        // The first call decodes the image into the static field, using this fragment's resources;
        // later calls from any instance reuse it.
        if (emptyBitmap == null) {
            emptyBitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.default_pic);
        }
        return emptyBitmap;
    }

    /**
     * 重新读取数据
     */
    public void refreshViews() {
        // A full rebuild from getSongs, including a new adapter and a new footer.
        setupViews();
    }

    public void setFooterState(int textId, int iconId) {
        LinearLayout bottomPanel = rootView.findViewById(R.id.config_panel);
        // If both ids are 0, the panel is hidden; any other pair shows it with that icon and text.
        if (textId == 0 && iconId == 0) {
            bottomPanel.setVisibility(View.GONE);
        } else {
            bottomPanel.setVisibility(View.VISIBLE);
            ImageView imageView = rootView.findViewById(R.id.header_icon);
            imageView.setImageResource(iconId);
            TextView textView = rootView.findViewById(R.id.header_text);
            textView.setText(textId);
        }
    }

    public void restoreScrollPosition() {
        // Scrolls back to the row recorded in onLoadMore, after the host has added data.
        listView.setSelection(lastVisiblePosition);
        // 取消加载更多状态
        refreshLayout.setLoadMore(false);
    }

    /**
     * Callbacks the host activity must implement. Positions are list positions and count the about
     * row when one was added.
     */
    public static interface SongSelectionListener {
        public void onListReady();

        /**
         * 同时作用于联系我们和乐谱列表
         *
         * @param position
         */
        public void onSongClick(int position);

        /**
         * 加载更多
         */
        public void onLoadMore();

        /**
         * 点击底部面板
         */
        public void onFooterClick();

        /**
         * 从此乐谱列表中删除歌曲时调用
         *
         * @param position
         */
        public void onItemActionClick(int position);
    }
}

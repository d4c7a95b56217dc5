/*
 * Base fragment for a song list with swipe-revealed row actions and a selectable edit mode, fed by
 * a subclass's getSongs. Taps, load-more pushes, footer clicks and row actions go to the host
 * through SwipeSongSelectionListener. onCreateView reads the swipe argument, builds the list,
 * adapter and push-up footer in setupViews, then calls onListReady. setEditMode, selectItem and
 * getCheckedPositions use the ListView's checked state, which SwipeSongAdapter reads back when it
 * binds each checker icon. Network covers arrive through SwipeImageLoadCallback and
 * SwipeSetImageRunnable.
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

public abstract class SwipeSongListFragment extends MessageFragment {

    public View rootView;
    public SwipeSongSelectionListener listener;
    public SwipeListView listView;
    public SuperSwipeRefreshLayout refreshLayout;
    /**
     * Kept so setEditMode can ask for a rebind; setupViews replaces it on each run.
     */
    public SwipeSongAdapter adapter;
    public ArrayList<Song> songs;
    public ImageView loadingIcon;
    public TextView loadingText;
    public ProgressBar loadingProgress;
    /**
     * setEditMode
     */
    public static Bitmap emptyBitmap;
    /**
     * Last visible position when a load-more began; restoreScrollPosition returns to it.
     */
    public int lastVisiblePosition = 0;
    /**
     * Set from the "swipe" argument and later by setSwipeEnabled; setupViews applies it to the
     * list each time it runs.
     */
    public boolean swipeEnabled = false;
    /**
     * Changed only through setEditMode; read by the click handler and by bindView.
     */
    public boolean editMode = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the listener fails at attach time instead of on the first callback.
        if (!(activity instanceof SwipeSongSelectionListener)) {
            throw new RuntimeException(
                    activity.toString() + " must implement OnCloudSongSelection");
        }
        this.listener = (SwipeSongSelectionListener) activity;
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

        // Runs after setupViews, so listView and adapter exist for host calls such as setEditMode
        // or selectItem made from this callback.
        listener.onListReady();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * refreshViews also runs this. Each run fetches getSongs anew, replaces the adapter and
     * footer, and registers the listeners again.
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
        // 120 dp of width for the right view revealed by a swipe.
        listView.setRightViewWidth(Dimens.dpToPx(120));
        songs = getSongs();
        // 达到10项时在末尾追加一个关于条目
        if (songs.size() >= 10) {
            songs.add(new Song(null, "", "", "", 0));
        }
        adapter = new SwipeSongAdapter(rootView.getContext(), songs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This test comes before the edit-mode branch, so it applies in both modes.
                if (songs.get(position).getTitle() == null) {
                    // The trailing about row, which no host list holds, is neither forwarded nor
                    // left checked.
                    listView.setItemChecked(position, false);
                } else if (SwipeSongListFragment.this.editMode) {
                    // ListView has already toggled this position's checked state before it calls
                    // the listener. The icon is therefore drawn from the new state, and the host
                    // is not notified.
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
                } else {
                    // Outside edit mode every other tap is forwarded.
                    listener.onSongClick(position);
                }
            }
        });

        // 上拉刷新
        refreshLayout = rootView.findViewById(R.id.refresh);
        refreshLayout.setFooterView(createFooterView());
        refreshLayout.setTargetScrollWithLayout(true);
        // Pull-down refresh is disabled; onRefresh only stops the spinner.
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
                // The footer keeps this loading look until the host calls restoreScrollPosition,
                // which ends the load-more state.
                loadingText.setText("正在加载...");
                loadingIcon.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                // 记住当前停留的位置
                lastVisiblePosition = listView.getLastVisiblePosition();
                listener.onLoadMore();
            }

            @Override
            public void onPushDistance(int headerHeight) {

            }

            @Override
            public void onPushEnable(boolean isPushEnable) {
                // Follows whether releasing now would load: rotation 0 and the release text when
                // it would, 180 and the pull text otherwise.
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
        // Inflated without a parent so the refresh layout can own it. Its views are kept in fields
        // for the load-more callbacks.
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
     * Adapter built in setupViews. It exposes the fragment so SwipeImageLoadCallback can reach the
     * activity and the default cover.
     */
    public class SwipeSongAdapter extends DelegatedAdapter<Song> {

        final SwipeSongListFragment fragment = SwipeSongListFragment.this;

        public SwipeSongAdapter(Context context, List<Song> dataSet) {
            super(context, dataSet, new ViewTypeDelegate<Song>() {
                @Override
                public int getItemViewType(int position, Song item) {
                    // View type 1 for songs and 0 for the about entry, matching the two layouts
                    // below.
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
            // About rows bind nothing; only song rows go on.
            if (holder.getLayoutId() == R.layout.item_song_list_offline) {
                holder.setText(R.id.name, song.getTitle());
                holder.setText(R.id.author, song.getArtist());
                holder.setText(R.id.breif, song.getAlbum());
                // The star icon is shown only for songs whose progress is exactly 0; otherwise
                // null is passed.
                holder.setImageBitmap(R.id.starlight, loadItemBitmap(song));
                // The default cover is set first, so a reused row does not keep showing the
                // previous song's cover.
                holder.setImageBitmap(R.id.cover, loadDefaultBitmap());

                holder.setOnClickListener(R.id.delete_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the holder when the action button is tapped.
                        listener.onItemActionClick(holder.getPosition());
                    }
                });

                // An empty URL keeps the default cover.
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
                        // The tag is set before the request starts. If the view is rebound to
                        // another URL before this one returns, SwipeSetImageRunnable sees a
                        // different tag and leaves the view alone.
                        imageView.setTag(imageUrl);
                        ApiClient.getInstance().loadCachedFile(imageUrl, new SwipeImageLoadCallback(this, imageView));
                    }
                }

                // Edit mode shows the checker in place of the cover; outside it the cover comes
                // back and the checker is hidden.
                if (SwipeSongListFragment.this.editMode) {
                    ImageView imageView = holder.getView(R.id.checker);
                    imageView.setVisibility(View.VISIBLE);
                    // The icon follows the ListView's checked state, so a rebound row keeps its
                    // selection.
                    imageView.setImageResource(SwipeSongListFragment.this.listView.isItemChecked(holder.getPosition())
                            ? R.mipmap.ic_checked : R.mipmap.ic_uncheck);

                    holder.getView(R.id.cover).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.checker).setVisibility(View.GONE);
                    holder.getView(R.id.cover).setVisibility(View.VISIBLE);
                }
            }
        }

    }


    /**
     * With no arguments, swipeEnabled keeps its value. This runs before setupViews, so the list
     * gets the argument's value.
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
        // Decodes the resource on every call; returns null when progress is not 0.
        return song.getProgress() == 0.0f ? BitmapFactory
                .decodeResource(this.getResources(),
                        R.mipmap.ic_play_state_none) : null;
    }

    /**
     * 加载默认图标
     */
    public final Bitmap loadDefaultBitmap() {
        // The first call decodes the image into the static field; every later call reuses it.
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

    /**
     * Needs onCreateView to have run, since it uses listView. Disabling also calls hideRightView
     * on the list.
     */
    public void setSwipeEnabled(boolean enable) {
        swipeEnabled = enable;
        listView.setEnableSwipe(enable);
        if (!enable)
            listView.hideRightView();
    }

    public void selectItem(int position) {
        // Leaves exactly one position checked. Example: with count 5 and position 2, only row 2 is
        // checked; a position outside 0 to 4 clears all rows. Checker icons follow the next time
        // rows are bound.
        int count = listView.getCount();
        for (int i = 0; i < count; i++) {
            if (position == i) {
                listView.setItemChecked(i, true);
            } else {
                listView.setItemChecked(i, false);
            }
        }
    }


    /**
     * Needs setupViews to have run, since it uses listView and adapter.
     */
    public void setEditMode(boolean enable) {
        this.editMode = enable;
        // Every row's selection is cleared; rebinding applies the checker and cover visibility.
        listView.clearChoices();
        adapter.notifyDataSetChanged();
    }

    public void setFooterState(int textId, int iconId) {
        LinearLayout bottomPanel = rootView.findViewById(R.id.config_panel);
        // If both ids are 0, the panel is hidden; otherwise it is shown with the given icon and
        // text.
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

    /**
     * Key i is list position i, which is also the index into songs, because the adapter is built
     * over that list.
     */
    public SparseBooleanArray getCheckedPositions() {
        return listView.getCheckedItemPositions();
    }

    public void restoreScrollPosition() {
        // Scrolls back to the row recorded when load-more began.
        listView.setSelection(lastVisiblePosition);
        // 取消加载更多状态
        refreshLayout.setLoadMore(false);
    }

    /**
     * Callbacks the host activity must implement. Positions count the trailing about row when one
     * was added, but a tap on that row is not forwarded.
     */
    public static interface SwipeSongSelectionListener {
        /**
         * Called once per onCreateView, after the views exist.
         */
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

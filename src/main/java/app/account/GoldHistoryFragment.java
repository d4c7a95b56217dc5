/*
 * Abstract fragment that lists gold history records and pages them with a pull-up gesture.
 * initViews pulls the records from the subclass through getRecords, shows them with
 * GoldHistoryAdapter, and sets up the swipe layout. A load-more gesture saves the last visible row
 * and asks the host activity for more through onLoadMore. reloadViews rebuilds the list from
 * getRecords, and restoreScrollPosition jumps back to the saved row and ends the load-more state.
 * The host must implement OnGoldHistorySelection; listener is null once detached.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbenor.ui.swipeRefreshLayout.SuperSwipeRefreshLayout;

import ui.DelegatedAdapter;
import ui.MessageFragment;
import ui.ViewHolder;
import ui.ViewTypeDelegate;

import java.util.ArrayList;
import java.util.List;

public abstract class GoldHistoryFragment extends MessageFragment
{
    public interface OnGoldHistorySelection
    {
        public void onEmptyStateClicked();
        public void onRecordSelected(String record);
        void onLoadMore();
    }

    public OnGoldHistorySelection listener;
    public View rootView;
    /**
     * Holds whatever getRecords returned at the last initViews; the adapter is built over this
     * same list.
     */
    public ArrayList<ShoppingRecord> records;

    public SuperSwipeRefreshLayout refreshLayout;
    public TextView loadMoreText;
    public ImageView loadMoreArrow;
    public ProgressBar progressBar;
    public ListView listView;
    /**
     * Last visible row index captured when a load-more starts; it stays 0 until the first load.
     */
    public int scrollPosition = 0;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnGoldHistorySelection) {
            listener = (OnGoldHistorySelection)activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnGoldHistorySelection");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        rootView = inflater.inflate(R.layout.fragment_gold_history, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    /**
     * Passing 0 for both ids hides the empty-state block. Any other pair shows it and sets both
     * the image and the text, so both ids should be real resources in that case.
     */
    public void showEmptyState(int textId, int imageId)
    {
        LinearLayout emptyState = rootView.findViewById(R.id.center_empty_state);

        if (textId == 0 && imageId == 0) {
            emptyState.setVisibility(View.GONE);
        } else {
            emptyState.setVisibility(View.VISIBLE);

            ImageView imageView = rootView.findViewById(R.id.center_empty_image);
            imageView.setImageResource(imageId);

            TextView textView = rootView.findViewById(R.id.center_empty_text);
            textView.setText(textId);
        }
    }

    /**
     * Re-runs the whole of initViews: a new adapter over a fresh getRecords list, a new footer
     * view, and new listeners that replace the old ones.
     */
    public void reloadViews()
    {
        initViews();
    }

    public abstract ArrayList<ShoppingRecord> getRecords();

    /**
     * Needs refreshLayout to be set, since its context inflates the footer. It also rebinds the
     * footer child fields, so later load-more callbacks change the newest footer. The footer
     * starts idle, with the arrow shown and the spinner hidden.
     */
    public final View createFooterView() {
        View view = LayoutInflater.from(refreshLayout.getContext()).inflate(R.layout.com_sample_footer_layout, null);
        progressBar = view.findViewById(R.id.inner_progress_bar);
        loadMoreArrow = view.findViewById(R.id.load_more_icon);
        loadMoreText = view.findViewById(R.id.more_text);
        progressBar.setVisibility(View.GONE);
        loadMoreArrow.setVisibility(View.VISIBLE);
        loadMoreArrow.setImageResource(R.drawable.arrow_up);
        loadMoreText.setText("上拉加载更多...");
        return view;
    }

    /**
     * initViews must have run first, because it sets listView and refreshLayout. Selects the row
     * saved at load-more time (e.g. 19 if rows 0 to 19 were visible) and turns off the layout's
     * load-more state.
     */
    public void restoreScrollPosition() {
        listView.setSelection(scrollPosition);
        refreshLayout.setLoadMore(false);
    }

    public final void initViews()
    {
        LinearLayout emptyLayout = rootView.findViewById(R.id.center_empty_state);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onEmptyStateClicked();
            }
        });

        listView = rootView.findViewById(R.id.center_list_view);
        // getRecords is called on every initViews, so reloadViews picks up any records the
        // subclass has gathered since.
        records = getRecords();

        GoldHistoryAdapter adapter = new GoldHistoryAdapter(rootView.getContext(), records);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row reports the same empty string; the clicked position is not passed on.
                listener.onRecordSelected("");
            }
        });

        // load more ui
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // The footer must be created after refreshLayout is assigned, because createFooterView
        // inflates it with that layout's context.
        refreshLayout.setFooterView(createFooterView());
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down refresh loads nothing here; it only ends the refreshing indicator
                // right away.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onPullDistance(int i) {

            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });
        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreText.setText("");
                loadMoreArrow.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // Saved before the host is notified, so restoreScrollPosition can return to this
                // row once the list is rebuilt.
                scrollPosition = listView.getLastVisiblePosition();
                listener.onLoadMore();
            }

            @Override
            public void onPushDistance(int i) {

            }

            @Override
            public void onPushEnable(boolean enable) {
                loadMoreText.setText(enable ? "" : "");
                loadMoreArrow.setVisibility(View.VISIBLE);
                // The arrow sits at rotation 0 while a push can trigger loading and flips 180
                // degrees otherwise.
                loadMoreArrow.setRotation(enable ? 0 : 180);
            }
        });
    }

    /**
     * Picks one of two row layouts by isDeltaRecord. Delta records are view type 1 with
     * item_gold_history2, and plain records are type 0 with item_gold_history, which matches the
     * view type count of 2.
     */
    public class GoldHistoryAdapter extends DelegatedAdapter<ShoppingRecord> {

        public GoldHistoryAdapter(Context context, List<ShoppingRecord> records) {
            super(context, records, new ViewTypeDelegate<ShoppingRecord>() {

                @Override
                public int getViewTypeCount() {
                    return 2;
                }

                @Override
                public int getItemViewType(int position, ShoppingRecord entity) {
                    if (entity.isDeltaRecord()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                @Override
                public int getLayoutId(int position, ShoppingRecord entity) {
                    if (entity.isDeltaRecord()) {
                        return R.layout.item_gold_history2;
                    } else {
                        return R.layout.item_gold_history;
                    }
                }
            });
        }

        /**
         * Delta rows show title, subtitle, formatted time and delta text; plain rows set the time
         * and delta fields to empty strings. The switch keys on the layout id the delegate chose,
         * so a new layout also needs a case here.
         */
        @Override
        public void bindView(ViewHolder holder, ShoppingRecord object) {
            switch (holder.getLayoutId()) {
                case R.layout.item_gold_history2:
                    holder.setText(R.id.center_history_title, object.getTitle());
                    holder.setText(R.id.center_history_subtitle, object.getSubtitle());
                    holder.setText(R.id.item_shopping_time, object.getShoppingTimeText());
                    holder.setText(R.id.center_history_delta, "" + object.getDeltaText());
                    break;
                case R.layout.item_gold_history:
                    holder.setText(R.id.center_history_title, object.getTitle());
                    holder.setText(R.id.center_history_subtitle, object.getSubtitle());
                    holder.setText(R.id.item_shopping_time, "");
                    holder.setText(R.id.center_history_delta, "");
                    break;
            }
        }
    }
}

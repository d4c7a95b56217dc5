/*
 * Shows the scores held in ScoreCache as a swipeable list, opens a score as a PDF, and deletes
 * entries from the cache. Each resume reloads downloadedScores from the cache and pushes it into
 * DownloadedScoreFragment, so the list picks up cache changes made while the screen was hidden.
 * Deletion has two entry points. In edit mode the delete button checks that rows are selected. A
 * swipe action on one row selects that row. Both reach the same confirmation dialog, which maps
 * checked positions back to downloadedScores, removes those keys from the cache and reloads.
 */
package com.torbenor.yodrumscorelibrary.myScore;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.displayPDF.DisplayPDFActivity;

import java.util.ArrayList;
import java.util.HashSet;

import app.account.SwipeSongListFragment;

import app.goods.Entry;

import myscore.DownloadedScoreFragment;

import util.ScoreCache;

// 已下载乐谱页面
public class MyDownloadActivity extends MDLActivityBase implements SwipeSongListFragment.SwipeSongSelectionListener {
    /**
     * Created once in setupFragment. Every list update and selection query goes through it.
     */
    public DownloadedScoreFragment downloadFragment;
    /**
     * Positions reported by the fragment index into this list, so it must be the list last passed
     * to setItems. It is replaced as a whole on each reload.
     */
    public ArrayList<Entry> downloadedScores = new ArrayList<>();

    public TextView editToggleView;
    public FrameLayout editBar;
    /**
     * True while rows are selectable for deletion. setEditMode turns swiping off for as long as
     * this is set.
     */
    public boolean editMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        bindViews();
        setupFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reload, then redraw.
        loadDownloadedScores();
        updateListView();
    }

    @Override
    public void onSongClick(int position) {
        Entry score = downloadedScores.get(position);
        openPdf(score.key);
    }

    @Override
    public void onLoadMore() {
        // The whole cache is already in memory, so there is nothing more to fetch. Only the scroll
        // position is put back.
        downloadFragment.restoreScrollPosition();
    }

    @Override
    public void onFooterClick() {
    }

    @Override
    public void onItemActionClick(int position) {
        // Selects the swiped row first so getSelectedIds finds it. This path skips the
        // empty-selection check in confirmDelete because the row was just selected.
        downloadFragment.selectItem(position);
        showDeleteDialog();
    }

    @Override
    public void onListReady() {
        updateListView();
    }

    public final void loadDownloadedScores() {
        downloadedScores = ScoreCache.getInstance().getAll();
    }

    public final void bindViews() {
        editToggleView = findViewById(R.id.selLocalEdit);
        editBar = findViewById(R.id.localEditBtn);
        editToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(!editMode);
            }
        });

        findViewById(R.id.localDeleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    public void setupFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        downloadFragment = new DownloadedScoreFragment();
        Bundle data = new Bundle();
        data.putBoolean("swipe", true);
        downloadFragment.setArguments(data);
        fragmentTransaction.replace(R.id.myDownFrame, downloadFragment);
        fragmentTransaction.commit();
    }

    public final void confirmDelete() {
        // With nothing checked, a toast is shown instead of the dialog.
        if (getSelectedIds().size() == 0) {
            showToastResId(R.string.alertSelectDeleteFiles);
            return;
        }

        showDeleteDialog();
    }

    public void showDeleteDialog() {
        View dialog = inflateLayout(R.layout.dialog_confirm);
        TextView messageView = dialog.findViewById(R.id.messageView);
        TextView cancel = dialog.findViewById(R.id.cancelBtn);
        TextView confirm = dialog.findViewById(R.id.confirmBtn);

        messageView.setText(getString(R.string.alertWillDeleteLocal));
        cancel.setText(getString(R.string.cancel));
        confirm.setText(getString(R.string.delete));

        // Cancel 动作
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // 确定删除动作
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries are removed from the cache by key, and downloadedScores is not changed,
                // so each position still points at the right entry. The list is replaced only
                // afterwards, by the reload.
                for (int i : getSelectedIds()) {
                    Entry score = downloadedScores.get(i);
                    ScoreCache.getInstance().remove(score.key);
                }
                // Edit mode is closed first, which hides the edit bar and turns swiping back on.
                // The list is then rebuilt from the cache.
                setEditMode(false);

                loadDownloadedScores();
                updateListView();
                dismissDialog();
            }
        });

        showCustomDialog(dialog, true);
    }

    /**
     * A SparseBooleanArray can keep positions that map to false, so only positions whose flag is
     * true are collected. Returns an empty set when the fragment reports no checked positions.
     */
    public final HashSet<Integer> getSelectedIds() {
        HashSet<Integer> ids = new HashSet<>();
        SparseBooleanArray checkedPositions = downloadFragment.getCheckedPositions();
        if (checkedPositions == null) {
            return ids;
        }

        int count = checkedPositions.size();
        for (int i = 0; i < count; i++) {
            int key = checkedPositions.keyAt(i);
            boolean checked = checkedPositions.get(key, false);
            if (checked) {
                ids.add(key);
            }
        }

        return ids;
    }

    public final void openPdf(String dsKey) {
        Intent intent = new Intent(this, DisplayPDFActivity.class);
        // DisplayPDFActivity receives only the cache key, under "dsKey".
        intent.putExtra("dsKey", dsKey);
        startActivity(intent);
    }

    public final void setEditMode(boolean enabled) {
        editMode = enabled;
        if (editMode) {
            editToggleView.setText(getString(R.string.cancel));
            editBar.setVisibility(View.VISIBLE);
        } else {
            editToggleView.setText(getString(R.string.ownEdit));
            editBar.setVisibility(View.GONE);
        }

        downloadFragment.setEditMode(editMode);
        // Swipe actions and checkbox selection never run together: swiping is enabled exactly when
        // edit mode is off.
        downloadFragment.setSwipeEnabled(!enabled);
    }

    public final void updateListView() {
        // An empty cache shows the no-downloads message and icon in the footer. Otherwise zero
        // resource ids are passed in place of them.
        if (downloadedScores.size() == 0) {
            downloadFragment.setFooterState(R.string.noCurrentDown, R.drawable.icon_tip_nowifi);
        } else {
            downloadFragment.setFooterState(0, 0);
        }
        downloadFragment.setItems(downloadedScores);
    }
}

/*
 * Loads the gold change log from ApiClient page by page and feeds the parsed ShoppingRecord list
 * to a HistoryFragment. reloadHistory and loadPage replace the list with a single page, while
 * onLoadMore appends the next page to the same items list. Network callbacks fill items and then
 * post updateViews to the UI thread, which picks the empty state and hands the list to the
 * fragment. setupFragment must run before any load, since every callback path reaches
 * historyFragment.
 */
package com.torbenor.yodrumscorelibrary.myScore;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;

import java.util.ArrayList;

import app.account.GoldHistoryFragment;
import app.account.ShoppingRecord;
import app.api.ApiClient;
import fragment.HistoryFragment;
import app.network.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shows the gold change log in a HistoryFragment, one server page at a time, and implements the
 * fragment's selection, empty-state and load-more callbacks.
 */
public class MyGoldHistoryActivity extends MDLActivityBase implements GoldHistoryFragment.OnGoldHistorySelection {

	/**
	 * Server page number last requested; loadPage sets it, and onLoadMore moves it forward and
	 * back.
	 */
	public int page = 1;
	public HistoryFragment historyFragment;
	/**
	 * Records currently shown; the same list object is passed to the fragment on every updateViews
	 * call.
	 */
	public ArrayList<ShoppingRecord> items = new ArrayList<>();

	public void setupFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		historyFragment = new HistoryFragment();
		transaction.replace(R.id.historyFrameLayout, historyFragment);

		transaction.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_yodrum_history);

		initViews();
		// The fragment is created before the first request so the callbacks find historyFragment
		// already set.
		setupFragment();
		reloadHistory();
	}

	public final void initViews() {

	}

	/**
	 * Starts the list over from page 1. This is used on create and when the empty state is clicked.
	 */
	public final void reloadHistory() {
		// This clear matters when the response fails to parse before loadPage's own clear, because
		// updateViews still runs and then sees an empty list.
		items.clear();
		page = 1;

		loadPage(page);
	}

	public final void loadPage(int page) {
		this.page = page;
		ApiClient.getInstance().getGoldsChangeLog(this.page, new HttpCallback() {
			@Override
			public void onSuccess(String url, byte[] body) {

				try {
					String string = new String(body, "UTF-8");

					// The body must be a JSON array at the top level; any other value makes the
					// cast throw and falls to the outer catch with a toast.
					JSONArray json = (JSONArray) new JSONTokener(string).nextValue();
					// The list is replaced only once the response parses as an array, so a loaded
					// page never mixes with earlier pages.
					items.clear();
					int size = json.length();
					for (int i = 0; i < size; i++) {
						JSONObject obj = json.getJSONObject(i);
						// Each record is parsed on its own: one that throws or yields null is
						// skipped, and the rest of the page is kept.
						try {
							ShoppingRecord record = ShoppingRecord.fromJson(obj);
							if (record != null) {
								items.add(record);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
					showToastResId(R.string.error_cannot_decrypt_data);
				} finally {
					// The finally block refreshes the views on the UI thread whether parsing
					// worked or not.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateViews();
						}
					});
				}
			}

			@Override
			public void onError(Exception ex) {
				showToastResId(R.string.error_http_other);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A network failure shows the no-connection empty state instead of
						// refreshing the list.
						showLoadError();
					}
				});
			}
		});
	}

	public final void showLoadError() {
		historyFragment.showEmptyState(R.string.error_http_other, R.drawable.no_connection);
	}

	public final void updateViews() {
		// With no records the no-record empty state is shown; otherwise zero ids are passed in
		// place of a message and an image.
		if (items.size() == 0) {
			historyFragment.showEmptyState(R.string.no_record, R.drawable.current_content);
		} else {
			historyFragment.showEmptyState(0, 0);
		}

		historyFragment.setRecords(items);
	}

	@Override
	public void onEmptyStateClicked() {
		reloadHistory();
	}

	/**
	 * Moves to the next page before the request and appends its records without clearing the list.
	 * A failed request moves back, so the next load-more asks for the same page again.
	 */
	@Override
	public void onLoadMore() {
		page++;
		ApiClient.getInstance().getGoldsChangeLog(page, new HttpCallback() {
			@Override
			public void onSuccess(String url, byte[] body) {

				try {
					String string = new String(body, "UTF-8");

					JSONArray json = (JSONArray) new JSONTokener(string).nextValue();
					// An empty array adds nothing but leaves the page advanced, so the next
					// load-more asks for the page after it.
					int size = json.length();
					for (int i = 0; i < size; i++) {
						JSONObject obj = json.getJSONObject(i);
						try {
							ShoppingRecord record = ShoppingRecord.fromJson(obj);
							if (record != null) {
								items.add(record);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
					// A body that fails here also moves the page back, but records already added
					// from it stay in the list.
					page--;
					showToastResId(R.string.error_cannot_decrypt_data);
				} finally {
					// Unlike loadPage, the finally here also calls reloadViews on the fragment,
					// after updateViews.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateViews();
							historyFragment.reloadViews();
						}
					});
				}
			}

			@Override
			public void onError(Exception ex) {
				// On error the list is left as it is, and updateViews is not called; the fragment
				// only reloads its views and restores its scroll position.
				page--;
				showToastResId(R.string.error_http_other);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						historyFragment.reloadViews();
						historyFragment.restoreScrollPosition();
					}
				});
			}
		});
	}

	@Override
	public void onRecordSelected(String title) {

	}
}

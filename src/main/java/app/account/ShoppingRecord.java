/*
 * Value object for one gold history row. It is either a delta record with a time and a signed
 * amount, or a plain row with only a title and subtitle. fromJson builds delta records from a JSON
 * object, mapping opType to a localized title.
 */
package app.account;

import com.torbenor.helper.application.MDLApplication;

import util.DateUtils;

import org.json.JSONObject;

public class ShoppingRecord {
	public String title;
	public String subtitle;
	public boolean deltaRecord;
	
	public String deltaText;
	public long shoppingTime;
	
	/**
	 * Positive deltas get an explicit plus sign: 5 gives "+5", 0 gives "0", and -3 gives "-3".
	 */
	public ShoppingRecord(String title, String subtitle, long shoppingTime, int deltaValue) {
		this.title = title;
		this.subtitle = subtitle;
		this.shoppingTime = shoppingTime;
		if (deltaValue > 0) {
			this.deltaText = "+" + deltaValue;
		} else {
			this.deltaText = "" + deltaValue;
		}

	    this.deltaRecord = true;
	}
	
	/**
	 * Plain rows leave deltaText null and shoppingTime at 0.
	 */
	public ShoppingRecord(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
		
		this.deltaRecord = false;
	}

		
	public static ShoppingRecord create(String title, String subtitle) {
		return new ShoppingRecord(title, subtitle);
	}
	
	/**
	 * opType 1, 2 or 3 selects a title string, and any other value leaves the title empty. A
	 * missing or non-numeric delta, opType or shoppingTime makes this return null, so callers must
	 * handle null.
	 */
	public static ShoppingRecord fromJson(JSONObject record) {
		try {
			int delta = record.getInt("delta");
			int opType = record.getInt("opType");
			long shoppingTime = record.getLong("shoppingTime");
			String title = "";
			if (opType == 1) {
				title = MDLApplication.getInstance().getString(R.string.BuyFireCoins);
			} else if (opType == 2) {
				title = MDLApplication.getInstance().getString(R.string.PublishComment);
			} else if (opType == 3) {
				title = MDLApplication.getInstance().getString(R.string.GiveStar);
			}
			return new ShoppingRecord(title, "", shoppingTime, delta);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public String getDeltaText() {
		return deltaText;
	}
	
	public String getTimeText() {
		return DateUtils.format("", shoppingTime);
	}

	public String getShoppingTimeText() {
		return DateUtils.format("", shoppingTime);
	}
	
	public boolean isDeltaRecord() {
		return deltaRecord;
	}
}

package myscore;

import com.torbenor.yodrumscorelibrary.R;

import java.util.ArrayList;

import app.account.ItemData;
import app.account.PaidTypeFragment;

/**
 * The payment channels of the charge screen. MyGoldChargeActivity matches them by these titles.
 */
public class ChargeInfoFragment extends PaidTypeFragment {
    @Override
    public ArrayList<ItemData> createItems() {
        ArrayList<ItemData> items = new ArrayList<>();
        items.add(new ItemData(getString(R.string.weixinPay), getString(R.string.weixinPayDesc), R.drawable.paid_weixin));
        items.add(new ItemData(getString(R.string.alipay), getString(R.string.alipayDesc), R.drawable.paid_zhifubao));
        return items;
    }
}

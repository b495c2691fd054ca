/*
 * Shows the wallet screen: a header with a back image and a four-row menu, where tapping a row
 * opens the matching wallet page. findViews sets up the header, fills the row data through
 * getMenuList and binds it to the list through MainSimpleMenuAdapter. onItemClick then maps the
 * tapped position to a page. The row order in getMenuList and the position checks in onItemClick
 * must stay in step, or a tap opens the wrong page.
 */
package com.mitatro.soudian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitatro.soudian.adapter.MainSimpleMenuAdapter;
import com.mitatro.soudian.ui.HeadView;
import com.mitatro.soudian.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 钱包
 */
public class WalletActivity extends BaseFragmentActivity implements View.OnClickListener,
        HeadView.OnHeadViewClickListener, AdapterView.OnItemClickListener {
    private HeadView headView;
    private Context context;
    private ListView listWallet;// 列表
    /**
     * One map per menu row, with the drawable id stored as text under "resid" and the row label
     * under "restxt".
     */
    private List<HashMap<String, String>> list;
    private MainSimpleMenuAdapter mainMenuAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        context = this;
        findViews();
    }

    private void findViews() {
        headView = (HeadView) findViewById(R.id.headView);
        headView.setLeftImg(CommonUtil.getBitmapFromRes(context,
                R.drawable.menu_back));
        headView.setTitleTxt("钱包");
        headView.setRightImg(null);
        headView.setOnHeadViewClickListener(this);
        listWallet = (ListView) findViewById(R.id.listWallet);
        listWallet.setOnItemClickListener(this);
        // Must run before the adapter is built, because the adapter receives list, and list stays
        // null until getMenuList assigns it.
        getMenuList();
        mainMenuAdapter = new MainSimpleMenuAdapter(context, list,
                R.layout.item_menu);
        listWallet.setAdapter(mainMenuAdapter);
    }

    private void getMenuList() {
        list = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The int resource id is turned into a string by concatenation so it fits the
        // String-valued map.
        hashMap.put("resid", R.drawable.walletrecharge + "");
        hashMap.put("restxt", "充值");
        list.add(hashMap);
        HashMap<String, String> hashMap1 = new HashMap<String, String>();
        hashMap1.put("resid", R.drawable.walletbangding + "");
        hashMap1.put("restxt", "绑定");
        list.add(hashMap1);
        HashMap<String, String> hashMap2 = new HashMap<String, String>();
        hashMap2.put("resid", R.drawable.walletwithdrawals + "");
        hashMap2.put("restxt", "提现");
        list.add(hashMap2);
        HashMap<String, String> hashMap3 = new HashMap<String, String>();
        hashMap3.put("resid", R.drawable.walletdiscount + "");
        hashMap3.put("restxt", "优惠");
        list.add(hashMap3);
    }

    @Override
    public void onClick(View v) {
        // Only the header's left image, id imgMenuLeft, closes the page.
        if (v.getId() == R.id.imgMenuLeft) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Positions follow the add order in getMenuList: 0 recharge, 1 binding, 2 withdraw, 3
        // discount; any other position does nothing.
        if (pos == 0) {// 充值
            startActivity(new Intent(context, RechargeActivity.class));
        } else if (pos == 1) {// 绑定
            startActivity(new Intent(context, BindingActivity.class));
        } else if (pos == 2) {// 提现
            startActivity(new Intent(context, WithdrawalsActivity.class));
        } else if (pos == 3) {// 优惠
            startActivity(new Intent(context, DIscountActivity.class));
        }
    }
}

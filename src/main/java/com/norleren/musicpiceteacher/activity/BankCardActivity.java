/*
 * Shows the teacher's bank card and opens the card editor to view or change it. onCreate requests
 * the account for the current user. onSuccess then shows the first card, using the zip-code field
 * for the account number and the mobile field for the bank name. The icon URL comes from
 * preferences keyed by bank name; when none is cached, loadBankList fetches all banks and matches
 * on that name. An edit that returns RESULT_OK overwrites the card and its views in
 * onActivityResult.
 */
package com.norleren.musicpiceteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.ContactInfo;
import com.norleren.musicpiceteacher.network.BankCardHandler;
import com.norleren.musicpiceteacher.network.BankListHandler;
import com.norleren.musicpiceteacher.tools.PrefsUtil;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;
import com.norleren.musicpiceteacher.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class BankCardActivity extends SwipeBackActivity implements View.OnClickListener, ListCallback<ContactInfo> {

    private RoundImageView iconView;
    private TextView nameView;
    private TextView accountView;
    private TextView titleView;
    private RelativeLayout contentLayout;

    private BankCardHandler bankCardCallback;
    private List<ContactInfo> bankList;

    /**
     * The card loaded by onSuccess or rebuilt from an editor result; null until either happens.
     */
    private ContactInfo bankCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banklist);

        findViews();
        loadBankInfo();
        bindListeners();
    }

    private void findViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.rl_bank);
        iconView = (RoundImageView) findViewById(R.id.iv_bankicon);
        nameView = (TextView) findViewById(R.id.tv_bankname);
        accountView = (TextView) findViewById(R.id.tv_bankid);
        titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText(R.string.str_banklist_title);
    }

    private void loadBankList() {
        // A fresh list is made on each call, so a second load keeps no rows from the first.
        bankList = new ArrayList<ContactInfo>();
        AsyncHttpClient client = ApiClient.getInstance().getClient();
        client.get(ApiUrls.BANKS_URL, new BankListHandler(new ListCallback<ContactInfo>() {
            @Override
            public void onError(int statusCode, String content) {
            }

            @Override
            public void onSuccess(List<ContactInfo> list) {
                if (list != null && list.size() > 0) {
                    bankList.addAll(list);
                    for (int i = 0; i < bankList.size(); i++) {
                        // Only called from onSuccess after bankCard is set; a bank matches when
                        // its mobile field equals the card's bank name, and its address field is
                        // used as the icon URL.
                        if (bankCard.getMobile().equals(bankList.get(i).getMobile())) {
                            String url = bankList.get(i).getAddress();
                            ImageLoader.getInstance().displayImage(url, iconView);
                        }
                    }
                }
            }
        }));
    }

    private void loadBankInfo() {
        AsyncHttpClient client = ApiClient.getInstance().getClient();
        bankCardCallback = new BankCardHandler(this);
        // The user id fills the URL pattern; the handler reports back through this activity's
        // onSuccess or onError.
        client.get(String.format(ApiUrls.GET_BANK_ACCOUNT_URL, TeacherContext.getInstance().account.userId), bankCardCallback);
    }

    private void bindListeners() {
        findViewById(R.id.tv_edit).setOnClickListener(this);
        findViewById(R.id.rl_bank).setOnClickListener(this);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bank://查看银行卡
                openBankEditor(0);
                break;
            case R.id.tv_edit:
                openBankEditor(1);
                break;
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    /**
     * Type 0 only shows the card. Type 1 opens it for editing and uses 1 as the request code, so
     * onActivityResult can tell the edit apart.
     */
    private void openBankEditor(int type) {
        Intent intent = new Intent(BankCardActivity.this, AddBankCardkActivity.class);
        intent.putExtra("bankinfo", bankCard);
        intent.putExtra("type", type);
        if (type == 1) {
            startActivityForResult(intent, type);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    //更新当前账户
                    // A screen made again while the editor was open may have no card loaded yet.
                    if (bankCard == null) {
                        bankCard = new ContactInfo();
                    }
                    // The editor's extras map onto the fields that onSuccess reads: the account
                    // into zip code, the bank name into mobile and the icon URL into address.
                    bankCard.setZipCode(data.getStringExtra("bank_account"));
                    bankCard.setMobile(data.getStringExtra("bank_name"));
                    bankCard.setAddress(data.getStringExtra("bank_icon"));

                    nameView.setText(data.getStringExtra("bank_name"));
                    accountView.setText(data.getStringExtra("bank_account"));
                    String url = data.getStringExtra("bank_icon");
                    // An empty icon URL leaves the current icon in place.
                    if (!TextUtils.isEmpty(url)) {
                        ImageLoader.getInstance().displayImage(url, iconView);
                    }
                    break;
            }
        }
    }

    @Override
    public void onError(int statusCode, String content) {
        // A failed load hides the whole card row.
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(List<ContactInfo> list) {
        // A null or empty list leaves the card row as the layout set it.
        if (list != null && list.size() != 0) {
            contentLayout.setVisibility(View.VISIBLE);
            // Only the first card in the list is shown.
            bankCard = list.get(0);
            accountView.setText(bankCard.getZipCode());
            nameView.setText(bankCard.getMobile());

            ImageLoader loader = ImageLoader.getInstance();
            // Icon URLs are cached in preferences under the bank name, with an empty default.
            String url = PrefsUtil.getInstance(this).getPreferences().getString(bankCard.getMobile(), "");
            if (TextUtils.isEmpty(url)) {
                //没有的话，就从服务器端加载图标的地址
                loadBankList();
            } else {
                loader.displayImage(url, iconView);
            }
        }

    }
}

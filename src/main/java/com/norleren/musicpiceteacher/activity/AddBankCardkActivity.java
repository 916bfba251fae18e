/*
 * Shows a form for binding a bank card to the signed-in teacher and hands the chosen bank, card
 * number and icon back to the caller. onCreate reads the intent's type and card details, wires the
 * clicks, then fetches the bank list, whose callback builds the picker dialog; picking a bank
 * stores its icon in preferences under the bank name. Submitting checks the fields, PUTs them to
 * the teacher's bind URL, and on success updates the cached profile and finishes with RESULT_OK,
 * reading the icon back by bank name. The client, URL and parameter map are set in loadBankList,
 * so it must run before any submit.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.dialog.SchoolPickerDialog;
import com.norleren.musicpiceteacher.model.ContactInfo;
import com.norleren.musicpiceteacher.network.BankListHandler;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;
import com.norleren.musicpiceteacher.tools.PrefsUtil;
import com.norleren.musicpiceteacher.tools.ToastUtil;
import com.norleren.musicpiceteacher.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class AddBankCardkActivity extends SwipeBackActivity implements View.OnClickListener, SchoolPickerDialog.OnPickListener, ListCallback<ContactInfo> {

  private TextView bankNameView;
  private EditText cardNumberInput;
  private EditText accountNameInput;
  /**
   * -1 leaves every field editable; 0, also the default when the extra is missing, shows the card
   * read-only with no submit or picker; any other value locks only the account name.
   */
  private int cardType = 0;
  private TextView titleView;

  private String bankName;
  private String cardNumber;
  private String bankUrl;
  private Activity activity;
  private Map<String, String> requestParams;
  private SchoolPickerDialog bankPicker;
  /**
   * Holds names in the same order as bankInfoList, so the picker's index selects the matching
   * entry there.
   */
  private List<String> bankNameList = null;
  private List<ContactInfo> bankInfoList = null;
  private AsyncHttpClient httpClient;
  private String bankIcon;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_addbank);
    activity = this;
    bankNameList = new ArrayList<String>();
    initViews();
    initIntentData();
    initClickListeners();
    loadBankList();
  }

  private void initViews() {
    accountNameInput = (EditText) findViewById(R.id.et_name);
    bankNameView = (TextView) findViewById(R.id.tv_bank);
    cardNumberInput = (EditText) findViewById(R.id.et_bankcard);
    titleView = (TextView) findViewById(R.id.tv_title_center);
    titleView.setText(R.string.str_addbank_title);
  }

  private void initIntentData() {
    Intent intent = getIntent();
    cardType = intent.getIntExtra("type", 0);
    if (cardType != -1) {
      if (cardType == 0) {
        cardNumberInput.setEnabled(false);
      }
      accountNameInput.setEnabled(false);
      // The bank name is read from getMobile, the card number from getZipCode and the holder from
      // getRemark; the list callback also takes names from getMobile.
      ContactInfo bankInfo = (ContactInfo) intent.getSerializableExtra("bankinfo");
      if (bankInfo != null) {
        bankNameView.setText(bankInfo.getMobile());
        cardNumberInput.setText(bankInfo.getZipCode());
        accountNameInput.setText(bankInfo.getRemark());
      }
    }
  }

  private void initClickListeners() {
    // With type 0 only the back button is wired, so the card can be viewed but not changed.
    if (cardType != 0) {
      findViewById(R.id.tv_submit).setOnClickListener(this);
      findViewById(R.id.ll_bank_name).setOnClickListener(this);
    }
    findViewById(R.id.iv_title_left).setOnClickListener(this);
  }

  private void loadBankList() {
    BankListHandler bankListHandler = new BankListHandler(this);
    String mobile = TeacherContext.getInstance().account.phone;
    // The bind URL is formatted with the account's phone; this URL, the map and the client set
    // here are what submitBindCard uses.
    bankUrl = String.format(ApiUrls.BIND_BANK_ACCOUNT_URL, mobile);
    requestParams = new HashMap<String, String>();
    httpClient = ApiClient.getInstance().getClient();
    // The reply goes through BankListHandler to this activity's onSuccess or onError as a
    // ListCallback.
    ApiClient.getInstance().getClient().get(ApiUrls.BANKS_URL, bankListHandler);
  }

  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
    case R.id.ll_bank_name:
      // bankPicker stays null until a non-empty bank list arrives, so a tap before that, or after
      // an empty reply, only shows a toast.
      if (bankPicker != null) {
        bankPicker.show();
      } else {
        ToastUtil.showToast(this, "无法获取银行信息");
      }
      break;
    case R.id.tv_submit:
      submitBindCard();
      break;
    case R.id.iv_title_left:
      // Back returns RESULT_CANCELED with no data.
      setResult(RESULT_CANCELED);
      finish();
      break;
    default:
      break;
    }
  }

  private void submitBindCard() {
    bankName = bankNameView.getText().toString().trim();
    cardNumber = cardNumberInput.getText().toString().trim();
    String accountName = accountNameInput.getText().toString().trim();
    // Checks run as bank, holder name, card number, then length, stopping at the first failure
    // with a toast.
    if (TextUtils.isEmpty(bankName)) {
      ToastUtil.showToast(this, "请选择具体的银行");
    } else if (TextUtils.isEmpty(accountName)) {
      accountNameInput.setFocusable(true);
      ToastUtil.showToast(this, "请输入开户人姓名：");
    } else if (TextUtils.isEmpty(cardNumber)) {
      cardNumberInput.setFocusable(true);
      ToastUtil.showToast(this, "请填写银行卡号");
    } else if (cardNumber.length() > 25 || cardNumber.length() < 10) {
      cardNumberInput.setFocusable(true);
      ToastUtil.showToast(this, "请填写正确的银行号!!!");
    } else {
      // Cleared so a repeated submit sends only this attempt's three fields.
      requestParams.clear();
      requestParams.put("bank_name", bankName);
      requestParams.put("bank_account", cardNumber);
      requestParams.put("account_host", accountName);
      final RequestParams params = new RequestParams(requestParams);
      httpClient.put(bankUrl, params, new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
          ToastUtil.showToast(AddBankCardkActivity.this, "对不起绑定银行卡失败，请稍后再试!");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
          ToastUtil.showToast(AddBankCardkActivity.this, "恭喜你银行卡绑定成功了!");
          // The profile is updated locally only after the server reports success. With no profile
          // cached yet there is none to update; the one loaded next comes from the server.
          if (TeacherContext.getInstance().getTeacherProfile() != null) {
            TeacherContext.getInstance().getTeacherProfile().bankAccount = cardNumber;
          }
          finishWithBankResult();
        }
      });
    }
  }

  private void finishWithBankResult() {
	  // Reads the icon onPick saved under this bank name; a bank filled from the intent and never
	  // picked gets whatever an earlier pick stored, or an empty string.
	  bankIcon = PrefsUtil.getInstance(this).getPreferences().getString(bankName, "");
    Intent intent = new Intent();
    intent.putExtra("bank_name", bankName);
    intent.putExtra("bank_account", cardNumber);
	intent.putExtra("bank_icon", bankIcon);
    activity.setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public void onError(int errorCode, String message) {

  }

  @Override
  public void onSuccess(List<ContactInfo> data) {
    // Names are appended to the existing list, and the picker is built only for a non-empty reply.
    if (data != null && data.size() > 0) {
      bankInfoList = data;
      for (int i = 0; i < data.size(); i++) {
        bankNameList.add(data.get(i).getMobile());
      }
      bankPicker = UiHelper.getInstance().showPickerDialogList(this, "请选择要绑定的银行卡", bankNameList, this);
    }
  }

  @Override
  public void onPick(SchoolPickerDialog dialog, int which, String name) {
    bankNameView.setText(name);
    bankIcon = bankInfoList.get(which).getAddress();
    if(bankInfoList != null && bankInfoList.size() > 0) {
	  SharedPreferences.Editor editor = PrefsUtil.getInstance(this).getPreferences().edit();
      // Saves the icon address in preferences keyed by the bank name, where finishWithBankResult
      // looks it up; commit writes it before returning.
      editor.putString(bankInfoList.get(which).getMobile(), bankInfoList.get(which).getAddress());
      editor.commit();
    }
  }

}

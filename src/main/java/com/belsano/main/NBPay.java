/*
 * Shows a full-screen checkout dialog for one order that already exists. It keeps only the entries
 * of the server's "pay" array whose method is in mSupportAllPayMethodNames, lists them with
 * exactly one checked row, and on submit hands the order to NBPayAli or NBPayWx. Those classes
 * report back through nbpayResult, which swaps this same dialog's content to a success or failure
 * screen; the failure screen's button calls start() again and rebuilds the list inside the
 * existing dialog. Every way out of the flow reaches the caller's mBelsaNoResult with the order
 * id, amount and goods id from mSdkPayInfo: 306 on close, 302 for "pf", 304 on success, and 305
 * when the failure screen is closed. The "checked" flags in mPayMethods hold the selection, which
 * is read back through PayAdapter.currChecked.
 */
package com.belsano.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBUtilResource;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值主页面
 */
@SuppressLint("InflateParams")
class NBPay {

    private final String TAG = "NBPay";

    /**
     * Method codes accepted from the server list; an entry with any other "method" value is left
     * out of the dialog, and the icon of an accepted entry is looked up as the drawable
     * pay_icon_<code>.
     */
    private Set<String> mSupportAllPayMethodNames = new HashSet<String>(Arrays.asList("pf", "alipay", "weixin"));

    private Activity mActivity;
    /**
     * 充值回调
     */
    private NBResult mBelsaNoResult;
    /**
     * 支付参数
     */
    private NBPayInfo mPayInfo;
    /**
     * 下单后的信息
     */
    private JSONObject mSdkPayInfo;
    /**
     * 支付弹窗
     */
    private Dialog mPayDialog;

    /**
     * 支付列表
     */
    private List<Map<String, Object>> mPayMethods = new ArrayList<Map<String, Object>>();

    /**
     * Only stores its arguments; nothing is shown until start() runs, and that method iterates the
     * "pay" array of sdkPayInfo.
     */
    protected NBPay(Activity context, NBPayInfo payInfo, JSONObject sdkPayInfo, NBResult belsaNoResult) {
        mActivity = context;
        mPayInfo = payInfo;
        mSdkPayInfo = sdkPayInfo;
        mBelsaNoResult = belsaNoResult;
    }

    /**
     * Can run more than once on the same instance, because the failure screen's button calls it,
     * so it rebuilds mPayMethods and the whole view each time and either creates the dialog or
     * swaps the new view into the existing one.
     */
    @SuppressWarnings("unchecked")
    protected void start() {
        NBUtils.log(TAG, "NBPay开始");

        JSONArray apiPayMethods = mSdkPayInfo.optJSONArray("pay");

        // Cleared first because a repeated start() would otherwise append every method a second
        // time.
        mPayMethods.clear();

        for (int i = 0; i < apiPayMethods.length(); i++) {
            try {
                JSONObject pay = apiPayMethods.optJSONObject(i);
                String method = pay.optString("method");
                if (mSupportAllPayMethodNames.contains(method)) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("method", method);
                    item.put("name", pay.optString("name"));
                    item.put("intro", pay.optString("intro"));
                    item.put("img", NBUtilResource.getId(mActivity, "drawable", "pay_icon_" + method));
                    // Only the first accepted entry starts checked, because the list is still
                    // empty when that entry is added; e.g. with the server order weixin, alipay,
                    // the weixin entry is checked.
                    item.put("checked", mPayMethods.size() == 0);

                    mPayMethods.add(item);
                }
            } catch (Exception ex) {
                // A malformed entry, such as an element that is not an object and leaves pay null,
                // is logged by its index and skipped, so the remaining entries still appear.
                NBUtils.log(TAG, "支付配置错误，忽略此支付项:" + i);
                ex.printStackTrace();
            }
        }

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        final View view = inflater.inflate(R.layout.nbpay, null);

        // 商品名称
        TextView tvGoodsName = (TextView) view.findViewById(R.id.nbpay_goods_name);
        tvGoodsName.setText(mPayInfo.getGoodsName());

        // 商品价格
        TextView tvAmount = (TextView) view.findViewById(R.id.nbpay_amount);
        // sdk_order_amount is read as an integer count of hundredths; e.g. 650 shows as 6.50元, and
        // a missing key shows as 0.00元.
        tvAmount.setText(String.format("%.2f元", mSdkPayInfo.optInt("sdk_order_amount") / 100.0));

        final ListView listView = (ListView) view.findViewById(R.id.pay_method);
        final PayAdapter adapter = new PayAdapter(mActivity);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);

        // 重新设置ListView的高度
        int totalHeight = 0;
        // Sizing the ListView to the sum of its rows lets it show every row at once. Because
        // getView runs here for each row, this loop also sets adapter.currChecked before
        // setItemChecked reads it below.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider for each gap between rows; e.g. three 60px rows with the 1px divider
        // give 180 + 2 = 182.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1)); //listView.getDividerHeight()获取子项间分隔符占用的高度, 设置listView的[最终高度]
        listView.setLayoutParams(params); // 设置高度

        //选中默认项
        listView.setItemChecked(adapter.getCurrChecked(), true);

        // 选择支付方式
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Clearing every flag before setting the tapped one keeps exactly one entry
                // checked. notifyDataSetChanged then redraws the radio buttons, and getView moves
                // currChecked to the new row.
                for (int i = 0; i < mPayMethods.size(); i++) {
                    mPayMethods.get(i).put("checked", false);
                }
                mPayMethods.get(position).put("checked", true);

                //刷新
                adapter.notifyDataSetChanged();
            }
        });

        // nbpay_close
        view.findViewById(R.id.nbpay_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the checkout reports 306 to the caller with the order fields, and no
                // payment page is opened.
                mPayDialog.dismiss();

                Map<String, String> data = new HashMap<String, String>();
                data.put("sdkOrderId", mSdkPayInfo.optString("sdk_order_id"));
                data.put("sdkOrderAmount", mSdkPayInfo.optString("sdk_order_amount"));
                data.put("sdkGoodsId", mSdkPayInfo.optString("pf_goods_id"));
                mBelsaNoResult.onResult(306, data);
            }
        });

        // 充值结果回调
        final NBResult nbpayResult = new NBResult() {
            @Override
            public void onResult(int resultCode, Map<String, String> data) {
                // NBPayAli and NBPayWx send 304 and 305, which replace this dialog's content with
                // the matching result screen. On 306, sent by their own close button, the method
                // list stays showing so another method can be picked. Any other code is handled as
                // a failure.
                switch (resultCode) {
                    case 304:
                        showNBPaySuccess(data);
                        break;
                    case 305:
                        showNBPayFailed(data);
                        break;
                    case 306:
                        break;
                    default:
                        showNBPayFailed(data);
                        break;
                }
            }
        };

        // nbpay_submit
        view.findViewById(R.id.nbpay_submit).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // No method the SDK supports was offered: only the close button leads on.
                if (mPayMethods.isEmpty()) {
                    return;
                }
                // The selection is the index that getView last rendered with a true flag.
                String method = (String) mPayMethods.get(adapter.getCurrChecked()).get("method");

                NBUtils.log(TAG, "NBPay:选择支付方式：" + method);

                if (method.equals("alipay")) {
                    NBPayAli nbpay = new NBPayAli(mActivity);
                    nbpay.start(mPayInfo, mSdkPayInfo, nbpayResult);

                } else if (method.equals("weixin")) {

                    NBPayWx nbpay = new NBPayWx(mActivity);
                    nbpay.start(mPayInfo, mSdkPayInfo, nbpayResult);
                } else {
                    //直接返回
                    mPayDialog.dismiss();

                    // Any accepted method other than alipay and weixin, which here means "pf",
                    // ends the flow without a payment page and reports 302 with the order fields.
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("sdkOrderId", mSdkPayInfo.optString("sdk_order_id"));
                    data.put("sdkOrderAmount", mSdkPayInfo.optString("sdk_order_amount"));
                    data.put("sdkGoodsId", mSdkPayInfo.optString("pf_goods_id"));
                    mBelsaNoResult.onResult(302, data);
                }
            }

        });

        // The dialog and its dismiss listener are created only on the first start(). Later calls
        // only swap in the rebuilt view, so the window setup and the listener are not repeated.
        if (mPayDialog == null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            mPayDialog = new Dialog(mActivity, R.style.FullScreen);
            mPayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mPayDialog.setContentView(view);
            // Sized to the full width and height in pixels of the default display.
            mPayDialog.getWindow().setLayout(outMetrics.widthPixels, outMetrics.heightPixels);
            mPayDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on every dismissal of this dialog, whichever button caused it.
                    NB.getInstance().setPaying(false);// 支付过程中的关闭
                }
            });

    		/* Set Dialog Style And Show */
            mPayDialog.show();

        } else {
            mPayDialog.setContentView(view);
        }

        ScrollView sv = (ScrollView) view.findViewById(R.id.nbpay_scrollview);
        sv.smoothScrollTo(0, 20);
    }

    /**
     * Replaces the dialog content with the success screen and reports 304 to the caller at once,
     * with the order fields from mSdkPayInfo; both buttons on this screen only dismiss the dialog.
     */
    private void showNBPaySuccess(Map<String, String> data) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        final View view = inflater.inflate(R.layout.nbpay_finish, null);

        view.findViewById(R.id.nbpay_finish_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayDialog.dismiss();
            }
        });

        // icon
        ImageView icon = (ImageView) view.findViewById(R.id.nbpay_finish_icon);
        icon.setImageResource(R.drawable.icon_yes);

        // title
        TextView title = (TextView) view.findViewById(R.id.nbpay_finish_title);
        title.setText("充值成功");
        title.setTextColor(Color.GREEN);

        // intro
        TextView intro = (TextView) view.findViewById(R.id.nbpay_finish_intro);
        intro.setText("如超过5分钟仍未到帐，请尝试重新登录游戏");

        // btn
        Button btn = (Button) view.findViewById(R.id.nbpay_finish_btn);
        btn.setText("返回游戏");
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayDialog.dismiss();
            }
        });

        mPayDialog.setContentView(view);

        // sdk回调
        Map<String, String> result = new HashMap<String, String>();
        result.put("sdkOrderId", mSdkPayInfo.optString("sdk_order_id"));
        result.put("sdkOrderAmount", mSdkPayInfo.optString("sdk_order_amount"));
        result.put("sdkGoodsId", mSdkPayInfo.optString("pf_goods_id"));
        mBelsaNoResult.onResult(304, result);
    }

    /**
     * Unlike the success screen, this one reports 305 to the caller only when its close button is
     * pressed. Its main button returns to the method list instead of ending the flow.
     */
    private void showNBPayFailed(Map<String, String> data) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        final View view = inflater.inflate(R.layout.nbpay_finish, null);

        // 关闭
        view.findViewById(R.id.nbpay_finish_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayDialog.dismiss();
                Map<String, String> data = new HashMap<String, String>();
                data.put("sdkOrderId", mSdkPayInfo.optString("sdk_order_id"));
                data.put("sdkOrderAmount", mSdkPayInfo.optString("sdk_order_amount"));
                data.put("sdkGoodsId", mSdkPayInfo.optString("pf_goods_id"));
                mBelsaNoResult.onResult(305, data);
            }
        });

        // icon
        ImageView icon = (ImageView) view.findViewById(R.id.nbpay_finish_icon);
        icon.setImageResource(R.drawable.icon_no);

        // title
        TextView title = (TextView) view.findViewById(R.id.nbpay_finish_title);
        title.setText("充值失败");
        title.setTextColor(Color.RED);

        // intro
        TextView intro = (TextView) view.findViewById(R.id.nbpay_finish_intro);
        intro.setText("如支付平台已扣费，请勿重复发起支付");

        // extra
        TextView extra = (TextView) view.findViewById(R.id.nbpay_finish_extra);
        extra.setText("仍有问题，请联系客服");

        // 切换支付方式
        Button btn = (Button) view.findViewById(R.id.nbpay_finish_btn);
        btn.setText("切换支付方式");
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds mPayMethods and the list view inside the existing dialog, so the first
                // accepted method is checked again.
                start();
            }
        });

        mPayDialog.setContentView(view);
    }

    /**
     * 下拉适配
     */
    private class PayAdapter extends BaseAdapter {
        /**
         * Index of the row last rendered with its flag true. It changes only inside getView, so it
         * stays 0 until a checked row has been rendered.
         */
        private int currChecked;
        private LayoutInflater mInflater;

        public PayAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mPayMethods.size();
        }

        @Override
        public Object getItem(int position) {
            return mPayMethods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Rows are inflated once and their child views kept in a ViewHolder tag, so recycled
            // rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.pay_method, null);
                holder.img = (ImageView) convertView.findViewById(R.id.pay_method_img);
                holder.name = (TextView) convertView.findViewById(R.id.pay_method_name);
                holder.intro = (TextView) convertView.findViewById(R.id.pay_method_intro);
                holder.radioBtn = (RadioButton) convertView.findViewById(R.id.pay_method_radio);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reading the flag while rendering keeps currChecked in step with the row the user
            // last tapped.
            Boolean checked = (Boolean) mPayMethods.get(position).get("checked");
            if (checked) {
                currChecked = position;
            }

            // img holds the resource id that start() got from NBUtilResource.getId, stored as an
            // Integer.
            holder.img.setImageResource((Integer) mPayMethods.get(position).get("img"));
            holder.name.setText((String) mPayMethods.get(position).get("name"));
            holder.intro.setText((String) mPayMethods.get(position).get("intro"));
            holder.radioBtn.setChecked(checked);

            return convertView;
        }

        public int getCurrChecked() {
            return currChecked;
        }
    }

    /**
     * Holds one row's child views; it is stored as that row's tag.
     */
    private final class ViewHolder {
        public ImageView img;
        public TextView name;
        public TextView intro;
        public RadioButton radioBtn;
    }

}

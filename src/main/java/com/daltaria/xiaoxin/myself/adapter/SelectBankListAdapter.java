/*
 * Fills a card-selection list in which each row shows the bank image, the bank name and an account
 * number, with a focus mark on rows whose flag is set. Names containing one fixed string show the
 * full cardNo; all other rows show only its last four characters.
 */
package com.daltaria.xiaoxin.myself.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.BankCard;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

/**
 * 选择银行卡列表适配器
 */
public class SelectBankListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BankCard> listdata;

	public SelectBankListAdapter(ArrayList<BankCard> list, Context context) {
		this.context = context;
		listdata = list;
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public BankCard getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BankCard data = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating against parent without attaching lets the row take its layout parameters
			// from the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dialog_bankcard_listitem, parent, false);
			holder = new ViewHolder();
			holder.bankcard_imageview=(ImageView) convertView.findViewById(R.id.bankcard_imageview);
			holder.select_bankcard_focus=(ImageView) convertView.findViewById(R.id.select_bankcard_focus);
			holder.bankcard_title= (TextView) convertView.findViewById(R.id.bankcard_title);
			holder.bankcard_number=(TextView) convertView.findViewById(R.id.bankcard_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set visibility, so a recycled row never keeps the mark of the card it
		// showed before.
		if (data.flag) {
			holder.select_bankcard_focus.setVisibility(View.VISIBLE);
		} else {
			holder.select_bankcard_focus.setVisibility(View.GONE);
		}
		if (CommonTools.isEmpty(data.bankImg)) {
			holder.bankcard_imageview.setImageResource(R.mipmap.falseimg);
		} else {
			// bankImg is loaded as given, with no base URL prefix added.
			LoadingImgUtil.loadimg(data.bankImg, holder.bankcard_imageview, null,false);
		}
		holder.bankcard_title.setText(data.bankName);
		// bankName must be non-null, since contains is called on it.
		if (data.bankName.contains("支付宝")) {
			holder.bankcard_number.setText("(账号" + data.cardNo + ")");
		} else {
			// substring needs cardNo to hold at least four characters. A 16-character number shows
			// characters 12 through 15.
			holder.bankcard_number.setText("(尾号"
					+ data.cardNo.substring(data.cardNo.length() - 4,
					data.cardNo.length()) + ")");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView bankcard_imageview;
		ImageView select_bankcard_focus;
		TextView bankcard_title;
		TextView bankcard_number;
	}

}

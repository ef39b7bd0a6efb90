/*
 * Lists homework entries, each with its posting day and time, a progress ring of finished against
 * started-plus-finished counts, and a delete action. A row that shares a calendar day with the row
 * above hides its date header, so adjacent same-day entries read as one group. Deleting asks for
 * confirmation and calls one of two server routes depending on the entry's open flag. On success
 * it removes the entry from the backing list, refreshes the rows and notifies the optional
 * OnDeleteCompleteListener. Tapping a row opens FinishDetailActivity for a result with request
 * code 10, so the hosting Activity receives the outcome.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.WorkDetail;
import com.daltaria.xiaoxin.service.serviceschool.FinishDetailActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RoundProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomeworkFinishAdapter extends BaseAdapter {
	Activity context;
	/**
	 * Backing list passed in by the caller; the delete callbacks remove entries from it directly.
	 */
	ArrayList<WorkDetail> workDetails;
	private OnDeleteCompleteListener listener;

	public HomeworkFinishAdapter(Activity context, ArrayList<WorkDetail> workDetails) {
		this.context = context;
		this.workDetails = workDetails;
	}

	@Override
	public int getCount() {
		return workDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return workDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final WorkDetail workDetail = workDetails.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.presentation_item, parent, false);
			viewHolder.day = (TextView) convertView.findViewById(R.id.day);
			viewHolder.finishCondition = (TextView) convertView.findViewById(R.id.finishcondition);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.completenumber = (TextView) convertView.findViewById(R.id.completenumber);
			viewHolder.workingnumber = (TextView) convertView.findViewById(R.id.workingnumber);
			viewHolder.delete = (LinearLayout) convertView.findViewById(R.id.delete);
			viewHolder.layout_time = (LinearLayout) convertView.findViewById(R.id.layout_time);
			viewHolder.topline = (ImageView) convertView.findViewById(R.id.topline);
			viewHolder.progress = (RoundProgressBar) convertView.findViewById(R.id.progress);
			viewHolder.layout_all = (RelativeLayout) convertView.findViewById(R.id.layout_all);
			viewHolder.divider_long = convertView.findViewById(R.id.divider_long);
			viewHolder.divider_short = convertView.findViewById(R.id.divider_short);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The first row has no connector line above it.
		if (position == 0) {
			viewHolder.topline.setVisibility(View.GONE);
		} else {
			viewHolder.topline.setVisibility(View.VISIBLE);
		}
		//设置月和日
		String currentTime = getDate();
		// createTime is read at fixed offsets as a "yyyy-MM-dd HH:mm" string and must be at least
		// 16 characters long. When its year matches the current year, only "MM-dd" (characters 5
		// to 10) is shown; otherwise the full "yyyy-MM-dd" is shown.
		if (workDetail.createTime.substring(0, 4).equals(currentTime.substring(0, 4))) {//同年
			viewHolder.day.setText(workDetail.createTime.substring(5, 10));
		} else {//不同年
			viewHolder.day.setText(workDetail.createTime.substring(0, 10));
		}
		//作业内容
		viewHolder.finishCondition.setText(workDetail.title);
		//发布时间
		viewHolder.time.setText(workDetail.createTime.subSequence(11, 13) + ":"
				+ workDetail.createTime.subSequence(14, 16));
		// The ring's maximum is the sum of both counts. For finishNum 3 and startNum 2 it shows 3
		// of 5, with "3" completed and "2" in progress beside it.
		viewHolder.progress.setMax(workDetail.startNum + workDetail.finishNum);
		viewHolder.progress.setProgress(workDetail.finishNum);
		viewHolder.completenumber.setText(workDetail.finishNum + "");
		viewHolder.workingnumber.setText(workDetail.startNum + "");


		if (workDetail.type.equals("1")) {//可以删除
			viewHolder.delete.setVisibility(View.VISIBLE);
			viewHolder.delete.setEnabled(true);
		} else {
			// Hidden and disabled together, so taps on a hidden delete area do not reach the click
			// listener attached below.
			viewHolder.delete.setVisibility(View.INVISIBLE);
			viewHolder.delete.setEnabled(false);
		}
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomAlertDialog.getInstance()
						.createAlertDialog(context, "你确定要删除吗？", "取消", "确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CustomAlertDialog.getInstance().cancelAlertDialog();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The open flag picks the route. The confirmation dialog is closed
								// right after the request starts, while the loading dialog stays
								// up until a callback arrives.
								if (workDetail.open) {
									DeleteOpenHomework(workDetail, position);
								} else {
									DeleteHomeWork(workDetail, position);
								}
								CustomAlertDialog.getInstance().cancelAlertDialog();
							}
						}).show();

			}
		});

		viewHolder.layout_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到完成情况的详情页面
				Intent intent = new Intent(context, FinishDetailActivity.class);
				// startNum is passed as the unfinished count. position is passed so the returned
				// result can identify which row it concerns.
				intent.putExtra("classid", workDetail.classId);
				intent.putExtra("homeworkid", workDetail.homeworkId);
				intent.putExtra("finishnum", workDetail.finishNum);
				intent.putExtra("unfinishnum", workDetail.startNum);
				intent.putExtra("createTime", workDetail.createTime);
				intent.putExtra("content", workDetail.content);
				intent.putExtra("pic", workDetail.pic);
				intent.putExtra("open", workDetail.open);
				intent.putExtra("position",position);
				context.startActivityForResult(intent, 10);
			}
		});
		//时间是否需要变换
		if (position == 0) {//位head的时候传过来必须显示
			// The first row always shows its date header with the long divider.
			viewHolder.layout_time.setVisibility(View.VISIBLE);
			viewHolder.divider_short.setVisibility(View.GONE);
			viewHolder.divider_long.setVisibility(View.VISIBLE);
		} else {
			// Compares the "yyyy-MM-dd" prefix with the row above. A different day starts a new
			// group with a visible header and the long divider.
			if (workDetail.createTime.subSequence(0, 10)
					.equals(workDetails.get(position - 1).createTime.subSequence(0, 10))) {//时间一样的时候不显示
				viewHolder.layout_time.setVisibility(View.GONE);
				viewHolder.divider_short.setVisibility(View.VISIBLE);
				viewHolder.divider_long.setVisibility(View.GONE);
			} else {
				viewHolder.layout_time.setVisibility(View.VISIBLE);
				viewHolder.divider_short.setVisibility(View.GONE);
				viewHolder.divider_long.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}


	//教学公开作业
	private void DeleteOpenHomework(final WorkDetail workDetail, final int position) {

		// Without a network, only a toast is shown and nothing is sent.
		if (NetworkUtils.isNetworkAvailable(context)) {
			DialogManager.getInstance().createLoadingDialog(context, context.getString(R.string.onloading)).show();
			// The request map carries the Source, AccessToken and Uid values taken from
			// UserPreference. This open-class route differs from the class route used by
			// DeleteHomeWork.
			String url = Global.UrlApi + "api/v2/openclass/delete/" + workDetail.classId + "/homework/"
					+ workDetail.homeworkId;
			ArrayMap<String, String> map = new ArrayMap<>();
			map.put("Source", "102");
			map.put("AccessToken", UserPreference.getInstance(context).getToken());
			map.put("Uid", UserPreference.getInstance(context).getUid());
			NetConnectTools.getInstance().postData(url, map, null, "[]", new NetConnectTools.CallBackListen() {
				@Override
				public void onSuccess(String result) {
					DialogManager.getInstance().cancelDialog();
					// position is the index captured when the row was bound. Removing it and
					// calling notifyDataSetChanged redraws the remaining rows before the listener
					// is told to refresh the page.
					workDetails.remove(position);
					notifyDataSetChanged();
					if (listener != null) {
						listener.deleteFinish();//刷新当前页面的数据
					}
					CommonTools.showToast(context, "删除成功");
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// Logs the error, then dismisses the loading dialog exactly as the success
					// path does.
					CommonTools.outputError(ex);
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(context, "删除失败");
				}

				@Override
				public void onFinished() {

				}
			});
		} else {
			CommonTools.showToast(context, R.string.useless_network);
		}
	}


	static class ViewHolder {
		TextView day;
		TextView finishCondition;
		TextView time;
		TextView completenumber;
		TextView workingnumber;
		LinearLayout delete;
		LinearLayout layout_time;
		ImageView topline;
		RoundProgressBar progress;
		RelativeLayout layout_all;//全部的布局
		View divider_short;    //短线
		View divider_long;
	}

	/**
	 * 获取当前时间
	 */
	public static String getDate() {

		// Formats today's date in the device's default time zone; getView compares only its first
		// four characters, the year.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(new Date());
	}

	/**
	 * Follows the same flow as DeleteOpenHomework but uses the class homework route through
	 * requestData. On failure it logs nothing, and on success the toast comes before the listener
	 * call.
	 */
	public void DeleteHomeWork(final WorkDetail workDetail, final int position) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			DialogManager.getInstance().createLoadingDialog(context, context.getString(R.string.onloading)).show();
			String url = Global.UrlApi + "api/v2/classes/" + workDetail.classId + "/homeworks/" +
					workDetail.homeworkId;
			ArrayMap<String, String> map = new ArrayMap<>();
			map.put("Source", "102");
			map.put("AccessToken", UserPreference.getInstance(context).getToken());
			map.put("Uid", UserPreference.getInstance(context).getUid());
			NetConnectTools.getInstance().requestData(url, map, null, 1, new NetConnectTools.CallBackListen() {
				@Override
				public void onSuccess(String result) {
					DialogManager.getInstance().cancelDialog();
					workDetails.remove(position);
					notifyDataSetChanged();
					CommonTools.showToast(context, "删除成功");
					if (listener != null) {
						listener.deleteFinish();//刷新当前页面的数据
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(context, "删除失败");
				}

				@Override
				public void onFinished() {
				}
			});
		} else {
			// Also dismisses the confirmation dialog when there is no network.
			CustomAlertDialog.getInstance().cancelAlertDialog();
			CommonTools.showToast(context, R.string.useless_network);
		}
	}

	public void setOnDeleteCompleteListener(OnDeleteCompleteListener listener) {
		this.listener = listener;
	}

	/**
	 * Called only after a server-confirmed delete, once the entry is already gone from the
	 * adapter's list.
	 */
	public interface OnDeleteCompleteListener {
		void deleteFinish();
	}
}

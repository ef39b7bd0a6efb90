/*
 * Shows search results as rows of question text and answer count, and turns a tapped row into a
 * question object handed to a callback. getView fills each row from the list held by reference and
 * hides the divider on the last row. It also attaches a click handler that copies the result's
 * fields into a QuestionBean, marks it as the user's own question when the creator matches the
 * stored uid, and passes it to the registered MyClickListener. The listener is read only when a
 * click happens, so it can be set before or after rows are bound.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.NewRewardAnswerData;
import com.daltaria.xiaoxin.model.NewSearchData;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.MTextView;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

    private MyClickListener listener;
    private Context mContext;
    private ArrayList<NewSearchData.SearchBean> list = new ArrayList<NewSearchData.SearchBean>();
    private SmileyParser smileyParser;
    private boolean add_flag;
    private String uid = "";
    private String token = "";
    /**
     * 用户类型
     */
    private int type;

    public SearchAdapter(Context context, ArrayList<NewSearchData.SearchBean> l) {
        type = UserPreference.getInstance(context).getType();
        // uid is read once here and compared with each result's creator when a row is clicked.
        uid = UserPreference.getInstance(context).getUid();
        token = UserPreference.getInstance(context).getToken();
        mContext = context;
        list = l;
        smileyParser = new SmileyParser(context);
    }

    public MyClickListener getListener() {
        return listener;
    }

    /**
     * Passing null clears the callback, and clicks then build the bean but deliver it nowhere.
     */
    public void setListener(MyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NewSearchData.SearchBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NewSearchData.SearchBean data = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.layout_search_item, null);
            holder.title = (MTextView) convertView.findViewById(R.id.title);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.line = (TextView) convertView.findViewById(R.id.line);
            holder.rl_main = (RelativeLayout) convertView.findViewById(R.id.rl_main);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The divider is hidden only under the last row and shown again otherwise, since a
        // recycled row may still carry the hidden state.
        if (position == list.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        // Line breaks are normalized by replaceEnter before smiley codes are turned into images
        // for the title view. Empty content clears the text so a recycled row does not keep its
        // old text.
        if (!TextUtils.isEmpty(data.getS_content())) {
            holder.title.setMText(smileyParser.replace(CommonTools.replaceEnter(data.getS_content()), holder.title));
        } else {
            holder.title.setMText("");
        }
        // The count is kept as a string and shown as is; TextUtils.isEmpty treats both null and an
        // empty string as no count, which shows 0个回答.
        if (!TextUtils.isEmpty(data.getTotleCommentNum())) {
            holder.number.setText(data.getTotleCommentNum() + "个回答");
        } else {
            holder.number.setText("0个回答");
        }
        // The bean is built at click time from the result captured for this bind.
        holder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewRewardAnswerData.QuetionDataBean.QuestionBean questionBean = new NewRewardAnswerData.QuetionDataBean.QuestionBean();
                questionBean.setS_state(data.getS_state());
                questionBean.setS_pic(data.getS_pic());
                questionBean.setUserId(data.getUserId());
                questionBean.setS_creator(data.getS_creator());
                questionBean.setTotleCommentNum(data.getTotleCommentNum());
                questionBean.setS_state(data.getS_state());
                questionBean.setP_id(data.getP_id());
                questionBean.setS_point(data.getS_point());
                questionBean.setUserName(data.getUserName());
                questionBean.setS_content(data.getS_content());
                questionBean.setS_queType(data.getS_queType());
                questionBean.setUserType(data.getUserType());
                questionBean.setS_create_time(data.getS_create_time());
                questionBean.setAnswerNum(data.getAnswerNum());
                //判断是否为我的提问
                if (data.getS_creator().equals(uid)) {
                    // questionFrom is set only for the user's own question and is otherwise left
                    // at the bean's default.
                    questionBean.setQuestionFrom("MyQuestion");
                }
                questionBean.setUserImg(data.getUserImg());
                // The callback receives the built bean and the row position.
                if (listener != null) {
                    listener.myClick(questionBean, position);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        MTextView title;
        TextView number;
        TextView line;
        RelativeLayout rl_main;
    }

    /**
     * Receives the question built from a tapped row and the row's position.
     */
    public interface MyClickListener {
        void myClick(NewRewardAnswerData.QuetionDataBean.QuestionBean questionBean, int position);
    }
}

/*
 * Lets the user bind a card number to one of their children and send it to the server.
 * initChildrenData turns the uid's class list into two matching lists: childData holds Child
 * objects and childName holds their wheel labels. The popup wheel writes the chosen label into
 * childname and stores the choice in selectedPosition. The finish button checks the child, holder
 * and card fields, then upLoadBoundData posts them. The network callbacks set upSuccess, and the
 * result dialog reads it to decide whether to finish the screen with result code 30.
 */
package com.daltaria.xiaoxin.service.reportsafety;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.util.ChineseLetterNumberInputFilter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BoundsChildsActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout chooseChild;

    private EditText relative;
    private EditText cardNumber;
    private TextView tips;

    private Button complete;
    private TextView childname;
    TextView location;


    /**
     * childData and childName are filled in the same loop, so index i in both lists is the same
     * student; the wheel shows childName and the upload reads childData.
     */
    private List<Child> childData = new ArrayList<>();
    private List<String> childName = new ArrayList<>();

    /**
     * Kept one above the list index: showPopWindow resets it to 1 while showing childName.get(0),
     * and upLoadBoundData reads childData at selectedPosition - 1.
     */
    private int selectedPosition = 1;
    private ArrayList<Clazz> userInfoList;

    /**
     * Written only by the bind callbacks, then read by the confirm button in showPop to choose
     * between closing the screen and staying on it.
     */
    private boolean upSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_bounds_childs);
        initChildrenData();
        findViewById();
        initView();
    }
    /**
     * Builds the child lists in three passes over the same userInfoList: drop incomplete entries,
     * drop duplicates, then convert what is left.
     */
    private void initChildrenData() {

        userInfoList = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");
        //对集合元素进行过滤，把没有学生id，或者班级id的数据都过滤了
        for (int i = userInfoList.size()-1; i >=0 ; i--) {
            if (CommonTools.isEmpty(userInfoList.get(i).studentId) || CommonTools.isEmpty(userInfoList.get(i).classId)){
                userInfoList.remove(i);
            }
        }

        //删除重复的studentId和schoolId对应的数据
        for (int i = 0; i < userInfoList.size(); i++) {
            for (int j = userInfoList.size()-1; j >i; j--) {
                if (userInfoList.get(i).studentId.equals(userInfoList.get(j).studentId)&&userInfoList.get(i).schoolId.equals(userInfoList.get(j).schoolId)){
                    userInfoList.remove(j);
                }
            }

        }
        for (int i = 0; i < userInfoList.size(); i++) {
            Child child = new Child();
            child.setName(userInfoList.get(i).studentName);
            child.setSchoolName(userInfoList.get(i).schoolName);
            // Wheel label is "schoolName-studentName", so the same student name at two schools
            // stays distinguishable.
            childName.add(userInfoList.get(i).schoolName+"-"+userInfoList.get(i).studentName);
            child.setSchoolId(userInfoList.get(i).schoolId);
            child.setStudentId(userInfoList.get(i).studentId);
            childData.add(child);
        }

    }
    protected void findViewById(){
        TopBarBuilder topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header));
        topBarBuilder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(getString(R.string.add_child));
        // The finish button and the child row both route to this activity's onClick.
        complete = (Button) findViewById(R.id.finish);
        childname = (TextView) findViewById(R.id.childname);
        location = (TextView) findViewById(R.id.location);
        chooseChild = (LinearLayout) findViewById(R.id.chooseChild);

        complete.setOnClickListener(this);
        chooseChild.setOnClickListener(this);

        relative = (EditText) findViewById(R.id.relative_child);
        cardNumber = (EditText) findViewById(R.id.card_number);
        tips = (TextView) findViewById(R.id.tips);

    }
    protected void initView(){
        // The holder name is limited to what ChineseLetterNumberInputFilter accepts, with at most
        // 10 characters.
        relative.setFilters(new InputFilter[]{new ChineseLetterNumberInputFilter(), new InputFilter.LengthFilter(10)});
        cardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Parsing to a long removes leading zeros. Example: "0053" gives 53, the lengths 4
                // and 2 differ, so the text becomes "53" with the cursor at the end. "0" or "000"
                // gives 0 and clears the field. The setText calls fire this watcher again, but
                // "53" then matches its own length and "" fails the empty check, so it does not
                // loop.
                String str=s.toString();
                if (!TextUtils.isEmpty(str)) {
                    long num=Long.parseLong(str);
                    if (num==0) {
                        cardNumber.setText("");
                        CommonTools.showToast(getApplicationContext(),"卡号首位数字不能为0");
                    }else if (str.length() != String.valueOf(num).length()) {
                        cardNumber.setText(String.valueOf(num));
                        cardNumber.setSelection(cardNumber.length());
                        CommonTools.showToast(getApplicationContext(),"卡号首位数字不能为0");
                    }
                }
            }
        });

        // The asterisk is passed as the regex-escaped pattern \\* with Color.RED to the app's own
        // TextUtils, not android.text.TextUtils.
        String tip = "\t*\t若卡面卡号以 0 开头，输入卡号时，去除前面的 “0”\n\t如卡面卡号为【0053228075】，去除0后输入【53228075】";
        tips.setText(com.daltaria.xiaoxin.util.TextUtils.setTextStyle(tip, "\\*", Color.RED));
    }

    @Override
    public void onClick(View v) {
        // For finish, the fields are checked in order (child, holder, card), and only the first
        // missing one is reported.
        switch (v.getId()){
            case R.id.finish:
                CommonTools.hideInput(relative);
                if (!TextUtils.isEmpty(childname.getText())){
                    if (!TextUtils.isEmpty(relative.getText())){
                        if (!TextUtils.isEmpty(cardNumber.getText())){
                            upLoadBoundData();
                        }else {
                            CommonTools.showToast(this,"请填写卡号");
                        }
                    }else {
                        CommonTools.showToast(this,"请填写持卡人");
                    }
                }else {
                    CommonTools.showToast(this,"请选择绑定对象");
                }
                break;
            case R.id.chooseChild:
                CommonTools.hideInput(relative);
                // Guards showPopWindow, which reads childName.get(0) and would fail on an empty
                // list.
                if (childName==null||childName.isEmpty()){
                    CommonTools.showToast(getApplicationContext(),"您还没有孩子信息");
                }else {
                    showPopWindow(location);
                }
                break;
        }
    }

    /**
     * Sends nothing when there is no network. Otherwise it shows a loading dialog that every
     * callback path dismisses.
     */
    private void upLoadBoundData() {
        if (NetworkUtils.isNetworkAvailable(BoundsChildsActivity.this)) {
            DialogManager.getInstance().createLoadingDialog(BoundsChildsActivity.this, "正在绑定中...").show();
            JSONObject json = new JSONObject();
            try {
                json.put("cardId", cardNumber.getText());
                // childname is set only by the popup, and finish requires it to be non-empty. So
                // by this point selectedPosition has been set by the popup.
                json.put("studentId",childData.get(selectedPosition-1).getStudentId());
                json.put("schoolId",childData.get(selectedPosition-1).getSchoolId());
                json.put("remark",relative.getText());
            }catch (Exception e) {

            }

            // The uid and token are sent as headers; the body is the JSON built above.
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid",uid);
            header.put("AccessToken",token);
            NetConnectTools.getInstance().postData(Global.REPORT_SAFETY + "peace/bind", header,
                    null,json.toString(),new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            DialogManager.getInstance().cancelDialog();

                            // Set before showPop, because the dialog's button reads it to close
                            // the screen.
                            upSuccess = true;
                            showPop("绑定成功！");
                        }

                        @Override
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        public void onError(Throwable ex, boolean isOnCallback) {
                            DialogManager.getInstance().cancelDialog();
                            upSuccess = false;
                            // Only xUtils HttpException carries a server body. That body is
                            // matched by substring against known error keys, and the first match
                            // chooses the message; anything else gets the generic failure text.
                            if (ex instanceof org.xutils.ex.HttpException){
                                org.xutils.ex.HttpException exception = (org.xutils.ex.HttpException) ex;
                                if (exception.getResult().contains("api.peace.stu.par.or.cardId.have.bind")){
                                    showPop("绑定失败，此卡可能已经被绑定！");
                                }else if (exception.getResult().contains("no student")){
                                    showPop("该学生可能已被删除！");
                                }else if (exception.getResult().contains("api.peace.stu.par.have.bind")){
                                    showPop("您的孩子已经绑定了平安卡，不能继续绑定");
                                }else if (exception.getResult().contains("api.peace.cardId.have.not.belong.to.orange")){
                                    showPop("非法卡号,无法绑定");
                                }else {
                                    showPop("绑定失败！");
                                }

                            }else {
                                showPop("绑定失败！");
                            }
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        } else {
            CommonTools.showToast(BoundsChildsActivity.this, R.string.useless_network);
        }
    }


    /**
     * Shows a non-cancellable message dialog with its cancel button hidden, so the confirm button
     * is the only way out. After a failure, it only dismisses and the form stays editable.
     */
    private void showPop(String words) {
        View view = LayoutInflater.from(BoundsChildsActivity.this).inflate(R.layout.layout_show_success, null);
        TextView tv_title = (TextView) view.findViewById(R.id.words);
        tv_title.setText(words);
        Button btnSure = (Button) view.findViewById(R.id.btnSure_bounds);
        Button btnCancle = (Button) view.findViewById(R.id.btnCancle_bounds);
        btnCancle.setVisibility(View.GONE);
        final Dialog alertDialog = new Dialog(this, R.style.textDialogStyle);



        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();
                if (upSuccess){
                    // Result code 30 tells the caller that a binding succeeded.
                    setResult(30);
                    finish();
                }

            }
        });
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        alertDialog.show();
    }

    /**
     * Builds a new popup on each call. Each call resets the selection to the first child and
     * writes that child's label into childname, so closing without scrolling selects the first
     * child.
     */
    private void showPopWindow(View view){
        View childPopView = LayoutInflater.from(this).inflate(R.layout.select_child_layout,null);
        final PopupWindow mChildPop = new PopupWindow(childPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        WheelView wvw = (WheelView) childPopView.findViewById(R.id.childpicker);
        TextView tv_finish = (TextView) childPopView.findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChildPop.dismiss();
            }
        });
        // With offset 1, the listener's selectedIndex is one above the list index, which is why
        // selectedPosition starts at 1 and is read as selectedPosition - 1.
        wvw.setOffset(1);
        wvw.setSeletion(0);
        selectedPosition = 1;
        childname.setText(childName.get(0));
        wvw.setItems(childName);
        // PopupWindow needs a background drawable on older platform versions for outside touches
        // to dismiss it.
        mChildPop.setBackgroundDrawable(new BitmapDrawable());
        mChildPop.setOutsideTouchable(true);
        mChildPop.setAnimationStyle(R.style.mypopwindow_anim_style);
        wvw.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Keeps selectedPosition and the visible label in step while the wheel scrolls.
                selectedPosition = selectedIndex;
                childname.setText(item);
            }
        });
        mChildPop.setTouchable(true);
        mChildPop.setFocusable(true);
        mChildPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }


    private final String mPageName = "BoundsChildsActivity";

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking uses mPageName and is paired between onResume and onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}

package com.daltaria.xiaoxin.service.online;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.service.adapter.BabyRecyclerViewAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.PrefUtils;
import com.daltaria.xiaoxin.util.UpdateAlertDialog;
import com.daltaria.xiaoxin.util.UserPreference;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;
import com.videogo.ui.util.VerifyCodeInput;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyOnlineWatchActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        Handler.Callback, View.OnTouchListener, VerifyCodeInput.VerifyCodeInputListener,
        DialogInterface.OnKeyListener {
    private boolean dialogflag1;
    private ImageView ivdefault;
    public int previous;
    public long diffSeconds;
    public long diffMinutes;
    public long diffHours;
    public Timer timer;
    public MyTask myTask2;

    private BabyRecyclerViewAdapter mAdapter;
    private ArrayList<Clazz> userInfoList;

    private ImageView mIvPlay;
    private TextView mTvClassName;
    private TextView mLocation;
    private TextView mBabyName;


    private List<String> clazzids = new ArrayList<>();
    private boolean isloading = false;
    public RelativeLayout rl_videobottom;
    private View halfoftransparent_bg;
    private List<Child> childData = new ArrayList<>();
    private ArrayList<String> stuId = new ArrayList<>();
    private String classid = "";
    private String isClassOpen = "";
    private int count = 0;
    private boolean iswatch = false;
    private int mStatus = 0;
    public LCOpenSDK_PlayWindow mPlayWin = new LCOpenSDK_PlayWindow();
    private boolean IsPTZOpen = false;

    public void findClassList() {
        if (NetworkUtils.isNetworkAvailable(BabyOnlineWatchActivity.this)) {
            DialogManager.getInstance().createLoadingDialog(BabyOnlineWatchActivity.this, getString(R.string.onloading)).show();
            String url = Global.UrlApi + "api/v2/live/findClassList";
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("AccessToken", token);
            JSONObject object = new JSONObject();
            try {

                //老师
                ArrayList<Clazz> classOwnerInfo = ClazzListManager.getInstance(this).getAllClassOwnerInfo(uid, "class");
                ArrayList<Clazz> schoolOwnerInfo = ClazzListManager.getInstance(this).getAllClassOwnerInfo(uid, "school");
                //家长
                ArrayList<Clazz> allClassinfo = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");
                ArrayList<Clazz> teacherClazz = getClassTeacherIds(allClassinfo, "教师");
                ArrayList<Clazz> parentlist = getClassParent(allClassinfo);
                // Class ownership outranks the teacher role. A class the user owns is removed from
                // the teacher list, so it is sent once, under classOwnerIds.
                filterOwnerClazzInfo(classOwnerInfo, teacherClazz);

                // School ownership covers every class in that school, so any class-owner, teacher
                // or parent entry whose schoolId matches a school the user owns is dropped, and
                // only that schoolId is sent.
                filterClazzInfo(schoolOwnerInfo, classOwnerInfo);
                filterClazzInfo(schoolOwnerInfo, teacherClazz);
                filterClazzInfo(schoolOwnerInfo, parentlist);
                // These two calls finish the ranking owner, then teacher, then parent, so a class
                // already sent as owned or taught never appears again in classParentIds.
                filterOwnerClazzInfo(classOwnerInfo, parentlist);
                filterOwnerClazzInfo(teacherClazz, parentlist);

                ArrayList<String> schoolIdslist = getSchoolIds(schoolOwnerInfo);
                JSONArray schoolIds = new JSONArray(schoolIdslist);
                JSONArray classOwnerIds = new JSONArray(getClassIds(classOwnerInfo));
                JSONArray classTeacherIds = new JSONArray(getClassIds(teacherClazz));
                JSONArray classParentIds = new JSONArray(getClassIds(parentlist));
                object.put("schoolIds", schoolIds);
                object.put("classOwnerIds", classOwnerIds);
                object.put("classTeacherIds", classTeacherIds);
                object.put("classParentIds", classParentIds);
            } catch (Exception e) {
                // If building the body fails, the partly filled object is still posted.
                e.printStackTrace();
            }

            NetConnectTools.getInstance().postData(url, map,null, object.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    dialogflag1 = true;
                    ArrayList<Child> childArrayList = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            Child child = new Child();
                            JSONObject jsonObject = array.getJSONObject(i);
                            child.setClassId(jsonObject.getString("classId"));
                            child.setClassName(jsonObject.getString("className"));
                            child.setSchoolId(jsonObject.getString("schoolId"));
                            child.setSchoolName(jsonObject.getString("schoolName"));
                            child.setClassType(jsonObject.getString("classType"));
                            child.setUserType(jsonObject.getString("userType"));
                            childArrayList.add(child);
                        }
                        // A parse error in any element skips initBabyUi, so no partial list is
                        // shown.
                        initBabyUi(childArrayList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dialogflag1 = true;
                    CommonTools.outputError(ex);
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                }

                @Override
                public void onFinished() {
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    public ArrayList<Clazz> getClassTeacherIds(ArrayList<Clazz> clazzs, String role) {
        ArrayList<Clazz> classteacher = new ArrayList<>();
        if (clazzs != null && clazzs.size() > 0) {
            for (int i = 0; i < clazzs.size(); i++) {
                Clazz clazz = clazzs.get(i);
                if (clazz.role.equals(role)) {
                    classteacher.add(clazz);
                }
            }

        }
        return classteacher;
    }

    public ArrayList<Clazz> getClassParent(ArrayList<Clazz> clazzs) {
        ArrayList<Clazz> ids = new ArrayList<>();
        if (clazzs != null && clazzs.size() > 0) {
            for (int i = 0; i < clazzs.size(); i++) {
                Clazz clazz = clazzs.get(i);
                // Only entries with a student id count as parent classes. The "open" and "教师"
                // roles are excluded.
                if (!ids.contains(clazz) && !CommonTools.isEmpty(clazz.studentId) && !clazz.role.equals("open") && !clazz.role.equals("教师")) {
                    ids.add(clazz);
                }
            }

        }
        return ids;
    }

    public ArrayList<String> getSchoolIds(ArrayList<Clazz> clazzs) {
        ArrayList<String> ids = new ArrayList<>();
        if (clazzs != null && clazzs.size() > 0) {
            for (int i = 0; i < clazzs.size(); i++) {
                Clazz clazz = clazzs.get(i);
                ids.add(clazz.schoolId);
            }

        }
        return ids;
    }

    public ArrayList<String> getClassIds(ArrayList<Clazz> clazzs) {
        ArrayList<String> ids = new ArrayList<>();
        if (clazzs != null && clazzs.size() > 0) {
            for (int i = 0; i < clazzs.size(); i++) {
                Clazz clazz = clazzs.get(i);
                ids.add(clazz.classId);
            }

        }
        return ids;
    }

    /**
     * Removes from clazz, in place, every entry whose schoolId equals that of any entry in school,
     * and returns the same list. clazz must not be null when school has entries. An empty or null
     * school leaves clazz unchanged.
     */
    public ArrayList<Clazz> filterClazzInfo(ArrayList<Clazz> school, ArrayList<Clazz> clazz) {
        if (school != null && school.size() > 0) {
            for (int i = 0; i < school.size(); i++) {
                Clazz clazzSchool = school.get(i);
                for (int j = 0; j < clazz.size(); j++) {
                    Clazz clazzowner = clazz.get(j);
                    if (clazzowner.schoolId.equals(clazzSchool.schoolId)) {
                        clazz.remove(clazzowner);
                        // Step back after a removal so the element that shifted into slot j is not
                        // skipped.
                        j--;
                    }
                }
            }

        }
        return clazz;
    }

    /**
     * Removes from clazz, in place, entries with an empty classId and entries whose classId
     * appears in school. If either list is null or empty nothing is removed, so entries with an
     * empty classId stay in that case.
     */
    public ArrayList<Clazz> filterOwnerClazzInfo(ArrayList<Clazz> school, ArrayList<Clazz> clazz) {
        if (school != null && school.size() > 0 && clazz != null && clazz.size() > 0) {
            for (int i = 0; i < school.size(); i++) {
                Clazz clazzSchool = school.get(i);
                for (int j = 0; j < clazz.size(); j++) {
                    Clazz clazzowner = clazz.get(j);
                    if (clazzowner.classId.equals("")) {
                        clazz.remove(clazzowner);
                        j--;
                    } else if (clazzowner.classId.equals(clazzSchool.classId)) {
                        clazz.remove(clazzowner);
                        j--;

                    }
                }
            }

        }
        return clazz;
    }


    public void initBabyUi(ArrayList<Child> listAllClass) {
        userInfoList = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");
        for (int i = 0; i < userInfoList.size(); i++) {
            if (!userInfoList.get(i).studentId.equals("")) {
                Child child = new Child();
                child.setName(userInfoList.get(i).studentName);
                child.setSchoolId(userInfoList.get(i).schoolId);
                child.setStudentId(userInfoList.get(i).studentId);
                child.setSchoolName(userInfoList.get(i).schoolName);
                child.setClassName(userInfoList.get(i).className);
                child.setClassLocation(userInfoList.get(i).address);
                child.setClassId(userInfoList.get(i).classId);
                stuId.add(userInfoList.get(i).studentId);
                childData.add(child);
            }
        }

        // Several children in one class collapse into one entry, with their names joined by "&".
        // Two children A and B in class 12 become one class-12 entry named "A&B". The later
        // duplicate is removed and t steps back so the shifted element is still checked.
        for (int k = 0; k < childData.size(); k++) {
            String s = childData.get(k).getClassId();
            for (int t = k + 1; t < childData.size(); t++) {
                if (s.equals(childData.get(t).getClassId())) {
                    childData.get(k).setName(childData.get(k).getName() + "&" + childData.get(t).getName());
                    childData.remove(t);
                    t--;
                }
            }

        }
        // The server entries are the list that is shown, and local child data only adds to them. A
        // classId match copies the child name, student id, location and school name.
        for (int i = 0; i < listAllClass.size(); i++) {
            Child childserver = listAllClass.get(i);
            for (int j = 0; j < childData.size(); j++) {
                Child childlocal = childData.get(j);
                if (childserver.getClassId().equals(childlocal.getClassId())) {
                    childserver.setName(childlocal.getName());
                    childserver.setStudentId(childlocal.getStudentId());
                    childserver.setClassLocation(childlocal.getClassLocation());
                    childserver.setSchoolName(childlocal.getSchoolName());
                }
                // A server entry whose classId equals a local schoolId shows its own class name as
                // the name.
                if (childserver.getClassId().equals(childlocal.getSchoolId())) {
                    childserver.setClassLocation(childlocal.getClassLocation());
                    childserver.setName(childserver.getClassName());
                    childserver.setSchoolId(childlocal.getClassId());
                    childserver.setSchoolName(childlocal.getSchoolName());
                }

            }
            // Only the first entry starts selected.
            if (i == 0) {
                childserver.setIschecked("1");
            } else {
                childserver.setIschecked("0");
            }
        }
        childData.clear();
        childData.addAll(listAllClass);
        for (int i = 0; i < childData.size(); i++) {
            clazzids.add(childData.get(i).getClassId());
        }
        if (!childData.isEmpty()) {
            childData.get(0).setIschecked("1");
        }
        mAdapter.notifyDataSetChanged();

        // With no entries the header keeps its previous text and no live check runs.
        if (childData == null || childData.size() == 0) {
            return;
        } else {
            classid = childData.get(0).getClassId();
            mTvClassName.setText(childData.get(0).getClassName());
            // An empty name and the "公共区域" name both leave the baby name blank.
            if (CommonTools.isEmpty(childData.get(0).getName())) {
                mBabyName.setText("");
            } else if (childData.get(0).getName().contains("&")) {
                mBabyName.setText(childData.get(0).getName());
            } else if (childData.get(0).getName().equals("公共区域")) {
                mBabyName.setText("");
            } else {
                mBabyName.setText(childData.get(0).getName());
            }
            mLocation.setText(childData.get(0).getSchoolName());
        }
        showLog("家长：" + uid);
        // Starts the live-view check for the first entry, which is the one preselected in the
        // list.
        getLiveViewIsExistByClassId(0, childData.get(0).getClassType(), childData.get(0).getUserType(), childData.get(0).getClassId());
    }

    /**
     * Runs once per timer tick, and count is never reset here. The first condition that holds
     * cancels both the timer and the task before sending its message, so no further tick runs.
     */
    class MyTask extends TimerTask {
        String info = "INFO";

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void run() {
            count++;
            // When isClassOpen is "1", the session ends on the 30th tick whatever time remains.
            if (isClassOpen.equals("1") && count == 30) {
                timer.cancel();
                myTask2.cancel();
                mHandler.sendEmptyMessage(10063);
            } else if (diffHours == 0 && diffMinutes == 0 && diffSeconds == 0) {
                timer.cancel();
                myTask2.cancel();
                mHandler.sendEmptyMessage(10062);
            } else if (diffSeconds < 0) {
                timer.cancel();
                myTask2.cancel();
                mHandler.sendEmptyMessage(10062);
            } else if (count == (((diffHours * 60) + diffMinutes) * 60 + diffSeconds) / 2) {
                timer.cancel();
                myTask2.cancel();
                mHandler.sendEmptyMessage(10062);
            }
        }

    }

    private class RealPlayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // When the screen turns off, the PTZ popup closes. Unless mStatus is 2, playback also
            // stops and the status moves to 4 with the stopped UI.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // 关闭
                closePtzPopupWindow();

                if (mStatus != 2) {
                    stopRealPlay();
                    mStatus = 4;
                    setRealPlayStopUI();
                }
            }
        }
    }

    ;

    class MyBaseWindowListener extends LCOpenSDK_EventListener {


        @Override
        public void onPlayerResult(int winindex, String resultCode, int channelId) {
            // Channel 99 is handled as a failure whatever the result code. Each outcome is posted
            // to mHandler, so the dialog and view changes run there and not inside the SDK
            // callback.
            if (channelId == 99) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isloading = false;
                            DialogManager.getInstance().cancelDialog();
                            handlePlayFail(null);
                            reverseTime();
                            iswatch = false;
                        }
                    });
                }
            } else if (resultCode.equals("0") || resultCode.equals("1") || resultCode.equals("3") || resultCode.equals("7")) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isloading = false;
                            DialogManager.getInstance().cancelDialog();
                            handlePlayFail(null);
                            reverseTime();
                            iswatch = false;
                        }
                    });
                }
            }
            // These checks are separate ifs, not else branches, so they are tested after the
            // channel-99 and failure checks have run.
            if (resultCode.equals("4")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isloading = false;
                        handlePlaySuccess();
                        DialogManager.getInstance().cancelDialog();
                        ivdefault.setVisibility(View.INVISIBLE);
                        mIvPlay.setVisibility(View.INVISIBLE);
                        halfoftransparent_bg.setVisibility(View.INVISIBLE);
                        iswatch = true;
                        // On success with isClassOpen "1", the value stored under the user's uid
                        // becomes previous + 1.
                        if (isClassOpen.equals("1")) {
                            PrefUtils.setInt(BabyOnlineWatchActivity.this, UserPreference.getInstance(BabyOnlineWatchActivity.this).getUid(), previous + 1);
                        }
                    }
                });
            }
            // "DV1007" runs the failure path and then shows the device-offline alert, whose only
            // button dismisses it.
            if (resultCode.equals("DV1007")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isloading = false;
                        DialogManager.getInstance().cancelDialog();
                        handlePlayFail(null);
                        reverseTime();
                        iswatch = false;
                        DialogManager.getInstance().cancelDialog();
                        UpdateAlertDialog.getInstance().createAlertUndoDialog(BabyOnlineWatchActivity.this, "当前设备不在线\n", "请稍候观看", "返回", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UpdateAlertDialog.getInstance().dialogDismiss();
                            }
                        }).show();
                    }
                });
            }
        }

        @Override
        public void onPlayBegan(int windowIndex) {

            openAudio();
        }

        @Override
        public void onStreamCallback(int winindex, byte[] data, int length) {
            try {
                // The file is opened in append mode for each chunk, so streamCallback.ts in the
                // app files directory keeps growing across chunks and sessions. If a write fails,
                // the error is printed and that chunk is dropped.
                String path = BabyOnlineWatchActivity.this.getFilesDir().getPath() + "/streamCallback.ts";
                FileOutputStream fout = new FileOutputStream(path, (true));
                fout.write(data);
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWindowLongPressBegin(int winIndex, LCOpenSDK_EventListener.Direction type, float curPosX, float curPosY) {
        }

        @Override
        public void onWindowLongPressEnd(int winIndex) {
        }

        @Override
        public void onZooming(int winIndex, float dScale) {
            // Pinch zoom scales the play window, and panning in onSlipping depends on the
            // resulting scale.
            mPlayWin.doScale(dScale);
        }

        @Override
        public void onZoomEnd(int winIndex, LCOpenSDK_EventListener.ZoomType type) {
            if (IsPTZOpen) {
            } else {
            }
        }

        @Override
        public boolean onSlipBegin(int winIndex, LCOpenSDK_EventListener.Direction type, float curPosX, float curPosY) {
            return true;
        }

        @Override
        public void onSlipping(int winIndex, LCOpenSDK_EventListener.Direction type, float prePosX, float prePosY, float curPosX, float curPosY) {
            if (IsPTZOpen) {
                // 如果已经打开了云台，则不处理平移
            } else if (mPlayWin.getScale() > 1.0f) {
                // 低于1倍的时候不处理平移
                mPlayWin.doTranslate(curPosX, curPosY);
            }
        }

        @Override
        public void onSlipEnd(int winIndex, LCOpenSDK_EventListener.Direction type, float curPosX, float curPosY) {
            if (IsPTZOpen) {
                // 如果已经打开了云台，则不处理平移
            } else if (mPlayWin.getScale() > 1.0f) {
            }
        }

        @Override
        public void onWindowDBClick(int windowIndex, float x, float y) {
            // Double-tap and control-click both toggle the bottom control bar.
            if (rl_videobottom.getVisibility() == View.VISIBLE) {
                rl_videobottom.setVisibility(View.INVISIBLE);
            } else {
                rl_videobottom.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onControlClick(int windowIndex, float x, float y) {
            super.onControlClick(windowIndex, x, y);
            if (rl_videobottom.getVisibility() == View.VISIBLE) {
                rl_videobottom.setVisibility(View.INVISIBLE);
            } else {
                rl_videobottom.setVisibility(View.VISIBLE);
            }
        }


    }

}

/*
 * Loads the current user's friends on a pool thread, turns each User into a TIMUserProfile by
 * writing its private fields through reflection, wraps each one in a FriendProfile, and hands the
 * list to the main thread. The Handler, built on the main Looper, stores the list in allFriends
 * and calls view.initView, so the view is updated on the UI thread. Any exception drops the whole
 * batch, and initView is then not called.
 */
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.manager.TIMFriendListManager;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.timmsg.model.FriendProfile;
import com.daltaria.xiaoxin.util.ThreadExecutorManager;
import com.daltaria.xiaoxin.util.UserPreference;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JzGetFriends {

    private JzGetFriendsView view;
    /**
     * Runs on the UI thread; msg.obj is the list built in getTimFriends.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            allFriends = (List<FriendProfile>) msg.obj;
            view.initView(allFriends);
        }
    };
    private List<FriendProfile> allFriends = new ArrayList<>();


    public JzGetFriends(JzGetFriendsView view) {
        this.view = view;
    }

    /**
     * Returns at once, and the result arrives later through the handler. Calling it again starts
     * another load, and allFriends ends up holding whichever list is posted last.
     */
    public void getTimFriends() {
        ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {

            @Override
            public void run() {
                try {
                    List<FriendProfile> friends = new ArrayList<>();
                    //获取所有好友
                    ArrayList<User> allTIMFriend = TIMFriendListManager.getInstance(EXXApplication.getmContext()).getAllTIMFriend(UserPreference.getInstance(EXXApplication.getmContext()).getUid());
                    for (int i = 0; i < allTIMFriend.size(); i++) {
                        // Builds an empty profile, then fills only the four fields matched by name
                        // below; every other declared field keeps its default value.
                        TIMUserProfile timUserProfile = TIMUserProfile.class.newInstance();
                        Field[] declaredFields = TIMUserProfile.class.getDeclaredFields();
                        for (int j = 0; j < declaredFields.length; j++) {
                            if ("identifier".equals(declaredFields[j].getName())) {
                                declaredFields[j].setAccessible(true);
                                declaredFields[j].set(timUserProfile, allTIMFriend.get(i).userId);
                            } else if ("nickName".equals(declaredFields[j].getName())) {
                                declaredFields[j].setAccessible(true);
                                declaredFields[j].set(timUserProfile, allTIMFriend.get(i).fullName);
                            } else if ("faceUrl".equals(declaredFields[j].getName())) {
                                declaredFields[j].setAccessible(true);
                                declaredFields[j].set(timUserProfile, allTIMFriend.get(i).userImageUrl);
                            } else if ("customInfo".equals(declaredFields[j].getName())) {
                                // Custom info maps each tag to bytes. getBytes uses the default
                                // charset, and a null xxCode or districtName throws here, which
                                // aborts the whole list.
                                Map<String, byte[]> tempInfo = new HashMap<>();
                                tempInfo.put("Tag_Profile_Custom_Code", allTIMFriend.get(i).xxCode.getBytes());
                                tempInfo.put("Tag_Profile_Custom_Site", allTIMFriend.get(i).districtName.getBytes());
                                declaredFields[j].setAccessible(true);
                                declaredFields[j].set(timUserProfile, tempInfo);
                            }
                        }
                        friends.add(new FriendProfile(timUserProfile));
                    }
                    // Posting instead of calling the view directly keeps initView off the pool
                    // thread.
                    Message message = handler.obtainMessage();
                    message.obj = friends;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }

}

/*
 * Edits the user's own name card in a group. initView reads the group id ("identify") and a preset
 * nickname from the intent, and fills the field with that nickname, otherwise with the group name
 * card from the IM SDK, otherwise with the stored user name. The save text in the top bar submits
 * the field, and on success returns it to the caller under "nickname" with RESULT_OK.
 */
package com.daltaria.xiaoxin.timmsg.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;

import org.xutils.common.util.LogUtil;

public class SetNickNameActivity extends BaseActivity {
    private EditText et_nickname;
    private View delete;

    /**
     * Replaced in initView by the intent extra, which can be null if the caller left it out.
     */
    private String identify = "";
    private String nickname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nickname);
        findViewById();
        initView();

    }

    @Override
    protected void findViewById() {
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        delete = findViewById(R.id.delete);

        new TopBarBuilder(findViewById(
                R.id.top_layout_header)).setLeftClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Going back sets no result, so the caller receives the default
                        // RESULT_CANCELED.
                        SetNickNameActivity.this.onBackPressed();
                    }
                }).setTitle(getString(R.string.my_group_nickname))
                .setRightText("保存").setRightButtonClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        modifyMemberNickname();
                    }
                });
    }


    private void modifyMemberNickname() {
        // Targets the member whose id is the current user's uid within the group named by
        // identify.
        TIMGroupManagerExt.ModifyMemberInfoParam param = new TIMGroupManagerExt.ModifyMemberInfoParam(identify, uid);
        final String nick = et_nickname.getText().toString();

        // Text that is blank after trimming is rejected and the field cleared; otherwise the
        // untrimmed text is sent, so " Tom " is saved with its spaces.
        if (TextUtils.isEmpty(nick.trim())) {
            CommonTools.showToast(getApplicationContext(), "昵称不能为空");
            et_nickname.setText(null);
            return;
        }else {
            param.setNameCard(nick);
            TIMGroupManagerExt.getInstance().modifyMemberInfo(param, new TIMCallBack() {
                @Override
                public void onError(int errCode, String errMsg) {
                    LogUtil.d("modifyMemberInfo failed, code:"+errCode+"|msg: "+errMsg);
                    // The screen stays open on failure, so the user can edit and save again.
                    CommonTools.showToast(getApplicationContext(),"保存失败，" + errMsg);
                }

                @Override
                public void onSuccess() {
                    CommonTools.showToast(getApplicationContext(), "保存成功");
                    Intent intent = new Intent();
                    // The caller reads the new name from the "nickname" extra.
                    intent.putExtra("nickname", nick);
                    setResult(RESULT_OK, intent);

                    finish();
                }
            });
        }


    }

    @Override
    protected void initView() {
        identify = getIntent().getStringExtra("identify");
        nickname = getIntent().getStringExtra("nickname");

        // Attached before any showName call, so prefilled text already makes the clear button
        // visible.
        et_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() != 0) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
            }
        });


        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_nickname.setText("");
            }
        });


        // Fallback chain: the intent's nickname, then the group name card, then the stored user
        // name when the card is empty or the fetch fails.
        if (TextUtils.isEmpty(nickname)) {
            TIMGroupManagerExt.getInstance().getSelfInfo(identify, new TIMValueCallBack<TIMGroupSelfInfo>() {
                @Override
                public void onError(int i, String s) {
                    showName(UserPreference.getInstance(getApplicationContext()).getUserName());
                }

                @Override
                public void onSuccess(TIMGroupSelfInfo timGroupSelfInfo) {
                    String nameCard = timGroupSelfInfo.getNameCard();
                    if (TextUtils.isEmpty(nameCard)) {
                        showName(UserPreference.getInstance(getApplicationContext()).getUserName());
                    } else {
                        showName(nameCard);
                    }
                }
            });
        } else {
            showName(nickname);
        }

    }

    private void showName(String name) {
        et_nickname.setText(name);
        // Puts the cursor after the last character, e.g. at index 3 for "Tom", so typing appends.
        et_nickname.setSelection(et_nickname.length());
    }
}

package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.view.ExpressionView.ExpressionView;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;

/**
 * 聊天输入面板 under the chat: the text box with the voice, emoji and "more" buttons, and a send
 * button while there is text. Voice mode swaps the text box for the "按住说话" button (the chat
 * screen does the recording while it is held); the emoji panel and the more panel (图片, 拍照,
 * 小视频, 视频, 文件) open below. Everything it does goes to the ChatView: sendText, sendImage,
 * sendPhoto, videoAction, sendVideo, sendFile, startSendVoice / endSendVoice, sending(typing or
 * not), and showAtPage when "@" is typed (unless stopShowAtPage(true)).
 */
public class ChatInput extends LinearLayout implements View.OnClickListener, TextWatcher {
    /** Longest text that emoji can be added to. */
    private static final int MAX_TEXT = 500;

    public enum InputMode {
        TEXT, VOICE, EMOTICON, MORE, VIDEO, NONE
    }

    private ChatView chatView;
    private InputMode inputMode = InputMode.NONE;
    private final EditText editText;
    private final TextView voicePanel;
    private final ImageButton btnVoice;
    private final ImageButton btnKeyboard;
    private final ImageButton btnEmoticon;
    private final ImageButton btnAdd;
    private final Button btnSend;
    private final ExpressionView emoticonPanel;
    private final LinearLayout morePanel;
    private boolean isTyping;
    private boolean stopShowAtPage;

    public ChatInput(Context context) {
        this(context, null);
    }

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.chat_input, this);
        editText = (EditText) findViewById(R.id.input);
        voicePanel = (TextView) findViewById(R.id.voice_panel);
        btnVoice = (ImageButton) findViewById(R.id.btn_voice);
        btnKeyboard = (ImageButton) findViewById(R.id.btn_keyboard);
        btnEmoticon = (ImageButton) findViewById(R.id.btn_emoticon);
        btnAdd = (ImageButton) findViewById(R.id.btn_add);
        btnSend = (Button) findViewById(R.id.btn_send);
        emoticonPanel = (ExpressionView) findViewById(R.id.emoticonPanel);
        morePanel = (LinearLayout) findViewById(R.id.morePanel);

        btnVoice.setImageResource(R.mipmap.icon_voice_02);
        btnKeyboard.setImageResource(R.mipmap.jianpan);
        btnEmoticon.setImageResource(R.mipmap.icon_face);
        btnAdd.setImageResource(R.mipmap.icon_add);
        voicePanel.setText(getResources().getString(R.string.chat_press_talk));
        voicePanel.setBackgroundResource(R.drawable.btn_voice_normal);

        btnVoice.setOnClickListener(this);
        btnKeyboard.setOnClickListener(this);
        btnEmoticon.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        findViewById(R.id.btn_image).setOnClickListener(this);
        findViewById(R.id.btn_photo).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);
        findViewById(R.id.btn_video_choose).setOnClickListener(this);
        findViewById(R.id.btn_file).setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    updateView(InputMode.TEXT);
                }
                return false;
            }
        });
        voicePanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        voicePanel.setText("松开 结束");
                        if (chatView != null) {
                            chatView.startSendVoice();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        voicePanel.setText(getResources().getString(R.string.chat_press_talk));
                        voicePanel.setBackgroundResource(R.drawable.btn_voice_normal);
                        if (chatView != null) {
                            chatView.endSendVoice();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        emoticonPanel.initEmojiView(context, editText, MAX_TEXT);
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    public void setInputMode(InputMode mode) {
        updateView(mode);
    }

    private void updateView(InputMode mode) {
        if (mode == inputMode && mode != InputMode.TEXT) {
            return;
        }
        inputMode = mode;
        boolean voice = mode == InputMode.VOICE;
        editText.setVisibility(voice ? GONE : VISIBLE);
        voicePanel.setVisibility(voice ? VISIBLE : GONE);
        btnVoice.setVisibility(voice ? GONE : VISIBLE);
        btnKeyboard.setVisibility(voice ? VISIBLE : GONE);
        emoticonPanel.setVisibility(mode == InputMode.EMOTICON ? VISIBLE : GONE);
        morePanel.setVisibility(mode == InputMode.MORE ? VISIBLE : GONE);
        updateSendButton();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mode == InputMode.TEXT) {
            editText.requestFocus();
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (mode == InputMode.EMOTICON || mode == InputMode.MORE) {
            if (chatView != null) {
                chatView.scrollBottom();
            }
        }
    }

    private void updateSendButton() {
        boolean hasText = editText.getText().length() > 0 && inputMode != InputMode.VOICE;
        btnSend.setVisibility(hasText ? VISIBLE : GONE);
        btnAdd.setVisibility(hasText ? GONE : VISIBLE);
    }

    /**
     * true while the voice button is shown.
     */
    public boolean getVoicePanel() {
        return inputMode == InputMode.VOICE;
    }

    public TextView getVoiceBtn() {
        return voicePanel;
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * stop true: all members are muted; the input is switched off and shows text as its hint.
     * false switches it on again.
     */
    public void setInputType(String text, boolean stop) {
        if (stop) {
            updateView(InputMode.NONE);
        }
        editText.setHint(text);
        editText.setEnabled(!stop);
        btnVoice.setEnabled(!stop);
        btnKeyboard.setEnabled(!stop);
        btnEmoticon.setEnabled(!stop);
        btnAdd.setEnabled(!stop);
        btnSend.setEnabled(!stop);
        voicePanel.setEnabled(!stop);
    }

    /**
     * true keeps a typed or inserted "@" from opening the member chooser.
     */
    public void stopShowAtPage(boolean stop) {
        stopShowAtPage = stop;
    }

    @Override
    public void onClick(View v) {
        if (chatView == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_send) {
            chatView.sendText();
        } else if (id == R.id.btn_voice) {
            updateView(InputMode.VOICE);
        } else if (id == R.id.btn_keyboard) {
            updateView(InputMode.TEXT);
        } else if (id == R.id.btn_emoticon) {
            updateView(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
        } else if (id == R.id.btn_add) {
            updateView(inputMode == InputMode.MORE ? InputMode.TEXT : InputMode.MORE);
        } else if (id == R.id.btn_image) {
            chatView.sendImage();
        } else if (id == R.id.btn_photo) {
            chatView.sendPhoto();
        } else if (id == R.id.btn_video) {
            chatView.videoAction();
        } else if (id == R.id.btn_video_choose) {
            chatView.sendVideo();
        } else if (id == R.id.btn_file) {
            chatView.sendFile();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A single "@" typed by the user opens the chooser of group members to mention.
        if (!stopShowAtPage && count == 1 && before == 0 && s.charAt(start) == '@' && chatView != null) {
            chatView.showAtPage();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSendButton();
        boolean typing = s.length() > 0;
        if (typing != isTyping) {
            isTyping = typing;
            if (chatView != null) {
                chatView.sending(typing);
            }
        }
    }
}

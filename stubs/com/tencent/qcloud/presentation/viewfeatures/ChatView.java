// Stand-in for the IM demo layer's ChatView: what ChatPresenter calls on the chat screen, and
// what the chat input panel calls (instant messaging; the layer can't be had here).
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;

public interface ChatView {
    /** A new message of this conversation; null: refresh what is shown (a status changed). */
    void showMessage(TIMMessage message);

    /** A page of older messages, newest first. */
    void showMessage(List<TIMMessage> messages);

    void showRevokeMessage(TIMMessageLocator timMessageLocator);

    void showRevokeMessageErrorTips(int code);

    void clearAllMessage();

    void onSendMessageSuccess(TIMMessage message);

    void onSendMessageFail(int code, String desc, TIMMessage message);

    void sendImage();

    void sendPhoto();

    void sendText();

    void sendFile();

    void startSendVoice();

    void endSendVoice();

    void cancelSendVoice();

    void sendVideo();

    void videoAction();

    void sending(boolean flag);

    void scrollBottom();

    void showAtPage();

    void showDraft(TIMMessageDraft draft);
}

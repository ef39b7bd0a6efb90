package com.daltaria.xiaoxin.timmsg.model;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

/**
 * 按消息第一个元素的类型生成对应的消息
 */
public class MessageFactory {

    private MessageFactory() {
    }

    /**
     * 不认识的消息为 null
     */
    public static Message getMessage(TIMMessage message) {
        if (message == null) {
            return null;
        }
        // Only the first element decides the type; TextMessage still reads every element.
        TIMElem elem = message.getElement(0);
        if (elem == null) {
            return null;
        }
        switch (elem.getType()) {
            case Text:
            case Face:
                return new TextMessage(message);
            case Image:
                return new ImageMessage(message);
            case Sound:
                return new VoiceMessage(message);
            case Custom:
                return new CustomMessage(message);
            default:
                // Other element types give null, so callers must skip null results.
                return null;
        }
    }
}

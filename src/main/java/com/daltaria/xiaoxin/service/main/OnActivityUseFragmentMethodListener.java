/*
 * Declares four callbacks: one takes a knowledge id, a user answer and a correctness flag; three
 * take no arguments.
 */
package com.daltaria.xiaoxin.service.main;

public interface OnActivityUseFragmentMethodListener {
    public void onActivityUseFragmentMethod(String knowledgeId,String userAnswer,boolean isRight);


    public void disInput();

    public void showInput();

    public void inputCancle();
}

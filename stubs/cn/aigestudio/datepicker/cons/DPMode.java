// Stand-in for cn.aigestudio.datepicker.cons.DPMode (DatePicker library): how many days can be picked.
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    SINGLE, MULTIPLE, NONE
}

// Stand-in for the aigestudio DatePicker library's DPMode: how dates are picked (SINGLE: one tap picks one date).
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    SINGLE
}

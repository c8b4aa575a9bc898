// Stand-in for the DatePicker library (cn.aigestudio.datepicker): the picker's selection mode.
package cn.aigestudio.datepicker.cons;

/** SINGLE: a tap on a day picks it and reports it at once. */
public enum DPMode {
    SINGLE
}

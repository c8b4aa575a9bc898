// Stand-in for Android-PickerView (com.bigkoo.pickerview): the options picker's builder.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/**
 * Collects the picker's texts, sizes (sp), colours and start positions.
 */
public class OptionsPickerBuilder {

    public final Context context;
    public final OnOptionsSelectListener listener;
    public String submitText = "OK";
    public String cancelText = "Cancel";
    public String titleText = "";
    public int buttonTextSize = 17;
    public int titleSize = 18;
    public int contentTextSize = 18;
    public int titleBgColor = 0;
    public boolean[] cyclic = new boolean[3];
    public int[] selected = new int[3];
    public boolean dialog;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setSubmitText(String text) {
        submitText = text;
        return this;
    }

    public OptionsPickerBuilder setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public OptionsPickerBuilder setTitleText(String text) {
        titleText = text;
        return this;
    }

    public OptionsPickerBuilder setSubCalSize(int sp) {
        buttonTextSize = sp;
        return this;
    }

    public OptionsPickerBuilder setTitleSize(int sp) {
        titleSize = sp;
        return this;
    }

    public OptionsPickerBuilder setContentTextSize(int sp) {
        contentTextSize = sp;
        return this;
    }

    /** Column labels are never set by the callers, so there is no label to place. */
    public OptionsPickerBuilder isCenterLabel(boolean centerLabel) {
        return this;
    }

    public OptionsPickerBuilder setCyclic(boolean c1, boolean c2, boolean c3) {
        cyclic = new boolean[]{c1, c2, c3};
        return this;
    }

    public OptionsPickerBuilder setSelectOptions(int o1, int o2, int o3) {
        selected = new int[]{o1, o2, o3};
        return this;
    }

    /** false: the picker sits at the bottom of the screen; true: centred like a dialog. */
    public OptionsPickerBuilder isDialog(boolean isDialog) {
        dialog = isDialog;
        return this;
    }

    public OptionsPickerBuilder setTitleBgColor(int color) {
        titleBgColor = color;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }
}

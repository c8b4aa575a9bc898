// Stand-in for Android-PickerView (com.bigkoo.pickerview): the options picker shown as a dialog.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * An AlertDialog with one NumberPicker per column; submit reports each column's position.
 */
public class OptionsPickerView<T> {

    private final OptionsPickerBuilder mOptions;
    private final List<List<T>> mColumns = new ArrayList<>();

    public OptionsPickerView(OptionsPickerBuilder options) {
        mOptions = options;
    }

    /** Sets up to three independent columns (null columns are left out). */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        mColumns.clear();
        mColumns.add(options1);
        mColumns.add(options2);
        mColumns.add(options3);
    }

    /**
     * The picker is an AlertDialog holding one NumberPicker per column, unlike the library, which
     * draws its own wheel views in a popup at the bottom of the screen or in a dialog.
     */
    public void show() {
        float density = mOptions.context.getResources().getDisplayMetrics().scaledDensity;
        LinearLayout row = new LinearLayout(mOptions.context);
        final NumberPicker[] pickers = new NumberPicker[3];
        for (int i = 0; i < 3; i++) {
            List<T> column = mColumns.size() > i ? mColumns.get(i) : null;
            if (column == null || column.isEmpty()) {
                continue;
            }
            String[] texts = new String[column.size()];
            for (int j = 0; j < texts.length; j++) {
                texts[j] = String.valueOf(column.get(j));
            }
            NumberPicker picker = new NumberPicker(mOptions.context);
            picker.setMinValue(0);
            picker.setMaxValue(texts.length - 1);
            picker.setDisplayedValues(texts);
            picker.setWrapSelectorWheel(mOptions.cyclic[i]);
            picker.setValue(Math.min(mOptions.selected[i], texts.length - 1));
            picker.setTextSize(mOptions.contentTextSize * density);
            pickers[i] = picker;
            row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        TextView title = new TextView(mOptions.context);
        title.setText(mOptions.titleText);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mOptions.titleSize);
        title.setGravity(Gravity.CENTER);
        title.setPadding(16, 16, 16, 16);
        if (mOptions.titleBgColor != 0) {
            title.setBackgroundColor(mOptions.titleBgColor);
        }
        AlertDialog dialog = new AlertDialog.Builder(mOptions.context)
                .setCustomTitle(title)
                .setView(row)
                .setNegativeButton(mOptions.cancelText, null)
                .setPositiveButton(mOptions.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        mOptions.listener.onOptionsSelect(value(pickers[0]), value(pickers[1]), value(pickers[2]), row);
                    }
                })
                .create();
        if (!mOptions.dialog) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, mOptions.buttonTextSize);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, mOptions.buttonTextSize);
    }

    private static int value(NumberPicker picker) {
        return picker == null ? 0 : picker.getValue();
    }
}

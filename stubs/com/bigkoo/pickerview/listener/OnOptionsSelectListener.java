// Stand-in for Android-PickerView (com.bigkoo.pickerview): the confirm listener of the options picker.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Told the picked position of each column when the submit button is pressed. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}

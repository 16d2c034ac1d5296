/*
 * Builds, but does not show, a full-width single-choice popup with one radio button per name and
 * the current index checked. Every button and the popup's root view share one click listener that
 * reads the view tag. A button's index goes to the caller's listener, whose boolean result sets
 * that button's checked state. The root's tag of -1 only dismisses the popup.
 */
package com.alritro.zbcool.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alritro.zbcool.R;

public class PopWindowUtil {

    /**
     * Return true to leave the tapped button checked, or false to uncheck it.
     */
    public static interface PopupWindowItemClickListener {
         boolean onItemClick(View view, int position);

    }

    public static PopupWindow getSingleChoicePopupWindow(Context context, String[] names, int currentIndex, final PopupWindowItemClickListener itemClickListener) {
        if (names == null || names.length == 0) {
            throw new IllegalArgumentException("请检查参数！！！！！！");
        }
        final int len = names.length;
        // Out-of-range indexes fall back to the first item: with 3 names, a currentIndex of 5 or
        // -1 checks item 0.
        if (currentIndex < 0 || currentIndex >= len) {
            currentIndex = 0;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.popup_single_choice_list, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RadioGroup radioGroup = (RadioGroup) popupView.findViewById(R.id.container_rg);
        OnClickListener popupItemListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                // The root view's tag of -1 skips the callback; every tap then dismisses the
                // popup.
                if (index >= 0 && itemClickListener != null) {
                    RadioButton radioButton = (RadioButton) v;
                    radioButton.setChecked(itemClickListener.onItemClick(v, index));
                }
                popupWindow.dismiss();
            }
        };
        for (int i = 0; i < len; i++) {
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.popup_single_choice_item, radioGroup, false);
            radioButton.setText(names[i]);
            radioButton.setChecked(i == currentIndex);
            radioButton.setOnClickListener(popupItemListener);
            radioButton.setTag(i);
            radioGroup.addView(radioButton);
            int backgroundResId;
            // The first and last buttons get their own backgrounds; a single name gets the
            // first-button selector because i == 0 is tested first.
            if (i == 0) {
                backgroundResId = R.drawable.selector_popuwindow_first_button;
            } else if (i == len - 1) {
                backgroundResId = R.drawable.selector_popuwindow_last_button;
            } else {
                backgroundResId = R.drawable.selector_popuwindow_button;
            }
            radioButton.setBackgroundResource(backgroundResId);
        }

        popupView.setOnClickListener(popupItemListener);
        // Marks the root with -1 so taps on it, outside the buttons, close the popup without
        // making a selection.
        popupView.setTag(-1);

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        return popupWindow;
    }
}

// Stand-in for Android-PickerView's TimePickerView: a dialog of NumberPickers (year/month/day...) with cancel and confirm.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final TimePickerBuilder options;
    private final Calendar start, end, current;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final LinearLayout container;
    private Dialog dialog;

    public TimePickerView(TimePickerBuilder builder) {
        options = builder;
        Context context = builder.context;
        start = copy(builder.startDate, 1900);
        end = copy(builder.endDate, 2100);
        current = copy(builder.date, -1);
        clamp();

        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        TextView cancel = button(context, "取消", pad);
        TextView title = new TextView(context);
        TextView confirm = button(context, "确定", pad);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        container.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < 6; i++) {
            if (options.type == null || i >= options.type.length || !options.type[i]) {
                continue;
            }
            final int index = i;
            NumberPicker picker = new NumberPicker(context);
            picker.setWrapSelectorWheel(false);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    onPicked(index, newVal);
                }
            });
            pickers[i] = picker;
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            label.setTextColor(Color.parseColor("#333333"));
            wheels.addView(label);
        }
        container.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        updatePickers();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (options.timeSelectListener != null) {
                    options.timeSelectListener.onTimeSelect(current.getTime(), v);
                }
                dismiss();
            }
        });

        FrameLayout root = new FrameLayout(context);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (options.isDialog) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private static TextView button(Context context, String text, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#2D4B81"));
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        return tv;
    }

    /** A copy of the given calendar, or one at the start of the given year (now when year < 0). */
    private static Calendar copy(Calendar c, int year) {
        Calendar r = Calendar.getInstance();
        if (c != null) {
            r.setTimeInMillis(c.getTimeInMillis());
        } else if (year >= 0) {
            r.clear();
            r.set(year, Calendar.JANUARY, 1);
        }
        return r;
    }

    private void clamp() {
        if (current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        } else if (current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
    }

    /** True when every field above the given one equals that of c. */
    private boolean sameAbove(int field, Calendar c) {
        for (int i = 0; i < field; i++) {
            if (current.get(FIELDS[i]) != c.get(FIELDS[i])) {
                return false;
            }
        }
        return true;
    }

    private void onPicked(int index, int value) {
        int field = FIELDS[index];
        if (field == Calendar.MONTH) {
            value -= 1;
        }
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            // Keep the day valid in the new month, e.g. 31 March -> February gives 28/29.
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(field, value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            current.set(field, value);
        }
        clamp();
        updatePickers();
        if (options.timeSelectChangeListener != null) {
            options.timeSelectChangeListener.onTimeSelectChanged(current.getTime());
        }
    }

    /** Sets each wheel's range from the limits and the fields above it, then its value. */
    private void updatePickers() {
        for (int i = 0; i < 6; i++) {
            NumberPicker p = pickers[i];
            if (p == null) {
                continue;
            }
            int field = FIELDS[i];
            int shift = field == Calendar.MONTH ? 1 : 0;
            int lo = sameAbove(i, start) ? start.get(field) : current.getActualMinimum(field);
            int hi = sameAbove(i, end) ? end.get(field) : current.getActualMaximum(field);
            // Order matters: NumberPicker rejects a min above the current max.
            p.setMinValue(0);
            p.setMaxValue(hi + shift);
            p.setMinValue(lo + shift);
            p.setValue(current.get(field) + shift);
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** The panel holding the buttons and wheels; its parent is a FrameLayout. */
    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

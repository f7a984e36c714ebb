// Stand-in for the time picker library the player uses (no registry here serves it): a dialog with
// hour and minute pickers that answers the chosen duration in milliseconds.
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class TimePickerDialog extends DialogFragment {
    private Builder builder;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long minutes = builder.time / 60000L;
        hourPicker = picker(23, (int) (minutes / 60L % 24L));
        minutePicker = picker(59, (int) (minutes % 60L));
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);
        layout.addView(hourPicker);
        layout.addView(label(builder.hourLabel));
        layout.addView(minutePicker);
        layout.addView(label(builder.minuteLabel));
        return new AlertDialog.Builder(getActivity())
                .setTitle(builder.title)
                .setView(layout)
                .setPositiveButton(builder.sureText, (dialog, which) -> builder.listener.onTimeSelected(this,
                        (hourPicker.getValue() * 60L + minutePicker.getValue()) * 60000L))
                .setNegativeButton(builder.cancelText, null)
                .create();
    }

    private NumberPicker picker(int max, int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    private TextView label(String text) {
        TextView label = new TextView(getActivity());
        label.setText(text);
        label.setTextColor(builder.textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
        return label;
    }

    public static class Builder {
        private String title;
        private String cancelText;
        private String sureText;
        private int textColor;
        private int textSize = 16;
        private String hourLabel = "";
        private String minuteLabel = "";
        private long time;
        private TimeSelectListener listener;

        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setCancelText(String cancelText) { this.cancelText = cancelText; return this; }
        public Builder setSureText(String sureText) { this.sureText = sureText; return this; }
        public Builder setTextColor(int color) { this.textColor = color; return this; }
        public Builder setSecondaryTextColor(int color) { return this; }
        public Builder setHighlightColor(int color) { return this; }
        public Builder setTextSize(int sp) { this.textSize = sp; return this; }
        public Builder setYearLabel(String label) { return this; }
        public Builder setMonthLabel(String label) { return this; }
        public Builder setDayLabel(String label) { return this; }
        public Builder setHourLabel(String label) { this.hourLabel = label; return this; }
        public Builder setMinuteLabel(String label) { this.minuteLabel = label; return this; }
        /** The duration, in milliseconds, that the pickers start at. */
        public Builder setTime(long time) { this.time = time; return this; }
        /** Only hours and minutes are picked here. */
        public Builder setFormat(TimeFormat format) { return this; }
        public Builder setTimeSelectListener(TimeSelectListener listener) { this.listener = listener; return this; }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.builder = this;
            return dialog;
        }
    }
}

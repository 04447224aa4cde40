package app.ui.picker;

import android.os.Build;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.ISelectTimeCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time wheels added to a horizontal LinearLayout, one scrolling column per field.
 * Type 1 shows year and month, 2 year, month and day, 3 adds hour and minute, and any other type
 * all six fields. Days always fit the selected month, and every field stays within the range.
 */
public class WheelPickerView {
    /** The format of {@link #getTime()}. */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4, SECOND = 5;
    private static final int DEFAULT_START_YEAR = 1900, DEFAULT_END_YEAR = 2100;

    private final NumberPicker[] wheels = new NumberPicker[6];
    private final String[] labels = {"", "", "", "", "", ""};
    /** Year, 0-based month, day, hour, minute, second. */
    private final int[] selected = new int[6];
    private Calendar startDate, endDate;
    private int startYear = DEFAULT_START_YEAR, endYear = DEFAULT_END_YEAR;
    private ISelectTimeCallback dateChangeListener;
    private boolean lunarCalendar;
    private int dividerType;

    public WheelPickerView(LinearLayout view, int type, int textGravity, int itemGravity) {
        int count = type == 1 ? 2 : type == 2 ? 3 : type == 3 ? 5 : 6;
        Calendar now = Calendar.getInstance();
        selected[YEAR] = now.get(Calendar.YEAR);
        selected[MONTH] = now.get(Calendar.MONTH);
        selected[DAY] = now.get(Calendar.DAY_OF_MONTH);
        selected[HOUR] = now.get(Calendar.HOUR_OF_DAY);
        selected[MINUTE] = now.get(Calendar.MINUTE);
        selected[SECOND] = now.get(Calendar.SECOND);
        for (int i = 0; i < count; i++) {
            final int field = i;
            NumberPicker wheel = new NumberPicker(view.getContext());
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheel.setFormatter(value -> (field == MONTH ? String.valueOf(value + 1) : String.valueOf(value)) + labels[field]);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                selected[field] = newVal;
                updateLimits();
                if (dateChangeListener != null) {
                    dateChangeListener.onTimeSelectChanged();
                }
            });
            view.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            wheels[i] = wheel;
        }
        updateLimits();
    }

    /** The selected date and time, in {@link #dateFormat}. */
    public String getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(selected[YEAR], selected[MONTH], selected[DAY], selected[HOUR], selected[MINUTE], selected[SECOND]);
        return dateFormat.format(calendar.getTime());
    }

    /** Either bound may be null for no limit on that side. */
    public void setRange(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        if (startDate != null) {
            startYear = startDate.get(Calendar.YEAR);
        }
        if (endDate != null) {
            endYear = endDate.get(Calendar.YEAR);
        }
        updateLimits();
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
        updateLimits();
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
        updateLimits();
    }

    /** @param month 0-based, as Calendar gives it */
    public void setSelectedTime(int year, int month, int day, int hour, int minute, int second) {
        selected[YEAR] = year;
        selected[MONTH] = month;
        selected[DAY] = day;
        selected[HOUR] = hour;
        selected[MINUTE] = minute;
        selected[SECOND] = second;
        updateLimits();
    }

    public void setDateChangeListener(ISelectTimeCallback listener) {
        this.dateChangeListener = listener;
    }

    /** The wheels show the Gregorian calendar; the lunar setting is only kept. */
    public void setLunarCalendar(boolean lunarCalendar) {
        this.lunarCalendar = lunarCalendar;
    }

    /** Unit shown after each value; null leaves a field without one. */
    public void setLabels(String year, String month, String day, String hour, String minute, String second) {
        String[] values = {year, month, day, hour, minute, second};
        for (int i = 0; i < values.length; i++) {
            labels[i] = values[i] == null ? "" : values[i];
        }
        for (NumberPicker wheel : wheels) {
            if (wheel != null) {
                wheel.invalidate();
            }
        }
    }

    /** Moves each column sideways by the given number of pixels. */
    public void setTextXOffset(int year, int month, int day, int hour, int minute, int second) {
        int[] offsets = {year, month, day, hour, minute, second};
        for (int i = 0; i < wheels.length; i++) {
            if (wheels[i] != null) {
                wheels[i].setTranslationX(offsets[i]);
            }
        }
    }

    /** Whether a wheel runs on from its last value to its first. */
    public void setCyclic(boolean cyclic) {
        for (NumberPicker wheel : wheels) {
            if (wheel != null) {
                wheel.setWrapSelectorWheel(cyclic);
            }
        }
    }

    public void setDividerColor(int color) {
        // The platform wheel draws its own dividers; only their thickness can follow the type.
    }

    public void setDividerType(int dividerType) {
        this.dividerType = dividerType;
    }

    public void setLineSpacing(float lineSpacing) {
        // Row spacing is fixed by the platform wheel.
    }

    public void setOuterTextColor(int color) {
        // The platform wheel draws every row in one colour, set by setCenterTextColor.
    }

    public void setCenterTextColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (NumberPicker wheel : wheels) {
                if (wheel != null) {
                    wheel.setTextColor(color);
                }
            }
        }
    }

    public void setCenterLabel(boolean centerLabel) {
        // Labels are part of every row's text.
    }

    /** Sets each wheel's bounds from the range and the fields above it, then its value. */
    private void updateLimits() {
        int[] min = new int[6];
        int[] max = new int[6];
        min[YEAR] = startYear;
        max[YEAR] = Math.max(startYear, endYear);
        selected[YEAR] = clamp(selected[YEAR], min[YEAR], max[YEAR]);
        boolean atStart = true, atEnd = true;
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        for (int field = MONTH; field <= SECOND; field++) {
            atStart = atStart && startDate != null && selected[field - 1] == startDate.get(fields[field - 1]);
            atEnd = atEnd && endDate != null && selected[field - 1] == endDate.get(fields[field - 1]);
            min[field] = field == DAY ? 1 : 0;
            max[field] = field == MONTH ? 11 : field == DAY ? daysInMonth() : field == HOUR ? 23 : 59;
            if (atStart) {
                min[field] = Math.max(min[field], startDate.get(fields[field]));
            }
            if (atEnd) {
                max[field] = Math.min(max[field], endDate.get(fields[field]));
            }
            selected[field] = clamp(selected[field], min[field], Math.max(min[field], max[field]));
        }
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = wheels[i];
            if (wheel != null) {
                wheel.setMinValue(0);
                wheel.setMaxValue(Math.max(min[i], max[i]));
                wheel.setMinValue(min[i]);
                wheel.setValue(selected[i]);
            }
        }
    }

    private int daysInMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(selected[YEAR], selected[MONTH], 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}

package app.ui.picker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Everything a picker popup is built from. PickerBuilder fills it; the popup reads it while it
 * builds its views.
 */
public class PopupConfig {
    /** Which wheels the picker shows; see {@link WheelPickerView}. */
    public int type;

    public Context context;
    /** The view the popup is attached to when it is not a dialog; the activity's decor view if null. */
    public ViewGroup decorView;
    public boolean dialogMode;
    /** Whether a tap outside or the back key closes the popup. */
    public boolean cancelable = true;

    public OnTimeSelectListener dateSelectListener;
    public OnTimeSelectChangeListener dateChangeListener;
    /** Builds the popup from {@link #layoutRes} instead of the default layout when set. */
    public CustomListener customLayoutListener;
    public int layoutRes;

    /** The selected date; the start date (or the current time) when null. */
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    /** 0 means no limit. */
    public int startYear;
    public int endYear;

    public CharSequence titleText;
    public String submitText;
    public String cancelText;
    public int submitColor = Color.BLACK;
    public int cancelColor = Color.BLACK;
    public int titleColor = Color.BLACK;
    /** In sp. */
    public float titleTextSize = 18;
    public float buttonTextSize = 17;

    public String labelYear, labelMonth, labelDay, labelHour, labelMinute, labelSecond;
    public int xOffsetYear, xOffsetMonth, xOffsetDay, xOffsetHour, xOffsetMinute, xOffsetSecond;

    public int textGravity = Gravity.CENTER;
    public int itemGravity = Gravity.CENTER;
    public int dividerColor = 0xFFD5D5D5;
    public int dividerType;
    public float lineSpacing = 1.6f;
    /** The colour around the popup when attached to the decor view; -1 keeps the default. */
    public int outsideColor = -1;
    public int pickerBackgroundColor = Color.WHITE;
    public int outerTextColor = 0xFFA8A8A8;
    public int centerTextColor = 0xFF2A2A2A;
    /** Whether the unit labels show only on the selected row. */
    public boolean centerLabel = true;
    public boolean cyclic;
    public boolean lunarCalendar;
    public int firstPosition;

    public PopupConfig(int type) {
        this.type = type;
    }
}

/*
 * Date picker popup built on BasePopup. The constructor stores the shared PopupConfig and builds
 * everything at once through initView. initView creates the root view, inflates the default button
 * bar or a custom layout, and hands the picker container to a WheelPickerView. setupPicker applies
 * year limits, the selectable range and the selected date, then the wheel styling, and it stops
 * early when the range is out of bounds. Submit parses the wheels' text back into a Date for the
 * select listener, and any button click closes the popup.
 */
package app.ui.picker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.ISelectTimeCallback;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * date view
 */
public class DatePickerPopup extends BasePopup implements View.OnClickListener {
    public WheelPickerView pickerView;

    public DatePickerPopup(PopupConfig config) {
        super(config.context);
        // Config must be set before initView, because building reads its mode, decor view, layout
        // and styling.
        this.config = config;
        initView(this.config.context);
    }

    /**
     * @return 是否为 dialog 模式
     */
    @Override
    public boolean isDialogMode() {
        // Read on every call, but the views were built for the mode that was set at construction.
        return config.dialogMode;
    }

    /**
     * 将选中的日期限制在可选的时间范围内
     */
    public final void clampSelectedDate() {
        // With both bounds set, a missing or out-of-range date falls back to the start, not to the
        // nearest bound: start 1000, end 5000 and date 6000 millis gives date = start. With only
        // one bound set, the date is replaced by that bound even if a date was already given. With
        // no bounds, the date is left unchanged.
        if (config.startDate != null && config.endDate != null) {
            // 如果设置了时间范围
            if (config.date == null
                    || config.date.getTimeInMillis() < config.startDate.getTimeInMillis()
                    || config.date.getTimeInMillis() > config.endDate.getTimeInMillis()) {
                // Assigns the same Calendar object rather than a copy, so later changes to one
                // show up in the other.
                config.date = config.startDate;
            }
        } else if (config.startDate != null) {
            // 只设置了开始时间，则设置默认选中时间为开始时间。
            config.date = config.startDate;
        } else if (config.endDate != null) {
            // 只设置了结束时间，则设置默认选中时间为终止时间。
            config.date = config.endDate;
        }
    }

    public void submitDate() {
        if (config.dateSelectListener != null) {
            try {
                // The wheels' text is parsed with the same shared format. On a ParseException only
                // the stack trace is printed, and the listener is not called.
                Date date = WheelPickerView.dateFormat.parse(pickerView.getTime());
                config.dateSelectListener.onTimeSelect(date, targetView);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Views using this listener must carry a non-null String tag, as the two default buttons
        // do.
        String tag = (String) view.getTag();
        if (tag.equals("submit")) {
            submitDate();
        }
        // Every click closes the popup, after first submitting when the tag is "submit".
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 设置可选的时间范围
     */
    public final void applyRange() {
        // The range goes to the wheels before clamping; applySelectedDate later pushes the clamped
        // date.
        pickerView.setRange(config.startDate, config.endDate);
        clampSelectedDate();
    }

    public final void applyYearLimits() {
        pickerView.setStartYear(config.startYear);
        pickerView.setEndYear(config.endYear);
    }

    public final void applySelectedDate() {
        Calendar calendar = Calendar.getInstance();
        // Without a date, the current time is shown. Calendar.MONTH is zero-based and is passed
        // through unchanged.
        if (config.date == null) {
            calendar.setTimeInMillis(System.currentTimeMillis());

            pickerView.setSelectedTime(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));
        } else {
            pickerView.setSelectedTime(
                    config.date.get(Calendar.YEAR),
                    config.date.get(Calendar.MONTH),
                    config.date.get(Calendar.DAY_OF_MONTH),
                    config.date.get(Calendar.HOUR_OF_DAY),
                    config.date.get(Calendar.MINUTE),
                    config.date.get(Calendar.SECOND));
        }
    }

    public final void initView(Context context) {
        updateCancelable();
        // Must come before initAnimations and any findView call, since it creates contentView.
        buildView();
        initAnimations();
        // A custom layout replaces the default title bar and buttons entirely, so its listener
        // must wire up any submit and cancel behaviour itself.
        if (config.customLayoutListener == null) {
            LayoutInflater.from(context).inflate(2131493055, contentView);
            TextView tvTitle = (TextView) findView(2131296878);
            RelativeLayout rv_top_bar = (RelativeLayout) findView(2131296746);
            Button btnSubmit = (Button) findView(2131296357);
            Button btnCancel = (Button) findView(2131296356);
            btnSubmit.setTag("submit");
            btnCancel.setTag("cancel");
            btnSubmit.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            // Empty texts fall back to string resources for the buttons and to an empty title.
            btnSubmit.setText(TextUtils.isEmpty(config.submitText) ? context.getResources().getString(2131755499) : config.submitText);
            btnCancel.setText(TextUtils.isEmpty(config.cancelText) ? context.getResources().getString(2131755493) : config.cancelText);
            tvTitle.setText(TextUtils.isEmpty(config.titleText) ? "" : config.titleText);
            btnSubmit.setTextColor(config.submitColor);
            btnCancel.setTextColor(config.cancelColor);
            tvTitle.setTextColor(config.titleColor);
            btnSubmit.setTextSize(config.buttonTextSize);
            btnCancel.setTextSize(config.buttonTextSize);
            tvTitle.setTextSize(config.titleTextSize);
        } else {
            config.customLayoutListener.customLayout(LayoutInflater.from(context).inflate(config.layoutRes, contentView));
        }
        // Looked up in either layout, so a custom layout must contain this container too.
        LinearLayout inflate = (LinearLayout) findView(2131296855);
        inflate.setBackgroundColor(config.pickerBackgroundColor);
        setupPicker(inflate);
    }

    public final void setupPicker(LinearLayout picker) {
        pickerView = new WheelPickerView(picker, config.type, config.textGravity, config.itemGravity);
        // Change events are parsed the same way as submit, and parse failures are only logged.
        if (config.dateChangeListener != null) {
            pickerView.setDateChangeListener(new ISelectTimeCallback() {
                @Override
                public void onTimeSelectChanged() {
                    try {
                        Date date = WheelPickerView.dateFormat.parse(pickerView.getTime());
                        config.dateChangeListener.onTimeSelectChanged(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        pickerView.setLunarCalendar(config.lunarCalendar);
        // Year limits apply only when both are nonzero and in order: 1990 and 0 are skipped, while
        // 1990 and 2020 are applied.
        if (!(config.startYear == 0 || config.endYear == 0 || config.startYear > config.endYear)) {
            applyYearLimits();
        }
        // An out-of-bounds range returns early and skips the selected date, labels, offsets, touch
        // dismissal, cyclic mode and all colours below. That happens for a start year before 1900
        // with no end, an end year after 2100 with no start, or a start later than the end. With
        // no bounds, applyRange still runs with nulls.
        if (config.startDate == null || config.endDate == null) {
            if (config.startDate != null) {
                //只设置了开始时间
                if (config.startDate.get(Calendar.YEAR) < 1900) {
                    return;
                }
                applyRange();
            } else if (config.endDate != null) {
                //只设置了结束时间
                if (config.endDate.get(Calendar.YEAR) > 2100) {
                    return;
                }
                applyRange();
            } else {
                //没有设置时间范围
                applyRange();
            }
        } else {
            //设置了开始时间 也设置了结束时间
            if (config.startDate.getTimeInMillis() > config.endDate.getTimeInMillis()) {
                return;
            }
            applyRange();
        }
        // Runs after clamping, so the wheels show the adjusted date.
        applySelectedDate();
        pickerView.setLabels(config.labelYear, config.labelMonth, config.labelDay, config.labelHour, config.labelMinute, config.labelSecond);
        pickerView.setTextXOffset(config.xOffsetYear, config.xOffsetMonth, config.xOffsetDay, config.xOffsetHour, config.xOffsetMinute, config.xOffsetSecond);
        // Has an effect only in decor mode, where rootView exists.
        setTouchDismissEnabled(config.cancelable);
        pickerView.setCyclic(config.cyclic);

        pickerView.setDividerColor(config.dividerColor);
        pickerView.setDividerType(config.dividerType);
        pickerView.setLineSpacing(config.lineSpacing);

        pickerView.setOuterTextColor(config.outerTextColor);
        pickerView.setCenterTextColor(config.centerTextColor);
        pickerView.setCenterLabel(config.centerLabel);
    }

    public void setSelectedDate(Calendar date) {
        // Replaces the date and updates the wheels without clamping it to the range.
        config.date = date;
        applySelectedDate();
    }
}

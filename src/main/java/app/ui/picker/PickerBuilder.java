/*
 * Fluent builder that fills one PopupConfig and hands it to a DatePickerPopup in build. The
 * constructor sets defaults for an age picker in dialog mode: empty labels, centred text, a
 * selectable range from 100 to 2 years before now, and a two-line styled title. Each setter
 * overwrites one config field and returns the builder for chaining.
 */
package app.ui.picker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import app.util2.SpannableBuilder;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * 创建Picker Builder
 */
public class PickerBuilder {
    public PopupConfig config;

    public PickerBuilder(Context context, OnTimeSelectListener listener) {
        config = new PopupConfig(2);
        config.context = context;
        config.dateSelectListener = listener;
        setLabels("", "", "", "", "", "");
        setDialogMode(true);
        setCancelColor(Color.BLACK);
        setTextGravity(Gravity.CENTER);
        setItemGravity(Gravity.CENTER);
        setDividerColor(Color.parseColor("#979797"));
        setLineSpacing(4);
        setSubmitColor(context.getResources().getColor(2131100073));
        Calendar calendar = Calendar.getInstance();
        // Both bounds are offsets from now: if the current year is Y, the range runs from the
        // current moment moved back to year Y-100 up to the current moment moved back to year Y-2.
        calendar.add(Calendar.YEAR, -100);
        Calendar selectRq = Calendar.getInstance();
        selectRq.add(Calendar.YEAR, -2);
        // With no date set, the popup falls back to the start bound, which is 100 years back.
        setRange(calendar, selectRq);
        setFirstPosition(0);
        SpannableBuilder ssb = new SpannableBuilder();
        // The title is built as two styled lines separated by a newline, at sizes 20 and 12.
        ssb.append((CharSequence) "请选择你的年龄");
        ssb.setBold();
        ssb.setForegroundColor(Color.BLACK);
        ssb.setFontSize(20, true);
        ssb.append((CharSequence) "\n");
        ssb.append((CharSequence) "具体生日仅自己可见");
        ssb.setFontSize(12, true);
        ssb.setForegroundColor(context.getResources().getColor(2131100075));
        setTitleText(ssb.create());
    }

    /**
     * dialog 模式 or 填充视图模式
     */
    public PickerBuilder setDialogMode(boolean dialogMode) {
        config.dialogMode = dialogMode;
        return this;
    }


    /**
     * 设置 item 内容显示位置
     *
     * @param textGravity left center right
     */
    public PickerBuilder setItemGravity(int textGravity) {
        // Despite the parameter name, this sets the item gravity, which is separate from
        // setTextGravity.
        config.itemGravity = textGravity;
        return this;
    }

    /**
     * 设置 分割线的颜色
     */
    public PickerBuilder setDividerColor(int color) {
        config.dividerColor = color;
        return this;
    }

    /**
     * 设置 文字对齐方式
     *
     * @param textGravity left right center
     */
    public PickerBuilder setTextGravity(int textGravity) {
        config.textGravity = textGravity;
        return this;
    }

    /**
     * 设置 确定按钮 文字颜色
     *
     * @param textColorSubmit 颜色值
     */
    public PickerBuilder setSubmitColor(int textColorSubmit) {
        config.submitColor = textColorSubmit;
        return this;
    }

    /**
     * 设置 选择项的 对应的position
     */
    public PickerBuilder setFirstPosition(int firstPosition) {
        config.firstPosition = firstPosition;
        return this;
    }

    /**
     * 设置 标题文本
     */
    public PickerBuilder setTitleText(CharSequence text) {
        config.titleText = text;
        return this;
    }

    /**
     * 设置 取消按钮 文字颜色
     */
    public PickerBuilder setCancelColor(int textColorCancel) {
        config.cancelColor = textColorCancel;
        return this;
    }

    /**
     * 设置 选中的时间
     */
    public PickerBuilder setDate(Calendar date) {
        config.date = date;
        return this;
    }

    /**
     * 设置 可选择的时间范围
     *
     * @param startDate 小的时间
     * @param endDate   大的时间
     */
    public PickerBuilder setRange(Calendar startDate, Calendar endDate) {
        // Start should be the earlier bound; the popup skips the rest of its setup when start is
        // later than end.
        config.startDate = startDate;
        config.endDate = endDate;
        return this;
    }

    /**
     * 设置 内容区域行之间的间距
     */
    public PickerBuilder setLineSpacing(float lineSpacings) {
        config.lineSpacing = lineSpacings;
        return this;
    }

    /**
     * 设置 item 对应的单位 年 月 日 时 分 秒
     *
     * @param label1 年
     * @param label2 月
     * @param label3 日
     * @param label4 时
     * @param label5 分
     * @param label6 秒
     */
    public PickerBuilder setLabels(String label1, String label2, String label3, String label4, String label5, String label6) {
        config.labelYear = label1;
        config.labelMonth = label2;
        config.labelDay = label3;
        config.labelHour = label4;
        config.labelMinute = label5;
        config.labelSecond = label6;
        return this;
    }

    /**
     * 创建日期选择弹窗
     */
    public DatePickerPopup build() {
        // The popup keeps this same config object and reads it while it is being built. Setters
        // called after build still change the shared config but are not applied to views that are
        // already built, and a second build shares the same config.
        return new DatePickerPopup(config);
    }
}

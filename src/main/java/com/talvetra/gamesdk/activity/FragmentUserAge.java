/*
 * Lets the user pick a birth date on three wheels (year, month, day) and shows the resulting age
 * as they scroll. The starting date is parsed from the "update_age_key" argument in yyyy-MM-dd
 * form. Each wheel listener updates the selected year, month or day field. Year and month changes
 * also rebuild the day wheel so its length fits the month, and every change recomputes the age
 * label. The title-bar back button and the back key both call saveAndReturn, which hands the
 * chosen date string and age to MDKActivitySecurityCenter under request code 128 and pops this
 * fragment.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.HandyBackView;
import com.talvetra.gamesdk.widget.wheelview.OnItemSelectedListener;
import com.talvetra.gamesdk.widget.wheelview.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class FragmentUserAge extends BaseFragment implements FragmentBackHandler{
	
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private TextView ageTextView;
	/**
	 * The selected fields hold a 1-based month (1 to 12) and a 1-based day, while the wheels use
	 * 0-based positions, hence the -1 and +1 conversions.
	 */
	private int selectedYear;
	private int selectedDay;
	private int selectedMonth;
	
	/**
	 * Captured when the fragment is created; its year anchors the year wheel range and the reverse
	 * mapping in the year listener.
	 */
	private Calendar calendar = Calendar.getInstance();
	@Override
	protected void initViewsAndData(
			Bundle savedInstanceState) {
		// The age label and the wheels need the parsed date, and the views must exist before the
		// wheels are filled, so these steps run in this order.
		parseBirthday(getArguments());
		initNewView();
		updateYearWheel();
		updateMonthWheel();
		updateDayWheel();
		
	}

	@Override
	protected int getLayoutId() {
		return MResource.getIdByName(getActivity(), "layout", "mdk_usercenter_userinfo_editage_layout");
	}
	
	private void parseBirthday(Bundle bundle) {
		String birthDayStr = "";
		if (bundle != null) {
			birthDayStr = bundle.getString("update_age_key");
		} else {
			MoMoLog.e("服务器没有下发生日的时间戳");
			getActivity().getSupportFragmentManager().popBackStack();
		}
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date mDate = null;
		// A date that fails to parse, or a missing string, leaves mDate null, so the calendar
		// below falls back to the current date.
		try {
			if (birthDayStr != null) {
				mDate = format.parse(birthDayStr);
			}
		} catch (ParseException e) {
			MoMoLog.e("===== 生日日期格式不对，转化异常 ======");
			e.printStackTrace();
		}
		// A local calendar shadowing the field; it starts at the current time and is moved only
		// when a date was parsed.
		Calendar calendar = GregorianCalendar.getInstance();
		if (mDate != null) {
			calendar.setTime(mDate);
		}
		selectedYear = calendar.get(Calendar.YEAR);
		selectedMonth = calendar.get(Calendar.MONTH) + 1;// 月份是从0开始的，所以要加1
		selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
		MoMoLog.i("===== 年 " + selectedYear + " ===== 月 " + selectedMonth + "====== 日 " + selectedDay);
	}
	
	private void updateDayWheel() {
		List<String> list = new ArrayList<String>();
		int days;
		days = getDaysInMonth(selectedYear, selectedMonth);
		// Clamps the day when the new month is shorter: day 31 followed by switching to month 4
		// gives 30 days, so the day becomes 30 and the wheel position becomes 29.
		if (selectedDay > days) {
			selectedDay = days;
		}
		for (int i = 1; i <= days; i++) {
			String dateString = i + "日";
			list.add(dateString );
		}
		dayWheel.setItems(list);
		dayWheel.setInitPosition(selectedDay- 1);
		dayWheel.setTextSize(17);
	}
	
	private void updateMonthWheel() {
		List<String> list = new ArrayList<String>();
		int date;
		for (int i = 1; i <= 12; i++) {
			date = i;
			list.add(date + "月");
		}
		monthWheel.setItems(list);
		monthWheel.setInitPosition(selectedMonth - 1);
		monthWheel.setTextSize(17);
	}
	
	private void updateYearWheel() {
		int year = calendar.get(Calendar.YEAR);
		List<String> list = new ArrayList<String>();
		int date;
		// Lists 101 years, from 100 years before the current year up to the current year, so index
		// 0 is the current year minus 100.
		for (int i = year - 100 ; i <= year; i++) {
			date = i ;
			list.add(date + "年");
		}
		yearWheel.setItems(list);
		// The position is the offset from the first listed year; a selected year equal to the
		// current year lands at position 100.
		yearWheel.setInitPosition(selectedYear -(year - 100));
		yearWheel.setTextSize(17);
	}

	@SuppressLint("SetTextI18n") @Override
	protected void initNewView() {
		Activity activity = getActivity();
		LinearLayout layout = findCachedView(MResource.getIdByName(activity, "id", "layout_root"));
		yearWheel = findCachedView(MResource.getIdByName(activity, "id", "year"));
		monthWheel = findCachedView(MResource.getIdByName(activity, "id", "month"));
		dayWheel = findCachedView(MResource.getIdByName(activity, "id", "date"));
		RelativeLayout backImageView = findCachedView(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
		ageTextView = findCachedView(MResource.getIdByName(activity, "id", "userinfo_age"));
		TextView titleNameTv = findCachedView(MResource.getIdByName(activity, "id", "title_name_tv"));
		titleNameTv.setText("年龄");
		ageTextView.setText(getAgeText() + "岁");
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndReturn();
			}
		});
		yearWheel.setListener(new OnItemSelectedListener() {
			// 选择滚动执行的操作
			@Override
			public void onItemSelected(int index) {
				int year = calendar.get(Calendar.YEAR);
				// Inverts the mapping from updateYearWheel; the day wheel is rebuilt because
				// February's length depends on the year.
				selectedYear = year - 100 + index;
				MoMoLog.i("===== 修改的年 " + selectedYear + "index === " + index);
				updateDayWheel();
				ageTextView.setText(getAgeText() + "岁");
			}
		});
		monthWheel.setListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(int index) {
				selectedMonth = index + 1;
				MoMoLog.i("===== 修改的月 " + selectedMonth + "index === " + index);
				// The number of days depends on the month, so the day wheel is regenerated and may
				// clamp selectedDay.
				updateDayWheel();
				ageTextView.setText(getAgeText() + "岁");
			}
		});
		dayWheel.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// Picking a day changes no other wheel, so only the age label is refreshed.
				selectedDay = index + 1;
				MoMoLog.i("===== 修改的日 " + selectedDay);
				ageTextView.setText(getAgeText() + "岁");
			}
		});

        HandyBackView back = findCachedView(MResource.getIdByName(getActivity(), "id", "btn_back"));
        back.setColor(Color.BLACK);
	}
	
	private void saveAndReturn() {
		Intent intent = new Intent();
		// Numbers are joined without zero padding, so month 3 and day 7 produce a string ending in
		// "-3-7".
		String birthDay = selectedYear + "-" + selectedMonth + "-" + selectedDay;
		intent.putExtra("update_age_key", birthDay);
		intent.putExtra("age_text", getAgeText());

		Activity activity = getActivity();
		MoMoLog.i(activity.getClass());
		// The result is delivered, and the fragment popped, only when the host is
		// MDKActivitySecurityCenter; any other host does nothing here.
		if (activity instanceof MDKActivitySecurityCenter) {
			MoMoLog.i("修改年龄");
			((MDKActivitySecurityCenter) activity).handleUserCenterBack(128,
					Activity.RESULT_OK, intent);
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	private String getAgeText () {
		String birthDay = selectedYear + "-" + selectedMonth + "-" + selectedDay;
		String age = SDKKit.birthDayToAge(birthDay);
        // An empty result from SDKKit.birthDayToAge falls back to "18".
        if (StringUtils.isEmpty(age)) {
        	MoMoLog.i("获取年龄为空返回默认值");
        	age = "18";
        }
	    return age;
	}

	@Override
	public boolean onBackPressed() {
		MoMoLog.i("返回");
		saveAndReturn();
		// Returning true tells the caller that the back press was consumed here.
		return true;
	}
	private int getDaysInMonth(int year, int month) {
		boolean f = false;
		// A year divisible by 4 counts as a leap year, so February then gets 29 days.
		switch (year%4) {
		case 0:
			f = true;
			break;

		default:
			break;
		}
		int days;
		switch (month) {
		// These are the 31-day months; month 2 is handled next, and every other month gets 30
		// days.
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 2:
			days = f ? 29 : 28;
			break;
		default:
			days = 30;
			break;
		}
		return days;
	}

}

/*
 * Lets the user pick a new date and time for a callback, saves it in two places, then closes.
 * onCreate loads the layout, fetches the shared AppPreference instance, and wires up the time
 * listener and the set button. The button handler rebuilds a Date from both pickers and formats it
 * as year-month-day hour:minute in the device time zone. It stores that text with setCBStarttime
 * and passes it, with the raw fields, to Common.dbManager.updateContactCBTime. The row it updates
 * is the server id and dial id already stored in preferences, so those must be set before this
 * screen opens.
 */
package com.velvoro.astdialplus.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.velvoro.astdialplus.R;
import com.velvoro.astdialplus.common.AppPreference;
import com.velvoro.astdialplus.common.Common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class setCBTimeFromCB extends AppCompatActivity {

    /**
     * Static and assigned only in onCreate; getRowServerid and getRowDialid dereference it, so
     * calling them before onCreate runs fails.
     */
    private static AppPreference appPreference;

    /**
     * Updated by the time listener and again straight from the picker when the button is clicked,
     * so the saved hour and minute match the picker at click time.
     */
    private int timepickerhour;
    private int timepickermin;

    /**
     * The row the picked time is written to: the callback chosen from the callback list.
     */
    protected Integer getRowServerid() {
        return appPreference.getCBServerid();
    }

    /**
     * Paired with getRowServerid; the two ids together pick the database row, and each reads 0 if
     * the preference was never written.
     */
    protected Integer getRowDialid() {
        return appPreference.getCBDialid();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_cbtime);

        appPreference = AppPreference.getInstance(this);

        DatePicker datepick = (DatePicker) findViewById(R.id.date_picker);

        TimePicker tpick = (TimePicker) findViewById(R.id.time_picker);
        tpick.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                timepickerhour = hourOfDay;
                timepickermin = minute;
            }
        });
        //Button handler for schedule
        View schedB = findViewById(R.id.date_time_set);
        schedB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker date_P = (DatePicker) findViewById(R.id.date_picker);
                TimePicker time_P = (TimePicker) findViewById(R.id.time_picker);


                // Starts from the current instant, so its seconds and milliseconds carry over; the
                // minute-precision format below drops them.
                Date set_date = new Date();
                // Date years are counted from 1900
                set_date.setYear(date_P.getYear() - 1900);
                set_date.setDate(date_P.getDayOfMonth());
                // DatePicker months are zero-based, as Date months are, so no offset is needed
                // here.
                set_date.setMonth(date_P.getMonth());
                // set the day again in case the first call rolled over into the next month
                set_date.setDate(date_P.getDayOfMonth());

                timepickerhour = time_P.getHour();
                timepickermin = time_P.getMinute();

                set_date.setHours(timepickerhour);
                set_date.setMinutes(timepickermin);

                //need to convert it in readable time format
                DateFormat time_format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // HH and mm pad to two digits, so hour 9 and minute 5 become 09:05 in the saved
                // string.
                time_format.setTimeZone(TimeZone.getDefault());
                String schTime = time_format.format(set_date);

                appPreference.setCBStarttime(schTime);
                // The month goes to the database call zero-based, exactly as the picker reports
                // it.
                Common.dbManager.updateContactCBTime(getRowServerid(), getRowDialid(), schTime,
                        date_P.getYear(), date_P.getMonth(), date_P.getDayOfMonth(), timepickerhour, timepickermin);
                // Closes only after both the preference and the database row have been written.
                finish();
            }
        });
    }
}

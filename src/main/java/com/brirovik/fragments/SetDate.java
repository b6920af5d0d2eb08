/*
 * Lets the user pick a booking day and time on four NumberPickers, saves the chosen text to
 * preferences and then shows a UserCart fragment. onCreateView binds the views and sets fonts. It
 * then calls timeEditor, which fills the pickers from the current clock through spinnervalueSet
 * and attaches value listeners. Those listeners share mCalendar (the earliest offered slot), c (a
 * clock reading), hoursPlus2 and pm, and pull the chosen hour toward a window from 8 AM to 6 PM,
 * no earlier than that slot on the first listed day. The Done button joins the four picker labels
 * into one string before leaving.
 */
package com.brirovik.fragments;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.R;
import com.brirovik.config.Config;
import com.brirovik.font.Fonts;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.ExtendedNumberPicker;
import com.brirovik.utils.WorkingModules;
import com.flurry.android.FlurryAgent;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import rmn.androidscreenlibrary.ASSL;

/**
 * Supplies initialization and fontSet for WorkingModules and handles its own clicks, acting only
 * on the back and done ids.
 */
public class SetDate extends Fragment implements WorkingModules, View.OnClickListener{

    private View rootView;
    private ImageView backBtn;
    private TextView header1, header2, title;
    private LinearLayout selectDate;
    Button btnDone;


    private ExtendedNumberPicker hours, minutes, ampm, day;

    /**
     * Picker labels. Each picker counts from 1, so value v shows index v - 1; for example, hours
     * value 8 shows hourSpinner[7], which is "08".
     */
    private String[] hourSpinner, minutesSpinner, ampmSpinner;
    String[] dateSpinner;
    /**
     * Full date text for each day picker value, which Done saves; dateSpinner holds the first 11
     * characters of the same text for display.
     */
    private String[] dateSpinnerReal;
    /**
     * The earliest slot, set in spinnervalueSet. The date loop then moves it 30 days on, so later
     * code reads only its hour, minute and AM/PM, which adding whole days leaves as they were.
     */
    private Calendar mCalendar;
    private boolean flag;
    /**
     * The first-day lower bound used by the hours, ampm and day listeners; set in timeEditor and
     * set again when the day picker returns to 1.
     */
    int hoursPlus2;
    /**
     * True when the first offered slot is in the PM; the ampm listener then refuses a move back to
     * AM on the first day.
     */
    private boolean pm;
    /**
     * Clock reading. timeEditor sets it, and the hours listener replaces it on every AM change on
     * the first day. The day listener derives hoursPlus2 from whichever reading is the latest.
     */
    protected Calendar c;
    boolean isAM = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.set_datae_time, container, false);
        RelativeLayout rv = (RelativeLayout)rootView.findViewById(R.id.container);
        new ASSL(getActivity(), rv, 1134, 720, false);
        // Order matters: initialization binds the views that fontSet and timeEditor then use.
        initialization();
        fontSet();
        timeEditor();
        SharedPreferencesName.c_frag=3;


        return rootView;
    }

    private void spinnervalueSet() {

        mCalendar= Calendar.getInstance();
        // Labels run from "01" to "12"; the i < 9 test adds the leading zero, so i = 0 gives "01"
        // and i = 9 gives "10".
        hourSpinner = new String[12];
        for (int i = 0; i < hourSpinner.length; i++)
        {
            if (i < 9)
                hourSpinner[i] = "0" + (i + 1);
            else
                hourSpinner[i] = "" + (i + 1);
        }

        hours.setMaxValue(hourSpinner.length);
        hours.setMinValue(1);
        hours.setDisplayedValues(hourSpinner);
        hours.setFocusable(true);
        hours.setFocusableInTouchMode(true);

        minutesSpinner= new String[2];
        minutesSpinner[0]="00";
        minutesSpinner[1]="30";
        // Value 1 shows "00" and value 2 shows "30".
        minutes.setMaxValue(minutesSpinner.length);
        minutes.setMinValue(1);
        minutes.setDisplayedValues(minutesSpinner);
        minutes.setFocusable(true);
        minutes.setFocusableInTouchMode(true);

        // Moves mCalendar to the first bookable slot. Before 16:00 the lead is two hours, or three
        // hours with minutes shown as 00 when the time is past the half hour: 13:45 becomes 16:45,
        // shown as 04:00 PM, and 13:20 becomes 15:20, shown as 03:30 PM.
        if (mCalendar.get(Calendar.HOUR_OF_DAY) < 16){
            if (mCalendar.get(Calendar.MINUTE) > 30){
                mCalendar.add(Calendar.HOUR, 3);
                minutes.setValue(1);
            }else{
                mCalendar.add(Calendar.HOUR, 2);
                minutes.setValue(2);
            }
        }else if (mCalendar.get(Calendar.HOUR) <= 4 && !(mCalendar.get(Calendar.HOUR) == 4 && mCalendar.get(Calendar.MINUTE) > 30)){
            if (mCalendar.get(Calendar.MINUTE) > 30){
                mCalendar.add(Calendar.HOUR, 3);
                minutes.setValue(1);
            }else{
                mCalendar.add(Calendar.HOUR, 2);
                minutes.setValue(2);
            }
        }else{
            int hoursToEvening = 14 - mCalendar.get(Calendar.HOUR);
            // Later in the day the slot jumps nine hours past midnight, so 17:00 becomes 02:00 the
            // next day, and the AM rule below raises that to 08:00.
            mCalendar.add(Calendar.HOUR, 9);
            minutes.setValue(1);
        }
        // Value 1 is AM and value 2 is PM; the picker starts on whichever half of the day
        // mCalendar reached.
        ampmSpinner= new String[2];
        ampmSpinner[0]="AM";
        ampmSpinner[1]="PM";
        ampm.setMaxValue(2);
        ampm.setMinValue(1);
        ampm.setDisplayedValues(ampmSpinner);
        ampm.setFocusable(true);
        ampm.setFocusableInTouchMode(true);
        ampm.setValue(1);
        if (mCalendar.get(Calendar.AM_PM) == Calendar.PM){
            ampm.setValue(2);
            pm = true;
        }else{
            pm = false;
        }
        // Thirty days starting from the slot's own date, so after a jump past midnight the list
        // starts tomorrow. With English names the 11 characters are the weekday, day and month,
        // without the year.
        dateSpinner= new String[30];
        dateSpinnerReal = new String[30];
        SimpleDateFormat mFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());
        for (int i = 0;i<dateSpinner.length;i++){
            dateSpinnerReal[i] = mFormat.format(mCalendar.getTime());
            dateSpinner[i] = mFormat.format(mCalendar.getTime()).substring(0, 11);
            // Also leaves mCalendar 30 days ahead once the loop ends.
            mCalendar.add(Calendar.DATE, 1);
        }
        // An exception while setting up the day picker is caught and dropped, so the hour setup
        // below still runs.
        try {
            day.setMaxValue(30);
            day.setMinValue(1);
            day.setDisplayedValues(dateSpinner);
            day.setFocusable(true);
            day.setFocusableInTouchMode(true);
            day.setValue(1);
        }catch (Exception e){
            e.toString();
        }

        // Picks the starting hour. In the AM anything before 8 becomes 8, so 02 shows as 08. In
        // the PM, hours up to 6 are kept, with HOUR 0 shown as 12. A later PM hour moves the
        // choice to 8 AM on the next listed day.
        if (ampm.getValue() == 1){

            if (mCalendar.get(Calendar.HOUR) < 8){
                hours.setValue(8);
            }else{
                hours.setValue(mCalendar.get(Calendar.HOUR));
            }

        }else if (ampm.getValue() == 2){
            if (mCalendar.get(Calendar.HOUR) > 6){
                hours.setValue(8);
                ampm.setValue(1);
                day.setValue(day.getValue()+1);
            }else{
                // Calendar.HOUR reads 0 at noon, which the picker shows as 12.
                hours.setValue(mCalendar.get(Calendar.HOUR) == 0 ? 12 : mCalendar.get(Calendar.HOUR));
            }
        }

        // Runs after every picker has its values.
        setDividerColor(day);
        setDividerColor(ampm);
        setDividerColor(hours);
        setDividerColor(minutes);


    }

    /**
     * Finds NumberPicker's private mSelectionDivider field by reflection and replaces it with a
     * ColorDrawable of R.color.transparent. If no field has that name, the loop ends with nothing
     * changed. The failures that are caught are printed, and the picker keeps its old divider.
     */
    private void setDividerColor(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // The field holds a Drawable, so the colour goes in as one.
                    pf.set(picker, new ColorDrawable(getResources().getColor(R.color.transparent)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Only one field can match, so the search stops here.
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Data1.checkLeak(getActivity());
    }

    /**
     * Reads views from rootView, so it must run after the inflate in onCreateView and before the
     * pickers are filled.
     */
    @Override
    public void initialization() {

        backBtn = (ImageView) rootView.findViewById(R.id.back);
        selectDate = (LinearLayout) rootView.findViewById(R.id.selectDate);
        header1 = (TextView) rootView.findViewById(R.id.note);
        header2 = (TextView) rootView.findViewById(R.id.note2);
        title = (TextView) rootView.findViewById(R.id.tittle);

        btnDone = (Button) rootView.findViewById(R.id.done);

        hours = (ExtendedNumberPicker) rootView.findViewById(R.id.hours);
        minutes = (ExtendedNumberPicker) rootView.findViewById(R.id.mins);
        ampm = (ExtendedNumberPicker) rootView.findViewById(R.id.ampm);
        day = (ExtendedNumberPicker) rootView.findViewById(R.id.day);

        hours.setOnClickListener(this);
        selectDate.setOnClickListener(this);
        day.setOnClickListener(this);


        btnDone.setOnClickListener(this);

        backBtn.setOnClickListener(this);

        day.setWrapSelectorWheel(false);

        //set numberpicker value  non touchable
        hours.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutes.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        ampm.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        //circulation of numberpicker value
        hours.setWrapSelectorWheel(false);
        minutes.setWrapSelectorWheel(false);
        ampm.setWrapSelectorWheel(false);
        day.setWrapSelectorWheel(false);
    }

    @Override
    public void fontSet() {
        header2.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        header1.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        btnDone.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
        title.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
    }

    /**
     * Returns the default time zone's current offset from UTC in whole minutes as text, daylight
     * saving included; a zone five and a half hours ahead gives "330".
     */
    private String offSet(String utcTime) {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        int offsetFromUtc = (tz.getOffset(now.getTime()) / 1000 / 60);
        return "" + offsetFromUtc;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                animReverse();
                break;

            case R.id.done:
                // Each index is the picker value minus one. The text is the full date, a space,
                // hh:mm, a space, then AM or PM. It needs the arrays that spinnervalueSet filled.
                String dateTime = dateSpinnerReal[day.getValue()-1] + " " + hourSpinner[hours.getValue()-1] + ":" + minutesSpinner[minutes.getValue()-1] + " " + ampmSpinner[ampm.getValue()-1];
                Prefs.with(getActivity()).save(SharedPreferencesName.DATE_TIME, dateTime);
                animReverse();
                break;

        }
    }

    /**
     * Both back and done end here. A new UserCart goes into the shared Data1.fragmentMain and
     * replaces the fragmentMain container with slide animations, with no back-stack entry. Any
     * exception from the transaction is printed, and this screen stays.
     */
    private void animReverse() {

        Data1.fragmentMain= new UserCart();
        if(Data1.fragmentMain != null) {
            try {

                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.fragmentMain, Data1.fragmentMain).commit();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Opens an analytics session and logs a screen event on each start; onStop closes the session,
     * so the two calls must stay paired.
     */
    @Override
    public void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
        FlurryAgent.onEvent("SET DATE FOR BOOKING SCREEN started");
    }


    @Override
    public void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(getActivity());
    }

    /**
     * Writes nothing into outState; onCreateView rebuilds the pickers from the clock each time it
     * runs.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * spinnervalueSet must run first, because the listeners read the label arrays, mCalendar and
     * pm that it sets. NumberPicker.setValue does not notify its listener, so the clamps below do
     * not set one another off.
     */
    void timeEditor(){
        spinnervalueSet();

        // On the first day, when the clock minute is under 30 and the shown hour and AM/PM equal
        // mCalendar's, minutes snap back to 30. At 13:20, mCalendar is 15:20; with 03 PM shown,
        // choosing 00 returns to 30.
        minutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                String ampmString;
                if (mCalendar.get(Calendar.AM_PM) == Calendar.AM)
                    ampmString="AM";
                else ampmString="PM";

                if (day.getValue()==1){
                    if (mCalendar.get(Calendar.MINUTE) < 30){
                        if (hours.getValue()==mCalendar.get(Calendar.HOUR)){
                            if (ampmSpinner[ampm.getValue()-1].equalsIgnoreCase(ampmString)){
                                minutes.setValue(2);

                            }
                        }
                    }
                }


            }
        });
        ampm.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // With values 1 and 2, oldVal > newVal means a move from PM to AM. On the first
                // day this is undone when the first slot is PM. When the first slot is AM, the
                // hour is raised to hoursPlus2, or to 8 if that is lower.
                if (oldVal > newVal && (day.getValue()==1)){
                    if (pm){
                        ampm.setValue(2);
                    }else{
                        if (hoursPlus2<8){
                            hours.setValue(8);
                        }else{
                            hours.setValue(hoursPlus2);
                        }

                    }
                }
                else if (ampm.getValue() == 2 && hours.getValue() > 6){
                    hours.setValue(6);
                }else if (ampm.getValue() == 1 && hours.getValue() < 8){
                    hours.setValue(8);
                }else if (ampm.getValue() == 1 && hours.getValue() == 12){
                    hours.setValue(8);
                }

                // Same half-hour rule as the minutes listener, checked after the hour may have
                // moved.
                String ampmString;
                if (mCalendar.get(Calendar.AM_PM) == Calendar.AM)
                    ampmString="AM";
                else ampmString="PM";

                if (day.getValue() == 1){
                    if (mCalendar.get(Calendar.MINUTE) < 30){
                        if (hours.getValue()==mCalendar.get(Calendar.HOUR)){
                            if (ampmSpinner[ampm.getValue()-1].equalsIgnoreCase(ampmString)){
                                minutes.setValue(2);

                            }
                        }
                    }
                }

            }
        });



        hours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Rules for the first day; the other days use only the limits in the final else.
                if (day.getValue()==1){
                    if (ampm.getValue() == 1){

                        c = Calendar.getInstance();


                        // Before noon, an AM hour may not fall below hoursPlus2 or 8. At 09:10,
                        // hoursPlus2 is 11: picking 10 gives 11, picking 12 gives 11, and picking
                        // 11 stays.
                        if(c.get(Calendar.HOUR_OF_DAY)<12){
                            if (hoursPlus2>=picker.getValue()){

                                if (hoursPlus2<8){
                                    if (picker.getValue()<8){

                                        hours.setValue(8);
                                    }
                                }else{
                                    if (picker.getValue()<(hoursPlus2)){
                                        hours.setValue(hoursPlus2);
                                    }
                                }

                            }else if (picker.getValue()>6){

                                if ((picker.getValue()>=(hoursPlus2))&& (picker.getValue()!=12)){

                                    hours.setValue(picker.getValue());
                                }
                                else {
                                    hours.setValue((hoursPlus2));
                                }

                            }else{
                                hours.setValue(hoursPlus2);

                            }
                        }else{


                            // From noon on, an AM choice on the first day keeps 8 to 11 and turns
                            // any other hour into 8.
                            if ((picker.getValue()>=(8)) && (picker.getValue()!=12)){

                                hours.setValue(picker.getValue());
                            }else{
                                hours.setValue(8);
                            }
                        }
                    }else if (ampm.getValue() == 2){

                        // PM on the first day. A pick above 6 becomes 6, except 12, which stays. A
                        // pick of 6 or less is capped at hoursPlus2 while mCalendar is before
                        // noon, or raised to mCalendar's hour once it is past noon. At 13:20,
                        // mCalendar is 15:20 and hoursPlus2 is 3, so picking 2 gives 3.
                        if (hoursPlus2>=picker.getValue()){

                            int hourvel= mCalendar.get(Calendar.HOUR_OF_DAY);
                            if (picker.getValue()>6){
                                if (picker.getValue()==12){
                                    hours.setValue(12);
                                }else {
                                    hours.setValue(6);
                                }
                            }else{
                                if (hourvel<12){
                                    if (picker.getValue()>(hoursPlus2)){
                                        hours.setValue(hoursPlus2);
                                    }else{
                                        hours.setValue(picker.getValue());
                                    }
                                }else{
                                    int myhourval = (hourvel - 12);
                                    if (picker.getValue()<myhourval){
                                        hours.setValue(myhourval);
                                    }else{
                                        hours.setValue(picker.getValue());
                                    }
                                }

                            }

                        }  else if (picker.getValue()==12){
                            hours.setValue(12);
                        }else if (picker.getValue()>6){
                            hours.setValue(6);
                        }

                    }
                }else{
                    // Any later day: a PM hour stops at 6, with 12 allowed, and an AM hour starts
                    // at 8, with 12 moved to 8.
                    if (ampm.getValue() == 2 && hours.getValue() > 6){
                        if (hours.getValue()==12){
                            hours.setValue(12);
                        }else
                            hours.setValue(6);
                    }
                    if ((ampm.getValue() == 1) && ((hours.getValue() < 8) || (hours.getValue() == 12))){
                        hours.setValue(8);
                    }
                }
            }
        });

        // hoursPlus2 is the 12-hour clock value two hours from now. Past the 12 boundary it wraps,
        // e.g. HOUR 11 gives 1, and isAM is set; otherwise HOUR 9 gives 11.
        c = Calendar.getInstance();
        hoursPlus2=c.get(Calendar.HOUR);

        if ((c.get(Calendar.HOUR) + 2)>12){
            hoursPlus2=(c.get(Calendar.HOUR)+2-12);
            isAM=true;
        } else {
            hoursPlus2=(c.get(Calendar.HOUR)+2);
            isAM=false;
        }


        // Returning to the first day rebuilds the slot. AM/PM follows mCalendar, and hoursPlus2 is
        // c's hour plus two, wrapping past 12. AM then shows the larger of 8 and hoursPlus2. PM
        // shows 6 when hoursPlus2 exceeds 6, and otherwise mCalendar's hour, with 0 shown as 12.
        // At 09:10, hoursPlus2 is 11, mCalendar is 11:10 AM, and hours shows 11.
        day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if ((newVal == 1) && (day.getValue()==1)){
                    hoursPlus2=(c.get(Calendar.HOUR));
                    if (mCalendar.get(Calendar.HOUR_OF_DAY) >= 12){
                        ampm.setValue(2);
                    }else {ampm.setValue(1);}
                    if ((c.get(Calendar.HOUR) + 2)>12){
                        hoursPlus2=(c.get(Calendar.HOUR)+2-12);
                    } else {
                        hoursPlus2=hoursPlus2 + 2;
                    }


                    if (ampm.getValue() == 1){

                        if (hoursPlus2<8){
                            hours.setValue(8);
                        }else{
                            hours.setValue(hoursPlus2);

                        }
                    }
                    if (ampm.getValue() == 2){
                        if (hoursPlus2>6){
                            hours.setValue(6);
                        }else{
                            hours.setValue(mCalendar.get(Calendar.HOUR) == 0 ? 12 : mCalendar.get(Calendar.HOUR));
                        }

                    }

                }
                // Same half-hour rule as the minutes listener, applied after every day change but
                // acting only on the first day.
                String ampmString;
                if (mCalendar.get(Calendar.AM_PM) == Calendar.AM)
                    ampmString="AM";
                else ampmString="PM";

                if (day.getValue()==1){
                    if (mCalendar.get(Calendar.MINUTE) < 30){
                        if (hours.getValue()==mCalendar.get(Calendar.HOUR)){
                            if (ampmSpinner[ampm.getValue()-1].equalsIgnoreCase(ampmString)){
                                minutes.setValue(2);

                            }
                        }
                    }
                }
            }

        });


    }
}

/*
 * Holds the value of a date, date-time, month, time or week prompt field. The constructor picks a
 * SimpleDateFormat pattern and a set of has-flags from the input type, parses the initial "value"
 * into a GregorianCalendar, and copies the flagged calendar fields into int fields. Each setter
 * checks its flag and range, writes the calendar, then calls updateDate so the int fields again
 * mirror the calendar, including any roll-over the lenient calendar applies. obtainValue and
 * toString turn the calendar back into the pattern, or into a year-week string for WEEK.
 */
package com.garleza.browser.promptGeneric;

import android.content.Context;
import android.content.res.Resources;

import com.garleza.browser.R;
import com.garleza.utilities.Debug;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;

public class DateTimeInput extends PromptInput
{
    /**
     * One pattern per input type, used both to parse the initial value and to format the result.
     */
    private final String dateFormat;
    private final SimpleDateFormat simpleDateFormat;
    /**
     * Starts at the current time and stays there when the value is empty or cannot be parsed.
     */
    private final GregorianCalendar calendar;
    /**
     * Only the constructor sets these flags; they tell which fields the type has and gate every
     * setter.
     */
    private boolean hasYear = false;
    private boolean hasMounth = false;
    private boolean hasDay = false;
    private boolean hasWeek = false;
    private boolean hasHour = false;
    private boolean hasMinute = false;
    /**
     * Cached calendar fields, -1 when the type lacks that field; mounth is zero-based like
     * GregorianCalendar.MONTH, so March is 2.
     */
    private int year = -1;
    private int mounth = -1;
    private int day = -1;
    private int week = -1;
    private int hour = -1;
    private int minute = -1;

    DateTimeInput(JSONObject jsonObject)
    {
        super(jsonObject);


        // The type is already known here because PromptInput's constructor ran through super;
        // DATE_TIME and DATE_TIME_LOCAL get the same pattern and fields.
        switch (this.getPromptInputType())
        {
            case DATE:
                this.dateFormat = "yyyy-MM-dd";
                this.hasYear = true;
                this.hasMounth = true;
                this.hasDay = true;
                break;
            case DATE_TIME:
                this.dateFormat = "yyyy-MM-dd HH:mm";
                this.hasYear = true;
                this.hasMounth = true;
                this.hasDay = true;
                this.hasHour = true;
                this.hasMinute = true;
                break;
            case DATE_TIME_LOCAL:
                this.dateFormat = "yyyy-MM-dd HH:mm";
                this.hasYear = true;
                this.hasMounth = true;
                this.hasDay = true;
                this.hasHour = true;
                this.hasMinute = true;
                break;
            case MONTH:
                this.dateFormat = "yyyy-MM";
                this.hasYear = true;
                this.hasMounth = true;
                break;
            case TIME:
                this.dateFormat = "HH:mm";
                this.hasHour = true;
                this.hasMinute = true;
                break;
            case WEEK:
                // The quoted W is literal and ww is the week of the year, so "2024-W09" reads as
                // week 9 of 2024.
                this.dateFormat = "yyyy-'W'ww";
                this.hasYear = true;
                this.hasWeek = true;
                break;
            default:
                // Any other type makes construction fail; obtainPromptInput only sends the six
                // types above here.
                throw new RuntimeException("Should'nt goes there !");
        }

        this.simpleDateFormat = new SimpleDateFormat(this.dateFormat);
        this.calendar = new GregorianCalendar();

        this.initiateDate();
    }

    private void initiateDate()
    {
        String value = this.getValue();
        if ((null != value)
                && (value.length() > 0))
        {
            try
            {
                // On a parse error the exception is logged and not rethrown, so the calendar keeps
                // the current time.
                this.calendar.setTime(this.simpleDateFormat.parse(value));
            }
            catch (Exception e)
            {
                Debug.printException(e,
                        "Failed to parse date : ",
                        value);
            }
        }

        // Runs even when nothing was parsed, so the int fields hold the current time rather than
        // -1 for the flagged fields.
        this.updateDate();
    }

    private void updateDate()
    {
        if (this.hasYear)
            this.year = this.hasWeek ? this.weekYear() : this.calendar.get(GregorianCalendar.YEAR);
        if (this.hasMounth)
            this.mounth = this.calendar.get(GregorianCalendar.MONTH);
        if (this.hasDay)
            this.day = this.calendar.get(GregorianCalendar.DAY_OF_MONTH);
        if (this.hasWeek)
            this.week = this.calendar.get(GregorianCalendar.WEEK_OF_YEAR);
        if (this.hasHour)
            this.hour = this.calendar.get(GregorianCalendar.HOUR_OF_DAY);
        if (this.hasMinute)
            this.minute = this.calendar.get(GregorianCalendar.MINUTE);
    }

    /**
     * Year that the calendar's week belongs to: 30 December in week 1 gives the next year, and
     * 2 January in week 52 or 53 gives the previous one.
     */
    private int weekYear()
    {
        int year = this.calendar.get(GregorianCalendar.YEAR);
        int week = this.calendar.get(GregorianCalendar.WEEK_OF_YEAR);
        int mounth = this.calendar.get(GregorianCalendar.MONTH);
        if ((week == 1) && (mounth == GregorianCalendar.DECEMBER))
            return year + 1;
        if ((week >= 52) && (mounth == GregorianCalendar.JANUARY))
            return year - 1;
        return year;
    }

    /**
     * Length of the calendar's current month, for example 29 for February 2024 or 30 for April;
     * setDay uses it as its upper bound.
     */
    public int currentMaximumDayValue()
    {
        return this.calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }

    public int getDay()
    {
        return this.day;
    }

    public int getHour()
    {
        return this.hour;
    }

    public int getMinute()
    {
        return this.minute;
    }

    public int getMounth()
    {
        return this.mounth;
    }

    /**
     * Long month name in the device's default locale, read from the calendar, which updateDate
     * keeps in step with mounth.
     */
    public String getMounthName()
    {
        return this.calendar.getDisplayName(
                GregorianCalendar.MONTH,
                GregorianCalendar.LONG,
                Locale.getDefault());
    }

    /**
     * Joins only the flagged parts, in the order day, month name, year, week, hour, minute, each
     * preceded by a space. For DATE on 5 March 2024 in English this gives "5 March 2024"; for TIME
     * 9:07 it gives 9, the hour word, then 7.
     */
    @Override
    public String getSpeak(Context context)
    {
        Resources resources = context.getResources();
        Locale locale = Locale.getDefault();

        StringBuilder stringBuilder = new StringBuilder();

        if (this.hasDay)
        {
            stringBuilder.append(' ');
            stringBuilder.append(this.day);
        }

        if (this.hasMounth)
        {
            stringBuilder.append(' ');
            stringBuilder.append(this.calendar.getDisplayName(GregorianCalendar.MONTH, GregorianCalendar.LONG, locale));
        }

        if (this.hasYear)
        {
            stringBuilder.append(' ');
            stringBuilder.append(this.year);
        }

        if (this.hasWeek)
        {
            stringBuilder.append(' ');
            stringBuilder.append(this.week);
            stringBuilder.append(' ');
            stringBuilder.append(resources.getString(R.string.garlezaWeek));
        }

        if (this.hasHour)
        {
            stringBuilder.append(' ');
            stringBuilder.append(this.hour);
            stringBuilder.append(' ');
            stringBuilder.append(resources.getString(R.string.garlezaHour));
        }

        if (this.hasMinute)
        {
            stringBuilder.append(' ');
            stringBuilder.append(this.minute);
        }

        // trim removes the space that the first appended part leaves at the front.
        return stringBuilder.toString().trim();
    }

    public int getWeek()
    {
        return this.week;
    }

    public int getYear()
    {
        return this.year;
    }

    public boolean hasDay()
    {
        return this.hasDay;
    }

    public boolean hasHour()
    {
        return this.hasHour;
    }

    public boolean hasMinute()
    {
        return this.hasMinute;
    }

    public boolean hasMounth()
    {
        return this.hasMounth;
    }

    public boolean hasWeek()
    {
        return this.hasWeek;
    }

    public boolean hasYear()
    {
        return this.hasYear;
    }

    @Override
    public Object obtainValue()
    {
        // Formats the calendar, not the int fields, so the returned value always follows the
        // pattern, for example "2024-03-05" for DATE. A week is written with its week year, which
        // the pattern letter "Y" would give only from API 24 on.
        if (this.hasWeek)
            return String.format("%04d-W%02d", this.year, this.week);
        return this.simpleDateFormat.format(this.calendar.getTime());
    }

    /**
     * Out-of-range days are ignored without notice. The bound follows the current month, so set
     * the month first: day 31 is refused while the calendar is in April.
     */
    public void setDay(int day)
    {
        if ((this.hasDay) && (day > 0) && (day <= this.currentMaximumDayValue()))
        {
            this.day = day;
            this.calendar.set(GregorianCalendar.DAY_OF_MONTH, this.day);
            this.updateDate();
        }
    }

    public void setHour(int hour)
    {
        if ((this.hasHour) && (hour >= 0) && (hour <= 23))
        {
            this.hour = hour;
            this.calendar.set(GregorianCalendar.HOUR_OF_DAY, this.hour);
            this.updateDate();
        }
    }

    public void setMinute(int minute)
    {
        if ((this.hasMinute) && (minute >= 0) && (minute <= 59))
        {
            this.minute = minute;
            this.calendar.set(GregorianCalendar.MINUTE, this.minute);
            this.updateDate();
        }
    }

    /**
     * Months are 0 to 11. If the current day does not exist in the new month, the lenient calendar
     * rolls over: 31 January 2024 set to month 1 becomes 2 March. updateDate copies that back into
     * both day and mounth.
     */
    public void setMounth(int mounth)
    {
        if ((this.hasMounth) && (mounth >= 0) && (mounth <= 11))
        {
            this.mounth = mounth;
            this.calendar.set(GregorianCalendar.MONTH, this.mounth);
            this.updateDate();
        }
    }

    /**
     * Accepts weeks 1 to 52 only.
     */
    public void setWeek(int week)
    {
        if ((this.hasWeek) && (week > 0) && (week <= 52))
        {
            this.week = week;
            this.calendar.set(GregorianCalendar.WEEK_OF_YEAR, this.week);
            this.updateDate();
        }
    }

    /**
     * Any year is accepted, with no range check.
     */
    public void setYear(int year)
    {
        if (this.hasYear)
        {
            this.year = year;
            this.calendar.set(GregorianCalendar.YEAR, this.year);
            this.updateDate();
        }
    }

    /**
     * Gives the same text as obtainValue.
     */
    @Override
    public String toString()
    {
        if (this.hasWeek)
            return String.format("%04d-W%02d", this.year, this.week);
        return this.simpleDateFormat.format(this.calendar.getTime());
    }
}

/*
 * Declares holiday bit flags and the one query that strategies implement. Each named holiday
 * except WEEKEND is a distinct power of two, so results can OR several holidays. WEEKEND is
 * SATURDAY plus SUNDAY, 192.
 */
package com.huawei.gallery.util.holidayutils;

public interface HolidayStrategy {
    int NEW_YAER = 1;
    int VALENTINE_DAY = 2;
    int LABOR_DAY = 4;
    int NATIONAL_DAY = 16;
    int SATURDAY = 64;
    int SUNDAY = 128;
    int WEEKEND = SATURDAY + SUNDAY;
    int CHILDREN_DAY = 8;
    int MOTHER_DAY = 1024;
    int FATHER_DAY = 2048;
    int CHRISTMAS_DAY = 32;
    int QINGMING_FESTIVAL = 512;
    int SPRING_FESTIVAL = 4096;
    int DRAGON_BOAT_FESTIVAL = 16384;
    int MID_AUTUMN_FESTIVAL = 65536;
    int LANTERN_FESTIVAL = 8192;
    int CHINESE_VALENTINE_DAY = 32768;
    int WOMEN_DAY = 256;
    int DOUBLE_NINTH_FESTIVAL = 131072;

    int getHolidayCode(long begin, long end);
}

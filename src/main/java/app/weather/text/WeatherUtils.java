/*
 * Stateless static helpers that turn location and weather data into display values and cache keys.
 * buildCacheKey snaps coordinates to a 0.05 grid with roundCoordinate, so nearby positions share
 * one hashed key. getIconRes and getWeatherText use the same grouping of numeric weather codes, so
 * an icon and its text stay consistent. isDaytime parses 12-hour sunrise and sunset strings with
 * the help of normalizeTime, and its result can be passed to getIconRes as the isDay flag.
 */
package app.weather.text;

import android.content.Context;
import android.text.TextUtils;

import f6.WeatherIcons;
import f6.WeatherStrings;

import app.weather.entity.CityInfo;
import app.weather.data.WeatherData;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Calendar;

import util.DebugConfig;

public class WeatherUtils {
    /**
     * 格式化地址
     * 
     * @param locationInfo 地址信息
     */
    public static String formatLocation(CityInfo locationInfo) {
        // A null city, or one with an empty name, gives an empty string, even if a region or
        // country is set. Otherwise the name is followed by an optional ", region" and an optional
        // "(country)", so name Hangzhou, region Zhejiang and country China give "Hangzhou,
        // Zhejiang(China)".
        if (locationInfo == null) {
            return "";
        }
        String name = locationInfo.getCityName();
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(name);
        String province = locationInfo.getRegion();
        if (!TextUtils.isEmpty(province)) {
            sb.append(", ");
            sb.append(province);
        }
        String country = locationInfo.getCountry();
        if (!TextUtils.isEmpty(country)) {
            sb.append("(");
            sb.append(country);
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * 构建缓存Key
     * 
     * @param latitude 纬度
     * @param longitude 经度
     */
    public static String buildCacheKey(float latitude, float longitude) {
        DebugConfig.log("AppLog", "纬度Latitude = " + latitude + "; 经度Longitude = "
                + longitude);
        // This unrounded value is only a starting point, because it is replaced before MD5 is
        // requested.
        String key = latitude + "," + longitude;
        // 采用MD5加密算法生成
        try {            
            // The pattern keeps exactly two decimals, so a rounded latitude near 39.95 becomes
            // "39.95" and the key text reads like "39.95,116.40".
            DecimalFormat df = new DecimalFormat(".00");
            key=df.format(roundCoordinate(latitude)) + "," + df.format(roundCoordinate(longitude));
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(key.getBytes());
            // Signum 1 makes the digest a positive number. toString(16) then drops leading zero
            // digits, so the hex hash can be shorter than 32 characters.
            BigInteger bigInteger = new BigInteger(1, md5.digest());
            String hash = bigInteger.toString(16);
            DebugConfig.log("AppLog", "纬度经度 = " + key
                    + "; 生成的Key = " + hash);
            return hash;
        } catch (NoSuchAlgorithmException e) {
            // When MD5 is unavailable, the key falls back to the plain rounded text, which is
            // already assigned at this point.
            return key;
        }
    }

    /**
     * 获取天气图标
     *
     * @param weatherCode 天气代码
     * @param isDay       是否为白天
     */
    public static int getIconRes(int weatherCode, boolean isDay) {
        // Any code that matches no case keeps this default icon, the same one used for code 113.
        int iconResId = isDay ? WeatherIcons.code113Day : WeatherIcons.code113Night;
        switch (weatherCode) {
            case 113: {
                iconResId = isDay ? WeatherIcons.code113Day : WeatherIcons.code113Night;
                break;
            }
            case 116: {
                iconResId = isDay ? WeatherIcons.code116Day : WeatherIcons.code116Night;
                break;
            }
            case 119: {
                iconResId = isDay ? WeatherIcons.code119Day : WeatherIcons.code119Night;
                break;
            }
            case 122: {
                // Codes 122, the 200 group, the 263 group and the 368 group map to a single icon,
                // so isDay has no effect for them.
                iconResId = WeatherIcons.code122;
                break;
            }
            case 143:
            case 248:
            case 260: {
                iconResId = isDay ? WeatherIcons.code143Day : WeatherIcons.code143Night;
                break;
            }
            case 176:
            case 266:
            case 296: {
                iconResId = isDay ? WeatherIcons.code176Day : WeatherIcons.code176Night;
                break;
            }
            case 179:
            case 227:
            case 323:
            case 326: {
                iconResId = isDay ? WeatherIcons.code179Day : WeatherIcons.code179Night;
                break;
            }
            case 182:
            case 317:
            case 320:
            case 362:
            case 365:
            case 374:
            case 377: {
                iconResId = isDay ? WeatherIcons.code182Day : WeatherIcons.code182Night;
                break;
            }
            case 185:
            case 281:
            case 284:
            case 311:
            case 314: {
                iconResId = isDay ? WeatherIcons.code185Day : WeatherIcons.code185Night;
                break;
            }
            case 200:
            case 386:
            case 389: {
                iconResId = WeatherIcons.code200;
                break;
            }
            case 230:
            case 350: {
                iconResId = isDay ? WeatherIcons.code230Day : WeatherIcons.code230Night;
                break;
            }
            case 263:
            case 293:
            case 299:
            case 305:
            case 353: {
                iconResId = WeatherIcons.code263;
                break;
            }
            case 302:
            case 356: {
                iconResId = isDay ? WeatherIcons.code302Day : WeatherIcons.code302Night;
                break;
            }
            case 308:
            case 359: {
                iconResId = isDay ? WeatherIcons.code308Day : WeatherIcons.code308Night;
                break;
            }
            case 329:
            case 332: {
                iconResId = isDay ? WeatherIcons.code329Day : WeatherIcons.code329Night;
                break;
            }
            case 335:
            case 338: {
                iconResId = isDay ? WeatherIcons.code335Day : WeatherIcons.code335Night;
                break;
            }
            case 368:
            case 371: {
                iconResId = WeatherIcons.code368;
                break;
            }
            case 392:
            case 395: {
                iconResId = isDay ? WeatherIcons.code392Day : WeatherIcons.code392Night;
                break;
            }
        }
        return iconResId;
    }

    /**
     * 获取天气描述
     * 
     * @param context
     * @param weatherCode 天气代码
     */
    public static String getWeatherText(Context context, int weatherCode) {
        // Codes that match no case fall back to defaultWeather. The case groups mirror those in
        // getIconRes, so each icon group has matching text.
        int textResId = WeatherStrings.defaultWeather;
        switch (weatherCode) {
            case 113: {
                textResId = WeatherStrings.code113;
                break;
            }
            case 116: {
                textResId = WeatherStrings.code116;
                break;
            }
            case 119: {
                textResId = WeatherStrings.code119;
                break;
            }
            case 122: {
                textResId = WeatherStrings.code122;
                break;
            }
            case 143:
            case 248:
            case 260: {
                textResId = WeatherStrings.code143;
                break;
            }
            case 176:
            case 266:
            case 296: {
                textResId = WeatherStrings.code176;
                break;
            }
            case 179:
            case 227:
            case 323:
            case 326: {
                textResId = WeatherStrings.code179;
                break;
            }
            case 182:
            case 317:
            case 320:
            case 362:
            case 365:
            case 374:
            case 377: {
                textResId = WeatherStrings.code182;
                break;
            }
            case 185:
            case 281:
            case 284:
            case 311:
            case 314: {
                textResId = WeatherStrings.code185;
                break;
            }
            case 200:
            case 386:
            case 389: {
                textResId = WeatherStrings.code200;
                break;
            }
            case 230:
            case 350: {
                textResId = WeatherStrings.code230;
                break;
            }
            case 263:
            case 293:
            case 299:
            case 305:
            case 353: {
                textResId = WeatherStrings.code263;
                break;
            }
            case 302:
            case 356: {
                textResId = WeatherStrings.code302;
                break;
            }
            case 308:
            case 359: {
                textResId = WeatherStrings.code308;
                break;
            }
            case 329:
            case 332: {
                textResId = WeatherStrings.code329;
                break;
            }
            case 335:
            case 338: {
                textResId = WeatherStrings.code335;
                break;
            }
            case 368:
            case 371: {
                textResId = WeatherStrings.code368;
                break;
            }
            case 392:
            case 395: {
                textResId = WeatherStrings.code392;
                break;
            }
        }
        // context must be non-null, because the text is resolved from string resources at call
        // time.
        return context.getString(textResId);
    }

    /**
     * 根据日出日落时间返回当前是否为白天
     *
     * @param weatherInfo 天气数据
     */
    public static boolean isDaytime(WeatherData weatherInfo) {
        try {
            Calendar calendar = Calendar.getInstance();
            // The current local time is counted in minutes since midnight, for example 14:30 gives
            // 870, so it can be compared directly with the parsed sunrise and sunset.
            int time = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            // 日出、日落时间格式为 05:24 AM / 06:44 PM
            String sunriseText = weatherInfo.getValue("sunrise").toUpperCase();
            // The text is upper-cased first, so a lowercase "am" or "pm" is still stripped and
            // still detected by the PM check below.
            String sunrise = normalizeTime(sunriseText);
            // A value without a colon makes indexOf return -1 and substring throw, which sends
            // control to the fixed-hours fallback.
            int hour = Integer.parseInt(sunrise.substring(0, sunrise.indexOf(":")));
            int min = Integer.parseInt(sunrise.substring(sunrise.indexOf(":") + 1));
            if (sunriseText.contains("PM")) {
                // 小时转化为24小时为单位
                hour += 12;
            }
            // Example: "05:24 AM" normalizes to "05:24", which gives 5*60+24 = 324.
            int sunriseTime = hour * 60 + min;

            String sunsetText = weatherInfo.getValue("sunset").toUpperCase();
            String sunset = normalizeTime(sunsetText);
            hour = Integer.parseInt(sunset.substring(0, sunset.indexOf(":")));
            min = Integer.parseInt(sunset.substring(sunset.indexOf(":") + 1));
            if (sunsetText.contains("PM")) {
                // 小时转化为24小时为单位
                hour += 12;
            }
            // Example: "06:44 PM" gives hour 6+12 = 18, so 18*60+44 = 1124. With sunrise at 324,
            // any time from 324 through 1124 inclusive counts as day.
            int sunsetTime = hour * 60 + min;

            // 计算当前时间是否是可以看到日出日落的
            if (sunriseTime <= sunsetTime) {
                // 如果是正常时间
                if (time < sunriseTime || time > sunsetTime) {
                    // In the normal order, both sunrise and sunset minutes count as daytime.
                    return false;
                } else {
                    return true;
                }
            } else {
                // 如果时间颠倒了
                if (time > sunriseTime || time < sunsetTime) {
                    // When sunrise is later than sunset, the day wraps past midnight. Daytime is
                    // then after sunrise or before sunset, and both boundary minutes count as
                    // night.
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
            // 当出现异常的时候，简单的用7:00～18:00作为白天
            int time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Any exception, whether from a missing value, bad digits or a missing colon, falls
            // back to hours 7 through 18. Because only the hour is compared, this covers 07:00 up
            // to 18:59.
            if (time >= 7 && time <= 18) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Only spaces and the letters A, P and M are removed. Any other stray character survives,
     * makes parseInt in isDaytime fail, and triggers its fallback.
     */
    private static String normalizeTime(String originTime) {
        String time = originTime;

        // 需要剔除掉其中的空格
        if (time.contains(" ")) {
            time = time.replace(" ", "");
        }
        if (time.contains("A")) {
            time = time.replace("A", "");
        }
        if (time.contains("P")) {
            time = time.replace("P", "");
        }
        if (time.contains("M")) {
            time = time.replace("M", "");
        }
        DebugConfig.log("AppLog", "日出日落时间 = " + originTime + " 格式化后 = " + time);
        return time;
    }
    /**
     * 按0.05的精度取整：十分位之后的部分不超过0.25则舍去，不超过0.75则取0.05，否则进到0.1
     * @param coordinate 经纬度
     * @return 取整后的值
     */
    public static float roundCoordinate(float coordinate) {
        // The value is scaled by ten, and the fractional part left after the tenths digit picks
        // the step to add. For example, 116.38 becomes 1163.8; the fraction 0.8 is above 0.75, so
        // the result is 116.3 + 0.1 = 116.4.
        if (coordinate >= 0) {
            coordinate = coordinate * 10;
            int firstNum = (int) coordinate;
            float secondNum = coordinate - firstNum;
            // Float error in the scaled value can put the fraction slightly off an exact boundary,
            // so values very near 0.25 or 0.75 may fall on either side.
            if (secondNum >= 0f && secondNum <= 0.25f) {
                return firstNum / 10f;
            }else if (secondNum > 0.25f && secondNum <= 0.75f) {
                return (firstNum / 10f) + 0.05f;
            }else {
                return (firstNum / 10f) + 0.1f;
            }
        } else {
            // Negative values mirror the positive case on their magnitude and move away from zero.
            // For example, -33.87 gives magnitude 338.7 with fraction 0.7. The int cast of -338.7
            // truncates toward zero to -338, so the result is -33.8 - 0.05 = -33.85.
            int firstNum = (int) (Math.abs(coordinate) * 10) ;
            float secondNum = Math.abs(coordinate) * 10 - firstNum;
            if (secondNum >= 0f && secondNum <= 0.25f) {
                // The int cast truncates toward zero, so for a negative input this keeps the
                // tenths digit without stepping further from zero.
                return (int) (coordinate * 10) / 10f;
            }else if (secondNum > 0.25f && secondNum <= 0.75f) {
                return ((int) (coordinate * 10) / 10f) - 0.05f;
            }else {
                return ((int) (coordinate * 10) / 10f) - 0.1f;
            }
        }
    }
}

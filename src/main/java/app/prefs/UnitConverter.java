/*
 * Formats weather values for display, converting from the base units that the fallbacks name
 * (mbar, ℃, km/h) into a requested unit. The converters parse the input as a float. On a parse
 * failure, a null argument or an unknown unit they return the input text, with the base unit where
 * one is shown, instead of throwing.
 */
package app.prefs;

import com.prisario.common.activity.UnitSettingActivity;

import java.text.DecimalFormat;

import app.weather.WeatherPrefs;

public class UnitConverter {
    public static String convertPressure(String pressureStr, String unit) {
        try {
            float pressure = Float.valueOf(pressureStr);
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            // 65535 marks no match. The switch compares hash codes and then confirms with equals,
            // so only the exact strings atm, kPa and mmHg select a branch.
            char c = 65535;
            switch (unit.hashCode()) {
                case 96922:
                    if (unit.equals("atm")) {
                        c = 0;
                    }
                    break;
                case 105404:
                    if (unit.equals("kPa")) {
                        c = 1;
                    }
                    break;
                case 3354303:
                    if (unit.equals("mmHg")) {
                        c = 2;
                    }
                    break;
                default:
                    break;
            }
            // Worked for 1013 mbar: atm gives 1013 times 9.869E-4 = 0.99973, shown as "1.000atm";
            // kPa gives "101.3kPa"; mmHg gives 759.75, shown as "759.8mmHg" under DecimalFormat's
            // half-even rounding.
            if (c != 0) {
                if (c != 1) {
                    if (c == 2) {
                        return decimalFormat.format(pressure * 0.75f) + "mmHg";
                    }
                } else {
                    return decimalFormat.format(pressure * 0.1f) + "kPa";
                }
            } else {
                DecimalFormat decimalFormat2 = new DecimalFormat("0.000");
                StringBuilder sb = new StringBuilder();
                double d = (double) pressure;
                Double.isNaN(d);
                sb.append(decimalFormat2.format(d * 9.869E-4d));
                sb.append("atm");
                return sb.toString();
            }
        } catch (Exception e) {
        }
        // Reached for an unknown unit as well as after any exception, such as input "abc" or a
        // null unit.
        return pressureStr + "mbar";
    }

    public static String convertTemperatureWithUnit(String lowerStr, String upperStr, String unit, String unitStr) {
        try {
            float lower = Float.valueOf(lowerStr);
            float upper = Float.valueOf(upperStr);
            // The third argument goes between the two values. For example, "20", "30", "~", "℉"
            // gives "68℉~86℉". The int cast truncates, so 20.5 becomes 68, not 69.
            if (unitStr.hashCode() == 8457 && unitStr.equals("℉")) {
                return (int) ((lower * 1.8f) + 32.0f) + "℉" + unit + (int) ((upper * 1.8f) + 32.0f) + "℉";
            }
        } catch (Exception e) {
        }
        // Any unitStr other than ℉ returns both texts unchanged with ℃. Non-numeric input ends
        // here too, because it fails the parse above.
        return lowerStr + "℃" + unit + upperStr + "℃";
    }

    public static String formatTemperature(String tempStr, String unit, boolean showUnit) {
        try {
            float temp = Float.valueOf(tempStr);
            // For example, "25" with ℉ gives "77℉", or "77" when showUnit is false; other units
            // return the text as given.
            if (!(unit.hashCode() == 8457 && unit.equals("℉"))) {
                return tempStr + (showUnit ? "℃" : "");
            }
            return "" + ((int) ((1.8f * temp) + 32.0f)) + (!showUnit ? "" : "℉");
        } catch (Exception e) {
            return tempStr + (showUnit ? "℃" : "");
        }
    }

    public static String formatTemperatureForSetting(String tempStr, boolean showUnit) {
        // The stored index is reduced modulo the array length, so an index past the end wraps: 3
        // with two units picks index 1.
        int unitIndex = WeatherPrefs.getInstance().getInt("temperature_unit", 0);
        String[] units = UnitSettingActivity.TEMPERATURE_UNITS;
        return formatTemperature(tempStr, units[unitIndex % units.length], showUnit);
    }

    public static String convertSpeed(String speedStr, String unit) {
        try {
            float speed = Float.valueOf(speedStr);
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            char c = 65535;
            int hashCode = unit.hashCode();
            // Matches "m/s" or "miles/h" by hash code and then equals; 65535 means neither
            // matched.
            if (hashCode != 106321) {
                if (hashCode == 1062575511 && unit.equals("miles/h")) {
                    c = 0;
                }
            } else if (unit.equals("m/s")) {
                c = 1;
            }
            if (c != 0) {
                // For example, 36 km/h gives "10.0m/s", and 100 km/h with miles/h gives
                // "62.0miles/h".
                if (c == 1) {
                    return decimalFormat.format(speed / 3.6f) + "m/s";
                }
            } else {
                return decimalFormat.format(speed * 0.62f) + "miles/h";
            }
        } catch (Exception e) {
        }
        // For an unknown unit or bad input, returns the original text with km/h appended.
        return speedStr + "km/h";
    }
}

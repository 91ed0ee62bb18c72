/*
 * Serves search and weather requests by routing on the path's ending and building each JSON answer
 * as a plain string. The weather path derives every figure from one Day record per place and date,
 * which both the current conditions and each forecast day construct, so they agree. Search and
 * weather failures are sent with status 200 in the error shape; only an unknown path gets 404.
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for worldweatheronline's premium v1 API (api.worldweatheronline.com/premium/v1/), which
 * cannot be reached from this build: a small HTTP server answering the two requests the app makes,
 * in the service's JSON format.
 * <ul>
 * <li>search.ashx?q=NAME: the cities of a small list it ships whose name starts with NAME (or,
 * for q=LAT,LON, the nearest one), most populous first; no match gives the service's error
 * answer.</li>
 * <li>weather.ashx?q=LAT,LON (or a city name of the list)&amp;num_of_days=N&amp;tp=H[&amp;date=yyyy-MM-dd]
 * [&amp;includelocation=yes]: the current conditions and N days from the date (today by default),
 * worked out from the place and the day: a yearly temperature curve by latitude and season,
 * sunrise and sunset from the sun's declination, moon times from the moon's age, and day-to-day
 * weather drawn from a generator seeded with the place and date, so one place and day always get
 * the same answer.</li>
 * </ul>
 * The key is not checked. Run by hand with {@code java stubs/weatherserver/WeatherServer.java [port]}
 * and start the app with -Dweather.api.url=http://127.0.0.1:PORT/premium/v1/ ; tests call
 * {@link #start(int)} with port 0 and read {@link #apiUrl()}.
 */
public class WeatherServer {

    /** Name, region, country, latitude, longitude, population. */
    private static final String[][] CITIES = {
            {"London", "City of London, Greater London", "United Kingdom", "51.517", "-0.106", "7421228"},
            {"Paris", "Ile-de-France", "France", "48.867", "2.333", "2138551"},
            {"Berlin", "Berlin", "Germany", "52.517", "13.400", "3426354"},
            {"Madrid", "Madrid", "Spain", "40.400", "-3.683", "3255944"},
            {"Rome", "Lazio", "Italy", "41.900", "12.483", "2318895"},
            {"Moscow", "Moscow City", "Russia", "55.752", "37.616", "10381222"},
            {"New York", "New York", "United States of America", "40.714", "-74.006", "8107916"},
            {"Newcastle", "Newcastle upon Tyne", "United Kingdom", "54.988", "-1.619", "192382"},
            {"New Delhi", "Delhi", "India", "28.600", "77.200", "317797"},
            {"Los Angeles", "California", "United States of America", "34.052", "-118.244", "3877129"},
            {"Chicago", "Illinois", "United States of America", "41.850", "-87.650", "2841952"},
            {"Toronto", "Ontario", "Canada", "43.667", "-79.417", "4612187"},
            {"Mexico City", "Distrito Federal", "Mexico", "19.434", "-99.139", "12294193"},
            {"Sao Paulo", "Sao Paulo", "Brazil", "-23.533", "-46.617", "10021437"},
            {"Buenos Aires", "Distrito Federal", "Argentina", "-34.588", "-58.673", "13076300"},
            {"Cairo", "Al Qahirah", "Egypt", "30.050", "31.250", "7734602"},
            {"Lagos", "Lagos", "Nigeria", "6.453", "3.396", "8789133"},
            {"Nairobi", "Nairobi Area", "Kenya", "-1.283", "36.817", "2750547"},
            {"Cape Town", "Western Cape", "South Africa", "-33.917", "18.417", "3433441"},
            {"Dubai", "Dubayy", "United Arab Emirates", "25.252", "55.280", "1137347"},
            {"Mumbai", "Maharashtra", "India", "18.975", "72.826", "12691836"},
            {"Beijing", "Beijing", "China", "39.929", "116.388", "7480601"},
            {"Shanghai", "Shanghai", "China", "31.005", "121.409", "14608512"},
            {"Tokyo", "Tokyo", "Japan", "35.685", "139.751", "8336599"},
            {"Seoul", "Seoul-t'ukpyolsi", "South Korea", "37.566", "126.978", "10349312"},
            {"Singapore", "", "Singapore", "1.293", "103.856", "3547809"},
            {"Sydney", "New South Wales", "Australia", "-33.883", "151.217", "4394576"},
            {"Auckland", "Auckland", "New Zealand", "-36.867", "174.767", "417910"},
            {"Reykjavik", "Hofudborgarsvaedi", "Iceland", "64.150", "-21.950", "113906"},
            {"Santiago", "Region Metropolitana", "Chile", "-33.450", "-70.667", "4837295"},
    };

    private static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    private final HttpServer server;

    private WeatherServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 at the port, any free one for 0. */
    public static WeatherServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WeatherServer::handle);
        server.start();
        return new WeatherServer(server);
    }

    /** The value for the app's weather.api.url property. */
    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/premium/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Weather server at " + server.apiUrl() + " (run the app with -Dweather.api.url="
                + server.apiUrl() + ")");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        String body;
        int status = 200;
        if (path.endsWith("/premium/v1/search.ashx")) {
            body = search(params);
        } else if (path.endsWith("/premium/v1/weather.ashx")) {
            body = weather(params);
        } else {
            status = 404;
            body = error("Unknown request " + path);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String search(Map<String, String> params) {
        String q = params.get("q") == null ? "" : params.get("q").trim().toLowerCase(Locale.ROOT);
        List<String[]> found = new ArrayList<>();
        double[] point = coordinates(q);
        if (point != null) {
            found.add(nearest(point[0], point[1]));
        } else if (!q.isEmpty()) {
            for (String[] city : CITIES) {
                if (city[0].toLowerCase(Locale.ROOT).startsWith(q)) {
                    found.add(city);
                }
            }
            Collections.sort(found, (a, b) -> Long.compare(Long.parseLong(b[5]), Long.parseLong(a[5])));
        }
        int max = intParam(params, "num_of_results", 10);
        if (found.isEmpty()) {
            return error("Unable to find any matching weather location to the query submitted!");
        }
        StringBuilder sb = new StringBuilder("{\"search_api\":{\"result\":[");
        for (int i = 0; i < found.size() && i < max; i++) {
            sb.append(i == 0 ? "" : ",").append(area(found.get(i)));
        }
        return sb.append("]}}").toString();
    }

    static String weather(Map<String, String> params) {
        String q = params.get("q") == null ? "" : params.get("q").trim();
        double[] point = coordinates(q);
        if (point == null) {
            for (String[] city : CITIES) {
                if (!q.isEmpty() && city[0].equalsIgnoreCase(q)) {
                    point = new double[]{Double.parseDouble(city[3]), Double.parseDouble(city[4])};
                }
            }
        }
        if (point == null) {
            return error("Unable to find any matching weather location to the query submitted!");
        }
        double lat = point[0];
        double lon = point[1];
        LocalDate first;
        try {
            first = date(params.get("date"));
        } catch (RuntimeException e) {
            return error("Please provide a valid date in yyyy-MM-dd format.");
        }
        int days = Math.max(1, Math.min(14, intParam(params, "num_of_days", 5)));
        int tp = intParam(params, "tp", 3);
        int steps = 24 % tp == 0 && tp > 0 ? 24 / tp : 8;

        StringBuilder sb = new StringBuilder("{\"data\":{\"request\":[{\"type\":\"LatLon\",\"query\":\"Lat ")
                .append(fmt(lat, 2)).append(" and Lon ").append(fmt(lon, 2)).append("\"}],");
        sb.append("\"current_condition\":[").append(current(lat, lon)).append("],");
        sb.append("\"weather\":[");
        for (int d = 0; d < days; d++) {
            sb.append(d == 0 ? "" : ",").append(day(lat, lon, first.plusDays(d), steps));
        }
        sb.append("]");
        if ("yes".equalsIgnoreCase(params.get("includelocation"))) {
            sb.append(",\"nearest_area\":[").append(area(nearest(lat, lon))).append("]");
        }
        return sb.append("}}").toString();
    }

    /** The weather of one day at a place: the same for the same place and day. */
    private static final class Day {
        final double max;
        final double min;
        final int humidity;
        final int cloud;
        final int rainChance;
        final double precip;
        final int windKmph;
        final int windDegree;
        final int pressure;

        Day(double lat, double lon, LocalDate date) {
            Random random = new Random(Math.round(lat * 10) * 1000003L + Math.round(lon * 10) * 7919L
                    + date.toEpochDay() * 31L);
            // Yearly mean falls with latitude; the season swings more far from the equator, with
            // the summer peak late in July in the north and late in January in the south.
            double mean = 27 - 0.3 * Math.abs(lat);
            double season = 0.18 * Math.abs(lat) * Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.0)
                    * (lat >= 0 ? 1 : -1);
            double temp = mean + season + (random.nextDouble() - 0.5) * 6;
            double range = 6 + random.nextDouble() * 5;
            cloud = random.nextInt(101);
            humidity = Math.min(100, 35 + cloud / 2 + random.nextInt(20));
            rainChance = Math.max(0, Math.min(100, cloud + humidity - 90 + random.nextInt(30)));
            precip = rainChance > 50 ? Math.round(random.nextDouble() * 100) / 10.0 : 0;
            // Rain and cloud hold the day back.
            max = temp + range / 2 - cloud / 50.0;
            min = temp - range / 2;
            windKmph = 3 + random.nextInt(30);
            windDegree = random.nextInt(360);
            pressure = 1013 + random.nextInt(21) - 10 - rainChance / 10;
        }

        int code() {
            boolean snow = max < 1;
            if (rainChance > 70) {
                return snow ? 338 : 302;
            } else if (rainChance > 50) {
                return snow ? 326 : 296;
            } else if (rainChance > 30) {
                return snow ? 179 : 176;
            } else if (cloud > 75) {
                return 122;
            } else if (cloud > 50) {
                return 119;
            } else if (cloud > 25) {
                return 116;
            }
            return 113;
        }

        /** The temperature at a local hour: lowest near 5 am, highest near 3 pm. */
        double tempAt(double hour) {
            if (hour >= 5 && hour <= 15) {
                return min + (max - min) * (1 - Math.cos(Math.PI * (hour - 5) / 10)) / 2;
            }
            return max - (max - min) * (1 - Math.cos(Math.PI * ((hour - 15 + 24) % 24) / 14)) / 2;
        }
    }

    private static String current(double lat, double lon) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        double localHour = now.getHour() + now.getMinute() / 60.0 + zone(lon);
        LocalDate localDay = now.toLocalDate().plusDays((long) Math.floor(localHour / 24));
        localHour = ((localHour % 24) + 24) % 24;
        Day day = new Day(lat, lon, localDay);
        StringBuilder sb = new StringBuilder("{\"observation_time\":\"")
                .append(clock(now.getHour() + now.getMinute() / 60.0)).append("\",");
        conditions(sb, day, day.tempAt(localHour));
        return sb.append("}").toString();
    }

    private static String day(double lat, double lon, LocalDate date, int steps) {
        Day day = new Day(lat, lon, date);
        StringBuilder sb = new StringBuilder("{\"date\":\"").append(date).append("\",\"astronomy\":[{")
                .append(astronomy(lat, lon, date)).append("}],")
                .append("\"maxtempC\":\"").append(Math.round(day.max)).append("\",")
                .append("\"maxtempF\":\"").append(Math.round(f(day.max))).append("\",")
                .append("\"mintempC\":\"").append(Math.round(day.min)).append("\",")
                .append("\"mintempF\":\"").append(Math.round(f(day.min))).append("\",")
                .append("\"avgtempC\":\"").append(Math.round((day.max + day.min) / 2)).append("\",")
                .append("\"avgtempF\":\"").append(Math.round(f((day.max + day.min) / 2))).append("\",")
                .append("\"hourly\":[");
        for (int i = 0; i < steps; i++) {
            int hour = i * 24 / steps;
            // A single step stands for the whole day, with its mean temperature.
            double temp = steps == 1 ? (day.max + day.min) / 2 : day.tempAt(hour);
            sb.append(i == 0 ? "{" : ",{").append("\"time\":\"").append(hour * 100).append("\",");
            // In this stub, every hourly entry repeats the day's single weather code, wind, cloud,
            // humidity and rain chance, and only the temperature changes. The live service gives
            // each hourly entry its own conditions.
            conditions(sb, day, temp);
            sb.append(",\"chanceofrain\":\"").append(day.rainChance).append("\"}");
        }
        return sb.append("]}").toString();
    }

    private static void conditions(StringBuilder sb, Day day, double temp) {
        int code = day.code();
        double feels = temp < 10 ? temp - day.windKmph / 8.0 : temp + (day.humidity - 50) / 20.0;
        sb.append("\"temp_C\":\"").append(Math.round(temp)).append("\",")
                .append("\"temp_F\":\"").append(Math.round(f(temp))).append("\",")
                .append("\"tempC\":\"").append(Math.round(temp)).append("\",")
                .append("\"tempF\":\"").append(Math.round(f(temp))).append("\",")
                .append("\"weatherCode\":\"").append(code).append("\",")
                .append("\"weatherDesc\":[{\"value\":\"").append(describe(code)).append("\"}],")
                .append("\"windspeedMiles\":\"").append(Math.round(day.windKmph * 0.621)).append("\",")
                .append("\"windspeedKmph\":\"").append(day.windKmph).append("\",")
                .append("\"winddirDegree\":\"").append(day.windDegree).append("\",")
                .append("\"winddir16Point\":\"").append(POINTS[(int) Math.round(day.windDegree / 22.5) % 16]).append("\",")
                .append("\"precipMM\":\"").append(day.precip).append("\",")
                .append("\"humidity\":\"").append(day.humidity).append("\",")
                .append("\"visibility\":\"").append(day.rainChance > 50 ? 5 : 10).append("\",")
                .append("\"pressure\":\"").append(day.pressure).append("\",")
                .append("\"cloudcover\":\"").append(day.cloud).append("\",")
                .append("\"FeelsLikeC\":\"").append(Math.round(feels)).append("\",")
                .append("\"FeelsLikeF\":\"").append(Math.round(f(feels))).append("\"");
    }

    /**
     * Sunrise and sunset from the sun's declination and the hour angle at the horizon, in the
     * place's time zone (taken as its longitude over 15); the moon rises about 50 minutes later
     * each day of its 29.53-day cycle, starting with the sun at new moon (6 January 2000).
     */
    private static String astronomy(double lat, double lon, LocalDate date) {
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
        double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(declination);
        double noon = 12 + (zone(lon) * 15 - lon) / 15;
        String sunrise;
        String sunset;
        double rise;
        if (cos >= 1) {
            sunrise = "No sunrise";
            sunset = "No sunset";
            rise = noon;
        } else if (cos <= -1) {
            sunrise = "No sunset";
            sunset = "No sunset";
            rise = noon - 12;
        } else {
            double halfDay = Math.toDegrees(Math.acos(cos)) / 15;
            rise = noon - halfDay;
            sunrise = clock(rise);
            sunset = clock(noon + halfDay);
        }
        double age = ((date.toEpochDay() - LocalDate.of(2000, 1, 6).toEpochDay()) % 29.53 + 29.53) % 29.53;
        double moonrise = rise + age * 24 / 29.53;
        double moonset = moonrise + (noon - rise) * 2;
        return "\"sunrise\":\"" + sunrise + "\",\"sunset\":\"" + sunset + "\",\"moonrise\":\"" + clock(moonrise)
                + "\",\"moonset\":\"" + clock(moonset) + "\",\"moon_phase\":\"" + phase(age)
                + "\",\"moon_illumination\":\"" + Math.round(50 * (1 - Math.cos(2 * Math.PI * age / 29.53))) + "\"";
    }

    private static String phase(double age) {
        String[] names = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous", "Full Moon",
                "Waning Gibbous", "Last Quarter", "Waning Crescent"};
        return names[(int) Math.round(age / 29.53 * 8) % 8];
    }

    private static String describe(int code) {
        switch (code) {
            case 113: return "Sunny";
            case 116: return "Partly cloudy";
            case 119: return "Cloudy";
            case 122: return "Overcast";
            case 176: return "Patchy rain possible";
            case 179: return "Patchy snow possible";
            case 296: return "Light rain";
            case 302: return "Moderate rain";
            case 326: return "Light snow";
            default: return "Heavy snow";
        }
    }

    private static String area(String[] city) {
        return "{\"areaName\":[{\"value\":\"" + city[0] + "\"}],\"country\":[{\"value\":\"" + city[2]
                + "\"}],\"region\":[{\"value\":\"" + city[1] + "\"}],\"latitude\":\"" + city[3]
                + "\",\"longitude\":\"" + city[4] + "\",\"population\":\"" + city[5] + "\"}";
    }

    private static String[] nearest(double lat, double lon) {
        String[] best = CITIES[0];
        double bestDistance = Double.MAX_VALUE;
        for (String[] city : CITIES) {
            double dLat = Double.parseDouble(city[3]) - lat;
            double dLon = (Double.parseDouble(city[4]) - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        return best;
    }

    private static String error(String message) {
        return "{\"data\":{\"error\":[{\"msg\":\"" + message + "\"}]}}";
    }

    /** "LAT,LON" as two numbers within range, else null. */
    private static double[] coordinates(String q) {
        String[] parts = q.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lon = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 ? new double[]{lat, lon} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static LocalDate date(String value) {
        if (value == null || value.isEmpty() || "today".equalsIgnoreCase(value)) {
            return LocalDate.now();
        }
        if ("tomorrow".equalsIgnoreCase(value)) {
            return LocalDate.now().plusDays(1);
        }
        return LocalDate.parse(value);
    }

    /**
     * In this stub, a place's time zone comes from its longitude alone, rounded to whole hours, so
     * local hours and sun times can be off by an hour or more. The live service reports times in
     * the place's actual local zone.
     */
    private static int zone(double lon) {
        return (int) Math.round(lon / 15);
    }

    private static double f(double celsius) {
        return celsius * 1.8 + 32;
    }

    /** An hour of the day, wrapped into 0-24, as the service writes it: "06:44 PM". */
    private static String clock(double hours) {
        int minutes = (int) Math.round((((hours % 24) + 24) % 24) * 60) % (24 * 60);
        int hour = minutes / 60;
        return String.format(Locale.US, "%02d:%02d %s", hour % 12 == 0 ? 12 : hour % 12, minutes % 60,
                hour < 12 ? "AM" : "PM");
    }

    private static String fmt(double value, int digits) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    private static int intParam(Map<String, String> params, String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }
}

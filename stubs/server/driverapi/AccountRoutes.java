// Part of the driver API stand-in (stubs/server): a small working replacement for the app's server, not the real one.
package driverapi;

import com.google.gson.JsonObject;

/**
 * Log-in, the driver's own data and the settings.
 */
public class AccountRoutes {

    /** Seconds a token is good for before the app should log in again. */
    static final int REFRESH_TOKEN_TIME = 7200;

    public static void register(DriverApiServer server) {
        server.route("login", AccountRoutes::login);
        server.route("getEmploy", AccountRoutes::getEmploy);
        server.route("getSettings", AccountRoutes::getSettings);
    }

    /**
     * Checks account and password, records the device the driver logged in from and issues a
     * token: data {employToken, refreshTokenTime}. A wrong account or password answers -3.
     */
    static Object login(Request req) {
        String account = req.require("account").trim();
        String password = req.require("password");
        Store store = req.store();
        JsonObject driver = store.driverByAccount(account);
        if (driver == null || !password.equals(driver.get("password").getAsString())) {
            throw new ApiError(Reply.BAD_LOGIN, "账号或密码错误");
        }
        for (String field : new String[]{"deviceId", "deviceType", "deviceToken", "getuiCid", "jpushRegId", "versionName"}) {
            driver.addProperty(field, req.param(field));
        }
        driver.addProperty("lastLogin", System.currentTimeMillis());
        JsonObject data = new JsonObject();
        data.addProperty("employToken", store.issueToken(driver));
        data.addProperty("refreshTokenTime", REFRESH_TOKEN_TIME);
        return data;
    }

    /** The driver of the token, without account and password (fields as the app's DriverInfo). */
    static Object getEmploy(Request req) {
        JsonObject employ = req.driver().deepCopy();
        employ.remove("account");
        employ.remove("password");
        return employ;
    }

    /**
     * The settings, with the job types and work-car flag of the token's driver; each service flag
     * (daijia, zhuanche, paotui, freight, zhuanxian) tells whether the driver may take that job.
     * Without a token (a device where nobody has logged in, e.g. to register) the settings of the
     * data file alone: the company-wide service flags and the companies.
     */
    static Object getSettings(Request req) {
        JsonObject settings = req.store().settings().deepCopy();
        if (req.param("employToken", "").isEmpty()) {
            return settings;
        }
        JsonObject driver = req.driver();
        String jobTypes = driver.get("driverJobType").getAsString();
        settings.addProperty("driverJobType", jobTypes);
        settings.add("workCar", driver.get("workCar"));
        for (String job : new String[]{"daijia", "zhuanche", "paotui", "freight", "zhuanxian"}) {
            settings.addProperty(job, ("," + jobTypes + ",").contains("," + job + ","));
        }
        return settings;
    }
}

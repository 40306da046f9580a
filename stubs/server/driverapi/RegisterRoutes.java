// Part of the driver API stand-in (stubs/server): a small working replacement for the app's server, not the real one.
package driverapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * A new driver's application (employApply, multipart) for one of the companies in the settings'
 * companys list. Applications are kept in the collection "employApplies" with their pictures.
 */
public class RegisterRoutes {

    static final List<String> JOB_TYPES = Arrays.asList("daijia", "zhuanche", "paotui", "freight", "zhuanxian");

    public static void register(DriverApiServer server) {
        server.route("employApply", RegisterRoutes::employApply);
        server.route("getErrandTypes", req -> MakeUpRoutes.typesOf(req, "errand"));
    }

    /**
     * Checks and stores the application: realName, phone, jobType (comma-separated job names)
     * and photoFile are needed; when the settings' employApplyImgNessesary is on, also
     * idCardPhotoFile, licenseFile for daijia/zhuanche/freight/zhuanxian and travelFile for
     * zhuanche/freight/zhuanxian. companyId, when sent, must be a company of the settings; its
     * drivingMinAge (months) is held against licenseTime (epoch ms). A phone that already has a
     * driver account or an application waiting answers -5. detailJobType (the errand sub-type
     * ids, comma-separated), when sent, is kept with the application. data {id}.
     */
    static Object employApply(Request req) {
        Store store = req.store();
        String realName = req.require("realName").trim();
        String phone = req.require("phone").trim();
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(Reply.BAD_PARAMS, "手机号有误");
        }
        List<String> jobs = Arrays.asList(req.require("jobType").split(","));
        for (String job : jobs) {
            if (!JOB_TYPES.contains(job)) {
                throw new ApiError(Reply.BAD_PARAMS, "业务类型有误 " + job);
            }
        }
        boolean license = jobs.contains("daijia") || jobs.contains("zhuanche") || jobs.contains("freight") || jobs.contains("zhuanxian");
        boolean travel = jobs.contains("zhuanche") || jobs.contains("freight") || jobs.contains("zhuanxian");
        requireFile(req, "photoFile");
        JsonObject settings = store.settings();
        if (settings.has("employApplyImgNessesary") && settings.get("employApplyImgNessesary").getAsBoolean()) {
            requireFile(req, "idCardPhotoFile");
            if (license) {
                requireFile(req, "licenseFile");
            }
            if (travel) {
                requireFile(req, "travelFile");
            }
        }
        JsonObject company = null;
        if (req.has("companyId")) {
            long companyId = req.longParam("companyId");
            for (JsonElement e : settings.has("companys") ? settings.getAsJsonArray("companys") : new JsonArray()) {
                if (e.getAsJsonObject().get("id").getAsLong() == companyId) {
                    company = e.getAsJsonObject();
                }
            }
            if (company == null) {
                throw new ApiError(Reply.BAD_PARAMS, "公司不存在");
            }
        }
        long licenseTime = req.has("licenseTime") ? req.longParam("licenseTime") : 0;
        if (company != null && license && System.currentTimeMillis() - licenseTime
                < company.get("drivingMinAge").getAsLong() * 30L * 24 * 3600 * 1000) {
            throw new ApiError(Reply.NOT_ALLOWED, "驾龄不符合规定");
        }
        if (store.driverByAccount(phone) != null) {
            throw new ApiError(Reply.NOT_ALLOWED, "该手机号已注册");
        }
        if (!store.find("employApplies", a -> phone.equals(a.get("phone").getAsString())
                && "waiting".equals(a.get("status").getAsString())).isEmpty()) {
            throw new ApiError(Reply.NOT_ALLOWED, "该手机号已提交申请，请等待审核");
        }

        JsonObject apply = new JsonObject();
        apply.addProperty("id", store.nextId("employApplies", "id"));
        apply.addProperty("realName", realName);
        apply.addProperty("phone", phone);
        apply.addProperty("introducer", req.param("introducer", ""));
        apply.addProperty("jobType", String.join(",", jobs));
        if (req.has("detailJobType")) {
            apply.addProperty("detailJobType", req.param("detailJobType"));
        }
        if (company != null) {
            apply.addProperty("companyId", company.get("id").getAsLong());
            apply.addProperty("companyName", company.get("name").getAsString());
        }
        if (req.has("licenseTime")) {
            apply.addProperty("licenseTime", licenseTime);
        }
        JsonObject files = new JsonObject();
        for (String name : new String[]{"photoFile", "idCardPhotoFile", "licenseFile", "travelFile"}) {
            Request.Part part = req.file(name);
            if (part == null || (name.equals("licenseFile") && !license) || (name.equals("travelFile") && !travel)) {
                continue;
            }
            JsonObject file = new JsonObject();
            file.addProperty("fileName", part.fileName);
            file.addProperty("contentType", part.contentType);
            file.addProperty("size", part.bytes.length);
            file.addProperty("data", Base64.getEncoder().encodeToString(part.bytes));
            files.add(name, file);
        }
        apply.add("files", files);
        apply.addProperty("status", "waiting");
        apply.addProperty("created", System.currentTimeMillis());
        store.add("employApplies", apply);

        JsonObject data = new JsonObject();
        data.addProperty("id", apply.get("id").getAsLong());
        return data;
    }

    private static void requireFile(Request req, String name) {
        Request.Part part = req.file(name);
        if (part == null || part.bytes.length == 0) {
            throw new ApiError(Reply.BAD_PARAMS, "缺少图片 " + name);
        }
    }
}

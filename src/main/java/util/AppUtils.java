/*
 * Static helpers used across the app. They cover process exit and restart, device and network
 * checks, opening the dialer, phone and number formatting, the MD5 request signature, JSON list
 * parsing, QR code creation and bitmap saving, scaling and rounding. Bitmap helpers can be
 * chained, for example scaleBitmap then roundBitmap then toByteArray or saveBitmap. None of the
 * helpers keeps state apart from the compiled phone pattern.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taltanix.daijia.driver.yuegeshifudaijia.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * A 1, then a digit from 3 to 9, then nine more digits, 11 in all. A number starting with 12
     * fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Ends the app's process (the activities are finished by ActivityStack before this).
     */
    public static void exit(Context context) {
        // Ends the process at once, so no code after this call runs in it.
        Process.killProcess(Process.myPid());
    }

    /**
     * Starts the app again from its launcher screen on a fresh task.
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // getLaunchIntentForPackage gives null when the package has no launcher activity; the
        // current activity is still finished below.
        if (intent != null) {
            // NEW_TASK together with CLEAR_TASK drops every activity of the old task, so the
            // launcher screen starts alone.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null: a missing ANDROID_ID becomes an empty string.
        return id == null ? "" : id;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The voice broadcast switch of the settings screen (pref "voice", on by default).
     */
    public static boolean isVoiceEnabled() {
        return AppConfig.getInstance().getPrefs().getBoolean("voice", true);
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void callPhone(Context context, String phone) {
        if (StringUtils.isEmpty(phone)) {
            return;
        }
        // Spaces around the number are trimmed. ACTION_DIAL only fills in the dialer and the user
        // still presses call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs NEW_TASK, or
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isWechatInstalled(Context context) {
        try {
            // The lookup is only used to see whether it throws NameNotFoundException; flags 0 ask
            // for the basic info.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isValidPhone(String phone) {
        // Spaces around the number are trimmed before matching, and null gives false.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /**
     * A number with two decimals and a dot, e.g. 12.345 gives "12.35".
     */
    public static String formatKm(double value) {
        // Locale.US keeps the decimal separator a dot even on devices whose locale uses a comma.
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * The request signature: MD5 (upper-case hex) of "k1=v1&k2=v2..." over the map's entries in
     * its iteration order, entries with a null value left out.
     */
    public static String getSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The signed text follows the map's iteration order. A sorted map such as a TreeMap
        // holding b=2 and a=1 gives "a=1&b=2".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Only null values are skipped; an empty value still appears as "k=".
            if (entry.getValue() == null) {
                continue;
            }
            // The '&' goes only between entries, so the text never starts or ends with one.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so -1 prints as FF. The 16 digest
                // bytes give 32 hex characters.
                hex.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // MD5 and UTF-8 are both required by the Java platform, so the checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A JSON array text read as a list; null or empty text gives an empty list.
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (StringUtils.isEmpty(json)) {
            return list;
        }
        // A malformed text makes Gson's parser throw. Valid JSON that is not an array gives an
        // empty list.
        JsonElement element = JsonParser.parseString(json);
        if (!element.isJsonArray()) {
            return list;
        }
        Gson gson = new Gson();
        for (JsonElement item : element.getAsJsonArray()) {
            // Each element is mapped to clazz on its own, which avoids needing a generic type
            // token for List<T>.
            list.add(gson.fromJson(item, clazz));
        }
        return list;
    }

    /**
     * A black-on-white QR code of the text, or null when there is no text.
     */
    public static Bitmap createQrCode(String content, int width, int height) {
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // UTF-8 lets text outside ASCII be encoded. A margin of 1 keeps a quiet zone one
            // module wide instead of the writer's wider default.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // One ARGB int per pixel, row by row. The writer scales the code to the requested
            // size, so 300 by 300 gives 90000 entries.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // A set module is drawn black and an unset one white.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // Encoding fails when, for example, the text is too long for any QR version; the
            // caller then gets null, as for empty text.
            return null;
        }
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Writes the bitmap as PNG to EmDjTemp/fileName on external storage; false when it could not.
     */
    public static boolean saveBitmap(Context context, String fileName, Bitmap bitmap) {
        if (bitmap == null || !isSdCardAvailable()) {
            return false;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "EmDjTemp");
        // exists is checked first because mkdirs returns false for a folder that is already there.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            // PNG ignores the quality value. compress returns false when writing fails, and an
            // existing file of the same name is overwritten.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            // The stream is closed on every path, including the normal return from compress.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The quality of 100 has no effect for PNG, and the in-memory stream needs no close.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Scales the bitmap down so that its longer side is at most 300 px.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int max = 300;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= max && h <= max) {
            // A bitmap that is already small comes back as the same object, not a copy.
            return bitmap;
        }
        // For 1200 by 800 the scale is 300 / 1200 = 0.25, giving 300 by 200.
        float scale = (float) max / Math.max(w, h);
        // Math.max(1, ...) stops a very thin side from rounding to 0 px, which createScaledBitmap
        // rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    /**
     * A copy of the bitmap with rounded corners.
     */
    public static Bitmap roundBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, w, h);
        // The corner radius is a tenth of the shorter side, for example 30 px for a 400 by 300
        // bitmap.
        float radius = Math.min(w, h) / 10f;
        // The new bitmap starts fully transparent, so everything outside the rounded mask stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // With SRC_IN the source bitmap is kept only where the rounded rectangle was painted, so
        // the mask has to be drawn before this mode is set.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static class DateFormatter {

        public static String format(long millis, String pattern) {
            // A new SimpleDateFormat is made on each call, since instances are not thread-safe.
            // Locale.CHINA fixes the locale, and the device's default time zone applies.
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
        }
    }
}

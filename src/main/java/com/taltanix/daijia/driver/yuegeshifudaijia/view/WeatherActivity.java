/*
 * Shows today's and tomorrow's weather for the saved city. onCreate inflates the layout, binds the
 * view fields and then calls loadCity, which shows a loading indicator, trims a trailing 市 from
 * the city name and hands the name to requestWeather. That method appends the name to the weather
 * URL, fetches the body asynchronously and parses it with Gson into WeatherData. It then writes
 * the city, temperatures and weather types into the bound views before updateWeatherIcons picks
 * the icons. Non-200 responses, network failures and caught parse errors all end in
 * dismissLoading.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import util.ErrorMessages;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltanix.daijia.driver.yuegeshifudaijia.AppConfig;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.Forecast;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WeatherData;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeatherActivity extends BaseActivity {
    @Bind(R.id.today_temperature)
    TextView today_temperature;
    @Bind(R.id.today_type)
    TextView today_type;
    @Bind(R.id.weather_city)
    TextView weather_city;
    @Bind(R.id.tomorrow_type)
    TextView tomorrow_type;
    @Bind(R.id.tomorrow_temperature)
    TextView tomorrow_temperature;
    @Bind(R.id.today_pic)
    ImageView today_pic;
    @Bind(R.id.tomorrow_pic)
    ImageView tomorrow_pic;


    /**
     * The weather service address: the pref weather_url, else the string resource.
     */
    private String weatherUrl() {
        // The returned address is used as a prefix: requestWeather appends the city name directly,
        // so it must end where the city value of the query begins.
        return AppConfig.getInstance().getPrefs().getString("weather_url", getString(R.string.weather_url));
    }
    @OnClick(R.id.weather_back) void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        // Must follow setContentView so the ids can be found, and must precede loadCity because
        // the response callback writes into these bound fields.
        ButterKnife.bind(this);
        setTranslucentStatus();
        loadCity();
    }

    private void loadCity() {
        showLoading(false);
        // Falls back to 成都 when no "city" preference has been saved.
        String cityName = AppConfig.getInstance().getPrefs().getString("city", "成都");
        // Compares only the last character, so "成都市" becomes "成都"; replace then removes every 市 in
        // the name, not only the final one.
        if (cityName.subSequence(cityName.length() - 1, cityName.length()).equals("市")) {
            requestWeather(cityName.replace("市", ""));
        }else {
            requestWeather(cityName);
        }
    }

    /**
     * 使用retrofit请求天气
     */
    private void requestWeather(String cityName) {
        // enqueue returns at once; the callback runs later, when the request completes or fails.
        ErrorMessages.createService(ApiService.class).getUrl(weatherUrl() + cityName).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-200 status is treated like a network failure so the loading indicator is
                // dismissed, and the return skips reading the body.
                if (response.code() != 200) {
                    onFailure(call, null);
                    return;
                }
                try {
                    Gson gson = new Gson();
                    // Reads the whole body as one string; an IOException here, or a body Gson
                    // cannot read as WeatherData, is caught below and only logged.
                    String jsonStr = response.body().string();
                    Log.i("TAG", jsonStr);
                    WeatherData bean = gson.fromJson(jsonStr, WeatherData.class);
                    if ((bean != null) && (bean.getData() != null)) {
                        List<Forecast> data = bean.getData().getForecast();
                        weather_city.setText(bean.getData().getCity());
                        if (data != null && !data.isEmpty()) {
                            Forecast todayForecast = data.get(0);
                            // Tomorrow is optional: with a single forecast entry only today's
                            // views and icon are updated.
                            Forecast tomorrowForecast = data.size() > 1 ? data.get(1) : null;
                            // Strips every character but digits and the minus sign, so a value like
                            // "高温 25℃" becomes "25", then shows as "25°", and "高温 -3℃" as "-3°".
                            Pattern p = Pattern.compile("[^0-9-]");
                            if (todayForecast != null){
                                Matcher m = p.matcher(todayForecast.getHigh());
                                String max = m.replaceAll("").trim() + "°";
                                today_temperature.setText(max);
                                today_type.setText(todayForecast.getType());
                            }
                            if (tomorrowForecast != null){
                                 String max = p.matcher(tomorrowForecast.getHigh()).replaceAll("").trim() + "°";
                                 String min = p.matcher(tomorrowForecast.getLow()).replaceAll("").trim() + "°";
                                 // Tomorrow shows low before high, e.g. low "低温 18℃" and high "高温
                                 // 25℃" give "18°/25°".
                                 tomorrow_temperature.setText(min + "/" + max);
                                 tomorrow_type.setText(tomorrowForecast.getType());
                            }
                            updateWeatherIcons(todayForecast.getType(), tomorrowForecast == null ? null : tomorrowForecast.getType());
                        }
                    }
                }catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    Log.i("TAG", "解析错误");
                }
                // Reached after a successful update, after an update skipped for missing data, or
                // after a caught IOException or JsonParseException.
                dismissLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissLoading();
            }
        });
    }

    private void updateWeatherIcons(String today, String tomorrow) {
        // A null or empty type leaves the current image unchanged.
        if ((today == null) || TextUtils.isEmpty(today)){

        }else {
            // Rain is tested before sun, so a type naming both, such as "晴转雨", gets the rainy
            // icon; a type with neither falls back to cloudy.
            if (today.contains("雨")){
                today_pic.setImageResource(R.mipmap.icon_rainy);
            }else if (today.contains("晴")) {
                today_pic.setImageResource(R.mipmap.icon_sunshine);
            }else {
                today_pic.setImageResource(R.mipmap.icon_cloudy);
            }
        }

        if ((tomorrow == null) || TextUtils.isEmpty(tomorrow)) {

        }else {
            // Tomorrow uses the separate icon set whose names end in 2, with the same order of
            // rain, then sun, then cloudy.
            if (tomorrow.contains("雨")) {
                tomorrow_pic.setImageResource(R.mipmap.icon_rainy2);
            }else if (tomorrow.contains("晴")) {
                tomorrow_pic.setImageResource(R.mipmap.icon_sunshine2);
            }else {
                tomorrow_pic.setImageResource(R.mipmap.icon_cloudy2);
            }
        }


    }

}

// Stand-in for the maker's library class PeriodForecast: the forecast of one period of a day.
package com.ixdalio.meteocommon.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PeriodForecast {

	private static final String DAY = "yyyy-MM-dd";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private Date date;
	private Date datetime;
	private int period, symbol, tempMin, tempMax, tempAvg, tempWind, windForce, windDir, gustForce;
	private int rainProbability, sunProbability, precipitation, humidity, pressure, accuracy;
	private int snowLimit, zeroLimit;
	private Integer fogLimit;

	public PeriodForecast() {
	}

	public PeriodForecast(JSONObject json) throws JSONException {
		date = parse(DAY, json.getString("date"));
		datetime = parse(TIME, json.getString("datetime"));
		period = json.getInt("period");
		symbol = json.getInt("symbol");
		tempMin = json.getInt("temp_min");
		tempMax = json.getInt("temp_max");
		tempAvg = json.getInt("temp_avg");
		tempWind = json.getInt("temp_wind");
		windForce = json.getInt("wind_force");
		windDir = json.getInt("wind_dir");
		gustForce = json.getInt("gust_force");
		rainProbability = json.getInt("rain_probability");
		sunProbability = json.getInt("sun_probability");
		precipitation = json.getInt("precipitation");
		humidity = json.getInt("humidity");
		pressure = json.getInt("pressure");
		accuracy = json.getInt("accuracy");
		snowLimit = json.getInt("snow_limit");
		zeroLimit = json.getInt("zero_limit");
		fogLimit = json.isNull("fog_limit") ? null : json.getInt("fog_limit");
	}

	private static Date parse(String pattern, String text) throws JSONException {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			throw new JSONException("Bad date " + text);
		}
	}

	public JSONObject getJson() throws JSONException {
		return new JSONObject()
				.put("date", new SimpleDateFormat(DAY, Locale.US).format(date))
				.put("datetime", new SimpleDateFormat(TIME, Locale.US).format(datetime))
				.put("period", period).put("symbol", symbol)
				.put("temp_min", tempMin).put("temp_max", tempMax)
				.put("temp_avg", tempAvg).put("temp_wind", tempWind)
				.put("wind_force", windForce).put("wind_dir", windDir).put("gust_force", gustForce)
				.put("rain_probability", rainProbability).put("sun_probability", sunProbability)
				.put("precipitation", precipitation).put("humidity", humidity)
				.put("pressure", pressure).put("accuracy", accuracy)
				.put("snow_limit", snowLimit).put("zero_limit", zeroLimit)
				.put("fog_limit", fogLimit);
	}

	/**
	 * Unit 0 is Celsius, "12°C"; unit 1 is Fahrenheit rounded, "54°F".
	 */
	private static String getTempString(int celsius, int unit) {
		return unit == 1 ? Math.round(celsius * 9 / 5f + 32) + "°F" : celsius + "°C";
	}

	public String getTempMinString(int unit) {
		return getTempString(tempMin, unit);
	}

	public String getTempMaxString(int unit) {
		return getTempString(tempMax, unit);
	}

	public Date getDate() {
		return date;
	}

	public int getSymbol() {
		return symbol;
	}

	public int getPeriod() {
		return period;
	}

	public int getTempMin() {
		return tempMin;
	}

	public int getTempMax() {
		return tempMax;
	}

	public int getWindForce() {
		return windForce;
	}

	public int getWindDir() {
		return windDir;
	}

	public int getRainProbability() {
		return rainProbability;
	}

	public int getPrecipitation() {
		return precipitation;
	}

	public int getHumidity() {
		return humidity;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public void setFogLimit(Integer fogLimit) {
		this.fogLimit = fogLimit;
	}

	public void setGustForce(int gustForce) {
		this.gustForce = gustForce;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public void setPeriod(Integer period) {
		this.period = period;
	}

	public void setPressure(int pressure) {
		this.pressure = pressure;
	}

	public void setRainProbability(int rainProbability) {
		this.rainProbability = rainProbability;
	}

	public void setSnowLimit(int snowLimit) {
		this.snowLimit = snowLimit;
	}

	public void setSunProbability(int sunProbability) {
		this.sunProbability = sunProbability;
	}

	public void setSymbol(int symbol) {
		this.symbol = symbol;
	}

	public void setTempAvg(int tempAvg) {
		this.tempAvg = tempAvg;
	}

	public void setTempMax(int tempMax) {
		this.tempMax = tempMax;
	}

	public void setTempMin(int tempMin) {
		this.tempMin = tempMin;
	}

	public void setTempWind(int tempWind) {
		this.tempWind = tempWind;
	}

	public void setWindDir(int windDir) {
		this.windDir = windDir;
	}

	public void setWindForce(int windForce) {
		this.windForce = windForce;
	}

	public void setZeroLimit(int zeroLimit) {
		this.zeroLimit = zeroLimit;
	}

	public void setPrecipitation(int precipitation) {
		this.precipitation = precipitation;
	}
}

/*
 * Builds server addresses and request bodies for the network layer and maps result codes to user
 * messages. setHostAddress copies the run configuration into static fields. getHostAddress and
 * getStatisticHostAddress read those fields, and SevengaRequest reads the backup host, so
 * setHostAddress must run before any request in debug mode. makeDataString turns a request's
 * parameters into the signed, encrypted, Base64 string that SevengaRequest sends as its only
 * parameter.
 */
package com.tellano.network;

import android.util.Base64;

import com.tellano.engine.TellanoRunConfig;
import com.tellano.engine.controller.Constants;
import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.Debug;
import com.tellano.utils.EncryptUtil;
import com.tellano.utils.SevengaString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求的工具类
 */
public class NetworkUtil {
	/**
	 * Primary hosts get their path suffixes appended and backup hosts do not. setHostAddress fills
	 * all of these; until it runs they are null.
	 */
	public static String sDebug_host_addrsee;
	public static String sDebug_statistic_hoat_address;
	public static String sDebug_host_addrsee_backup;
	public static String sDebug_statistic_hoat_address_backup;
	public static String sDebug_bi_host_address_backup;
	public static String sDebug_bi_host_address;
	public static String sBiSecret;


	public static String getHostAddress(String behaviour) {
		String hostAddress;
		if (Constants.DEBUG) {
			hostAddress = "http://" + sDebug_host_addrsee;
		} else if (TellanoController.GAME_DEBUG) {
			hostAddress = ("https://test." + Constants.HOST_ADDRESS);
		} else {
			hostAddress = ("https://" + behaviour + TellanoController.getInstance()
					.getAppId() + "." + Constants.HOST_ADDRESS);
		}

		return hostAddress;
	}

	/**
	 * Returns http plus the configured statistic host in every mode.
	 */
	public static String getStatisticHostAddress(){
		String hostAddress;
		if (Constants.DEBUG) {
			hostAddress = "http://" + sDebug_statistic_hoat_address;
		} else if (TellanoController.GAME_DEBUG) {
			hostAddress = "http://" + sDebug_statistic_hoat_address;
		} else {
			hostAddress = "http://" + sDebug_statistic_hoat_address;
		}

		return hostAddress;

	}

	/**
	 * Fixed IP, chosen by GAME_DEBUG, that SevengaRequest.fixHostAddress puts in place of the host
	 * name.
	 */
	public static String getHostIP() {
		if (TellanoController.GAME_DEBUG) {
			return "203.0.113.10";
		} else {
			return "203.0.113.20";
		}
	}

	/**
	 * Known codes get their own message. UNKNOWN_HOST_ERROR gets the unknown-error text alone,
	 * while any other code gets that text followed by " : " and the code, so 4 gives the text then
	 * " : 4".
	 */
	public static String getCommonErrorMessage(int code) {
		String result;

		switch (code) {
		case NetworkCode.NETWORK_NOT_AVAILABLE:
			result = SevengaString.network_not_available;
			break;

		case NetworkCode.NETWORK_TIMED_OUT:
			result = SevengaString.network_timed_out;
			break;

		case NetworkCode.TOKEN_INVALID:
			result = SevengaString.network_invalid_relogin;
			break;

		case NetworkCode.EMAIL_HAS_BEEN_BOUND:
			result = SevengaString.network_email_has_been_bound;
			break;

		case NetworkCode.EMAIL_FORMAT_INCORRECT:
			result = SevengaString.email_format_incorrect;
			break;

		case NetworkCode.BOUND_EMAIL_ALREADY:
			result = SevengaString.bound_email_already;
			break;

		case NetworkCode.UNKNOWN_HOST_ERROR:
			result = SevengaString.network_unknown_error;
			break;

		default:
			result = SevengaString.network_unknown_error + " : "
					+ code;
			break;
		}

		return result;
	}

	public static String makeDataString(Map<String, String> paramMap) {
		// In either debug mode the caller's own map gets testing=1, so that entry stays in it
		// afterwards.
		if (Constants.DEBUG || TellanoController.GAME_DEBUG) {
			paramMap.put("testing", "1");
		}

		JSONObject jsonData = new JSONObject(paramMap);

		Debug.i("params : " + paramMap.keySet());

		// The single-argument encode uses the platform default charset. The signature covers this
		// encoded JSON with the app key appended.
		String realData = URLEncoder.encode(jsonData.toString());

		String dataContent = realData
				+ TellanoController.getInstance().getAppKey();

		String sign = EncryptUtil.encryptString(dataContent);

		// JSONException cannot be thrown for these non-null keys and string values, so the empty
		// catch is not reached.
		JSONObject postData = new JSONObject();
		try {
			postData.put("sign", sign);
			postData.put("data", realData);
		} catch (JSONException e) {
		}

		// The envelope is encrypted by EncryptUtil.nativeAES and Base64-encoded with DEFAULT
		// flags, which break lines every 76 characters. _connect later URL-encodes the result
		// again as a form value.
		byte[] out = Base64.encode(
				EncryptUtil.nativeAES(postData.toString()), Base64.DEFAULT);
		String dataString = null;
		try {
			dataString = new String(out, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return dataString;
	}
	
	/**
	 * Any exception is printed and swallowed, and fields assigned before it keep their new values.
	 */
	public static void setHostAddress(TellanoRunConfig tellanoRunConfig) {
		try {
			sBiSecret = tellanoRunConfig.getBiSecret();
			sDebug_host_addrsee = tellanoRunConfig.getBase_url_com()+"/gamesdk-server";
			sDebug_statistic_hoat_address = tellanoRunConfig.getStatistic()+"/bi-agent";
			sDebug_bi_host_address = tellanoRunConfig.getBiagent()+"/bi-agent";

			// Each backup falls back to its primary value when null or empty, and gets no path
			// suffix. SevengaRequest appends the path itself when it builds a backup URL.
			if(tellanoRunConfig.getBase_url_com_backup() == null || "".equals(tellanoRunConfig.getBase_url_com_backup())){
				sDebug_host_addrsee_backup =  tellanoRunConfig.getBase_url_com();
			}else{
				sDebug_host_addrsee_backup =  tellanoRunConfig.getBase_url_com_backup();
			}
			if (tellanoRunConfig.getStatistic_backup() == null || "".equals(tellanoRunConfig.getStatistic_backup())){
				sDebug_statistic_hoat_address_backup =  tellanoRunConfig.getStatistic();
			}else{
				sDebug_statistic_hoat_address_backup =  tellanoRunConfig.getStatistic_backup();
			}
			if (tellanoRunConfig.getBiagent_backup() == null || "".equals(tellanoRunConfig.getBiagent_backup())){
				sDebug_bi_host_address_backup =  tellanoRunConfig.getBiagent();
			}else{
				sDebug_bi_host_address_backup =  tellanoRunConfig.getBiagent_backup();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

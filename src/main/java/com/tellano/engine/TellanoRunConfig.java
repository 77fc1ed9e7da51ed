/*
 * Reads the platform settings once from the assets' tellano_config.xml with a pull parser and
 * afterwards only hands them out. Plain settings come from element text. Extra elements fill a
 * name-to-value map, and each thirdplatform element with its nested param elements becomes one
 * ThirdPlatformConfig. An instance exists only through initFromXML. A setting whose element is
 * missing stays null, or 0 and false for the orientation and version check.
 */
package com.tellano.engine;

import android.content.Context;
import android.util.Xml;

import com.tellano.engine.thirdplatform.ThirdPlatformConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The game's platform settings, read from assets/tellano_config.xml.
 */
public class TellanoRunConfig {

	private static final String CONFIG_FILE = "tellano_config.xml";

	private final Context context;
	private String appId;
	private String appKey;
	private String channelId;
	private String language;
	private int screenOrientation;
	private boolean checkVersion;
	private String base_url_com;
	private String base_url_com_backup;
	private String statistic;
	private String statistic_backup;
	private String biagent;
	private String biagent_backup;
	private String biSecret;
	private final Map<String, String> extraMap = new HashMap<String, String>();
	private final List<ThirdPlatformConfig> thirdPlatformList = new ArrayList<ThirdPlatformConfig>();

	private TellanoRunConfig(Context context) {
		this.context = context;
	}

	/**
	 * Reads the config shipped in the assets; the context is kept as the game's context.
	 */
	public static TellanoRunConfig initFromXML(Context context) {
		// Any failure to open or parse surfaces as one RuntimeException, so no half-read config is
		// returned. Examples are a missing file, malformed XML or a non-numeric orientation.
		TellanoRunConfig config = new TellanoRunConfig(context);
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				config.parse(parser);
			} finally {
				// Closed even when parsing throws.
				in.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Cannot read " + CONFIG_FILE, e);
		}
		return config;
	}

	private void parse(XmlPullParser parser) throws Exception {
		// Hold the thirdplatform element being read, from its start tag until its end tag.
		Map<String, String> paramMap = null;
		String platformName = null;
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			// Checked before the START_TAG filter below, which would skip end tags. The entry gets
			// the params gathered since the matching start tag.
			if (type == XmlPullParser.END_TAG && "thirdplatform".equals(parser.getName())) {
				thirdPlatformList.add(new ThirdPlatformConfig(platformName, paramMap));
				continue;
			}
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = parser.getName();
			if ("extra".equals(tag)) {
				// Attributes are read with no namespace. A later extra with the same name replaces
				// the earlier value.
				extraMap.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
			} else if ("thirdplatform".equals(tag)) {
				platformName = parser.getAttributeValue(null, "name");
				paramMap = new HashMap<String, String>();
			} else if ("param".equals(tag)) {
				// A param must sit inside a thirdplatform. Before the first one, paramMap is null
				// and the put throws, which initFromXML reports as its RuntimeException.
				paramMap.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
			} else if ("app_id".equals(tag)) {
				// nextText reads the element's text and moves to its end tag. When the element
				// repeats, the last value wins.
				appId = parser.nextText().trim();
			} else if ("app_key".equals(tag)) {
				appKey = parser.nextText().trim();
			} else if ("channel_id".equals(tag)) {
				channelId = parser.nextText().trim();
			} else if ("language".equals(tag)) {
				language = parser.nextText().trim();
			} else if ("screen_orientation".equals(tag)) {
				// Surrounding whitespace is trimmed, so " 2 " gives 2, while any non-numeric text
				// throws.
				screenOrientation = Integer.parseInt(parser.nextText().trim());
			} else if ("check_version".equals(tag)) {
				// True only for "true" in any letter case; every other text gives false.
				checkVersion = Boolean.parseBoolean(parser.nextText().trim());
			} else if ("base_url_com".equals(tag)) {
				base_url_com = parser.nextText().trim();
			} else if ("base_url_com_backup".equals(tag)) {
				base_url_com_backup = parser.nextText().trim();
			} else if ("statistic".equals(tag)) {
				statistic = parser.nextText().trim();
			} else if ("statistic_backup".equals(tag)) {
				statistic_backup = parser.nextText().trim();
			} else if ("biagent".equals(tag)) {
				biagent = parser.nextText().trim();
			} else if ("biagent_backup".equals(tag)) {
				biagent_backup = parser.nextText().trim();
			} else if ("bi_secret".equals(tag)) {
				biSecret = parser.nextText().trim();
			}
		}
	}

	public Context getContext() {
		return context;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Configuration.ORIENTATION_* (1 portrait, 2 landscape).
	 */
	public int getScreenOrientation() {
		return screenOrientation;
	}

	public boolean enableCheckVersion() {
		return checkVersion;
	}

	/**
	 * The value of an {@code <extra name= value=>} element, null when absent.
	 */
	public String getExtraAttribute(String key) {
		return extraMap.get(key);
	}

	public List<ThirdPlatformConfig> getThirdPlatformList() {
		// The live list held by this config, not a copy.
		return thirdPlatformList;
	}

	public String getBiSecret() {
		return biSecret;
	}

	public String getBase_url_com() {
		return base_url_com;
	}

	public String getBase_url_com_backup() {
		return base_url_com_backup;
	}

	public String getStatistic() {
		return statistic;
	}

	public String getStatistic_backup() {
		return statistic_backup;
	}

	public String getBiagent() {
		return biagent;
	}

	public String getBiagent_backup() {
		return biagent_backup;
	}
}

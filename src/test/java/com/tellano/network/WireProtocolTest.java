package com.tellano.network;

import static org.junit.Assert.assertEquals;

import com.tellano.TestSupport;
import com.tellano.engine.TellanoPlatform;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WireProtocolTest {

	@After
	public void tearDown() {
		TestSupport.release();
	}

	@Test
	public void dataStringDecryptsToSignedData() throws Exception {
		assertEquals(TellanoPlatform.PlatformInitCompleteCallback.SUCCESS, TestSupport.initPlatform(TestSupport.startGame()));
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", "名字 a&b=c+d");
		params.put("long", new String(new char[200]).replace('\0', 'x'));

		String a = NetworkUtil.makeDataString(params);

		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("TellanoAesKey128".getBytes(StandardCharsets.US_ASCII), "AES"));
		JSONObject envelope = new JSONObject(new String(cipher.doFinal(Base64.getMimeDecoder().decode(a)), StandardCharsets.UTF_8));
		String data = envelope.getString("data");
		byte[] md5 = MessageDigest.getInstance("MD5").digest((data + "7f3c9a21e4b84d1f").getBytes(StandardCharsets.UTF_8));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), envelope.getString("sign"));
		JSONObject sent = new JSONObject(URLDecoder.decode(data, "UTF-8"));
		assertEquals("名字 a&b=c+d", sent.getString("username"));
		assertEquals(200, sent.getString("long").length());
		assertEquals("1", sent.getString("testing"));
	}
}

/*
 * Stand-in for the ad config server and the update server that the code names as
 * http://api.example (neither can be had here). Runs and tests reach it through the JVM's proxy
 * setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * GET /ConfigManagerV2.ashx?method=GetConfig&type=an&app=..&deviceId=..&version=..&sig=..
 *   sig must be the hex MD5 of the query's bytes before "&sig", sorted. The answer is
 *   {"key":..,"special_config":..}: stubs/data/ad-config.json, AES-encrypted for that device.
 *   A wrong sig gets 403.
 * GET /UpdateService.ashx?method=getversioninfo2&name=PACKAGE&versioncode=N
 *   a JSON array of the updates that stubs/data/updates.tsv lists for PACKAGE above N.
 *
 * Run: java stubs/server/standin/StandInServer.java PORT
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.StringJoiner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
	static final Path DATA = Path.of("stubs", "data");

	public static void main(String[] args) throws Exception {
		System.out.println("stand-in server on 127.0.0.1:" + start(Integer.parseInt(args[0])));
	}

	/** Starts serving on the port (0: any free one) and returns the port. */
	public static int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ConfigManagerV2.ashx", StandInServer::config);
		server.createContext("/UpdateService.ashx", StandInServer::update);
		server.start();
		return server.getAddress().getPort();
	}

	/** The config server's side of the ad library's AlpSecurityUtil.decrypt. */
	public static String encrypt(String config, long key, String deviceId) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		byte[] aesKey = MessageDigest.getInstance("MD5").digest((key + deviceId).getBytes(StandardCharsets.UTF_8));
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
		return HexFormat.of().formatHex(cipher.doFinal(config.getBytes(StandardCharsets.UTF_8)));
	}

	static void config(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		int sigAt = query == null ? -1 : query.lastIndexOf("&sig=");
		try {
			if (sigAt < 0) {
				throw new SecurityException();
			}
			byte[] signed = query.substring(0, sigAt).getBytes(StandardCharsets.UTF_8);
			Arrays.sort(signed);
			String sig = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(signed));
			if (!sig.equals(query.substring(sigAt + 5))) {
				throw new SecurityException();
			}
			long key = new SecureRandom().nextLong();
			String config = Files.readString(DATA.resolve("ad-config.json"));
			String special = encrypt(config, key, parameters(query).get("deviceId"));
			send(exchange, 200, "{\"key\":" + key + ",\"special_config\":\"" + special + "\"}");
		} catch (SecurityException e) {
			send(exchange, 403, "{\"error\":\"wrong sig\"}");
		} catch (Exception e) {
			send(exchange, 500, "{\"error\":\"" + e + "\"}");
		}
	}

	static void update(HttpExchange exchange) throws IOException {
		Map<String, String> parameters = parameters(exchange.getRequestURI().getRawQuery());
		String name = parameters.get("name");
		int versionCode = Integer.parseInt(parameters.get("versioncode"));
		StringJoiner updates = new StringJoiner(",", "[", "]");
		// each line: package, version code, the update's JSON, split by tabs
		for (String line : Files.readAllLines(DATA.resolve("updates.tsv"))) {
			String[] fields = line.split("\t", 3);
			if (fields.length == 3 && fields[0].equals(name) && Integer.parseInt(fields[1]) > versionCode) {
				updates.add(fields[2]);
			}
		}
		send(exchange, 200, updates.toString());
	}

	static Map<String, String> parameters(String query) {
		Map<String, String> parameters = new HashMap<>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			parameters.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
		}
		return parameters;
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

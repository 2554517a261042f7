// Stand-in for the game's receipt-verification server, on 127.0.0.1 at a free port. It checks each transaction
// once, signs it with the MD5 of transaction + "_" + udid and reports the money that the udid has spent.
package com.lantenor.core;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VerifyServer implements HttpHandler {

	public final HttpServer server;
	public final Map<String, String> lastForm = new HashMap<String, String>();
	private final Map<String, Integer> prices;
	private final Set<String> verified = new HashSet<String>();
	private final Map<String, Integer> spent = new HashMap<String, Integer>();

	public VerifyServer(Map<String, Integer> prices) throws IOException {
		this.prices = prices;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/verify", this);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		lastForm.clear();
		String body = new String(exchange.getRequestBody().readAllBytes(),
				StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				lastForm.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		String udid = lastForm.get("udid");
		String transaction = lastForm.get("transaction");
		String reply;
		if (udid == null || transaction == null || !verified.add(transaction)) {
			reply = "{\"error\":1}";
		} else {
			Integer price = prices.get(lastForm.get("product"));
			int money = spent.merge(udid, price != null ? price : 0, Integer::sum);
			String invite = lastForm.containsKey("invite") ? "true,\"gain\":"
					+ Integer.parseInt(lastForm.get("gain")) : "false";
			reply = String.format(
					"{\"error\":0,\"invite\":%s,\"info\":\"%s\",\"timestamp\":%d,\"money\":%d}",
					invite, md5(transaction + "_" + udid),
					System.currentTimeMillis() / 1000, money);
		}
		send(exchange, reply);
	}

	public static void send(HttpExchange exchange, String reply)
			throws IOException {
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

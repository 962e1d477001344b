// Stand-in for the DonutSMP web API, on 127.0.0.1 only: answers GET /v1/stats/<name> from the
// balances it is given and prints one line a request.
// Arguments: <port> <token> [<name>=<money> ...]
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DonutSmpApi {
	private static final String PATH = "/v1/stats/";

	public static void main(String[] args) throws IOException {
		String authorization = "Bearer " + args[1];
		Map<String, String> balances = new HashMap<>();
		for (int i = 2; i < args.length; i++) {
			String[] balance = args[i].split("=", 2);
			balances.put(balance[0].toLowerCase(Locale.ROOT), balance[1]);
		}

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext(PATH, exchange -> {
			String path = exchange.getRequestURI().getPath();
			String money = balances.get(path.substring(PATH.length()).toLowerCase(Locale.ROOT));
			int status = !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 401 : money == null ? 404 : 200;
			byte[] body = status == 200 ? new Gson().toJson(Map.of("result", Map.of("money", money))).getBytes(StandardCharsets.UTF_8) : new byte[0];
			System.out.println(LocalTime.now() + " GET " + path + " " + status);
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("DonutSMP API stand-in on http://127.0.0.1:" + args[0]);
	}
}

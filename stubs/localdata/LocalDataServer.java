/*
 * 테스트용 대체품(stub): OPENAPI 서버를 대신하는 작은 HTTP 서버.
 * 실제 서버에는 닿을 수 없으므로, 클라이언트가 보내고 읽는 것만으로 만든 것이다.
 * 시작 시 받은 레코드 파일(CSV)과 인증키로 조회, 페이지, 건수, 요청 확인을 한다.
 *
 * 실행 : java stubs/localdata/LocalDataServer.java PORT RECORDS.csv KEY=GR0,TO0 ...
 * 클라이언트는 -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT 로 이 서버를 가리킨다.
 */
package localdata;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LocalDataServer {

	private final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
	private final Map<String, List<String>> keys = new HashMap<String, List<String>>();

	public static void main(String[] args) throws IOException {
		String[] keys = new String[args.length - 2];
		System.arraycopy(args, 2, keys, 0, keys.length);
		HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]), keys);
		System.out.println("listening on port " + server.getAddress().getPort());
	}

	/**
	 * 서버 시작
	 * @param port 포트 (0 : 빈 포트)
	 * @param recordsFile 레코드 CSV (첫 줄 : 컬럼명, apiType, lastModTs 필수)
	 * @param keyTypes 인증키=API유형[,API유형...]
	 */
	public static HttpServer start(int port, Path recordsFile, String... keyTypes) throws IOException {
		LocalDataServer data = new LocalDataServer();
		List<String> lines = Files.readAllLines(recordsFile, StandardCharsets.UTF_8);
		String[] columns = lines.get(0).split(",", -1);
		for (String line : lines.subList(1, lines.size())) {
			if (line.isBlank()) {
				continue;
			}
			String[] values = line.split(",", -1);
			Map<String, String> record = new LinkedHashMap<String, String>();
			for (int i = 0; i < columns.length; i++) {
				record.put(columns[i], i < values.length ? values[i] : "");
			}
			data.records.add(record);
		}
		for (String keyType : keyTypes) {
			String[] kv = keyType.split("=", 2);
			data.keys.put(kv[0], List.of(kv[1].split(",")));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/platform/rest/", data::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		// /platform/rest/{apiType}/{openDataApi|openDataApiTotCnt}
		String[] path = exchange.getRequestURI().getPath().split("/");
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		String apiType = path[3];
		boolean count = path[4].equals("openDataApiTotCnt");
		boolean json = !count && "JSON".equals(query.get("resultType"));

		DateTimeFormatter ymd = DateTimeFormatter.BASIC_ISO_DATE;
		LocalDate today = LocalDate.now();
		String bgn = query.get("lastModTsBgn");
		String end = query.get("lastModTsEnd");
		String yesterday = today.minusDays(1).format(ymd);

		Map<String, Object> header = new LinkedHashMap<String, Object>();
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("header", header);
		List<String> types = keys.get(query.get("authKey"));
		String code = "00";
		String message = "정상 처리되었습니다.";
		if (types == null || !types.contains(apiType)) {
			code = "902";
			message = "인증키에 해당 API 유형의 권한이 없습니다.";
		} else if (bgn != null && end != null && bgn.compareTo(end) > 0) {
			code = "007";
			message = "시작날짜가 종료날짜보다 늦습니다.";
		} else if (bgn != null && bgn.compareTo(today.minusMonths(1).withDayOfMonth(24).format(ymd)) < 0) {
			code = "015";
			message = "시작날짜는 전월 24일 이후여야 합니다.";
		} else if (end != null && end.compareTo(today.format(ymd)) > 0) {
			code = "016";
			message = "종료날짜는 오늘 이전이어야 합니다.";
		}
		if (code.equals("00")) {
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> record : records) {
				String day = record.get("lastModTs").substring(0, 8);
				boolean inRange = bgn == null && end == null ? day.equals(yesterday)
						: (bgn == null || day.compareTo(bgn) >= 0) && (end == null || day.compareTo(end) <= 0);
				if (apiType.equals(record.get("apiType")) && inRange) {
					found.add(record);
				}
			}
			Map<String, Object> rows = new LinkedHashMap<String, Object>();
			if (count) {
				rows.put("row", List.of(Map.of("totalCnt", String.valueOf(found.size()))));
			} else {
				int pageIndex = Integer.parseInt(query.getOrDefault("pageIndex", "1"));
				int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "10"));
				int from = Math.min((pageIndex - 1) * pageSize, found.size());
				rows.put("row", found.subList(from, Math.min(from + pageSize, found.size())));
			}
			result.put("body", Map.of("rows", rows));
		}
		Map<String, Object> process = new LinkedHashMap<String, Object>();
		process.put("code", code);
		process.put("message", message);
		header.put("process", process);

		StringBuilder sb = new StringBuilder();
		if (json) {
			write(sb, "result", result, true);
			send(exchange, "application/json", "{" + sb + "}");
		} else {
			write(sb, "result", result, false);
			send(exchange, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + sb);
		}
	}

	/**
	 * 값 하나를 XML 요소 또는 JSON 멤버로 쓴다. 목록은 같은 이름의 요소를 되풀이한다(JSON은 배열).
	 */
	private static void write(StringBuilder sb, String name, Object value, boolean json) {
		if (value instanceof List) {
			if (json) {
				sb.append(quote(name)).append(":[");
			}
			String sep = "";
			for (Object item : (List<?>) value) {
				sb.append(sep);
				if (json) {
					writeValue(sb, item, true);
					sep = ",";
				} else {
					write(sb, name, item, false);
				}
			}
			if (json) {
				sb.append(']');
			}
		} else if (json) {
			sb.append(quote(name)).append(':');
			writeValue(sb, value, true);
		} else {
			sb.append('<').append(name).append('>');
			writeValue(sb, value, false);
			sb.append("</").append(name).append('>');
		}
	}

	private static void writeValue(StringBuilder sb, Object value, boolean json) {
		if (value instanceof Map) {
			sb.append(json ? "{" : "");
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(sep);
				write(sb, (String) e.getKey(), e.getValue(), json);
				sep = json ? "," : "";
			}
			sb.append(json ? "}" : "");
		} else if (json) {
			sb.append(quote((String) value));
		} else {
			sb.append(((String) value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}
}

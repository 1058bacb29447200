package mw.framework.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	
	private static final String ENDPOINT_REGEXP = "(?i)\\{([._\\w]+?)\\}(?i)";
	
	private static Pattern ENDPOINT_PATTERN = Pattern.compile(ENDPOINT_REGEXP);
	
	/**
	 * <pre>
	 * metadata의 endpoint는 기본 형태는 sso url 형식이나 파라미터를 이용 값을 치환하여 사용한다. 
	 * 해당 치환작업을 수행하여 제대로 된 sso url 을 리턴한다.
	 * 
	 * 예시)
	 * endpointUrl = http://localhost:28080/sso/{app_id}/{seq_id}/sso.seq
	 * param.put("app_id", "aa");
	 * param.put("seq_id", "bb");
	 * 
	 * return "http://localhost:28080/sso/aa/bb/sso.seq"
	 * </pre>
	 * 
	 * @param endpointUrl 
	 * @param param 
	 * @return
	 */
	public static String replaceEndpoint (String endpointUrl, Map<String, String> param) {
		Matcher matcher = ENDPOINT_PATTERN.matcher(endpointUrl);
		StringBuilder result = new StringBuilder();
		int start = 0;
		while (matcher.find()) {
			result.append(endpointUrl.substring(start, matcher.start()));
			String key = matcher.group(1);
			String value = param == null ? null : param.get(key);
			result.append(value == null ? matcher.group() : value);
			start = matcher.end();
		}
		if (start < endpointUrl.length()) {
			result.append(endpointUrl.substring(start));
		}
		return result.toString();
	}
}

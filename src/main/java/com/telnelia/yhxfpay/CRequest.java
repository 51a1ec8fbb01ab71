/*
 * Parses the part of a URL between its first and second '?' into a map; keys without '=' get an
 * empty value.
 */
package com.telnelia.yhxfpay;

import java.util.HashMap;
import java.util.Map;

public class CRequest {

	public static Map<String, String> parseParams(String url) {
		Map<String, String> map = new HashMap<String, String>();
		String param = null;
		// Lowercasing first makes keys and values lowercase, so "?Id=AB&x" yields {id=ab, x=""}. A
		// null url throws NullPointerException.
		url = url.trim().toLowerCase();
		String[] rurl = url.split("[?]");
		if (url.length() > 1) {
			if (rurl.length > 1 && rurl[1] != null) {
				param = rurl[1];
			}
		}
		if (param != null) {
			String[] pa = param.split("[&]");
			for (String s : pa) {
				String[] t = s.split("[=]");
				if(t.length>1){
					map.put(t[0], t[1]);
				}else if (!t[0].equals("")){
					map.put(t[0], "");
				}
				
			}

		}
		return map;
	}

}

/*
 * Builds request URLs for the game server and reads its XML replies. setURL must run before
 * setData or getRankList, since both open the URL it stores. The server's base address is fetched
 * from entryURL once and cached per instance; if that fetch fails, no URL is set and the next
 * setURL tries again. In that case setData gives 0 and getRankList gives null.
 */
package com.zenvatra.testInternet;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParserContext {

	// Entry address: answers <url>server base address</url>
	public static String entryURL = "http://localhost:8765/url.xml";

	private String baseURL;
	private String action;
	private String url;

	public void setURL(String action, GameInfo gameInfo) {
		this.action = action;
		if (baseURL == null) {
			try {
				baseURL = new UpdateInfoParser().getTrueURL(new URL(entryURL));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Cleared first so that a failed base lookup leaves no URL from an earlier call.
		url = null;
		if (baseURL != null) {
			url = baseURL + action + "?id=" + encode(gameInfo.getId())
					+ "&ver=" + encode(gameInfo.getVer()) + "&imei="
					+ encode(gameInfo.getImei()) + "&ua="
					+ (gameInfo.getUa() == null ? "" : gameInfo.getUa())
					+ "&state=" + encode(gameInfo.getState());
		}
	}

	public void setURL(String action, GameInfo gameInfo, UserInfo userInfo) {
		setURL(action, gameInfo);
		// Name and goal are added only when a URL was built; for example, the name "ann lee"
		// becomes name=ann+lee.
		if (url != null) {
			url += "&name=" + encode(userInfo.getUsername()) + "&goal="
					+ encode(userInfo.getGoal());
		}
	}

	/**
	 * Returns 1 only when the reply's state tag equals "1". A failed request or parse returns 0
	 * before updateInfo is touched, and tags missing from the reply leave their fields unchanged.
	 */
	public int setData(GameUpdateInfo updateInfo) {
		HashMap<String, String> map;
		try (InputStream input = open()) {
			map = new UpdateInfoParser().getUpdateInfo(input);
		} catch (Exception e) {
			return 0;
		}
		if (map.containsKey("id"))
			updateInfo.setId(map.get("id"));
		if (map.containsKey("ver"))
			updateInfo.setVer(map.get("ver"));
		if (map.containsKey("delay"))
			updateInfo.setDelay(map.get("delay"));
		if (map.containsKey("update"))
			updateInfo.setUpdatePath(map.get("update"));
		if (map.containsKey("msg"))
			updateInfo.setPushMsg(map.get("msg"));
		if (map.containsKey("down"))
			updateInfo.setPushPath(map.get("down"));
		String state = map.get("state");
		// The state goes to exit state for r2.do and to commit state for r3.do; for other actions
		// it only decides the return value.
		if (state != null && action.equals("r2.do"))
			updateInfo.setExitState(state);
		if (state != null && action.equals("r3.do"))
			updateInfo.setCommiteState(state);
		return "1".equals(state) ? 1 : 0;
	}

	/**
	 * Gives an empty list for a rank with no users, but null when the request or parse fails,
	 * including when a user element lacks one of its three tags, since text then throws.
	 */
	public List<RankUser> getRankList() {
		List<RankUser> rankList = new ArrayList<RankUser>();
		try (InputStream input = open()) {
			NodeList users = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(input)
					.getElementsByTagName("user");
			for (int i = 0; i < users.getLength(); i++) {
				Element user = (Element) users.item(i);
				rankList.add(new RankUser(text(user, "username"), text(user,
						"goal"), text(user, "datetime")));
			}
		} catch (Exception e) {
			return null;
		}
		return rankList;
	}

	private static String text(Element user, String tag) {
		return user.getElementsByTagName(tag).item(0).getTextContent();
	}

	private static String encode(String value) {
		// URLEncoder.encode without a charset uses the platform default encoding and turns spaces
		// into +.
		return value == null ? "" : URLEncoder.encode(value);
	}

	private InputStream open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		// Both the connect and the read give up after 30 seconds.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		return conn.getInputStream();
	}
}

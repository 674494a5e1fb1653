/*
 * Builds a GameInfo that describes the app and device, then uses one ParserContext to call named
 * server endpoints for the ranking, score submission, update info and exit state. setGameInfoData
 * should run before any request, since each request sends gameInfo. Commit, setUpdateInfoData and
 * getExitState write their responses into the shared updateInfo. down compares a locally stored
 * day stamp and the app version with updateInfo, then offers an update download or falls back to
 * pushDown.
 */
package com.zenvatra.nojapsleft.free.mobwin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenvatra.testInternet.GameInfo;
import com.zenvatra.testInternet.GameUpdateInfo;
import com.zenvatra.testInternet.ParserContext;
import com.zenvatra.testInternet.RankUser;
import com.zenvatra.testInternet.UpDateDownLoad;
import com.zenvatra.testInternet.UserInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class InternetUtil {
	public ParserContext parserContext;
	private Context context;
	private GameInfo gameInfo;
	public GameUpdateInfo updateInfo;
	/**
	 * Set only by down when enough days have passed; nothing resets it to false.
	 */
	private boolean updatetimeOut;

	public InternetUtil(Context context) {
		this.context = context;

		parserContext = new ParserContext();
		gameInfo = new GameInfo();
		updateInfo = new GameUpdateInfo();
		updatetimeOut = false;
	}

	public String[][] getStringArray() {
		parserContext.setURL("r4.do", gameInfo);
		List<RankUser> rankList = parserContext.getRankList();
		if (rankList == null) {

			return null;
		}
		int length = rankList.size();
		// At most 20 rows are filled. With 5 ranked users, rows 5 to 19 stay null, and any users
		// past the 20th are dropped.
		String[][] params = new String[20][3];
		if (length <= 20) {
			for (int i = 0; i < rankList.size(); i++) {
				params[i][0] = rankList.get(i).getUsername();
				params[i][1] = rankList.get(i).getGoal();
				params[i][2] = rankList.get(i).getDatetime();
			}
		} else {

			for (int i = 0; i < 20; i++) {
				params[i][0] = rankList.get(i).getUsername();
				params[i][1] = rankList.get(i).getGoal();
				params[i][2] = rankList.get(i).getDatetime();
			}
		}

		return params;
	}

	public void setGameInfoData(int state) {
		PackageManager pm = context.getPackageManager();
		// ver stays null if the package lookup fails, and is sent as it is.
		String ver = null;
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			ver = pi.versionName;
		} catch (NameNotFoundException e) {

			e.printStackTrace();
		}

		gameInfo.setVer(ver);
		String imei = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		gameInfo.setImei(imei);
		gameInfo.setId("1000045");

		// A WebView is built only to read the default user agent, which is URL-encoded before it
		// is stored.
		WebView webView = new WebView(context);
		webView.layout(0, 0, 0, 0);
		WebSettings settings = webView.getSettings();
		String strUserAgent = settings.getUserAgentString();
		String userAgent = URLEncoder.encode(strUserAgent);

		gameInfo.setUa(userAgent);
		// State 1 maps to "0" and 2 maps to "1"; any other value leaves the earlier state
		// untouched.
		if (state == 1) {
			gameInfo.setState("0");
		} else if (state == 2) {
			gameInfo.setState("1");
		}

	}

	public int Commit(UserInfo userInfo) {
		parserContext.setURL("r3.do", gameInfo, userInfo);
		return parserContext.setData(updateInfo);
	}

	public int setUpdateInfoData() {
		parserContext.setURL("r1.do", gameInfo);
		// Any result other than 1 is reported as 0.
		if (parserContext.setData(updateInfo) == 1)
			return 1;
		return 0;
	}

	public int getExitState() {
		parserContext.setURL("r2.do", gameInfo);
		if (parserContext.setData(updateInfo) == 1)
			return 1;

		return 0;
	}

	public void down() {
		// Days since epoch are stored on first run and compared with the update delay later
		String fPath = "/data/data/" + context.getPackageName() + "/time.dat";
		File file = new File(fPath);
		// On first run only the day stamp is written and the timeout keeps its value, so no dialog
		// or push follows unless an earlier call set it.
		if (!file.exists()) {

			try {
				file.createNewFile();

				Date date_Now = new Date();
				// Milliseconds divide down to whole days: 1,728,000,000 ms over 86,400,000 gives
				// day 20.
				int tempPassTime = (int) (date_Now.getTime() / DateUtils.DAY_IN_MILLIS);
				String firstTime = Integer.toString(tempPassTime);

				FileWriter fileWriter = new FileWriter(file);
				BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
				bufferedWriter.write(firstTime);
				bufferedWriter.flush();

				bufferedWriter.close();
				fileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

		} else {

			try {
				FileReader fileReader = new FileReader(file);
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				try {
					String str = bufferedReader.readLine();
					bufferedReader.close();
					if (str != null) {
						int firstIntTime = Integer.parseInt(str);
						Date date_Now = new Date();
						int secondIntTime = (int) (date_Now.getTime() / DateUtils.DAY_IN_MILLIS);

						// With a stored day of 20, today at 27 and a delay of "7", 27 - 20 >= 7
						// sets the timeout. A null or non-numeric delay throws, and the method
						// returns early.
						if ((secondIntTime - firstIntTime) >= Integer
								.parseInt(updateInfo.getDelay())) {
							updatetimeOut = true;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}

		}

		// Versions are compared as strings, so "1.10" sorts before "1.9". The dialog appears only
		// when the remote version sorts later and the delay has elapsed.
		if (gameInfo.getVer().compareTo(updateInfo.getVer()) < 0 && updatetimeOut) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.updatewarning)
					.setMessage(R.string.updatemsg)
					.setPositiveButton(R.string.yesdown,
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int which) {
									UpDateDownLoad updateDownLoader = new UpDateDownLoad(
											context);
									String updatePath = updateInfo
											.getUpdatePath();

									updateDownLoader.downLoad(
											updatePath,context.getPackageName());

								}
							})
					.setNegativeButton(R.string.nodown,
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int which) {
									// Declining the update still triggers the push download.
									pushDown();
								}
							})

					.show();
		} else if (updatetimeOut) {
			pushDown();
		}
	}

	public void pushDown()

	{
		String msg = updateInfo.getPushMsg();
		if (msg != null) {
			
			// The package name is the text after the last slash; a path with no slash yields the
			// whole string, because lastIndexOf returns -1.
			String pushPath = updateInfo.getPushPath();

			int lastIndex = pushPath.lastIndexOf("/");
			String pushPackage = pushPath.substring(lastIndex + 1);
			UpDateDownLoad updateDownLoader = new UpDateDownLoad(context);
			updateDownLoader.downLoad(pushPath, pushPackage, msg);
		}
	}
}

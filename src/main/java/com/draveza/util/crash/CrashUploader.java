/*
 * Sends the current crash report together with any reports kept by CrashShp as one POST field
 * named "data". Afterwards it either clears the stored reports or saves the current one for a
 * later attempt.
 */
package com.draveza.util.crash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.draveza.util.HttpUtil;
import com.draveza.util.NetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashUploader {

	private Context mContext;
	private JSONObject errorObj;
	private JSONArray array = new JSONArray();
	private CrashShp shpm;

	public CrashUploader(Context context,JSONObject errorObj) {
		super();
		this.mContext = context;
		this.errorObj = errorObj;
		shpm = new CrashShp(mContext);
		prepareList(errorObj);
	}

	/**
	 * If the stored string fails to parse, the exception is logged and the current report is not
	 * added to the array.
	 */
	private void prepareList(JSONObject errorObj) {
		try {
			String oldError = shpm.readError();
			if (!TextUtils.isEmpty(oldError)) {
				array = new JSONArray(oldError);
			}

			array.put(errorObj);
		} catch (JSONException e) {
			Log.e(CrashHandler.TAG, "CrashInfo error:", e);
		}

	}

	public void upload(String url) {
		try {
			NetworkManager nm = new NetworkManager(mContext);
			if (nm.isNetworkAvailable()) {
				String result = HttpUtil.sendDataToServerByPost(url, new String[]{"data"}, new String[]{array.toString()});
				// A post that fails gives no answer, which counts as a failed upload.
				JSONObject resultObj = new JSONObject(result == null ? "{}" : result);
				if (resultObj.has("status")) {
					int status = resultObj.getInt("status");
					// Only a reply with status 0 clears storage; e.g. stored [A] plus current B
					// are sent as [A,B], and on success storage is emptied, while on any other
					// outcome it becomes [A,B].
					if (status == 0) {//upload success
						shpm.removeError();
					} else {//upload failed
						shpm.writeError(errorObj);
					}
				} else {
					shpm.writeError(errorObj);
				}
			} else {
				shpm.writeError(errorObj);
			}
		} catch (Exception e) {
			Log.e(CrashHandler.TAG, "CrashInfo error:", e);
		}
	}

}

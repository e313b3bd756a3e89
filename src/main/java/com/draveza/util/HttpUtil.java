/*
 * Sends HTTP requests with HttpURLConnection and returns the response body as a UTF-8 string. The
 * GET path returns null for a null URL or any non-200 code and lets I/O errors propagate. The POST
 * path builds a multipart/form-data body by hand, can add one image file, and turns any exception
 * into a null result. readStream() drains a stream into a byte array for the GET path.
 */
package com.draveza.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络连接工具类
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";

	// Get请求方式
	public static String sendDataToServerByGet(String urlPath) throws Exception {
		DebugUtil.debug(TAG, urlPath);

		// 获取网址
		if(null != urlPath) {
			
			// 空格做特殊处理
			urlPath = urlPath.replace(" ", "-sp-");
			
			// url中的中文转码
			String newUrl = new String(urlPath.getBytes(), "ISO-8859-1");

			URL url = new URL(newUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(30 * 1000);
			con.setReadTimeout(30 * 1000);

			// getResponseCode() sends the request here; HttpURLConnection keeps the code, so the
			// check below does not send it again.
			DebugUtil.debug(TAG, "Reuest code : " + con.getResponseCode()
					+ ", --> " + newUrl);
			
			/* 判断请求是否成功 */
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 获取返回的数据
				byte[] data = readStream(con.getInputStream());
				String info = new String(data, "UTF-8");
				DebugUtil.debug( TAG,info);

				return info;
			}
		}

		Log.e(TAG, "Request Error!");
		return null;
	}

	/*
	 * 得到二进制数据
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Reads in 1024-byte chunks until end of stream; both streams are closed before returning,
		// so the caller must not reuse inStream.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;

	}

	/*
	 * 提交Post请求（不带图片）
	 */
	public static String sendDataToServerByPost(String uploadURI,
			String[] paras_name, String[] paras_value) {

		// Null image arguments skip the file part, which leaves a form-only multipart body.
		return sendImageToServerByPost(uploadURI, paras_name, paras_value,
				null, null);
	}

	/**
	 * Post方式发送图片
	 */
	public static String sendImageToServerByPost(String uploadURI,
			String[] paras_name, String[] paras_value, String imageFileName,
			String imageFilePath) {
		String end = "\r\n";
		String twoHyphens = "--";
		// Each part starts with "--*****" plus CRLF, and the body ends with "--*****--" plus CRLF,
		// matching the boundary given in the Content-Type header.
		String boundary = "*****";
		try {
			URL url = new URL(uploadURI);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setConnectTimeout(30 * 1000);
			httpURLConnection.setReadTimeout(30 * 1000);

			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(
					httpURLConnection.getOutputStream());
			// 主要是针对表单中的非文件域表单域的处理
			for (int i = 0; i < paras_name.length; i++) {
				// writeBytes keeps only the low byte of each char. Turning the value into
				// ISO-8859-1 chars first makes each char one original byte. The caller's array
				// keeps its values.
				String value = new String(paras_value[i].getBytes(),
						"ISO-8859-1");
				dos.writeBytes(twoHyphens + boundary + end);
				dos.writeBytes("Content-Disposition: form-data; name=\""
						+ paras_name[i] + "\"" + end);
				dos.writeBytes(end);
				dos.writeBytes(value);
				dos.writeBytes(end);
			}

			// 上传图片
			if(!TextUtils.isEmpty(imageFileName) && !TextUtils.isEmpty(imageFilePath)){
				File file = new File(imageFilePath);
				// A missing file is skipped without error, and the form fields are still sent.
				if (file.exists()) {

					dos.writeBytes(twoHyphens + boundary + end);
					dos.writeBytes("Content-Disposition: form-data; "
							+ "name=\"img\";filename=\"" + imageFileName + "\";Content-Type:image/jpeg" + end);
					dos.writeBytes(end);

					FileInputStream fis = new FileInputStream(imageFilePath);
					byte[] buffer = new byte[1024];
					int count = 0;
					while ((count = fis.read(buffer)) != -1) {
						dos.write(buffer, 0, count);
					}
					dos.writeBytes(end);
					fis.close();
				}
			}
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);


			dos.flush();

			// 获取返回值
			InputStream is = httpURLConnection.getInputStream();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// The bytes are kept and decoded as UTF-8 at the end.
			while (true) {
				int ch = is.read();
				if (ch != -1) {
					b.write(ch);
				} else
					break;
			}

			DebugUtil.debug("上传成功: " + b.toString("UTF-8").trim());

			dos.close();

			// Decodes the buffered bytes again; the debug line above trims the text, but this
			// return keeps surrounding whitespace.
			return b.toString("UTF-8");
		} catch (Exception e) {

			DebugUtil.debug("上传失败: " + e);

			e.printStackTrace();
		}
		return null;
	}

}

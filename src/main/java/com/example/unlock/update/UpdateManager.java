/*
 * Drives the update flow: checkUpdate starts a thread that posts device and app identifiers to the
 * server, and updateHandler hands the XML reply to handleResponse on the handler's thread. The
 * parsed result code chooses between no update, an optional dialog and a non-cancelable forced
 * dialog; accepting an update opens a progress dialog and starts DownloadThread. Fields are
 * package-wide state shared with the threads and listeners. Negative outcome codes go to
 * toastHandler, and 10, 11 and 90–92 go to callbackHandler.
 */
package com.example.unlock.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.example.unlock.R;
import com.example.unlock.UnlockNetworkApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.netutil.NetworkUtils;

public final class UpdateManager {
	/**
	 * Parsed server reply keyed by element name; replaced on every handleResponse and read by the
	 * download and count threads.
	 */
	HashMap resultMap;
	String downloadDir;
	Handler callbackHandler;
	Context context;
	Handler updateHandler;
	/**
	 * Set by the cancel button and checked by DownloadThread after each chunk it writes.
	 */
	boolean cancelled;
	int progress;
	ProgressBar progressBar;
	Dialog progressDialog;
	UpdateMessageHandler toastHandler;

	public UpdateManager(Context context, Handler callbackHandler,
			UpdateMessageHandler toastHandler) {
		// The default Handler constructor binds to the current thread's looper, so the manager
		// must be built on a looper thread such as the main thread; message 0 then runs parsing
		// and dialog creation there.
		this.updateHandler = new UpdateHandler(this);
		this.cancelled = false;
		this.context = context;
		this.toastHandler = toastHandler;
		this.callbackHandler = callbackHandler;
	}

	/**
	 * Builds the map only from direct child elements of the root, keeping resultcode, upid,
	 * version, versiondesc and downloadurl and ignoring everything else. A parse failure is logged
	 * and yields an empty or partial map, and handleResponse treats an empty map as no data.
	 */
	private static HashMap parseXml(String strResult) {
		// 升级ID、版本号、升级说明、升级提示、下载路径
		HashMap map = new HashMap();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// 禁止 DOCTYPE，防止外部实体注入
			dbf.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
		} catch (ParserConfigurationException pce) {
			// 解析器不支持该特性时按默认方式解析
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();

			StringReader sr = new StringReader(strResult);
			InputSource is = new InputSource(sr);
			Document doc = db.parse(is);

			NodeList nl = doc.getDocumentElement().getChildNodes();

			Node node;
			for (int i = 0; i < nl.getLength(); i++) {
				node = nl.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element nodeElement = (Element) node;
					if ("resultcode".equals(nodeElement.getNodeName())) {
						map.put("resultcode", nodeElement.getTextContent());
					} else if ("upid".equals(nodeElement.getNodeName())) {
						map.put("upid", nodeElement.getTextContent());
					} else if ("version".equals(nodeElement.getNodeName())) {
						map.put("version", nodeElement.getTextContent());
					} else if ("versiondesc".equals(nodeElement.getNodeName())) {
						// versiondesc takes only its first child's value instead of the full text
						// content; an empty element becomes "" so that handleResponse's replace
						// call always has a string.
						if (nodeElement.getFirstChild() != null) {
							map.put("versiondesc", nodeElement.getFirstChild()
									.getNodeValue());
						} else {
							map.put("versiondesc", "");
						}
					} else if ("downloadurl".equals(nodeElement.getNodeName())) {
						map.put("downloadurl", nodeElement.getTextContent());
					}
				}
			}
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException sae) {
			sae.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return map;
	}

	/**
	 * 得到 update server 的根路径
	 */
	final String getBaseUrl() {
		// Defaults kept when the raw resource is missing or lacks upgradeHost or upgradePort; any
		// load error is only logged.
		String host = "127.0.0.1";
		String port = "8080";
		Properties properties = new Properties();
		try {
			// The raw resource is looked up by name at runtime; when it is not found the id is 0,
			// openRawResource throws, and control lands in the catch.
			int valueResId = context.getResources().getIdentifier(
					"unlocknetwork", "raw",
					context.getPackageName());
			InputStream stream = context.getResources().openRawResource(valueResId);
			properties.load(stream);
			stream.close();
		} catch (Exception e) {
			NetworkUtils.logError("UpdateVersionsManager",
					"Could not find the properties file. Exception:" + e);
		}
		host = properties.getProperty("upgradeHost", host);
		port = properties.getProperty("upgradePort", port);
		return "http://" + host + ":" + port;
	}

	/**
	 * 更新检测
	 * 
	 */
	public final void checkUpdate() {
		new CheckUpdateThread(this).start();
	}

	protected final void handleResponse(final String strResult) {
		resultMap = parseXml(strResult);

		// An empty map means parsing found none of the known elements; the user sees toast -3 and
		// no callback code is sent.
		if (resultMap.size() > 0) {
			// Stays -1 when resultcode is missing or not numeric, because parseInt throws on null
			// too; toast -3 then shows, and the default case schedules code 10.
			int resultcode = -1;
			try {
				resultcode = Integer.parseInt((String) resultMap
						.get("resultcode"));
			} catch (NumberFormatException e) {
				toastHandler.sendEmptyMessage(-3);
				e.printStackTrace();
			}
			switch (resultcode) {
			case 0:
				// Code 10 is delayed 1.5 s while 90 goes out at once, so the receiver sees 90
				// before 10.
				callbackHandler.sendEmptyMessageDelayed(10, 1500);
				callbackHandler.sendEmptyMessage(90); // 设置为免升级
				break;
			case 1:
				callbackHandler.sendEmptyMessage(91); // 设置为可选升级

				// Semicolons become line breaks, so "a;b" is shown on two lines.
				String versionDesc = ((String) resultMap.get("versiondesc"))
						.replace(";", "\n");

				// 有非强制更新
				new AlertDialog.Builder(context)
						.setTitle(
								"有新的版本 V" + resultMap.get("version"))
						.setMessage("更新内容：\n" + versionDesc + "\n\n是否更新？")
						.setPositiveButton(R.string.soft_update_updatebtn,
								new UpdateNowListener(this))
						.setNegativeButton(R.string.soft_update_later,
								new LaterListener(this)).show();
				break;
			case 2:
				callbackHandler.sendEmptyMessage(92); // 设置为强制升级
				// 强制更新通过AlertDialog.Builder显示
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.soft_update_info)
						.setMessage(
								(resultMap.get("version")
										+ "\n"
										+ resultMap
												.get("versiondesc")
										+ "\n" + context
										.getResources()
										.getString(
												R.string.soft_force_update_info)))
						.setPositiveButton(R.string.soft_update_updatebtn,
								new ForceUpdateListener(this))
						.setNegativeButton(R.string.soft_update_later,
								new ExitListener(this));
				// Not cancelable, so the back button cannot close the forced dialog; only the
				// update or exit buttons can.
				builder.setCancelable(false);
				builder.show();
				break;
			default:
				callbackHandler.sendEmptyMessageDelayed(10, 1500);
				break;
			}
		} else {
			toastHandler.sendEmptyMessage(-3);
		}
	}

	/**
	 * 
	 * dialog是否返回。非强制更新返回true，强制更新返回false
	 */
	protected final void showProgressDialog(boolean ret) {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.soft_updating);
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton(R.string.soft_update_cancel,
				new CancelDownloadListener(this));
		// dialog是否返回。非强制更新返回true，强制更新返回false
		builder.setCancelable(ret);
		progressDialog = builder.create();
		progressDialog.show();
		// Starts only after progressBar and progressDialog are assigned, because the download
		// thread and message 1 use both.
		new DownloadThread(this).start();
	}

	protected final void requestUpgrade() {
		// http 协议
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpParams httpParams = httpclient.getParams();
			// Connect and read timeouts are both 5 s; a connect timeout gives toast -5, while
			// other I/O failures give -6, which the toast handler shows as an unknown network
			// error.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			HttpPost httpRequest = new HttpPost(getBaseUrl()
					+ "/ServerCU/clientUpdate!askUpgrade.unicom");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("imei",
					UnlockNetworkApp.imei));
			nvps.add(new BasicNameValuePair("appId",
					UnlockNetworkApp.appId));
			nvps.add(new BasicNameValuePair("appVersion",
					UnlockNetworkApp.appVersion));
			httpRequest.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

			HttpResponse httpResponse = httpclient.execute(httpRequest);

			if (httpResponse == null) {
				toastHandler.sendEmptyMessage(-2);
				callbackHandler.sendEmptyMessage(11);
			} else {
				// Only a 200 reply is parsed; any other status shows toast -3 and sends callback
				// 11, the same failure code DownloadThread uses.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(
							httpResponse.getEntity(), "utf-8");
					NetworkUtils.logDebug("UpdateVersionsManager", "strResult:"+strResult);
					if (strResult != null) {
						// The body goes to updateHandler as message 0, so parsing and dialog
						// creation run on the handler's thread rather than this worker.
						Message message = updateHandler.obtainMessage(0,
								strResult);
						message.sendToTarget();
					} else {
						toastHandler.sendEmptyMessage(-3);
						callbackHandler.sendEmptyMessage(11);
					}
				} else {
					toastHandler.sendEmptyMessage(-3);
					callbackHandler.sendEmptyMessage(11);
				}
			}
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is only logged and, unlike the other failures, sends no toast or
			// callback code.
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			toastHandler.sendEmptyMessage(-5);
			callbackHandler.sendEmptyMessage(11);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			toastHandler.sendEmptyMessage(-4);
			callbackHandler.sendEmptyMessage(11);
			e.printStackTrace();
		} catch (IOException e) {
			toastHandler.sendEmptyMessage(-6);
			callbackHandler.sendEmptyMessage(11);
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

}

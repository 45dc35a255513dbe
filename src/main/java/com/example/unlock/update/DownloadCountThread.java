/*
 * After a download finishes, this thread posts the device IMEI and the upgrade id from the parsed
 * server reply to the server's download-count endpoint. The response is ignored and failures are
 * only logged, so a failed report never blocks installation. UpdateHandler starts it when it
 * receives message 2.
 */
package com.example.unlock.update;

import com.example.unlock.UnlockNetworkApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

final class DownloadCountThread extends Thread {
    private UpdateHandler handler;

    DownloadCountThread(UpdateHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // http 协议
        UpdateManager manager = handler.manager;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpRequest = new HttpPost(manager.getBaseUrl()
                + "/ServerCU/clientUpdate!downloadCount.unicom");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("imei",
                UnlockNetworkApp.imei));
        nvps.add(new BasicNameValuePair("upid", (String) manager.resultMap
                .get("upid")));

        try {
            httpRequest.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            httpclient.execute(httpRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager in finally releases the client's connections
            // whether the post succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }
    }
}

/*
 * Sends a form-encoded POST to a host and port read from a raw resource, using a path and
 * parameters from the subclass, and hands a 200 body to parseResponse. Any other outcome returns
 * false with statusCode and errorMessage set. For other statuses these are the HTTP code and
 * reason phrase; for network failures they are a negative code and a user-facing text.
 */
package com.example.unlock.cache;

import android.content.Context;
import android.content.res.Resources;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.util.EntityUtils;

import app.netutil.NetworkUtils;

public abstract class ServerRequest extends DownloadTask
{

    private Context context;
    public ServerRequest(TaskListener taskListener, Context context)
    {
        super(taskListener);
        this.context = context;
    }

    /**
     * Each element must be a name-value pair that UrlEncodedFormEntity accepts.
     */
    protected abstract List getParams();

    protected abstract String getPath();

    protected String getBaseUrl()
    {
        Properties properties = new Properties();
        Resources resources=null;
        try {
       	  resources = context.getResources();
       	  // getIdentifier returns 0 for a missing resource, which makes openRawResource throw; the
       	  // catch below then leaves properties empty.
       	  int properties_id =resources.getIdentifier("unlocknetwork", "raw", context.getPackageName());
         
        InputStream stream =
                resources.openRawResource(properties_id);

         
       	properties.load(stream);
       	stream.close();
        }
        catch (Exception e)
        {
        	 NetworkUtils.logError("HttpRequest", "Could not find the properties file,exception:"+e);
        }
        String host = properties.getProperty("httpHost", "127.0.0.1");
        String port = properties.getProperty("httpPort", "8080");
        return "http://" + host + ":" + port;
    }

    /**
     * Receives the whole 200 response body as a string; its return value becomes the result of
     * execute.
     */
    protected abstract boolean parseResponse(String response);

    @Override
    protected final boolean execute()
    {
        String path = getBaseUrl() + getPath();
        HttpPost httpPost = new HttpPost(path);
        List nameValuePairs = getParams();
        // Add the request parameters to the POST request.
        try {
            // The parameters are form-encoded as UTF-8.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            HttpResponse response = HttpClientFactory.getHttpClient().execute(httpPost);
            this.statusCode = response.getStatusLine().getStatusCode();
            if (this.statusCode == HttpStatus.SC_OK) {
                return parseResponse(EntityUtils.toString(response.getEntity()));
            }
            //Any other status code means the request failed.
            else {
                this.errorMessage = response.getStatusLine().getReasonPhrase();
                // An unread body would hold one of the shared client's few connections for good.
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        } catch (ConnectTimeoutException e) {
            // Connect timeout maps to -5, host refusal to -1, read timeout to -4 and anything else
            // to -1. The specific catches must come before the Exception catch to be reached.
            this.statusCode = -5;
            this.errorMessage = "连接网络超时";
            e.printStackTrace();
        }catch (HttpHostConnectException e) {
            this.statusCode = -1;
            this.errorMessage = "连接服务器失败";
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            this.statusCode = -4;
            this.errorMessage = "服务器响应超时";
            e.printStackTrace();
        } catch (Exception e) {
            this.statusCode = -1;
            this.errorMessage = "网络不给力";
            e.printStackTrace();
        }

        return false;
    }

    

}

/*
 * Asks the server in the background whether an update is available. doInBackground posts UD as a
 * UTF-8 form to Common.TASK_CHK_UPDATE_URL, reads the reply as one JSON object and returns its
 * OUT_UPDATE_YN value. When that value is Y and OUT_UPDATE_INT is positive, it also stores the
 * value in Common.lastServerTimeStamp. Failures are logged, and the result is whatever ret held at
 * that point, usually the empty string.
 */
package net.ixdevik.newglobal;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.ixdevik.newglobal.comm.Common;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TaskCheckUpdate extends AsyncTask<Integer, Integer, String> {
    public Context mContext;
    /**
     * Sent as the only form field; callers set it before execute, or 0 is sent.
     */
    public String UD = "0";

    @Override
    protected String doInBackground(Integer... integers) {
        String ret = "";

        final HttpClient httpClient = new DefaultHttpClient();

        try {
            final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // add parameters to pass
            nameValuePairs.add(new BasicNameValuePair("UD", UD));

            // send request to server
            final HttpPost httppost = new HttpPost(Common.TASK_CHK_UPDATE_URL);

            final UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

            httppost.setEntity(entityRequest);

            final HttpResponse response = httpClient.execute(httppost);

            final HttpEntity entityResponse = response.getEntity();
            final InputStream is = entityResponse.getContent();

            final BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            final StringBuilder sb = new StringBuilder();

            String line = null;

            // Lines are joined without separators, which is enough for a JSON body.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            is.close();

            // json string
            final String out_result = sb.toString().trim();
            JSONObject jsonObject = new JSONObject(out_result);

            // For example, {"OUT_UPDATE_YN":"Y","OUT_UPDATE_INT":0} returns Y but leaves
            // lastServerTimeStamp unchanged, because only positive values are stored.
            if (jsonObject.length() > 0) {
                ret = jsonObject.getString("OUT_UPDATE_YN");
                if (ret.equals("Y")) {
                    Long lastTimeStamp = jsonObject.getLong("OUT_UPDATE_INT");
                    if (lastTimeStamp > 0) {
                        Common.lastServerTimeStamp = lastTimeStamp;
                    }
                }
            }
        } catch (Exception e) {
            // Bad JSON or missing keys also end up here. If getLong fails after OUT_UPDATE_YN was
            // read, the Y is still returned.
            Common.DebugLog.log("TaskCheckUpdate", e.getMessage());
        } finally {
            // Closes the response stream too.
            httpClient.getConnectionManager().shutdown();
        }
        return ret;
    }

}

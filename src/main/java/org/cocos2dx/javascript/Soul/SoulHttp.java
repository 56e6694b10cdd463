/*
 * Sends HTTP requests and returns the response body as a string. The GET and POST helpers use
 * OkHttp and return the body whatever the status code. postFormData builds a multipart/form-data
 * body by hand over HttpURLConnection and returns the body only on a 200 reply. Each method opens
 * and releases its own connection, so no state is shared between calls.
 */
package org.cocos2dx.javascript.Soul;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SoulHttp {
    public static String sendGet(String url, String param) throws IOException {
        // The query string is appended after "?" exactly as passed, so the caller must encode it;
        // an empty param still leaves a trailing "?".
        String urlNameString = url + "?" + param;
        // A new client is created for each call, so no connection pool or settings carry over
        // between requests.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(urlNameString)
                .get()
                .build();

        // execute() blocks the calling thread until the whole response arrives.
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    public static String sendPost(String url, RequestBody body) throws IOException {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    public static String postFormData(String reqUrl,Map<String,Object> params) throws Exception{
        String result = null;
        OutputStream outputStream = null;
        HttpURLConnection urlConnection = null;
        BufferedReader in = null;
        URL url = new URL(reqUrl);
        try{
            urlConnection = (HttpURLConnection)url.openConnection();
            // 数据格式是multipart/form-data; boundary=----footfoodapplicationrequestnetwork
            urlConnection.setRequestProperty("Content-Type","multipart/form-data; boundary=----footfoodapplicationrequestnetwork");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8"); // 此处语言选择中文（不限语言）
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("Range", "bytes=");
            urlConnection.setConnectTimeout(8000);
            urlConnection.setReadTimeout(20000);
            urlConnection.setRequestMethod("POST");

            // 拼装form-data格式的字符串并输出
            StringBuffer requestParams = new StringBuffer();
            outputStream = urlConnection.getOutputStream();
            // 此处拼装form-data字符串
            for (Map.Entry<String, Object> param : params.entrySet()) {
                requestParams.delete(0, requestParams.length());
                // The buffer is cleared first so each entry's bytes are written exactly once.
                requestParams.append("------footfoodapplicationrequestnetwork\r\n");
                // 拼装不同类型的字段数据格式
                if (!(param.getValue() instanceof File)) {
                    requestParams.append("Content-Disposition: form-data; name=\"");
                    requestParams.append(param.getKey());
                    requestParams.append("\"\r\n");
                    requestParams.append("\r\n");
                    requestParams.append(param.getValue());
                    requestParams.append("\r\n");
                    // 拼装完毕后输出
                    outputStream.write(requestParams.toString().getBytes());
                }
            }
            // With an empty map the buffer stays empty, so the write below sends nothing and no
            // closing delimiter is produced.
            if (params.size() > 0) {
                requestParams.delete(0, requestParams.length());
                // The trailing "--" after the boundary marks the end of the multipart body.
                requestParams.append("------footfoodapplicationrequestnetwork--\r\n");
            }
            // 此处先输出一下
            outputStream.write(requestParams.toString().getBytes());

            // 开始获取数据
            try {
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                String response = "";
                // 请求成功再去拿数据
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    in = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        // Line breaks are dropped, so a multi-line body comes back joined into one
                        // line.
                        response += inputLine;
                    }
                }
                result = response;
            } catch (Exception e) {
                // A failure while connecting or reading is caught here, which leaves result null.
                System.out.println("发生异常");
            }

        }finally {
            // 关闭流
            try {
                outputStream.close();
                if (in != null) {
                    in.close();
                }
            } catch (Exception ce) {
            }
            if (urlConnection != null) {
                // This runs even when an exception escapes the try, so the connection is released
                // on every path.
                urlConnection.disconnect();
            }
        }

        return result;
    }
}

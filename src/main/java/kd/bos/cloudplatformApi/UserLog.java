/*
 * Sends one user behavior log entry. It POSTs the JSON request body to the URL built by
 * SendLogConfig, with fixed headers and a token from Auth.getToken, then reads the whole response.
 * It repackages the response's errcode, description and data fields into an ApiResult, which it
 * returns as a JSON string. The connection is disconnected on the write-failure path and on the
 * read path.
 */
package kd.bos.cloudplatformApi;

import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import kd.bos.util.JSONUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserLog {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserLog.class);

    public String UserBehaviorLog(int client_id, String client_secret, String Request_body) throws IOException {
        //获取日志地址
        SendLogConfig config = new SendLogConfig();
        String urlStr = config.getUrl(client_id,client_secret);
        // 配置连接
        URL url = new URL(urlStr);
        // openConnection does not contact the server; the request goes out at connect and the
        // write below.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);

        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");

        conn.setRequestProperty("Host", "api.userlog.example");
        conn.setRequestProperty("content-Type", "application/json");
        conn.setRequestProperty("Cache-Control", "no-cache");

        conn.setRequestProperty("Postman-Token", Auth.getToken());


        conn.connect();
        // 发送数据
        try (OutputStream out = conn.getOutputStream()){
            // 请求体须在获取输入流之前写出
            out.write(Request_body.getBytes(Charsets.UTF_8));
        }catch (IOException e){
            // A failed write is logged, the connection dropped and the exception rethrown, so the
            // read below is skipped.
            LOGGER.error(e.getMessage());
            conn.disconnect();
            throw e;
        }

        //返回
        try(InputStream in = conn.getInputStream()){
            // read to the end: available() may be 0 before the body has arrived
            byte[] back_data = ByteStreams.toByteArray(in);

            String back_datas = new String(back_data, Charsets.UTF_8);
            Map<String, Object> res = JSONUtils.cast(back_datas, Map.class);
            // Map.get gives null for absent keys. The casts expect errcode as an Integer,
            // description as a String and data as a JSON object, and throw ClassCastException
            // otherwise.
            Integer errcode = (Integer)res.get("errcode");
            String description = (String)res.get("description");
            Map<String, Object> data = (Map<String, Object>)res.get("data");
            ApiResult result = new ApiResult(errcode, description, data);
            return JSONUtils.toString(result);
        }finally {
            // The finally also runs when getInputStream throws, which HttpURLConnection does for
            // error status codes, so the connection is released in that case too.
            if(conn != null){
                conn.disconnect();
            }
        }
    }
}

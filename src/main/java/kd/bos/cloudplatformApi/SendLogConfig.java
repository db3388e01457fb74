/*
 * Builds the log upload URL and request headers. getUrl reads the base address from the
 * user.log.url key in UserLogConfig.properties on the classpath, rereading the file on every call,
 * and appends the client ID and secret as query parameters.
 */
package kd.bos.cloudplatformApi;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/*
 * 获取上送日志的URL，请求头
 */
public class SendLogConfig {

    // properties中获得URL的key
    private static final String USER_LOG_URL = "user.log.url";

    /*
     * 获取Url地址
     * */
    public String getUrl(Integer client_id, String client_secret){

        // For example, base B, id 7 and secret s give B?client_id=7&client_secret=s, and a null id
        // appears as the text null.
        String url = getUrlFromConfig() + "?client_id=" + client_id + "&client_secret=" + client_secret;

        return url;
    }

    /*
     * 获取Header
     * */
    public Map<String, String> getHeader(){

        Map<String, String> header = new HashMap<>();
        header.put("Host", "api.userlog.example");
        header.put("content-Type", "application/json");
        header.put("Cache-Control", "no-cache");

        return header;
    }

    /*
     * 获取配置文件中的url
     * */
    public String getUrlFromConfig(){

        String url = "";

        // 获取配置文件
        try(InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("UserLogConfig.properties")) {

            // 获取URL地址
            Properties prop = new Properties();
            // If the resource is absent, the stream is null and load throws NullPointerException,
            // which surfaces wrapped in a RuntimeException. A missing key instead yields a null
            // url.
            prop.load(inputStream);

            url = prop.getProperty(USER_LOG_URL);
        }catch (Exception ex){
            throw new RuntimeException(ex);
        }

        return url;
    }

}

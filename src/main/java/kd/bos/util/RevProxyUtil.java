/*
 * Derives a request's tenant code and builds the tenant's external base URL. The tenant.code.type
 * system property picks where the code comes from: a fixed system property, a request header, the
 * context path, or a label of the server name counted from the right. getURLContextPath then puts
 * that code into a configured URL template and makes sure it ends with a slash. The other public
 * methods are small string helpers for trailing slashes and query separators.
 */
package kd.bos.util;

import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import kd.bos.tenant.enums.TenantConfigTypeEnum;
import kd.sdk.annotation.SdkPublic;

/**
 * 方法入参请求对象，请确保request中的header信息已经设置。
 */
@SdkPublic
public final class RevProxyUtil {

    /**
	 * website when is clouded contains clientContext，modify the contextPath by
	 * clientContext otherwize see contextPath
	 */
	private final static String CLIENT_DOMAIN = "clientDomain"; //云端的虚拟域

	public final static String VAR_TENANTALIAS = "tenantAlias"; //租户别名

	public final static String VAR_HTTPS = "https"; //是否https
	/**
	 * 当前站点
	 */
	public final static String VAR_INTERNETSITE = "InternetSite";//公网

	/**
	 * 租户code
	 */
	public final static String DOMAINTENANTCODE = "domain.tenantCode";
	/**
	 * 二级站点专用分隔符
	 */
	public final static  String SPREAD_FLAG_OF_DOMAIN = ".";
	/**
	 * 获取租户配置方式的配置项
	 */
	public final static  String TENANT_CODE_TYPE_KEY = "tenant.code.type";
	/**
	 * 获取域名的key
	 */
	public final static String DOMAINURL = "domain.contextUrl";


    public final static String OLD_IMAGEFILESERVER = "fileserver";

    public final static String ATTACHMENTFILESERVER = "attachment.fileserver";

	public final static String IMAGEFILESERVER= "image.fileserver";

	/**
	 * 域名配置中的租户占位符，运行时通过{@link #getURLContextPath(HttpServletRequest)} 进行替换
	 */
	private final static String TENANTCODE_PAYLOAD = "{tenantCode}";
	private final static String TENANTCODE_PAYLOAD_REGEX = "\\{tenantCode\\}";

  /**
   * 获取请求外网租户CODE
   *
   * @param request 请求信息
   * @return 外网租户CODE
   */
  public static String getTenantCode(HttpServletRequest request) {
    String tenantCode = "";
    // The property is read on every call, so changing it at runtime changes the source of the
    // code.
    String configue = System.getProperty(TENANT_CODE_TYPE_KEY); //config：通过环境变量获取租户code；subdomin：通过二级域名获取租户code；header:通过头信息获取租户的code
    TenantConfigTypeEnum configType =
        TenantConfigTypeEnum.getTenantConfigTypeByString(configue);
    switch (configType) {
      case config:
        tenantCode = System.getProperty(DOMAINTENANTCODE);
        break;
      case header:
        tenantCode = request.getHeader(VAR_TENANTALIAS);
        break;
      case context:
        // The context path is used as is, including its leading slash.
        tenantCode = request.getContextPath();
        break;
      case subdomain:
        String domainName = request.getServerName();
        // 取域名按分隔符从后往前的第三段
        tenantCode = getStringFromDominByindex(domainName, 2);
        break;
	  case domain:
		  String domainNameStrc = request.getServerName();
		  // Position 1 gives the second label from the right, e.g. "z" for "x.y.z.w".
		  tenantCode = getStringFromDominByindex(domainNameStrc, 1);
		  break;
      default:
        break;
    }
    // Header or property lookups that find nothing become an empty string, never null.
    return tenantCode == null ? "" : tenantCode;
  }

  /**
   * Each pass strips the last dot-separated label, and on the pass equal to position the last
   * label of what remains is returned. A dot-free string is returned unchanged by both helpers, so
   * names with too few labels yield their leftmost label: "z.w" at position 2 gives "z".
   */
  private static String getStringFromDominByindex(String domain, int position) {
    String returnValue = "";
    if (domain != null && position >= 0) {
      String lastString = domain;
      for (int i = 0; i <= position; i++) {
        String tempValue = getLastString(lastString);
        // 到头了
        if (!StringUtils.isNotEmpty(tempValue)) {
          return returnValue;
        }
        if (i == position) {
          returnValue = getLastValue(lastString);
        }
        lastString = tempValue;
      }
    }
    return returnValue;
  }

  private static String getLastValue(String domain) {
    String lastString = domain;

    if (domain != null) {
      int lastIndex = domain.lastIndexOf(SPREAD_FLAG_OF_DOMAIN);
      if (-1 != lastIndex) {
        // Takes the text after the last dot; a string without a dot is returned whole.
        lastString = domain.substring(lastIndex + 1, domain.length());
      }
    }
    return lastString;
  }

  private static String getLastString(String domain) {
    String lastString = domain;
    if (domain != null) {
      int lastIndex = domain.lastIndexOf(SPREAD_FLAG_OF_DOMAIN);
      if (-1 != lastIndex) {
        // Takes the text before the last dot; a string without a dot is returned whole.
        lastString = domain.substring(0, lastIndex);
      }
    }
    return lastString;
  }

  /**
   * 判断是否为域名：至少含两个分隔符且去掉分隔符后不是纯数字
   *
   * @param domainName
   * @return boolean
   */
  private static boolean isDomainName(String domainName) {
    boolean isDomain = false;
    // The first and last dot positions differ only when there are at least two dots.
    if (StringUtils.isNotEmpty(domainName)
        && domainName.lastIndexOf(SPREAD_FLAG_OF_DOMAIN) != domainName.indexOf(SPREAD_FLAG_OF_DOMAIN)) {
      String newDomain = domainName.replace(SPREAD_FLAG_OF_DOMAIN, "");
      if (!StringUtils.isNumericString(newDomain)) {
        isDomain = true;
      }
    }
    return isDomain;
  }

  /**
   * 获取外网租户ID
   *
   * @param request 请求信息
   * @return 外网租户ID
   */
  public static String getTenantId(HttpServletRequest request) {
    String tenantCode = getTenantCode(request);
    String tenantId = getTenantIdByCode(tenantCode);
    return tenantId;
  }

  /**
   * 通过租户CODE获取外网租户ID，当前直接返回租户CODE。
   *
   * @param tenantCode 租户CODE
   * @return 外网租户ID
   */
  private static String getTenantIdByCode(String tenantCode){
      return tenantCode;
  }

  /**
   * 根据配置项：domain.contextUrl，搜索tenantCode，并替换成当前用户tenantCode。
   *
   * @param request
   * @return
   */
  public static String getURLContextPath(HttpServletRequest request) {
    String tenantAlias = getTenantCode(request);
    // The clientDomain request header takes precedence over the domain.contextUrl system property.
    String domainUrl = request.getHeader(CLIENT_DOMAIN);

    if (StringUtils.isEmpty(domainUrl)) {
      domainUrl = System.getProperty(DOMAINURL);
    }
    if(StringUtils.isNotEmpty(domainUrl) && domainUrl.contains(TENANTCODE_PAYLOAD)){
      // quoteReplacement makes "$" or "\" in the tenant code literal instead of group references.
      domainUrl = domainUrl.replaceAll(TENANTCODE_PAYLOAD_REGEX, Matcher.quoteReplacement(tenantAlias));
    }

    if(StringUtils.isNotEmpty(domainUrl)) {
      domainUrl = addSlash(domainUrl);
    }

    // Null when neither the header nor the property is set.
    return domainUrl;
  }


  public static String addSlash(String domainConfig) {
    String returnString = domainConfig;
    if (domainConfig != null){
      // The input is trimmed either way, and one slash is added only when it is missing.
      if (!domainConfig.trim().endsWith("/")) {
        returnString = domainConfig.trim() + "/";
      } else{
        returnString = domainConfig.trim();
      }
    }
    return returnString;
  }

  public static String removeSlash(String domainConfig) {
    String returnString = domainConfig;
    if (domainConfig != null) {
      if (domainConfig.trim().endsWith("/")) {
        // Removes only the last slash, so "a//" becomes "a/".
        returnString = domainConfig.trim().substring(0, domainConfig.trim().lastIndexOf("/"));
      } else {
        returnString = domainConfig.trim();
      }
    }
    return returnString;
  }

  public static String getHttpParamCollectFlag(String httpurl) {
    String returnValue = "";
    if (StringUtils.isNotEmpty(httpurl)) {
      // Gives the separator for appending a parameter: "&" if the URL already has a query,
      // otherwise "?"; empty input gives "".
      if (httpurl.contains("?")) {
        returnValue = "&";
      } else {
        returnValue = "?";
      }
    }
    return returnValue;
  }


}

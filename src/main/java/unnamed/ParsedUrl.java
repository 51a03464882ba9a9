package unnamed;

/**
 * 拆分后的URL：scheme://host[:port]/file
 */
public final class ParsedUrl {
    // 原样保存的完整URL
    public String fullUrl;

    // 主机名或IP
    public String host;

    // 端口，未写明时为80
    public int port = 80;

    // 路径和查询串，以"/"开头，经WAP网关请求时接在网关地址后
    public String file = "/";

    public ParsedUrl(String url) {
        this.fullUrl = url;
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        // 主机部分止于第一个 / ? ; #
        int end = start;
        while (end < url.length() && "/?;#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String authority = url.substring(start, end);
        int colon = authority.indexOf(':');
        if (colon >= 0) {
            this.host = authority.substring(0, colon);
            // The text after the colon must be decimal; an empty or non-numeric port throws
            // NumberFormatException out of the constructor.
            this.port = Integer.parseInt(authority.substring(colon + 1));
        } else {
            this.host = authority;
        }
        if (end < url.length()) {
            this.file = url.charAt(end) == '/' ? url.substring(end) : "/" + url.substring(end);
        }
    }
}

// Stand-in of the platform's kd.bos.url.UrlService, written for this module: the address under which the platform's pages are served.
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return "http://localhost:8080/ierp";
    }
}

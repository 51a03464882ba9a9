package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlTest {

    @Test
    public void linksResolveAgainstTheCurrentPageOrTheHostAndItsContextPath() {
        AppController controller = Phone.controller();
        PageInfo saved = controller.currentPage;
        PageInfo page = new PageInfo(controller);
        page.host = "127.0.0.1:18080:18081:本地:/app:/";
        page.url = "http://127.0.0.1:18080/app/quote/list.hsml?back=/app/index.hsml";
        controller.currentPage = page;
        try {
            assertEquals("http://127.0.0.1:18080/app/index.hsml", controller.resolveUrl("/app/index.hsml"));
            assertEquals("http://127.0.0.1:18080/app/quote/stock.hsml", controller.resolveUrl("stock.hsml"));
            page.url = "http://127.0.0.1:18080/app/quote/list.hsml?p=1";
            assertEquals("http://127.0.0.1:18080/app/quote/x.hsml?a=1", controller.resolveUrl("./x.hsml?a=1"));
            assertEquals("http://127.0.0.1:18080/app/y.hsml", controller.resolveUrl("../y.hsml"));
            assertEquals("http://127.0.0.1:18080/app/news/z.hsml?a=1", controller.resolveUrl("../news/z.hsml?a=1"));
            assertEquals("file://index.hsml", controller.resolveUrl("file://index.hsml"));
            // from a local page a bare name goes to the host's context path
            page.url = "file://index.hsml";
            assertEquals("http://127.0.0.1:18080/app/stock.hsml", controller.resolveUrl("stock.hsml"));
        } finally {
            controller.currentPage = saved;
        }
    }

    @Test
    public void skinVariablesAreFilledInBeforeTheQueryOnly() {
        AppController controller = Phone.controller();
        assertEquals("file://skin/skin1/css/styles.css?v=%sys-css%",
                controller.expandSkinVars("file://%sys-css%/styles.css?v=%sys-css%"));
        assertEquals("file:///a.png", controller.expandSkinVars("file://%none%/a.png"));
        assertEquals("file://50%off", controller.expandSkinVars("file://50%off"));
    }

    @Test
    public void queryValuesAreEncodedAsUtf8AndParametersJoinedWithTheRightSeparator() {
        assertEquals("a+b-_.*%3D%26%2F%E4%B8%AD", TextUtils.urlEncode("a b-_.*=&/中", "UTF-8"));
        assertEquals("plain", TextUtils.urlEncode("plain", "UTF-8"));
        assertEquals("/q?code=600", TextUtils.addQueryParam("/q", "code", "600"));
        assertEquals("/q?code=600", TextUtils.addQueryParam("/q?", "code", "600"));
        assertEquals("/q?a=1&code=600", TextUtils.addQueryParam("/q?a=1", "code", "600"));
        assertEquals("/q?a=1", TextUtils.addQueryParam("/q?a=1", "code", ""));
    }
}

/*
 * Stand-in for the host platform's request context: the account id is the system property
 * request.accountId.
 */
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getAccountId() {
        return System.getProperty("request.accountId", "local");
    }
}

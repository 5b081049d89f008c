/* Stand-in of the host platform: the signed-in user's context, its current org and the orgs it holds rights to. */
package kd.bos.context;

import java.util.ArrayList;
import java.util.List;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long orgId;
    private List<Long> authOrgIds = new ArrayList<>();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public List<Long> getAuthOrgIds() {
        return authOrgIds;
    }

    public void setAuthOrgIds(List<Long> authOrgIds) {
        this.authOrgIds = authOrgIds;
    }
}

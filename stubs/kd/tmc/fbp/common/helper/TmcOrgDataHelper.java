/* Replacement of the shared treasury library: the user's current org and the orgs it holds rights to. */
package kd.tmc.fbp.common.helper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcOrgDataHelper {

    public static DynamicObject getCurrentOrg() {
        return BusinessDataServiceHelper.loadSingle(RequestContext.get().getOrgId(), "bos_org");
    }

    public static QFilter getAuthMainOrgFilter(String appId, String entity) {
        return new QFilter("org", QCP.in, RequestContext.get().getAuthOrgIds());
    }
}

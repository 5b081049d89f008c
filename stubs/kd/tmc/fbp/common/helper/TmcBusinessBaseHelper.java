/* Replacement of the shared treasury library: base data look-ups. */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcBusinessBaseHelper {

    /** The org's base currency, or null. */
    public static DynamicObject getBaseCurrency(Long orgId) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        return org == null ? null : org.getDynamicObject("basecurrency");
    }
}

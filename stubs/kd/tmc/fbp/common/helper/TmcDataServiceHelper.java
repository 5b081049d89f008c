/* Replacement of the shared treasury library: loads stored records. */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entity) {
        return BusinessDataServiceHelper.loadSingle(pk, entity);
    }

    /** The whole record; the selected fields only say what the caller reads. */
    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        return loadSingle(pk, entity);
    }
}

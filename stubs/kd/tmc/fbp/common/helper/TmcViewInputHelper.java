/* Replacement of the shared treasury library: sets header values without change events or marking the data changed. */
package kd.tmc.fbp.common.helper;

import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;

public class TmcViewInputHelper {

    public static void setValWithoutDataChanged(AbstractFormDataModel model, Map<String, Object> values) {
        model.beginInit();
        values.forEach(model::setValue);
        model.endInit();
    }
}

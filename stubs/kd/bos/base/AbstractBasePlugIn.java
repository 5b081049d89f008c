/* Stand-in of the host platform: base of base-data and card form plug-ins. */
package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class AbstractBasePlugIn extends AbstractBillPlugIn {
}

/* Replacement of the shared treasury library: base of treasury bill form plug-ins. */
package kd.tmc.fbp.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class AbstractTmcBillEdit extends AbstractBillPlugIn {
}

// Stand-in for the host platform: a multi-value history-model base-data property.
package kd.bos.ext.hr.entity.property;

import kd.bos.entity.property.BasedataProp;

public class MulHisModelBasedataProp extends BasedataProp {
    public MulHisModelBasedataProp(String name, String displayName, String baseEntityId) {
        super(name, displayName, baseEntityId);
    }
}

// Stand-in for the host platform: a history-model base-data property.
package kd.bos.ext.hr.entity.property;

import kd.bos.entity.property.BasedataProp;

public class HisModelBasedataProp extends BasedataProp {
    public HisModelBasedataProp(String name, String displayName, String baseEntityId) {
        super(name, displayName, baseEntityId);
    }
}

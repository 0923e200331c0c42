// Stand-in for the host platform: which history-model fields an entity holds.
package kd.hr.hbp.business.service.history.core;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HisModelGeneralService {
    private static final HisModelGeneralService INSTANCE = new HisModelGeneralService();

    public static HisModelGeneralService getInstance() {
        return INSTANCE;
    }

    public boolean hasStatus(Map<String, IDataEntityProperty> fields) {
        return fields.containsKey("status");
    }

    public boolean hasEnable(Map<String, IDataEntityProperty> fields) {
        return fields.containsKey("enable");
    }
}

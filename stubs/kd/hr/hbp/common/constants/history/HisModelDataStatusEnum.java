// Stand-in for the host platform: the data statuses of history-model versions.
package kd.hr.hbp.common.constants.history;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum HisModelDataStatusEnum {
    TEMP("-1", false),
    WAIT_EFFECT("0", true),
    EFFECTING("1", true),
    EXPIRED("2", true),
    DISCARDED("-2", false);

    private final String status;
    private final boolean available;

    HisModelDataStatusEnum(String status, boolean available) {
        this.status = status;
        this.available = available;
    }

    /**
     * The statuses of versions that count as available data.
     */
    public static List<String> availableStatus() {
        return Arrays.stream(values()).filter(e -> e.available).map(e -> e.status).collect(Collectors.toList());
    }
}

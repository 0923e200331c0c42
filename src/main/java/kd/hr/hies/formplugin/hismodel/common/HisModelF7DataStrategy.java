/*
 * The strategy by which HisModelComUtil.beforeQueryRefBdCom rewrites the filters of a reference
 * base data query on history-model data: per business object or per version.
 */
package kd.hr.hies.formplugin.hismodel.common;

/**
 * description: 历史模型F7数据策略
 *
 */
public abstract class HisModelF7DataStrategy {

    /**
     * Rewrites the filters held by the strategy's args; true when the query is a version F7.
     */
    public abstract boolean deal();
}

// Stand-in for the host platform: a property that can be queried through its base entity.
package kd.bos.ext.hr.metadata.prop;

public interface IQueryProp {
    String getBaseEntityId();
}
